/*
 * Asks the server to start password recovery for an email: requestRecover stores it and POSTs it
 * as the email form field to the configured URL. An HTTP 200 reply goes to onForgotPasswordSuccess
 * with a flag, and JSON or transport errors go to onForgotPasswordFailed as text.
 */
package br.com.teldalin.oibazar.ws.requests;

import br.com.teldalin.oibazar.ambient.AmbientConfigs;
import br.com.teldalin.oibazar.ws.listeners.ForgotPasswordRequestListener;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgotPasswordRequest extends AnyRequest {
    private ForgotPasswordRequestListener listener;
    private String email;

    public void setListener(ForgotPasswordRequestListener listener) {
        this.listener = listener;
    }

    /**
     * Ignored while a previous recovery request runs.
     */
    public void requestRecover(String email) {
        this.email = email;
        doPost(AmbientConfigs.getForgotPasswordUrl());
    }

    @Override
    protected Map<String, String> getParams() {
        Map<String, String> params = new HashMap<>();
        params.put("email", email);
        return params;
    }

    @Override
    protected void onRequestResult(RequestResult result) {
        if( wasSuccessfulRequest(result) ) {
            try {
                JSONObject json = new JSONObject(result.getResponse());
                // Status 2 gives false and any other status true, e.g. 0 reports true; a missing
                // status key throws into the failure path.
                dispatchSuccess(json.getInt("status") != 2);
            } catch (JSONException e) {
                e.printStackTrace();
                dispatchFailed(e.toString());
            }
        }
        else {
            dispatchFailed(result.getError().toString());
        }
    }

    private void dispatchSuccess(boolean success) {
        if( this.listener != null ) {
            listener.onForgotPasswordSuccess(success);
        }
    }
    private void dispatchFailed(String error) {
        if( this.listener != null ) {
            listener.onForgotPasswordFailed(error);
        }
    }

}
