/*
 * Connects SelectionActivity's annotated fields to views found under a source view, and sends
 * clicks on the load button and the disconnect layout to onClickLoadButton and onClickLogout.
 * unbind reverses all of this: it nulls the fields and detaches both click listeners.
 */
package br.com.teldalin.oibazar.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;

import br.com.teldalin.oibazar.R;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class SelectionActivity_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, which is how a second unbind is detected.
   */
  private SelectionActivity target;

  /**
   * Keeps the clicked views so that unbind can remove their listeners.
   */
  private View view2131492984;

  private View view2131492989;

  @UiThread
  public SelectionActivity_ViewBinding(SelectionActivity target) {
    // Looks under the window's decor view, so the activity's layout must already be set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SelectionActivity_ViewBinding(final SelectionActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws when the id is absent or the view has another type, so a
    // layout change shows up here as a failure.
    target.spinnerEditions = Utils.findRequiredViewAsType(source, R.id.spinnerSelectEdition, "field 'spinnerEditions'", Spinner.class);
    target.spinnerZones = Utils.findRequiredViewAsType(source, R.id.spinnerSelectZone, "field 'spinnerZones'", Spinner.class);
    target.spinnerVersions = Utils.findRequiredViewAsType(source, R.id.spinnerSelectVersion, "field 'spinnerVersions'", Spinner.class);
    view = Utils.findRequiredView(source, R.id.buttonLoad, "field 'buttonLoad' and method 'onClickLoadButton'");
    target.buttonLoad = Utils.castView(view, R.id.buttonLoad, "field 'buttonLoad'", Button.class);
    view2131492984 = view;
    // The debouncing listener drops rapid repeat clicks, so one tap starts one download screen.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickLoadButton(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.buttonDisconnect, "field 'buttonDisconnect' and method 'onClickLogout'");
    target.buttonDisconnect = Utils.castView(view, R.id.buttonDisconnect, "field 'buttonDisconnect'", LinearLayout.class);
    view2131492989 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickLogout(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    SelectionActivity target = this.target;
    // A second call throws instead of touching views that were already released.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.spinnerEditions = null;
    target.spinnerZones = null;
    target.spinnerVersions = null;
    target.buttonLoad = null;
    target.buttonDisconnect = null;

    view2131492984.setOnClickListener(null);
    view2131492984 = null;
    view2131492989.setOnClickListener(null);
    view2131492989 = null;
  }
}
