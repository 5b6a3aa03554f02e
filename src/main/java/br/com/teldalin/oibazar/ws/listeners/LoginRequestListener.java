/*
 * Login outcome: uuid, type and name on success, server status 1 as invalid credentials, otherwise
 * error text.
 */
package br.com.teldalin.oibazar.ws.listeners;

public interface LoginRequestListener {
    void onLoginSuccess(String uuid, String type, String userName);
    void onLoginInvalidCredentials();
    void onLoginFailed(String error);
}
