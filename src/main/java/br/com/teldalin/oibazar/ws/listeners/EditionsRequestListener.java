/*
 * Receives the editions EditionsRequest parsed, in array order, or error text; a lost session
 * arrives through onSessionInvalid.
 */
package br.com.teldalin.oibazar.ws.listeners;

import br.com.teldalin.oibazar.model.Edition;

import java.util.List;

public interface EditionsRequestListener extends GeneralRequestListener {
    void onEditionsRequestSuccess(List<Edition> editions);
    void onEditionsRequestFailed(String error);

}
