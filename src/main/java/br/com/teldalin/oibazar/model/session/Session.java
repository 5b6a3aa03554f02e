/*
 * Keeps the logged-in user's identifier, account type and store name in the app's default shared
 * preferences, and reloads them on construction. login and recoverPassword hand off to request
 * objects. The callbacks wired up in the constructor save the session on success, then report to
 * whichever listener is registered at that moment. Listeners are optional; with none set, results
 * are dropped.
 */
package br.com.teldalin.oibazar.model.session;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import br.com.teldalin.oibazar.model.session.listeners.SessionForgotPasswordListener;
import br.com.teldalin.oibazar.model.session.listeners.SessionListener;
import br.com.teldalin.oibazar.ws.listeners.ForgotPasswordRequestListener;
import br.com.teldalin.oibazar.ws.listeners.LoginRequestListener;
import br.com.teldalin.oibazar.ws.requests.ForgotPasswordRequest;
import br.com.teldalin.oibazar.ws.requests.LoginRequest;

public class Session {

    /**
     * Application context, so the session keeps no reference to the caller's shorter-lived
     * context.
     */
    private Context appContext;

    private LoginRequest requestLogin;
    private ForgotPasswordRequest requestForgotPassword;
    private SessionListener listenerSession;
    private SessionForgotPasswordListener listenerSessionForgotPassword;

    /**
     * The uuid decides validity: null or empty means no session. These initial values are
     * overwritten by loadSession in the constructor.
     */
    private String uuid = null;
    private String type = "";
    private String storeName;

    public Session(Context appContext) {
        this.appContext = appContext.getApplicationContext();
        loadSession();

        requestLogin = new LoginRequest();
        LoginRequestListener loginRequestListener = new LoginRequestListener() {

            @Override
            public void onLoginSuccess(String uuid, String type, String name) {
                // Saving before dispatching lets the listener read the new uuid and type through
                // isValid and the getters.
                saveSession(uuid, type, name);
                dispatchSessionListener(false);
            }

            @Override
            public void onLoginInvalidCredentials() {
                // Nothing is saved here, so the reported validity is whatever isValid returns for
                // the uuid already held; it is false unless a session was stored earlier.
                dispatchSessionListener(false);
            }

            @Override
            public void onLoginFailed(String errorMessage) {
                // Any transport failure is reported as a network error; the message is not passed
                // on.
                dispatchSessionListener(true);
            }
        };
        requestLogin.setListener(loginRequestListener);

        requestForgotPassword = new ForgotPasswordRequest();
        ForgotPasswordRequestListener forgotPasswordRequestListener = new ForgotPasswordRequestListener() {

            @Override
            public void onForgotPasswordSuccess(boolean valid) {
                dispatchSessionForgotPasswordListener(valid, false);
            }

            @Override
            public void onForgotPasswordFailed(String errorMessage) {
                dispatchSessionForgotPasswordListener(false, true);
            }
        };
        requestForgotPassword.setListener(forgotPasswordRequestListener);
    }

    public void login(String email, String password) {
        requestLogin.login(email, password);
    }

    public void recoverPassword(String email) {
        requestForgotPassword.requestRecover(email);
    }

    /**
     * clear() empties the whole default preferences store, not only the three session keys. That
     * includes last_directory_name kept there by ZipCache, which then falls back to its default
     * directory name.
     */
    public void logout() {
        uuid = null;
        type = "";
        storeName = "";
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(appContext);
        preferences.edit().clear().apply();
    }

    public String getUuid() {
        return uuid;
    }

    public String getStoreName() {
        return storeName;
    }

    public boolean isValid() {
        return !TextUtils.isEmpty(uuid);
    }

    public boolean isSellerType() {
        // True only when the stored type is exactly "S"; the empty check also covers the empty
        // default.
        return !TextUtils.isEmpty(type) && type.equals("S");
    }

    public void setListenerSession(SessionListener listenerSession) {
        this.listenerSession = listenerSession;
    }

    public void setListenerSessionForgotPassword(SessionForgotPasswordListener listenerSessionForgotPassword) {
        this.listenerSessionForgotPassword = listenerSessionForgotPassword;
    }

    private void loadSession() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(appContext);
        // The keys "uuid", "type" and "name" must match those written by saveSession.
        uuid = preferences.getString("uuid", null);
        type = preferences.getString("type", "");
        storeName = preferences.getString("name", "");
    }

    private void saveSession(String uuid, String type, String storeName) {
        this.uuid = uuid;
        this.type = type;
        this.storeName = storeName;

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(appContext);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("uuid", uuid);
        editor.putString("type", type);
        editor.putString("name", storeName);
        // apply writes to disk asynchronously, but the in-memory fields above are already updated,
        // so later getters see the new values at once.
        editor.apply();
    }

    private void dispatchSessionListener(boolean networkError) {
        if (listenerSession != null) {
            listenerSession.onSessionResult(isValid(), networkError);
        }
    }

    private void dispatchSessionForgotPasswordListener(boolean valid, boolean networkError) {
        if (listenerSessionForgotPassword != null) {
            listenerSessionForgotPassword.onSessionForgotPasswordResult(valid, networkError);
        }
    }
}
