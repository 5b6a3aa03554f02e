/*
 * Fetches the zones belonging to one edition and hands them to a ZonesRequestListener as Zone
 * objects. startRequest records the uuid and the edition id, then sends a GET to the zone list
 * URL, using getParams to supply both values. The JSON reply is decoded in onRequestResult, which
 * calls exactly one listener method: the zone list on success, onSessionInvalid for status 3, or
 * the failed callback with an error text.
 */
package br.com.teldalin.oibazar.ws.requests;

import br.com.teldalin.oibazar.ambient.AmbientConfigs;
import br.com.teldalin.oibazar.model.Edition;
import br.com.teldalin.oibazar.model.Zone;
import br.com.teldalin.oibazar.ws.listeners.ZonesRequestListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ZonesRequest extends AnyRequest {

    /**
     * Stays null unless setListener is called, in which case results are discarded without notice.
     */
    private ZonesRequestListener listener;

    private String uuid;
    private String idEdition;

    public ZonesRequest () { }

    public void setListener(ZonesRequestListener listener) {
        this.listener = listener;
    }

    public void startRequest(String uuid, Edition edition) {

        this.uuid = uuid;
        // The edition id is stored as a string, for example 7 becomes "7", so getParams can put it
        // straight into the map.
        this.idEdition = String.valueOf(edition.getId());

        doGet(AmbientConfigs.getZoneListUrl());
    }

    @Override
    protected Map<String, String> getParams() {
        Map<String, String> map = new HashMap<>();
        map.put("uuid", uuid);
        map.put("idEdition", idEdition);
        return map;
    }

    @Override
    protected void onRequestResult(RequestResult result) {
        // The body is parsed only when the request succeeded with HTTP 200.
        if (wasSuccessfulRequest(result)) {
            try {
                JSONObject obj = new JSONObject(result.getResponse());

                // status 3 means the session is no longer valid
                if (obj.getInt("status") == 3) {
                    dispatchInvalidSession();
                } else {
                    JSONArray arr = obj.getJSONArray("data");
                    List<Zone> zones = new ArrayList<>();

                    // Each element of data must be a JSON object, and each one becomes one Zone.
                    // An empty array gives an empty list on the success path.
                    for (int i = 0; i < arr.length(); i++) {
                        Zone zone = new Zone(arr.getJSONObject(i));
                        zones.add(zone);
                    }

                    dispatchSuccess(zones);
                }
            } catch (JSONException ex) {
                ex.printStackTrace();
                dispatchFailed(ex.toString());
            }
        } else {
            dispatchFailed(result.getError().toString());
        }
    }

    private void dispatchSuccess(List<Zone> zones) {
        if (listener != null) {
            listener.onZonesRequestSuccess(zones);
        }
    }

    private void dispatchFailed(String error) {
        if (listener != null) {
            listener.onZonesRequestFailed(error);
        }
    }

    private void dispatchInvalidSession() {
        if (listener != null) {
            listener.onSessionInvalid();
        }
    }

}
