/*
 * Binds SettingsFragment's annotated fields to views found under the given root and wires its
 * three click handlers, then undoes both in unbind. Each lookup is a required one in ButterKnife,
 * so the root must contain every listed id with the stated type. unbind may run only once, and it
 * leaves every bound field null, which the fragment's download callbacks rely on when they check
 * for null.
 */
package br.com.teldalin.oibazar.view.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;

import br.com.teldalin.oibazar.R;
import br.com.teldalin.oibazar.view.MagazineInfoTextView;
import br.com.teldalin.oibazar.view.VideoDownloadView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class SettingsFragment_ViewBinding implements Unbinder {
  /**
   * Cleared by unbind, so a second unbind can be detected.
   */
  private SettingsFragment target;

  /**
   * Kept separately so unbind can detach the click listeners after it has cleared the fragment's
   * fields.
   */
  private View buttonLoadView;
  private View buttonDisconnectView;
  private View buttonCloseView;

  @UiThread
  public SettingsFragment_ViewBinding(final SettingsFragment target, View source) {
    this.target = target;

    target.linearLayoutSelectEdition = Utils.findRequiredViewAsType(source, R.id.linearLayoutSelectEdition, "field 'linearLayoutSelectEdition'", LinearLayout.class);
    target.spinnerEditions = Utils.findRequiredViewAsType(source, R.id.spinnerSelectEdition, "field 'spinnerEditions'", Spinner.class);
    target.spinnerZones = Utils.findRequiredViewAsType(source, R.id.spinnerSelectZone, "field 'spinnerZones'", Spinner.class);
    target.spinnerVersions = Utils.findRequiredViewAsType(source, R.id.spinnerSelectVersion, "field 'spinnerVersions'", Spinner.class);

    View view;
    view = Utils.findRequiredView(source, R.id.buttonLoad, "field 'buttonLoad' and method 'onClickLoadButton'");
    target.buttonLoad = Utils.castView(view, R.id.buttonLoad, "field 'buttonLoad'", Button.class);
    buttonLoadView = view;
    // The debouncing listener drops a click that follows another before the first has been
    // handled, so a quick double tap runs onClickLoadButton once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickLoadButton(p0);
      }
    });

    target.textViewMagazineInfo = Utils.findRequiredViewAsType(source, R.id.textViewMagazineInfo, "field 'textViewMagazineInfo'", MagazineInfoTextView.class);

    view = Utils.findRequiredView(source, R.id.buttonDisconnect, "field 'buttonDisconnect' and method 'onClickLogout'");
    // The disconnect control is a LinearLayout, not a Button, but it gets a click handler in the
    // same way.
    target.buttonDisconnect = Utils.castView(view, R.id.buttonDisconnect, "field 'buttonDisconnect'", LinearLayout.class);
    buttonDisconnectView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickLogout(p0);
      }
    });

    view = Utils.findRequiredView(source, R.id.buttonClose, "field 'buttonClose' and method 'onClickCloseButton'");
    target.buttonClose = Utils.castView(view, R.id.buttonClose, "field 'buttonClose'", Button.class);
    buttonCloseView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickCloseButton(p0);
      }
    });

    target.videoDownloadView = Utils.findRequiredViewAsType(source, R.id.videoDownloadView, "field 'videoDownloadView'", VideoDownloadView.class);
    target.contentLinearLayout = Utils.findRequiredViewAsType(source, R.id.contentLinearLayout, "field 'contentLinearLayout'", LinearLayout.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'recyclerView'", ListView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SettingsFragment target = this.target;
    // A second unbind throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared first, so the guard above trips on any later call.
    this.target = null;

    target.linearLayoutSelectEdition = null;
    target.spinnerEditions = null;
    target.spinnerZones = null;
    target.spinnerVersions = null;
    target.buttonLoad = null;
    target.textViewMagazineInfo = null;
    target.buttonDisconnect = null;
    target.buttonClose = null;
    target.videoDownloadView = null;
    target.contentLinearLayout = null;
    target.recyclerView = null;

    // Detaching the listeners stops the views from holding the fragment through the handlers'
    // captured target.
    buttonLoadView.setOnClickListener(null);
    buttonLoadView = null;
    buttonDisconnectView.setOnClickListener(null);
    buttonDisconnectView = null;
    buttonCloseView.setOnClickListener(null);
    buttonCloseView = null;
  }
}
