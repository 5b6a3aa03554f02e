/*
 * Session-loss callback; the magazine and editions requests call it when the server reports status
 * 3.
 */
package br.com.teldalin.oibazar.ws.listeners;

public interface GeneralRequestListener {
    void onSessionInvalid();
}
