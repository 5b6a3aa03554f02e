package br.com.teldalin.oibazar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import br.com.teldalin.oibazar.activity.LoginActivity;
import br.com.teldalin.oibazar.activity.SelectionActivity;
import br.com.teldalin.oibazar.activity.ZipDownloadActivity;
import br.com.teldalin.oibazar.model.Edition;
import br.com.teldalin.oibazar.model.Version;
import br.com.teldalin.oibazar.model.Zone;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import server.PortalServer;

/**
 * Points the app at the portal stand-in of stubs/server, on its own data, and drives the app as a
 * person would: activities as they start each other, dialogs as they show.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class PortalTestCase {
    protected static final String STORE_EMAIL = "store@shop.example";
    protected static final String STORE_PASSWORD = "PASSWORD_PLACEHOLDER";
    protected static final String STORE_UUID = "5f1c2a9e-0b7d-4c1e-9a3f-loja00000001";
    protected static final String SELLER_EMAIL = "vendedor@shop.example";
    protected static final String SELLER_PASSWORD = "vende-2026";

    protected static final Path DATA = Paths.get("stubs/server/data");

    private static HttpServer portal;

    @Before
    public void pointAtPortal() throws IOException {
        if (portal == null) {
            portal = PortalServer.start(0, DATA);
        }
        pointAt("http://127.0.0.1:" + portal.getAddress().getPort() + "/");
        deleteAll(outbox());
    }

    protected static void pointAt(String baseUrl) {
        System.setProperty("oibazar.baseUrl", baseUrl);
    }

    /** A port on this machine where nothing listens. */
    protected static String unreachablePortal() throws IOException {
        try (java.net.ServerSocket socket = new java.net.ServerSocket(0)) {
            return "http://127.0.0.1:" + socket.getLocalPort() + "/";
        }
    }

    protected static File outbox() {
        return DATA.resolve("outbox").toFile();
    }

    protected static void deleteAll(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteAll(child);
            }
        }
        file.delete();
    }

    protected static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Runs the main looper, where the portal's answers arrive, until the condition holds. */
    protected static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("Timed out waiting for " + what);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                Thread.sleep(10);
            } catch (InterruptedException ex) {
                throw new AssertionError(ex);
            }
        }
        // A frame or two, so that the views are laid out as they would be before a person acts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    /** The app as its launcher icon starts it. */
    protected static LoginActivity launchApp() {
        Intent intent = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        assertNotNull("no launcher activity in the manifest", intent);
        return start(LoginActivity.class, intent);
    }

    protected static <T extends Activity> T start(Class<T> type, Intent intent) {
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Waits for the next activity that the app starts, and starts it. */
    protected static <T extends Activity> T next(Class<T> type) {
        waitFor(type.getSimpleName(), () -> shadowOf(app()).peekNextStartedActivity() != null);
        return start(type, shadowOf(app()).getNextStartedActivity());
    }

    /** The app started with a store's session, as far as the choice of a magazine. */
    protected static SelectionActivity startAsStore() {
        storeSession(STORE_UUID, "L");
        launchApp();
        return next(SelectionActivity.class);
    }

    /** Starts the download of a version of Verão 2026, Sul whose zip is at the given URL. */
    protected static ZipDownloadActivity download(Activity from, String zipUrl) {
        ZipDownloadActivity.start(from,
                new Edition("{\"id\":1,\"name\":\"Verão 2026\",\"status\":\"P\"}"),
                new Zone("{\"id\":1,\"idEditionZone\":11,\"name\":\"Sul\",\"status\":\"P\"}"),
                new Version("{\"id\":1,\"version\":1,\"status\":\"V\",\"enrollmentDate\":1764547200,"
                        + "\"zipName\":\"" + zipUrl + "\"}"));
        return next(ZipDownloadActivity.class);
    }

    protected static Spinner spinner(Activity activity, int id) {
        return activity.findViewById(id);
    }

    /**
     * Picks a row and waits for the list below it. Robolectric tells the spinner's listener of the
     * pick at once, and the spinner tells it again at the next layout: both requests are answered
     * before this returns.
     */
    protected static void pick(Activity activity, int id, int position, int countBelow, int idBelow) {
        spinner(activity, id).setSelection(position);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        waitFor("the list below", () -> !loading()
                && (idBelow == 0 || spinner(activity, idBelow).getCount() == countBelow));
    }

    /** Verão 2026, Sul, Versão 1: the magazine of the folder verao-sul. */
    protected static void chooseVersion(Activity activity) {
        pick(activity, R.id.spinnerSelectEdition, 1, 3, R.id.spinnerSelectZone);
        pick(activity, R.id.spinnerSelectZone, 1, 3, R.id.spinnerSelectVersion);
        pick(activity, R.id.spinnerSelectVersion, 1, 0, 0);
    }

    protected static LoginActivity login(String email, String password) {
        LoginActivity activity = launchApp();
        View form = activity.findViewById(R.id.fragmentLogin);
        ((EditText) form.findViewById(R.id.editTextEmail)).setText(email);
        ((EditText) form.findViewById(R.id.editTextPassword)).setText(password);
        click(form.findViewById(R.id.buttonSend));
        return activity;
    }

    /** A session as a login leaves it. */
    protected static void storeSession(String uuid, String type) {
        PreferenceManager.getDefaultSharedPreferences(app()).edit()
                .putString("uuid", uuid).putString("type", type).putString("name", "Loja").commit();
    }

    protected static void click(View view) {
        shadowOf(Looper.getMainLooper()).idle();
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for a showing alert that holds the text. */
    protected static AlertDialog alert(String text) {
        AlertDialog[] found = new AlertDialog[1];
        waitFor("an alert with " + text, () -> (found[0] = findAlert(text)) != null);
        return found[0];
    }

    protected static AlertDialog findAlert(String text) {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            Dialog dialog = dialogs.get(i);
            if (dialog instanceof AlertDialog && dialog.isShowing()
                    && texts(dialog.getWindow().getDecorView()).contains(text)) {
                return (AlertDialog) dialog;
            }
        }
        return null;
    }

    /** Whether the app's loading overlay shows. */
    protected static boolean loading() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof android.app.ProgressDialog && dialog.isShowing()) {
                return true;
            }
        }
        return false;
    }

    protected static void clickButton(AlertDialog alert, int which) {
        click(alert.getButton(which));
    }

    /** Every text that the view and its children show. */
    protected static String texts(View view) {
        StringBuilder builder = new StringBuilder();
        if (view instanceof TextView) {
            builder.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                builder.append(texts(group.getChildAt(i)));
            }
        }
        return builder.toString();
    }

    protected static String loadedPage(Activity activity) {
        return shadowOf((WebView) activity.findViewById(R.id.webView)).getLastLoadedUrl();
    }
}
