/*
 * Drives a store's choice of a magazine and its download, extraction and display against the local
 * portal. Where a failure is needed, it uses ports where nothing listens or a socket server
 * written inside the test. The selection tests step through the three chained spinners. The
 * download tests start ZipDownloadActivity straight from a zip URL and follow it into
 * HtmlActivity, then check the app's files folder and the preferences that record the opened
 * magazine. The last test checks how HtmlActivity handles back.
 */
package br.com.teldalin.oibazar.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.Spinner;

import br.com.teldalin.oibazar.PortalTestCase;
import br.com.teldalin.oibazar.R;
import br.com.teldalin.oibazar.model.Edition;
import br.com.teldalin.oibazar.model.Version;
import br.com.teldalin.oibazar.model.Zone;
import br.com.teldalin.oibazar.storage.ZipCache;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.shadows.ShadowWebView;

import server.PortalServer;

public class MagazineDownloadTest extends PortalTestCase {

    private SelectionActivity selection() {
        SelectionActivity selection = startAsStore();
        // Three rows are the prompt at position 0 plus the two editions, so the count also shows
        // that the editions arrived.
        waitFor("the editions", () -> spinner(selection, R.id.spinnerSelectEdition).getCount() == 3);
        return selection;
    }

    private static String item(Spinner spinner, int position) {
        return (String) spinner.getItemAtPosition(position);
    }

    @Test
    public void theSpinnersChainEditionRegionAndVersion() {
        SelectionActivity selection = selection();
        Spinner editions = spinner(selection, R.id.spinnerSelectEdition);
        Spinner zones = spinner(selection, R.id.spinnerSelectZone);
        Spinner versions = spinner(selection, R.id.spinnerSelectVersion);
        // Row 0 is a prompt, so the real rows start at position 1.
        assertEquals("Verão 2026 - Ativa", item(editions, 1));
        assertEquals("Inverno 2026 - Em aprovação", item(editions, 2));
        assertTrue(editions.isEnabled());
        // Regions stay disabled until an edition is picked.
        assertFalse(zones.isEnabled());

        pick(selection, R.id.spinnerSelectEdition, 1, 3, R.id.spinnerSelectZone);
        assertEquals("Norte - Aprovada", item(zones, 2));
        assertTrue(zones.isEnabled());
        pick(selection, R.id.spinnerSelectZone, 1, 3, R.id.spinnerSelectVersion);
        assertEquals("Versão 2 - Em aprovação", item(versions, 2));
        assertFalse(selection.findViewById(R.id.buttonLoad).isEnabled());
        // Even a version still in approval enables load. Picking the prompt row disables it again.
        pick(selection, R.id.spinnerSelectVersion, 2, 0, 0);
        assertTrue(selection.findViewById(R.id.buttonLoad).isEnabled());
        pick(selection, R.id.spinnerSelectVersion, 0, 0, 0);
        assertFalse(selection.findViewById(R.id.buttonLoad).isEnabled());

        // Going back to the edition prompt leaves one row in each list below and disables both
        // spinners. The reset therefore reaches down two levels.
        pick(selection, R.id.spinnerSelectEdition, 0, 1, R.id.spinnerSelectZone);
        assertEquals(1, versions.getCount());
        assertFalse(zones.isEnabled());
        assertFalse(versions.isEnabled());
    }

    @Test
    public void aListThatFailsAsksAgainOrCancels() throws Exception {
        SelectionActivity selection = selection();
        // Kept so the test can point back at the working portal once the failure has been seen.
        String portal = System.getProperty("oibazar.baseUrl");

        pointAt(unreachablePortal());
        // setSelection is called directly rather than pick, because pick would wait for a list
        // that cannot arrive.
        spinner(selection, R.id.spinnerSelectEdition).setSelection(1);
        AlertDialog zonesFailed = alert("lista de regiões");
        // Pointing back before the retry lets the positive button succeed. The retry goes to the
        // base URL in force when it is pressed.
        pointAt(portal);
        clickButton(zonesFailed, DialogInterface.BUTTON_POSITIVE);
        waitFor("the zones", () -> spinner(selection, R.id.spinnerSelectZone).getCount() == 3);

        pointAt(unreachablePortal());
        spinner(selection, R.id.spinnerSelectZone).setSelection(2);
        clickButton(alert("lista de versões"), DialogInterface.BUTTON_NEGATIVE);
        // Cancel resets the region to its prompt instead of keeping a region whose versions never
        // loaded.
        waitFor("the zone prompt", () -> spinner(selection, R.id.spinnerSelectZone).getSelectedItemPosition() == 0);
        assertFalse(spinner(selection, R.id.spinnerSelectVersion).isEnabled());
    }

    @Test
    public void editionsThatFailCloseTheScreenOnCancel() throws Exception {
        pointAt(unreachablePortal());
        SelectionActivity selection = startAsStore();

        // With no editions there is nothing to choose, so cancel closes the selection screen.
        clickButton(alert("lista de edições"), DialogInterface.BUTTON_NEGATIVE);

        assertTrue(selection.isFinishing());
    }

    @Test
    public void loadDownloadsExtractsAndOpensTheMagazine() {
        // A folder from an earlier download, recorded as the last one. The new download must
        // replace it and delete it.
        File previous = new File(app().getFilesDir(), "zip_html_content1");
        previous.mkdirs();
        PreferenceManager.getDefaultSharedPreferences(app()).edit()
                .putString("last_directory_name", previous.getName()).commit();
        SelectionActivity selection = selection();
        chooseVersion(selection);

        click(selection.findViewById(R.id.buttonLoad));
        ZipDownloadActivity download = next(ZipDownloadActivity.class);
        String info = texts(download.findViewById(R.id.textViewMagazineInfo));
        // Only the start of the date line is compared.
        assertTrue(info, info.contains("Edição Verão 2026\nRegião Sul\nVersão 1\nData 01/"));
        HtmlActivity html = next(HtmlActivity.class);

        assertEquals(100, ((ProgressBar) download.findViewById(R.id.progressBar)).getProgress());
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(app());
        // htmlPath is the folder that LoginActivity reopens at the next start.
        File folder = new File(preferences.getString("htmlPath", null));
        assertNotEquals(previous, folder);
        assertFalse(previous.exists());
        assertTrue(new File(folder, "pdf/catalogo.pdf").exists());
        assertEquals("Verão 2026", new Edition(preferences.getString("edition", null)).getName());
        assertEquals("Sul", new Zone(preferences.getString("zone", null)).getName());
        // The stored zone keeps the portal's idEditionZone, 11 for Sul, and not just its name.
        assertEquals(11, new Zone(preferences.getString("zone", null)).getIdEditionZone());
        assertEquals("1", new Version(preferences.getString("version", null)).getVersion());
        assertEquals("file://" + folder + "/index.html", loadedPage(html));
        assertTrue(shadowOf(html.<WebView>findViewById(R.id.webView))
                .getJavascriptInterface("oibazar") != null);
    }

    @Test
    public void aFailedDownloadIsTriedAgainOnRetry() throws Exception {
        String portal = unreachablePortal();
        // The zip URL points at a port where nothing listens, so the first try fails.
        ZipDownloadActivity download = download(launchApp(), portal + "zip/1.zip");

        AlertDialog failed = alert("Não foi possível carregar o conteúdo");
        HttpServer late = PortalServer.start(Integer.parseInt(portal.replaceAll(".*:(\\d+)/", "$1")), DATA);
        try {
            clickButton(failed, DialogInterface.BUTTON_POSITIVE);
            next(HtmlActivity.class);
        } finally {
            // Stopped in finally so that the port is freed even if the retry fails.
            late.stop(0);
        }
        assertFalse(download.isFinishing());
    }

    @Test
    public void aBrokenZipGivesAnAlertThatLeavesTheScreenAndThePreviousMagazine() throws Exception {
        File previous = new File(app().getFilesDir(), "zip_html_content1");
        previous.mkdirs();
        // One byte is enough, since the test checks afterwards only that index.html still exists.
        Files.write(new File(previous, "index.html").toPath(), new byte[] {'<'});
        PreferenceManager.getDefaultSharedPreferences(app()).edit()
                .putString("last_directory_name", previous.getName()).commit();
        String portal = System.getProperty("oibazar.baseUrl");
        // A file from the portal's data that the app cannot extract as a zip. The download itself
        // succeeds, so the failure comes at extraction.
        ZipDownloadActivity download = download(launchApp(), portal + "videos/verao-sul/oferta.mp4");

        clickButton(alert("problema com o arquivo"), DialogInterface.BUTTON_POSITIVE);

        // The failed extraction starts no activity and leaves the old folder and the record of it
        // as they were.
        assertTrue(download.isFinishing());
        assertNull(shadowOf(app()).getNextStartedActivity());
        assertTrue(new File(previous, "index.html").exists());
        assertEquals(previous.getName(), ZipCache.getLastDirectoryName(app()));
    }

    @Test
    public void backStopsTheDownload() throws Exception {
        CountDownLatch sending = new CountDownLatch(1);
        CountDownLatch stopped = new CountDownLatch(1);
        try (ServerSocket slow = new ServerSocket(0)) {
            // A zip that comes a little at a time, until the app hangs up.
            Thread server = new Thread(() -> {
                // A zip that arrives a little at a time, from a socket written here so that the
                // test controls its pace.
                try (Socket socket = slow.accept()) {
                    InputStream in = socket.getInputStream();
                    byte[] buffer = new byte[4096];
                    // A single read takes the request, up to 4096 bytes; its content is not used.
                    in.read(buffer);
                    OutputStream out = socket.getOutputStream();
                    // The declared 1000000 bytes far exceed the 200 × 100 = 20000 bytes actually
                    // sent, so the download can never finish on its own.
                    out.write("HTTP/1.1 200 OK\r\nContent-Length: 1000000\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                    sending.countDown();
                    for (int i = 0; i < 200; i++) {
                        out.write(new byte[100]);
                        out.flush();
                        // 200 pauses of 50 ms make the body last about 10 s, longer than the 5 s
                        // the test waits for the hang-up.
                        Thread.sleep(50);
                    }
                } catch (Exception ex) {
                    // A write that fails after the app closes the connection counts as the stop.
                    stopped.countDown();
                }
            });
            server.start();
            ZipDownloadActivity download = download(launchApp(), "http://127.0.0.1:" + slow.getLocalPort() + "/zip/1.zip");
            // Back is pressed only once the headers are out, so it interrupts a download that is
            // running.
            assertTrue(sending.await(10, TimeUnit.SECONDS));

            download.onBackPressed();

            assertTrue(download.isFinishing());
            // If the loop ends without an exception, the latch is never counted down and this
            // fails after 5 s.
            assertTrue("the download goes on", stopped.await(5, TimeUnit.SECONDS));
        }
    }

    @Test
    public void backGoesBackInThePageThenAsksBeforeLeaving() {
        // Any existing folder serves as the path here, because the page's content is not checked.
        HtmlActivity.start(launchApp(), app().getFilesDir().getPath());
        HtmlActivity html = next(HtmlActivity.class);
        ShadowWebView page = shadowOf(html.<WebView>findViewById(R.id.webView));
        // The shadow's flag decides what canGoBack returns, so no real page history is needed.
        page.setCanGoBack(true);
        html.onBackPressed();
        assertEquals(1, page.getGoBackInvocations());
        // With history, back steps back in the page and shows no question.
        assertNull(findAlert("Deseja realmente sair"));

        page.setCanGoBack(false);
        html.onBackPressed();
        clickButton(alert("Deseja realmente sair"), DialogInterface.BUTTON_NEGATIVE);
        // Negative keeps the page open; positive then finishes it.
        assertFalse(html.isFinishing());
        html.onBackPressed();
        clickButton(alert("Deseja realmente sair"), DialogInterface.BUTTON_POSITIVE);
        assertTrue(html.isFinishing());
    }
}
