/*
 * Host callbacks for the forgot-password fragment: send the typed email, or go back.
 */
package br.com.teldalin.oibazar.view.fragments.listeners;

public interface ForgotPasswordFragmentListener extends BaseFragmentListener {
    void onSendPressedForgotPassword(String email);

    void onBackPressedForgotPassword();
}
