/*
 * Logs a user in: login stores the email and password and POSTs them as form fields to the
 * configured login URL. An HTTP 200 reply is parsed as JSON; status 1 reports invalid credentials,
 * and any other status reads uuid, type and name from the data object for onLoginSuccess. Parse
 * and transport errors reach onLoginFailed as text, and callbacks are skipped when no listener is
 * set.
 */
package br.com.teldalin.oibazar.ws.requests;

import br.com.teldalin.oibazar.ambient.AmbientConfigs;
import br.com.teldalin.oibazar.ws.listeners.LoginRequestListener;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginRequest extends AnyRequest {
    private LoginRequestListener listener;
    private String email;
    private String password;


    public void setListener(LoginRequestListener listener) {
        this.listener = listener;
    }

    /**
     * Ignored while a login is in flight; the fields are still overwritten, but the running post
     * keeps the parameters it was built with.
     */
    public void login(String email, String password) {
        this.email = email;
        this.password = password;
        doPost(AmbientConfigs.getLoginUrl());
    }

    @Override
    protected Map<String, String> getParams() {
        Map<String, String> params = new HashMap<>();
        params.put("email", email);
        params.put("password", password);
        return params;
    }

    @Override
    protected void onRequestResult(RequestResult result) {
        if( wasSuccessfulRequest(result) ) {
            try {
                // A closing '}' is appended to the response before parsing.
                JSONObject json = new JSONObject(result.getResponse() + "}");
                // Only status 1 means invalid credentials; any other status, e.g. 0, goes on to
                // read the data object, where a missing key reaches onLoginFailed.
                if (json.getInt("status") == 1)
                    dispatchInvalidCredentials();
                else {
                    JSONObject data = json.getJSONObject("data");

                    String uuid = data.getString("uuid");
                    String type = data.getString("type");
                    String name = data.getString("name");

                    dispatchSuccess(uuid, type, name);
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

    private void dispatchInvalidCredentials() {
        if( this.listener != null ) {
            listener.onLoginInvalidCredentials();
        }
    }

    private void dispatchSuccess(String uuid, String type, String userName) {
        if( this.listener != null ) {
            listener.onLoginSuccess(uuid, type, userName);
        }
    }

    private void dispatchFailed(String error) {
        if( this.listener != null ) {
            listener.onLoginFailed(error);
        }
    }
}
