/*
 * Password-recovery outcome: ForgotPasswordRequest passes false when the server status is 2, or
 * error text.
 */
package br.com.teldalin.oibazar.ws.listeners;

public interface ForgotPasswordRequestListener {
    void onForgotPasswordSuccess(boolean success);
    void onForgotPasswordFailed(String error);
}
