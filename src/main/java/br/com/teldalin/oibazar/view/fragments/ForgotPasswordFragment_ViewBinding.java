/*
 * Connects a ForgotPasswordFragment to its layout. The three plain fields get their views, and the
 * back and send buttons each get a field and a click handler that calls the fragment's matching
 * method. unbind reverses each step, so the fragment holds no views and the views hold no
 * fragment.
 */
package br.com.teldalin.oibazar.view.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.TextInputLayout;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import br.com.teldalin.oibazar.R;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class ForgotPasswordFragment_ViewBinding implements Unbinder {
  private ForgotPasswordFragment target;

  private View buttonBackView;
  private View buttonSendView;

  @UiThread
  public ForgotPasswordFragment_ViewBinding(final ForgotPasswordFragment target, View source) {
    this.target = target;

    target.textViewInfo = Utils.findRequiredViewAsType(source, R.id.textViewInfo, "field 'textViewInfo'", TextView.class);
    target.textInputLayoutEmail = Utils.findRequiredViewAsType(source, R.id.textInputLayoutEmail, "field 'textInputLayoutEmail'", TextInputLayout.class);
    target.editTextEmail = Utils.findRequiredViewAsType(source, R.id.editTextEmail, "field 'editTextEmail'", EditText.class);

    View view;
    // Lookup and cast are separate steps so that the same View can be kept in buttonBackView for
    // unbind and can also take the listener.
    view = Utils.findRequiredView(source, R.id.buttonBack, "field 'buttonBack' and method 'onClickBackButton'");
    target.buttonBack = Utils.castView(view, R.id.buttonBack, "field 'buttonBack'", Button.class);
    buttonBackView = view;
    // The debouncing listener lets one click through and ignores any others that arrive before the
    // main thread runs again. A double tap therefore calls onClickBackButton once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickBackButton(p0);
      }
    });

    view = Utils.findRequiredView(source, R.id.buttonSend, "field 'buttonSend' and method 'onClickSendButton'");
    target.buttonSend = Utils.castView(view, R.id.buttonSend, "field 'buttonSend'", Button.class);
    buttonSendView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // A double tap on send makes a single recovery request.
        target.onClickSendButton(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    ForgotPasswordFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.textViewInfo = null;
    target.textInputLayoutEmail = null;
    target.editTextEmail = null;
    target.buttonBack = null;
    target.buttonSend = null;

    // The listener holds the fragment through target, so it is removed from the view as well as
    // the field being nulled.
    buttonBackView.setOnClickListener(null);
    buttonBackView = null;
    buttonSendView.setOnClickListener(null);
    buttonSendView = null;
  }
}
