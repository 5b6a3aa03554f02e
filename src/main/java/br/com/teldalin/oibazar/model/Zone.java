/*
 * Exposes a zone's id, idEditionZone, name and status from its JSON, using 0 or an empty string
 * whenever a key is missing or mistyped.
 */
package br.com.teldalin.oibazar.model;

import org.json.JSONException;
import org.json.JSONObject;

public class Zone extends BaseObject {

    public Zone(String jsonString) {
        super(jsonString);
    }

    public Zone(JSONObject jsonObject) {
        super(jsonObject);
    }

    public int getId() {
        int id;
        try {
            id = object.getInt("id");
        } catch (JSONException ex) {
            ex.printStackTrace();
            id = 0;
        }
        return id;
    }

    /**
     * Read from its own key, idEditionZone, so it can differ from getId for the same zone.
     */
    public int getIdEditionZone() {
        int idEditionZone;
        try {
            idEditionZone = object.getInt("idEditionZone");
        } catch (JSONException ex) {
            ex.printStackTrace();
            idEditionZone = 0;
        }
        return idEditionZone;
    }

    public String getName() {
        String name;
        try {
            name = object.getString("name");
        } catch (JSONException ex) {
            ex.printStackTrace();
            name = "";
        }
        return name;
    }

    public String getStatus() {
        String status;
        try {
            status = object.getString("status");
        } catch (JSONException ex) {
            ex.printStackTrace();
            status = "";
        }
        return status;
    }

    /**
     * Status codes P, I, A and V get labels; anything else, including a missing status, gets the
     * unknown label.
     */
    public String getPresentableStatus() {
        return getPresentable(getStatus());
    }

}
