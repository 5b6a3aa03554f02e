/*
 * Receives the current-magazine result: CurrentMagazineRequest passes the parsed edition, zone and
 * version, or error text, and reports server status 3 through onSessionInvalid.
 */
package br.com.teldalin.oibazar.ws.listeners;

import br.com.teldalin.oibazar.model.Edition;
import br.com.teldalin.oibazar.model.Version;
import br.com.teldalin.oibazar.model.Zone;

public interface CurrentMagazineRequestListener extends GeneralRequestListener {
    void onCurrentMagazineRequestSuccess(Edition edition, Zone zone, Version version);
    void onCurrentMagazineRequestFailed(String error);

}
