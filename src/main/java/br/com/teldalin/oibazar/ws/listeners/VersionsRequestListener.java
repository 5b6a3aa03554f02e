/*
 * Receives a list of versions or error text from a versions request, with session loss reported
 * through the inherited onSessionInvalid.
 */
package br.com.teldalin.oibazar.ws.listeners;

import br.com.teldalin.oibazar.model.Version;

import java.util.List;

public interface VersionsRequestListener extends GeneralRequestListener {
    void onVersionsRequestSuccess(List<Version> versions);
    void onVersionsRequestFailed(String error);
}
