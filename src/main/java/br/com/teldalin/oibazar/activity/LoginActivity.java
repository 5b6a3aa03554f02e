/*
 * Runs the app's entry screen, which holds a login form and a password recovery form in one layout
 * and shows one at a time. Both forms report to this activity through their listener interfaces.
 * The activity passes their input to a Session and, for sellers, to a current-magazine request;
 * the callbacks of both come back here. Each slow call shows the loading overlay, and each
 * callback hides it first. goOn picks the next screen, and it runs on start with a valid stored
 * session, after a valid login, and from the retry button.
 */
package br.com.teldalin.oibazar.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.view.View;

import br.com.teldalin.oibazar.R;
import br.com.teldalin.oibazar.model.Edition;
import br.com.teldalin.oibazar.model.Version;
import br.com.teldalin.oibazar.model.Zone;
import br.com.teldalin.oibazar.model.session.Session;
import br.com.teldalin.oibazar.model.session.listeners.SessionForgotPasswordListener;
import br.com.teldalin.oibazar.model.session.listeners.SessionListener;
import br.com.teldalin.oibazar.view.AlertAction;
import br.com.teldalin.oibazar.view.fragments.ForgotPasswordFragment;
import br.com.teldalin.oibazar.view.fragments.LoginFragment;
import br.com.teldalin.oibazar.view.fragments.listeners.ForgotPasswordFragmentListener;
import br.com.teldalin.oibazar.view.fragments.listeners.LoginFragmentListener;
import br.com.teldalin.oibazar.ws.listeners.CurrentMagazineRequestListener;
import br.com.teldalin.oibazar.ws.requests.CurrentMagazineRequest;

import java.io.File;

/**
 * The launcher: the login form, and the password recovery form in its place when asked. With a
 * valid session it goes on to the magazine.
 */
public class LoginActivity extends BaseActivity
        implements LoginFragmentListener, ForgotPasswordFragmentListener,
        SessionListener, SessionForgotPasswordListener, CurrentMagazineRequestListener {

    private LoginFragment fragmentLogin;
    private ForgotPasswordFragment fragmentForgotPassword;

    private Session session;
    private CurrentMagazineRequest currentMagazineRequest;

    /**
     * Starts the LoginActivity, clearing the task.
     * @param activity The parent activity.
     */
    public static void start(Activity activity) {
        Intent intent = new Intent(activity, LoginActivity.class);
        // FLAG_ACTIVITY_CLEAR_TASK works only together with FLAG_ACTIVITY_NEW_TASK. Together they
        // drop every activity of the task, so back from the login screen cannot return to a screen
        // of the ended session.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);

        activity.startActivity(intent);
    }

    /**
     * The layout goes to BaseActivity's two-argument onCreate. The lint check looks for the
     * one-argument super call, which this method does not make itself.
     */
    @Override
    @SuppressLint("MissingSuperCall")
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_login);

        fragmentLogin = fragmentById(R.id.fragmentLogin);
        fragmentForgotPassword = fragmentById(R.id.fragmentForgotPassword);
        // Hidden at once so the launcher opens on the login form; startForgotPassword and the back
        // handler swap the two.
        hideFragment(fragmentForgotPassword, false);

        session = new Session(this);
        session.setListenerSession(this);
        session.setListenerSessionForgotPassword(this);

        currentMagazineRequest = new CurrentMagazineRequest();
        currentMagazineRequest.setListener(this);

        // Both listeners are set before this check because goOn may start the seller request right
        // away, and its callbacks must reach this activity.
        if (session.isValid()) {
            goOn();
        }
    }

    /**
     * Opens the magazine opened last, if its folder is still there; else a seller downloads the
     * current magazine and a store chooses one.
     */
    private void goOn() {
        // htmlPath is the folder of the magazine opened last. The existence check treats a deleted
        // folder as if nothing were stored.
        String htmlPath = PreferenceManager.getDefaultSharedPreferences(this)
                .getString("htmlPath", null);

        if (htmlPath != null && new File(htmlPath).exists()) {
            HtmlActivity.start(this, htmlPath);
        } else if (session.isSellerType()) {
            showLoading();
            currentMagazineRequest.startRequest(session.getUuid());
        } else {
            SelectionActivity.start(this);
        }
    }


    // LOGIN

    @Override
    public void startLogin(String email, String password) {
        showLoading();
        session.login(email, password);
    }

    @Override
    public void onSessionResult(boolean valid, boolean networkError) {
        // The overlay is hidden first in every branch, because each branch either ends here or
        // leaves for the next screen.
        hideLoading();

        // The network error is tested before validity, so an unreachable portal gives an alert and
        // not the invalid-login text.
        if (networkError) {
            showAlert("Login", "Não foi possível fazer o login no momento.\nTente novamente.", null);
        } else if (!valid) {
            fragmentLogin.setTextViewInvalidInfoVisibility(View.VISIBLE);
        } else {
            goOn();
        }
    }


    // FORGOT PASSWORD

    @Override
    public void startForgotPassword() {
        hideFragment(fragmentLogin, true);
        showFragment(fragmentForgotPassword, true);
    }

    @Override
    public void onSendPressedForgotPassword(String email) {
        showLoading();
        session.recoverPassword(email);
    }

    @Override
    public void onBackPressedForgotPassword() {
        hideFragment(fragmentForgotPassword, true);
        showFragment(fragmentLogin, true);
    }

    @Override
    public void onSessionForgotPasswordResult(boolean valid, boolean networkError) {
        hideLoading();

        if (networkError) {
            showAlert("Recuperar senha",
                    "Não foi possível enviar o lembrete no momento.\nTente novamente.", null);
        } else {
            // The form turns this flag into its success text or its invalid-address text.
            fragmentForgotPassword.updateStatus(valid);
        }
    }


    // SELLER'S CURRENT MAGAZINE

    @Override
    public void onCurrentMagazineRequestSuccess(Edition edition, Zone zone, Version version) {
        hideLoading();
        ZipDownloadActivity.start(this, edition, zone, version);
    }

    @Override
    public void onCurrentMagazineRequestFailed(String error) {
        hideLoading();

        AlertAction tryAgainAction = new AlertAction();
        tryAgainAction.setTitle("Tentar novamente");
        tryAgainAction.setOnClickListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // The retry runs all of goOn again, not the request alone, so a magazine folder
                // that exists by then is opened instead.
                goOn();
            }
        });

        showAlert("Oi Bazar", "Não foi possível carregar a revista atual no momento.",
                tryAgainAction);
    }

    @Override
    public void onSessionInvalid() {
        hideLoading();
        // The portal rejected the stored session. Logging out leaves the login form, which is
        // already showing, as the only way on.
        session.logout();
    }
}
