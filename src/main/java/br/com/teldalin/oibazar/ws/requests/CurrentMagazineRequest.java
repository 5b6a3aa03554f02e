/*
 * Fetches the current magazine for a store: startRequest stores the uuid, which getParams sends as
 * the uuid query parameter on a GET to the configured magazine URL. On an HTTP 200 reply the JSON
 * body is read; status 3 goes to onSessionInvalid, otherwise the data object's edition, zone and
 * magazine entries become an Edition, Zone and Version. Parse errors and transport failures both
 * reach onCurrentMagazineRequestFailed as text, and each callback is skipped when no listener is
 * set.
 */
package br.com.teldalin.oibazar.ws.requests;

import br.com.teldalin.oibazar.ambient.AmbientConfigs;
import br.com.teldalin.oibazar.model.Edition;
import br.com.teldalin.oibazar.model.Version;
import br.com.teldalin.oibazar.model.Zone;
import br.com.teldalin.oibazar.ws.listeners.CurrentMagazineRequestListener;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CurrentMagazineRequest extends AnyRequest {
    private CurrentMagazineRequestListener listener;
    private String uuid;

    public void setListener(CurrentMagazineRequestListener listener) {
        this.listener = listener;
    }

    /**
     * A call while a request is in flight starts nothing; the running request keeps the parameters
     * it was built with.
     */
    public void startRequest(String storeUuid) {
        this.uuid = storeUuid;
        doGet(AmbientConfigs.getMagazineUrl());
    }

    @Override
    protected Map<String, String> getParams() {
        Map<String, String> params = new HashMap<>();
        params.put("uuid", uuid);
        return params;
    }

    @Override
    protected void onRequestResult(RequestResult result) {
        if( wasSuccessfulRequest(result) ) {
            try {
                JSONObject json = new JSONObject(result.getResponse());

                // Any status other than 3 is taken as success, so the data object must exist or
                // getJSONObject throws into the failure path.
                if( json.getInt("status") == 3 )
                    dispatchInvalidSession();
                else {
                    JSONObject data = json.getJSONObject("data");

                    // A missing edition, zone or magazine key throws JSONException, so no partial
                    // result is ever dispatched.
                    Edition edition = new Edition(data.getJSONObject("edition"));
                    Zone zone = new Zone(data.getJSONObject("zone"));
                    Version version = new Version(data.getJSONObject("magazine"));

                    dispatchSuccess(edition, zone, version);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                dispatchFailed(e.toString());
            }
        }
        else {
            dispatchFailed(result.getError().toString());
        }
    }

    private void dispatchInvalidSession() {
        if( this.listener != null ) {
            listener.onSessionInvalid();
        }
    }

    private void dispatchFailed(String error) {
        if( this.listener != null ) {
            listener.onCurrentMagazineRequestFailed(error);
        }
    }

    private void dispatchSuccess(Edition edition, Zone zone, Version version) {
        if( this.listener != null ) {
            listener.onCurrentMagazineRequestSuccess(edition, zone, version);
        }
    }
}
