/*
 * Lists the editions for a store: startRequest saves the uuid and GETs the configured edition-list
 * URL with it as the uuid parameter. An HTTP 200 reply is parsed as JSON; status 3 reports a lost
 * session, otherwise each element of the data array becomes an Edition in array order. JSON errors
 * and transport failures reach onEditionsRequestFailed as text, and each callback is skipped when
 * no listener is set.
 */
package br.com.teldalin.oibazar.ws.requests;

import br.com.teldalin.oibazar.ambient.AmbientConfigs;
import br.com.teldalin.oibazar.model.Edition;
import br.com.teldalin.oibazar.ws.listeners.EditionsRequestListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EditionsRequest extends AnyRequest {
    private EditionsRequestListener listener;
    private String uuid;

    public void setListener(EditionsRequestListener listener) {
        this.listener = listener;
    }

    /**
     * Dropped, not queued, while an earlier request is still running.
     */
    public void startRequest(String storeUuid) {
        this.uuid = storeUuid;
        doGet(AmbientConfigs.getEditionListUrl());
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

                if( json.getInt("status") == 3 )
                    dispatchInvalidSession();
                else {
                    // Any status other than 3 is read as success; an empty data array yields an
                    // empty list rather than a failure.
                    JSONArray data = json.getJSONArray("data");
                    List<Edition> editions = new ArrayList<>();

                    // One malformed element throws and discards the whole list, so the listener
                    // never receives a partial list.
                    for(int i = 0; i < data.length(); i++) {
                        editions.add(new Edition(data.getJSONObject(i)));
                    }

                    dispatchSuccess(editions);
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

    private void dispatchSuccess(List<Edition> editions) {
        if( this.listener != null ) {
            listener.onEditionsRequestSuccess(editions);
        }
    }
    private void dispatchFailed(String error) {
        if( this.listener != null ) {
            listener.onEditionsRequestFailed(error);
        }
    }

    private void dispatchInvalidSession() {
        if( this.listener != null ) {
            listener.onSessionInvalid();
        }
    }
}
