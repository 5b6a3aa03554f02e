/*
 * Binds VideoDownloadView's child views by id into its fields. Taps on the detail text and the
 * retry layout are routed to its click methods through ButterKnife's debouncing listeners, which
 * drop rapid repeat clicks. unbind undoes both steps and can run only once per binding, and a
 * second call throws IllegalStateException.
 */
package br.com.teldalin.oibazar.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import br.com.teldalin.oibazar.R;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class VideoDownloadView_ViewBinding implements Unbinder {
  private VideoDownloadView target;

  private View view2131493025;

  private View view2131493023;

  @UiThread
  public VideoDownloadView_ViewBinding(VideoDownloadView target) {
    // The view is both the target and the root that is searched, since the bound children live
    // inside it.
    this(target, target);
  }

  @UiThread
  public VideoDownloadView_ViewBinding(final VideoDownloadView target, View source) {
    this.target = target;

    View view;
    target.titleTextView = Utils.findRequiredViewAsType(source, R.id.titleTextView, "field 'titleTextView'", TextView.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progressBar, "field 'progressBar'", ProgressBar.class);
    target.progressInfoTextView = Utils.findRequiredViewAsType(source, R.id.progressInfoTextView, "field 'progressInfoTextView'", TextView.class);
    // Required lookups throw, naming the field, when the layout lacks the id, so the inflated
    // layout must contain all five ids.
    view = Utils.findRequiredView(source, R.id.showDetailTextView, "field 'showDetailTextView' and method 'onClickShowDetails'");
    target.showDetailTextView = Utils.castView(view, R.id.showDetailTextView, "field 'showDetailTextView'", TextView.class);
    // The view is kept so that unbind can still remove its click listener after the target's field
    // has been set to null.
    view2131493025 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickShowDetails(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.retryLinearLayout, "field 'retryLinearLayout' and method 'onClickRetryDownload'");
    target.retryLinearLayout = Utils.castView(view, R.id.retryLinearLayout, "field 'retryLinearLayout'", LinearLayout.class);
    view2131493023 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickRetryDownload(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    VideoDownloadView target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Setting target to null first marks this binding as used, which the check above relies on.
    this.target = null;

    target.titleTextView = null;
    target.progressBar = null;
    target.progressInfoTextView = null;
    target.showDetailTextView = null;
    target.retryLinearLayout = null;

    view2131493025.setOnClickListener(null);
    view2131493025 = null;
    view2131493023.setOnClickListener(null);
    view2131493023 = null;
  }
}
