/*
 * Describes a video by the title and url in its JSON, and treats two videos as equal when the file
 * names derived from their urls match.
 */
package br.com.teldalin.oibazar.model;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class Video extends BaseObject {

    public Video(String jsonString) {
        super(jsonString);
    }

    public Video(JSONObject jsonObject) {
        super(jsonObject);
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof Video) {
            return TextUtils.equals(this.getFileName(), ((Video) obj).getFileName());

        } else {
            // Objects that are not videos fall back to identity comparison.
            return super.equals(obj);
        }
    }

    public String getTitle() {
        String title;
        try {
            title = object.getString("title");
        } catch (JSONException ex) {
            ex.printStackTrace();
            title = "";
        }
        return title;
    }

    public String getUrl() {
        String url;
        try {
            url = object.getString("url");
        } catch (JSONException ex) {
            ex.printStackTrace();
            url = "";
        }
        return url;
    }

    /**
     * Drops any query string, then keeps what follows the last slash; a/b/c.mp4?x=1 gives c.mp4, a
     * url ending in a slash gives an empty name, and a url with no slash, including an empty one,
     * gives null.
     */
    public String getFileName() {
        String[] comps = getUrl().split("\\?");
        if (comps.length >= 1) {
            String firstUrlPart = comps[0];
            int lastIndex = firstUrlPart.lastIndexOf('/');
            if (lastIndex != -1) {
                return firstUrlPart.substring(lastIndex + 1);
            }
        }
        return null;
    }

}
