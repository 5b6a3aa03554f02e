/*
 * Binds a LoginFragment's email and password inputs and its invalid-login text, and wires the
 * forgot-password and send buttons to the fragment's click methods. Each button's View is also
 * kept here, because after unbind has nulled the fragment's fields, only these references can
 * detach the listeners.
 */
package br.com.teldalin.oibazar.view.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import br.com.teldalin.oibazar.R;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class LoginFragment_ViewBinding implements Unbinder {
  private LoginFragment target;

  private View buttonForgotPasswordView;
  private View buttonSendView;

  @UiThread
  public LoginFragment_ViewBinding(final LoginFragment target, View source) {
    this.target = target;

    target.editTextEmail = Utils.findRequiredViewAsType(source, R.id.editTextEmail, "field 'editTextEmail'", EditText.class);
    target.editTextPassword = Utils.findRequiredViewAsType(source, R.id.editTextPassword, "field 'editTextPassword'", EditText.class);
    target.textViewInvalidInfo = Utils.findRequiredViewAsType(source, R.id.textViewInvalidInfo, "field 'textViewInvalidInfo'", TextView.class);

    View view;
    // The error text names both the field and the method, so a missing button explains which
    // binding failed.
    view = Utils.findRequiredView(source, R.id.buttonForgotPassword, "field 'buttonForgotPassword' and method 'onClickForgotPasswordButton'");
    target.buttonForgotPassword = Utils.castView(view, R.id.buttonForgotPassword, "field 'buttonForgotPassword'", Button.class);
    buttonForgotPasswordView = view;
    // Debounced so that clicks arriving before the main thread runs again are dropped. A quick
    // double tap opens the recovery form once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickForgotPasswordButton(p0);
      }
    });

    view = Utils.findRequiredView(source, R.id.buttonSend, "field 'buttonSend' and method 'onClickSendButton'");
    target.buttonSend = Utils.castView(view, R.id.buttonSend, "field 'buttonSend'", Button.class);
    buttonSendView = view;
    // One tap on send gives one login request, even if the tap is doubled.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickSendButton(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    LoginFragment target = this.target;
    // Only the first unbind gets past this check; target is nulled right after it.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.editTextEmail = null;
    target.editTextPassword = null;
    target.textViewInvalidInfo = null;
    target.buttonForgotPassword = null;
    target.buttonSend = null;

    // Removing the listeners drops the last references from the buttons to the fragment, which the
    // anonymous listeners captured.
    buttonForgotPasswordView.setOnClickListener(null);
    buttonForgotPasswordView = null;
    buttonSendView.setOnClickListener(null);
    buttonSendView = null;
  }
}
