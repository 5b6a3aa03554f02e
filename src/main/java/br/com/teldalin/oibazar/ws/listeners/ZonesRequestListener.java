/*
 * Receives a list of zones or error text from a zones request, with session loss through the
 * inherited onSessionInvalid.
 */
package br.com.teldalin.oibazar.ws.listeners;

import br.com.teldalin.oibazar.model.Zone;

import java.util.List;

public interface ZonesRequestListener extends GeneralRequestListener {
    void onZonesRequestSuccess(List<Zone> zones);
    void onZonesRequestFailed(String error);
}
