/*
 * Binds the magazine info text and the progress bar of a ZipDownloadActivity to its fields,
 * looking both up from the window's root, and clears them on unbind.
 */
package br.com.teldalin.oibazar.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ProgressBar;

import br.com.teldalin.oibazar.R;
import br.com.teldalin.oibazar.view.MagazineInfoTextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class ZipDownloadActivity_ViewBinding implements Unbinder {
  private ZipDownloadActivity target;

  @UiThread
  public ZipDownloadActivity_ViewBinding(ZipDownloadActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ZipDownloadActivity_ViewBinding(ZipDownloadActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if an id is absent from the layout or its view has another
    // type. A layout that drops either view therefore fails at creation, not at first use.
    target.magazineInfo = Utils.findRequiredViewAsType(source, R.id.textViewMagazineInfo, "field 'magazineInfo'", MagazineInfoTextView.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progressBar, "field 'progressBar'", ProgressBar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ZipDownloadActivity target = this.target;
    // A second unbind throws, because the first one set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.magazineInfo = null;
    target.progressBar = null;
  }
}
