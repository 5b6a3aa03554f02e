/*
 * Fetches the list of magazine versions for one edition zone and delivers them as Version objects
 * to a VersionsRequestListener. setListener should come before startRequest, which stores the uuid
 * and zone id in fields and issues a GET. getParams later reads those fields back as query
 * parameters. onRequestResult turns the JSON reply into one of three callbacks: success with the
 * list, invalid session, or failure with a message.
 */
package br.com.teldalin.oibazar.ws.requests;

import br.com.teldalin.oibazar.ambient.AmbientConfigs;
import br.com.teldalin.oibazar.model.Version;
import br.com.teldalin.oibazar.model.Zone;
import br.com.teldalin.oibazar.ws.listeners.VersionsRequestListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VersionsRequest extends AnyRequest {

    /**
     * Null until setListener is called. Until then, each dispatch method silently drops its
     * callback.
     */
    private VersionsRequestListener listener;

    private String uuid;
    private String idEditionZone;

    public VersionsRequest() { }

    public void setListener(VersionsRequestListener listener) {
        this.listener = listener;
    }

    public void startRequest(String uuid, Zone zone) {

        this.uuid = uuid;
        // The numeric zone id is turned into text, for example 42 becomes "42", because the
        // parameter map holds only strings.
        this.idEditionZone = String.valueOf(zone.getIdEditionZone());

        doGet(AmbientConfigs.getMagazineListUrl());
    }

    @Override
    protected Map<String, String> getParams() {
        Map<String, String> map = new HashMap<>();
        map.put("uuid", uuid);
        map.put("idEditionZone", idEditionZone);
        return map;
    }

    @Override
    protected void onRequestResult(RequestResult result) {
        // Only the body of a request that succeeded with HTTP 200 is parsed as JSON.
        if (wasSuccessfulRequest(result)) {
            try {
                JSONObject obj = new JSONObject(result.getResponse());

                // status 3 means the session is no longer valid
                if (obj.getInt("status") == 3) {
                    dispatchInvalidSession();
                } else {
                    JSONArray arr = obj.getJSONArray("data");
                    List<Version> versions = new ArrayList<>();

                    // Entries keep the order of the data array. An empty array yields an empty
                    // list that is still reported as success.
                    for (int i = 0; i < arr.length(); i++) {
                        Version version = new Version(arr.getJSONObject(i));
                        versions.add(version);
                    }

                    dispatchSuccess(versions);
                }
            } catch (JSONException ex) {
                ex.printStackTrace();
                dispatchFailed(ex.toString());
            }
        } else {
            dispatchFailed(result.getError().toString());
        }
    }

    private void dispatchSuccess(List<Version> versions) {
        if (listener != null) {
            listener.onVersionsRequestSuccess(versions);
        }
    }

    private void dispatchFailed(String error) {
        if (listener != null) {
            listener.onVersionsRequestFailed(error);
        }
    }

    private void dispatchInvalidSession() {
        if (listener != null) {
            listener.onSessionInvalid();
        }
    }

}
