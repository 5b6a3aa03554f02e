/*
 * Host callbacks for the login fragment: start a login with credentials, or open password
 * recovery.
 */
package br.com.teldalin.oibazar.view.fragments.listeners;

public interface LoginFragmentListener extends BaseFragmentListener {
    void startLogin(String email, String password);
    void startForgotPassword();
}
