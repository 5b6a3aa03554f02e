/*
 * Robolectric tests that drive HtmlActivity through the JavaScript bridge its WebView registers as
 * "oibazar", calling bridge methods the way the page would. The js helper finds the bridge, calls
 * a method by reflection on its own thread, then runs the main looper so that any UI work the call
 * posted is done before the test checks views. The tests use the portal at the oibazar.baseUrl
 * system property, or, in one case, a local socket server, and compare what the app writes with
 * the data folder. They cover the settings panel, video caching under filesDir/videos, mailing
 * PDFs to the portal's outbox and opening links.
 */
package br.com.teldalin.oibazar.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;

import br.com.teldalin.oibazar.PortalTestCase;
import br.com.teldalin.oibazar.R;
import br.com.teldalin.oibazar.model.Video;
import br.com.teldalin.oibazar.model.session.Session;
import br.com.teldalin.oibazar.view.VideoDownloadView;
import br.com.teldalin.oibazar.ws.listeners.PdfUploadRequestListener;
import br.com.teldalin.oibazar.ws.requests.PdfUploadRequest;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

import org.junit.Test;

/**
 * The jobs of the magazine's page, the bridge called as the page's JavaScript calls it.
 */
public class MagazinePageTest extends PortalTestCase {

    /**
     * Paths such as "zip/1.zip" are appended to this value with no separator, so the property is
     * read as a base that already ends in a slash.
     */
    private static String portal() {
        return System.getProperty("oibazar.baseUrl");
    }

    /** Verão 2026, Sul, Versão 1 downloaded and opened by a store. */
    private static HtmlActivity openMagazine() {
        download(startAsStore(), portal() + "zip/1.zip");
        return next(HtmlActivity.class);
    }

    /**
     * Every parameter type is taken to be String, so the bridge method must be declared with
     * exactly args.length String parameters: js(html, "sendPdfMail", "catalogo.pdf") looks up
     * sendPdfMail(String), and js(html, "showConfig") looks up showConfig().
     */
    private static Object js(HtmlActivity html, String method, String... args) throws Exception {
        // Robolectric's WebView shadow keeps each object passed to addJavascriptInterface under
        // its name, so the bridge is fetched without going through JavaScript.
        Object bridge = shadowOf(html.<WebView>findViewById(R.id.webView)).getJavascriptInterface("oibazar");
        Class<?>[] types = new Class<?>[args.length];
        Arrays.fill(types, String.class);
        Method call = bridge.getClass().getDeclaredMethod(method, types);
        // Lets a non-public bridge class or method be invoked.
        call.setAccessible(true);
        // The page's JavaScript calls the bridge on a thread of the WebView's own.
        FutureTask<Object> task = new FutureTask<>(() -> call.invoke(bridge, (Object[]) args));
        // The test thread then blocks in task.get until the bridge method returns, so the call is
        // finished, but its posted UI work is not, when get returns.
        new Thread(task).start();
        Object result;
        try {
            result = task.get();
        } catch (ExecutionException ex) {
            // Method.invoke wraps a bridge exception in InvocationTargetException, and FutureTask
            // wraps that in ExecutionException, so unwrapping once rethrows the
            // InvocationTargetException.
            throw (Exception) ex.getCause();
        }
        // Runs what the bridge posted to the main thread, such as showing the settings panel, so
        // that the views are updated before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
        return result;
    }

    private static File videos() {
        // The folder where the magazine's videos are expected to be cached, under the app's files
        // dir.
        return new File(app().getFilesDir(), "videos");
    }

    // The settings panel

    @Test
    public void theSettingsPanelLoadsAnotherMagazineAndCloses() throws Exception {
        HtmlActivity html = openMagazine();
        View panel = html.findViewById(R.id.fragmentSettings);
        // The panel stays hidden until the page calls showConfig.
        assertFalse(panel.isShown());

        js(html, "showConfig");

        assertTrue(panel.isShown());
        // Only "Data 01/" is matched, the start of the version's date.
        assertTrue(texts(panel).contains("Edição Verão 2026\nRegião Sul\nVersão 1\nData 01/"));
        // The edition list fills in asynchronously, so the test waits until the spinner holds all
        // three editions before choosing.
        waitFor("the editions", () -> spinner(html, R.id.spinnerSelectEdition).getCount() == 3);
        chooseVersion(html);
        click(html.findViewById(R.id.buttonLoad));
        // Loading another version goes through ZipDownloadActivity to a new HtmlActivity; the
        // close button clicked below is still the first activity's.
        next(ZipDownloadActivity.class);
        next(HtmlActivity.class);

        click(html.findViewById(R.id.buttonClose));
        assertFalse(panel.isShown());
    }

    @Test
    public void aSellersPanelHasNoSpinners() throws Exception {
        // A seller's login goes through ZipDownloadActivity straight to that seller's current
        // magazine, with no choice of version.
        login(SELLER_EMAIL, SELLER_PASSWORD);
        next(ZipDownloadActivity.class);
        HtmlActivity html = next(HtmlActivity.class);

        js(html, "showConfig");

        View panel = html.findViewById(R.id.fragmentSettings);
        assertTrue(panel.isShown());
        // The edition selectors stay hidden for a seller, while the panel shows the seller's Norte
        // magazine.
        assertFalse(html.findViewById(R.id.linearLayoutSelectEdition).isShown());
        assertTrue(texts(panel).contains("Edição Verão 2026\nRegião Norte\nVersão 1"));
        // The background is compared by the drawable resource it was created from, as the
        // Robolectric shadow records it.
        assertEquals(R.drawable.activity_load_current_background_gradient,
                shadowOf(panel.getBackground()).getCreatedFromResId());
    }

    @Test
    public void disconnectingInThePanelLogsOut() throws Exception {
        HtmlActivity html = openMagazine();
        js(html, "showConfig");

        click(html.findViewById(R.id.buttonDisconnect));

        // The session is checked as invalid before the login screen is awaited.
        assertFalse(new Session(app()).isValid());
        next(LoginActivity.class);
    }

    // The magazine's videos

    @Test
    public void theMagazinesVideosAreCachedForThePage() throws Exception {
        // A video that the magazine does not list, put in the cache beforehand; the download is
        // expected to delete it.
        videos().mkdirs();
        File unlisted = new File(videos(), "antigo.mp4");
        Files.write(unlisted.toPath(), new byte[] {1, 2, 3});

        HtmlActivity html = openMagazine();

        VideoDownloadView status = html.findViewById(R.id.videoDownloadView);
        // The status view turns GONE once every listed video has been handled.
        waitFor("the videos", () -> status.getVisibility() == View.GONE);
        assertFalse(unlisted.exists());
        for (String name : new String[] {"oferta.mp4", "novidades.mp4"}) {
            File video = new File(videos(), name);
            assertArrayEquals(Files.readAllBytes(DATA.resolve("magazines/verao-sul/videos/" + name)),
                    Files.readAllBytes(video.toPath()));
            assertEquals(video.getPath(), js(html, "getLocalVideoUrl", name));
        }
        // The counter is left at the total when the downloads end.
        assertEquals("Baixando 2 de 2", texts(html.findViewById(R.id.progressInfoTextView)).trim());
        assertEquals(100, ((ProgressBar) status.findViewById(R.id.progressBar)).getProgress());
    }

    /** A magazine as ZipCache leaves it, with these videos, opened with its settings panel. */
    private static HtmlActivity openWithVideos(String videosJson) throws Exception {
        // Writes the state that a downloaded zip leaves (its folder with videos.json and the
        // last_directory_name preference) so that any video list can be tried without a portal
        // magazine.
        File folder = new File(app().getFilesDir(), "zip_html_content1");
        folder.mkdirs();
        Files.write(new File(folder, "videos.json").toPath(), videosJson.getBytes(StandardCharsets.UTF_8));
        // commit writes synchronously, so the preference is stored before HtmlActivity starts.
        PreferenceManager.getDefaultSharedPreferences(app()).edit()
                .putString("last_directory_name", folder.getName()).commit();
        HtmlActivity.start(launchApp(), folder.getPath());
        HtmlActivity html = next(HtmlActivity.class);
        js(html, "showConfig");
        return html;
    }

    @Test
    public void aVideoThatFailsShowsItsRetryInTheList() throws Exception {
        // The second video is one that the portal does not have.
        HtmlActivity html = openWithVideos("[{\"title\":\"Oferta\",\"url\":\""
                + portal() + "videos/verao-sul/oferta.mp4\"},{\"title\":\"Perdido\",\"url\":\""
                + portal() + "videos/verao-sul/perdido.mp4\"}]");

        // Only the first video can arrive; the portal answers 404 for perdido.mp4, which its data
        // folder does not hold.
        waitFor("the first video", () -> new File(videos(), "oferta.mp4").exists());
        // A video that is not cached gives null rather than a path.
        assertNull(js(html, "getLocalVideoUrl", "perdido.mp4"));
        // The counter counts the failed video too: two of two.
        assertEquals("Baixando 2 de 2", texts(html.findViewById(R.id.progressInfoTextView)).trim());

        // Opening the detail swaps the panel's content for the list of videos.
        click(html.findViewById(R.id.showDetailTextView));
        ListView list = html.findViewById(R.id.recyclerView);
        assertTrue(list.isShown());
        assertFalse(html.findViewById(R.id.contentLinearLayout).isShown());
        // Rows are matched by the start of their text, the title, and the failed one must show its
        // retry controls.
        waitFor("the failed video's retry", () -> {
            for (int i = 0; i < list.getChildCount(); i++) {
                View row = list.getChildAt(i);
                if (texts(row).startsWith("Perdido") && row.findViewById(R.id.retryLinearLayout).isShown()) {
                    return true;
                }
            }
            return false;
        });

        // In list mode the close button returns to the panel's content instead of closing the
        // panel.
        click(html.findViewById(R.id.buttonClose));
        assertTrue(html.findViewById(R.id.contentLinearLayout).isShown());
        assertTrue(html.findViewById(R.id.fragmentSettings).isShown());
    }

    @Test
    public void aFailedVideoGoesToTheEndOfTheListWithItsRow() throws Exception {
        // Holds the server's replies until the list shows both rows, so that the failures happen
        // while the rows are on screen.
        CountDownLatch listShown = new CountDownLatch(1);
        // Port 0 takes a free port; closing the socket at the end of the try ends the test's
        // server.
        try (ServerSocket server = new ServerSocket(0)) {
            // Once the list shows, each video is missing at its first try; then the server keeps
            // the app waiting.
            new Thread(() -> {
                // Answers just two connections, one for each video's first try, and then stops
                // accepting.
                for (int i = 0; i < 2; i++) {
                    try (Socket socket = server.accept()) {
                        listShown.await();
                        // One read takes the request so it can be answered; its content is not
                        // looked at.
                        socket.getInputStream().read(new byte[4096]);
                        socket.getOutputStream().write("HTTP/1.1 404 Not Found\r\nContent-Length: 0\r\n\r\n"
                                .getBytes(StandardCharsets.US_ASCII));
                    } catch (IOException | InterruptedException ex) {
                        // A socket error or an interrupt ends the thread quietly.
                        return;
                    }
                }
            }).start();
            String url = "http://127.0.0.1:" + server.getLocalPort() + "/";
            HtmlActivity html = openWithVideos("[{\"title\":\"Primeiro\",\"url\":\"" + url
                    + "primeiro.mp4\"},{\"title\":\"Segundo\",\"url\":\"" + url + "segundo.mp4\"}]");
            click(html.findViewById(R.id.showDetailTextView));
            ListView list = html.findViewById(R.id.recyclerView);
            // Both rows must exist before the latch lets the failures through.
            waitFor("the list", () -> list.getChildCount() == 2);
            listShown.countDown();

            // Each visible child is compared with the adapter item at the same position, first
            // visible position plus child index, so a row that shows another video's title, or
            // lacks its retry controls, keeps the wait going.
            waitFor("each row to show its own video, failed", () -> {
                for (int i = 0; i < list.getChildCount(); i++) {
                    View row = list.getChildAt(i);
                    Video video = (Video) list.getItemAtPosition(list.getFirstVisiblePosition() + i);
                    if (!texts(row).startsWith(video.getTitle() + "\n")
                            || !row.findViewById(R.id.retryLinearLayout).isShown()) {
                        return false;
                    }
                }
                return true;
            });
        }
    }

    // Emailing the page or one of the magazine's PDFs

    private static AlertDialog answerEmail(String email) {
        AlertDialog question = alert("Digite o email para envio:");
        // The dialog's text field is found by walking its view tree.
        EditText field = (EditText) findEditText(question.getWindow().getDecorView());
        field.setText(email);
        clickButton(question, DialogInterface.BUTTON_POSITIVE);
        return question;
    }

    /**
     * Depth first, in child order; the first EditText found wins, and null means none.
     */
    private static View findEditText(View view) {
        if (view instanceof EditText) {
            return view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findEditText(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static String mailedTo() throws Exception {
        // A mailed PDF leaves two files in the outbox, a .pdf and a .txt that names the recipient,
        // so the wait is for both.
        waitFor("the mail in the outbox", () -> outbox().exists() && outbox().list().length == 2);
        File[] mail = outbox().listFiles((dir, name) -> name.endsWith(".txt"));
        return new String(Files.readAllBytes(mail[0].toPath()), StandardCharsets.UTF_8);
    }

    @Test
    public void thePageIsMailedAsAPdf() throws Exception {
        HtmlActivity html = openMagazine();

        js(html, "sendMail");
        answerEmail("cliente@shop.example");

        alert("Upload completo");
        assertTrue(mailedTo().startsWith("Para: cliente@shop.example\n"));
        File[] pdf = outbox().listFiles((dir, name) -> name.endsWith(".pdf"));
        byte[] sent = Files.readAllBytes(pdf[0].toPath());
        // The upload must be a PDF, starting with "%PDF", and byte for byte the file the app made
        // in filesDir/oibazar.
        assertEquals("%PDF", new String(sent, 0, 4, StandardCharsets.US_ASCII));
        assertArrayEquals(Files.readAllBytes(new File(app().getFilesDir(), "oibazar/oibazar.pdf").toPath()), sent);
    }

    @Test
    public void anInvalidEmailIsAskedAgainAndAFailedUploadIsTold() throws Exception {
        HtmlActivity html = openMagazine();
        js(html, "sendPdfMail", "catalogo.pdf");

        answerEmail("cliente");
        // Dismissing the error brings back the email question, answered below.
        clickButton(alert("Email inválido"), DialogInterface.BUTTON_POSITIVE);

        // A session with a uuid that is not in the portal's stores makes the portal refuse the
        // upload, so no mail is written and the outbox folder is never created.
        storeSession("5f1c2a9e-unknown", "L");
        answerEmail("cliente@shop.example");
        alert("Erro no Upload");
        assertFalse(outbox().exists());
    }

    @Test
    public void theUploadProgressFollowsTheBytesSent() throws Exception {
        List<Float> progress = new ArrayList<>();
        // A one-element array lets the anonymous listener set a flag that the wait's lambda reads.
        boolean[] sent = new boolean[1];
        PdfUploadRequest upload = new PdfUploadRequest(STORE_UUID, "cliente@shop.example", "",
                DATA.resolve("magazines/verao-sul/pdf/catalogo.pdf").toFile());
        upload.setListener(new PdfUploadRequestListener() {
            @Override
            public void onPdfUploadSuccess(String response) {
                sent[0] = true;
            }

            @Override
            public void onPdfUploadFailed(String error) {
            }

            @Override
            public void onProgressChanged(float percent) {
                progress.add(percent);
            }
        });

        upload.startUpload();

        waitFor("the upload", () -> sent[0]);
        // The bytes of the PDF as they are sent, up to all of them; then those of the answer.
        int sentAll = progress.indexOf(1f);
        assertTrue(progress.toString(), sentAll > 0 && progress.get(0) > 0);
        for (int i = 1; i <= sentAll; i++) {
            assertTrue(progress.toString(), progress.get(i - 1) <= progress.get(i));
        }
        for (float value : progress) {
            // Every report, including those after the PDF is sent, must lie in 0 to 1.
            assertTrue(progress.toString(), value >= 0 && value <= 1);
        }
    }

    @Test
    public void aPdfOfTheMagazineIsMailed() throws Exception {
        HtmlActivity html = openMagazine();

        js(html, "sendPdfMail", "catalogo.pdf");
        answerEmail("cliente@shop.example");

        alert("Upload completo");
        assertTrue(mailedTo().startsWith("Para: cliente@shop.example\n"));
        File[] pdf = outbox().listFiles((dir, name) -> name.endsWith(".pdf"));
        // The mailed file must be the magazine's own catalogo.pdf, unchanged.
        assertArrayEquals(Files.readAllBytes(DATA.resolve("magazines/verao-sul/pdf/catalogo.pdf")),
                Files.readAllBytes(pdf[0].toPath()));
    }

    @Test
    public void aPdfThatIsNotInThePdfFolderIsNotMailed() throws Exception {
        HtmlActivity html = openMagazine();

        // A name that the pdf folder lacks is refused before any email is asked for.
        js(html, "sendPdfMail", "outro.pdf");
        clickButton(alert("O arquivo PDF não existe"), DialogInterface.BUTTON_POSITIVE);
        // A path leading out of the pdf folder is refused the same way.
        js(html, "sendPdfMail", "../index.html");
        alert("O arquivo PDF não existe");

        // The email question never appeared for either name.
        assertNull(findAlert("Digite o email para envio:"));
    }

    // Links

    @Test
    public void aLinkOpensInTheBrowser() throws Exception {
        HtmlActivity html = openMagazine();

        js(html, "openUrl", "https://www.example.com/oferta");

        // Robolectric records activities started through the application, so the browser intent
        // can be read back without a browser.
        Intent intent = shadowOf(app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(Uri.parse("https://www.example.com/oferta"), intent.getData());
    }
}
