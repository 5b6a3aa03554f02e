/*
 * Reads a magazine version's id, version label, status, archive name and enrollment date from its
 * JSON, returning 0 or an empty string for any missing or mistyped key.
 */
package br.com.teldalin.oibazar.model;

import org.json.JSONException;
import org.json.JSONObject;

public class Version extends BaseObject {

    public Version(String jsonString) {
        super(jsonString);
    }

    public Version(JSONObject jsonObject) {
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

    public String getVersion() {
        String version;
        try {
            version = object.getString("version");
        } catch (JSONException ex) {
            ex.printStackTrace();
            version = "";
        }
        return version;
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
     * Uses the shared code-to-label mapping in BaseObject.
     */
    public String getPresentableStatus() {
        return getPresentable(getStatus());
    }

    public String getZipName() {
        String zipName;
        try {
            zipName = object.getString("zipName");
        } catch (JSONException ex) {
            ex.printStackTrace();
            zipName = "";
        }
        return zipName;
    }

    public long getEnrollmentDate() {
        long enrollmentDate;
        try {
            // The stored value is in seconds and is scaled to milliseconds; for example
            // 1,500,000,000 becomes 1,500,000,000,000, and the long arithmetic keeps this from
            // overflowing.
            enrollmentDate = object.getLong("enrollmentDate") * 1000;
        } catch (JSONException ex) {
            ex.printStackTrace();
            // A missing or mistyped date yields 0 rather than an exception.
            enrollmentDate = 0;
        }
        return enrollmentDate;
    }

}
