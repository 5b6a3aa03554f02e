/*
 * Runs the login screen end to end against the local portal server that PortalTestCase starts, and
 * relies on its data: the store and seller accounts, the seller's current magazine and which uuids
 * it knows. Each test starts from the launcher or from a session written into the preferences,
 * then acts through the views. It then checks the next activity started, the stored Session and,
 * for reminders, the outbox folder.
 */
package br.com.teldalin.oibazar.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import br.com.teldalin.oibazar.PortalTestCase;
import br.com.teldalin.oibazar.R;
import br.com.teldalin.oibazar.model.session.Session;

import org.junit.Test;

public class LoginActivityTest extends PortalTestCase {

    @Test
    public void theLauncherShowsTheLoginForm() {
        LoginActivity activity = launchApp();

        View form = activity.findViewById(R.id.fragmentLogin);
        assertTrue(form.isShown());
        assertTrue(form.findViewById(R.id.editTextEmail) instanceof EditText);
        assertTrue(form.findViewById(R.id.editTextPassword) instanceof EditText);
        assertFalse(activity.findViewById(R.id.fragmentForgotPassword).isShown());
    }

    @Test
    public void aStoreLogsInAndChoosesAMagazine() {
        login(STORE_EMAIL, STORE_PASSWORD);

        next(SelectionActivity.class);
        // A new Session reports what the login stored, so these checks cover what persists, not
        // only the activity's own instance.
        Session session = new Session(app());
        assertEquals(STORE_UUID, session.getUuid());
        assertEquals("Loja Centro", session.getStoreName());
        assertFalse(session.isSellerType());
    }

    @Test
    public void aWrongPasswordShowsTheInvalidInfoUntilAFieldIsFocused() {
        LoginActivity activity = login(STORE_EMAIL, "wrong");
        View invalidInfo = activity.findViewById(R.id.textViewInvalidInfo);

        // The text appears only after the portal answers, so the test waits instead of checking at
        // once.
        waitFor("the invalid info", invalidInfo::isShown);
        assertFalse(new Session(app()).isValid());

        // Moving focus to a field is the only step before the wait, so focus alone must hide the
        // text.
        activity.findViewById(R.id.editTextPassword).requestFocus();
        waitFor("the invalid info to hide", () -> !invalidInfo.isShown());
    }

    @Test
    public void anUnreachablePortalGivesAnAlert() throws Exception {
        // Set after pointAtPortal has run, so only this test sees a port where nothing listens,
        // and the login fails with a network error.
        pointAt(unreachablePortal());
        login(STORE_EMAIL, STORE_PASSWORD);

        alert("Não foi possível fazer o login").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertFalse(new Session(app()).isValid());
    }

    @Test
    public void aForgottenPasswordIsRemindedToAKnownAddress() {
        LoginActivity activity = launchApp();
        click(activity.findViewById(R.id.buttonForgotPassword));
        View recovery = activity.findViewById(R.id.fragmentForgotPassword);
        assertTrue(recovery.isShown());
        assertFalse(activity.findViewById(R.id.fragmentLogin).isShown());

        ((EditText) recovery.findViewById(R.id.editTextEmail)).setText(SELLER_EMAIL);
        click(recovery.findViewById(R.id.buttonSend));

        TextView info = recovery.findViewById(R.id.textViewInfo);
        waitFor("the success text", () -> info.getText().toString().startsWith(activity.getString(R.string.email_reminder_success)));
        // pointAtPortal empties the outbox before every test, so exactly one file means exactly
        // one reminder was sent.
        assertEquals(1, outbox().list().length);
        Button send = recovery.findViewById(R.id.buttonSend);
        // After a success the send button reads as a login button, and pressing it returns to the
        // login form instead of sending again.
        assertEquals(activity.getString(R.string.do_login), send.getText().toString());

        click(send);
        assertTrue(activity.findViewById(R.id.fragmentLogin).isShown());
        assertFalse(recovery.isShown());
    }

    @Test
    public void anUnknownAddressGetsTheInvalidEmailTextAndBackReturnsToLogin() {
        LoginActivity activity = launchApp();
        click(activity.findViewById(R.id.buttonForgotPassword));
        View recovery = activity.findViewById(R.id.fragmentForgotPassword);
        ((EditText) recovery.findViewById(R.id.editTextEmail)).setText("nobody@shop.example");
        click(recovery.findViewById(R.id.buttonSend));

        TextView info = recovery.findViewById(R.id.textViewInfo);
        waitFor("the invalid email text", () -> info.getText().toString().startsWith(activity.getString(R.string.invalid_email)));
        // deleteAll removes the outbox folder itself, so its absence shows that no reminder was
        // written for an unknown address.
        assertFalse(outbox().exists());

        click(recovery.findViewById(R.id.buttonBack));
        assertTrue(activity.findViewById(R.id.fragmentLogin).isShown());
        assertFalse(recovery.isShown());
    }

    @Test
    public void aSellerGetsTheCurrentMagazineWhichReopensAtTheNextStart() {
        login(SELLER_EMAIL, SELLER_PASSWORD);

        ZipDownloadActivity download = next(ZipDownloadActivity.class);
        // The region comes from the portal's current magazine for this seller, not from any choice
        // made in the app.
        assertTrue(texts(download.findViewById(R.id.textViewMagazineInfo)).contains("Região Norte"));
        HtmlActivity html = next(HtmlActivity.class);
        String page = loadedPage(html);
        assertTrue(page, page.startsWith("file://" + app().getFilesDir()) && page.endsWith("/index.html"));

        // The second launch finds the stored htmlPath folder and opens it with no login or
        // download.
        launchApp();
        HtmlActivity reopened = next(HtmlActivity.class);
        assertEquals(page, loadedPage(reopened));
    }

    @Test
    public void aSellerWhoseSessionThePortalDoesNotKnowIsLoggedOut() {
        // Type S is what the seller login stores. A seller's start asks the portal for the current
        // magazine, and the portal rejects this uuid.
        storeSession("9b7d4e31-unknown", "S");

        LoginActivity activity = launchApp();

        waitFor("the logout", () -> !new Session(app()).isValid());
        assertTrue(activity.findViewById(R.id.fragmentLogin).isShown());
        // No activity was started, so goOn stopped at the invalid session instead of opening a
        // screen.
        assertNull(shadowOf(app()).getNextStartedActivity());
    }

    @Test
    public void disconnectingClearsTheSessionAndTheNextStartAsksForALogin() {
        login(STORE_EMAIL, STORE_PASSWORD);
        SelectionActivity selection = next(SelectionActivity.class);

        click(selection.findViewById(R.id.buttonDisconnect));

        assertFalse(new Session(app()).isValid());
        LoginActivity login = next(LoginActivity.class);
        assertTrue(login.findViewById(R.id.fragmentLogin).isShown());
        launchApp();
        // With the session cleared, the launcher stays on the login form and starts nothing.
        assertNull(shadowOf(app()).getNextStartedActivity());
    }

    @Test
    public void theInvalidSessionAlertLeadsToTheLogin() {
        // A store session with an unknown uuid still reaches the selection screen, because only a
        // seller's start asks the portal. The alert comes from the selection screen's own request.
        storeSession("5f1c2a9e-unknown", "L");
        launchApp();
        next(SelectionActivity.class);

        clickButton(alert("Sessão Invalida"), DialogInterface.BUTTON_POSITIVE);

        assertFalse(new Session(app()).isValid());
        next(LoginActivity.class);
    }
}
