/*
 * Wraps a parsed JSON object that the model subclasses read their fields from, and maps one-letter
 * status codes to Portuguese display labels.
 */
package br.com.teldalin.oibazar.model;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseObject {

    protected JSONObject object;

    public BaseObject(String jsonString) {
        try {
            object = new JSONObject(jsonString);

        } catch (JSONException ex) {
            ex.printStackTrace();
            // Malformed input leaves an empty object, so subclass getters return their defaults
            // instead of failing.
            object = new JSONObject();
        }
    }

    public BaseObject(JSONObject jsonObject) {
        object = jsonObject;
    }

    /**
     * Unknown codes, including an empty string, get the fallback label; a null status throws from
     * the string switch.
     */
    protected String getPresentable(String status) {
        String presentable;
        switch (status) {
            case "P" : presentable = "Ativa"; break;
            case "I" : presentable = "Inativa"; break;
            case "A" : presentable = "Em aprovação"; break;
            case "V" : presentable = "Aprovada"; break;
            default : presentable = "DESCONHECIDO"; break;
        }
        return presentable;
    }

    public JSONObject getJsonObject() {
        return object;
    }

    @Override
    public String toString() {
        return object.toString();
    }

}
