/*
 * Reports a password-recovery outcome and whether a network error caused it.
 */
package br.com.teldalin.oibazar.model.session.listeners;

public interface SessionForgotPasswordListener {
    void onSessionForgotPasswordResult(boolean valid, boolean networkError);
}
