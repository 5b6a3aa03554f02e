/*
 * Callback contract for loading magazine selection data: it receives lists of versions, zones or
 * editions, an invalid-session signal, or a failure result code.
 */
package br.com.teldalin.oibazar.model.listeners;

import br.com.teldalin.oibazar.model.Edition;
import br.com.teldalin.oibazar.model.Version;
import br.com.teldalin.oibazar.model.Zone;

import java.util.List;

public interface MagazineEditionSelectionListener {
    void onSessionInvalid();

    void updateVersions(List<Version> versions);

    void updateZones(List<Zone> zones);

    void updateEditions(List<Edition> editions);

    void magazineUpdateFailed(int resultCode);
}
