/*
 * Shows a local HTML bundle in a WebView and gives page scripts a JavaScript bridge named
 * "oibazar", through which the page can open the settings panel, open external URLs, look up
 * cached video paths and send PDFs by email. The activity is started with a directory path;
 * onCreate binds the layout through the base class, loads index.html from that directory, then
 * hides the settings fragment. For a screenshot, the WebView is drawn into a bitmap on the UI
 * thread, then saved as PNG and turned into a one-page PDF on a background thread. Back on the UI
 * thread the user is asked for an email, and the file goes to an upload request whose progress
 * drives the base class's shared progress dialog.
 */
package br.com.teldalin.oibazar.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;

import br.com.teldalin.oibazar.R;
import br.com.teldalin.oibazar.model.session.Session;
import br.com.teldalin.oibazar.storage.ZipCache;
import br.com.teldalin.oibazar.view.AlertAction;
import br.com.teldalin.oibazar.view.EmailAlertAction;
import br.com.teldalin.oibazar.view.fragments.SettingsFragment;
import br.com.teldalin.oibazar.view.fragments.listeners.EmailAlertActionListener;
import br.com.teldalin.oibazar.view.fragments.listeners.SettingsFragmentListener;
import br.com.teldalin.oibazar.ws.listeners.PdfUploadRequestListener;
import br.com.teldalin.oibazar.ws.requests.PdfUploadRequest;

import butterknife.BindView;

import com.crashlytics.android.Crashlytics;
import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Image;
import com.itextpdf.text.Rectangle;
import com.itextpdf.text.pdf.PdfWriter;
import com.sromku.simple.storage.SimpleStorage;
import com.sromku.simple.storage.Storage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * HtmlActivity is a generic class to wrap any direct-WebView
 * program, but our implementation is more accurate - it can
 * also turn the page into a PDF file and send it by email.
 */
public class HtmlActivity extends BaseActivity
        implements SettingsFragmentListener {

    /**
     * Bound by ButterKnife in the base initViews, so it stays null until super.onCreate(Bundle,
     * int) has run.
     */
    @BindView(R.id.webView)
    WebView webView;

    /**
     * Looked up in setupFragments. The bridge's getLocalVideoUrl reads it from the WebView's
     * thread and handles it being null before setup.
     */
    private SettingsFragment fragmentSettings;

    /**
     * Extra key shared by start, which writes it, and loadContent, which reads it.
     */
    private static final String HTML_PATH = "html_path";


    /**
     * Starts the HtmlActivity.
     * @param activity The parent activity.
     * @param htmlPath The html path.
     */
    public static void start(Activity activity, String htmlPath) {
        Intent intent = new Intent(activity, HtmlActivity.class);

        // Starts in a new task, clearing the previous one
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        intent.putExtra(HTML_PATH, htmlPath);
        activity.startActivity(intent);
    }


    /**
     * The lint suppression is needed because the super call goes to the base two-argument
     * overload. That overload sets the layout and binds the views, so webView exists before
     * loadContent and setupFragments use it.
     */
    @Override
    @SuppressLint("MissingSuperCall")
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_html);
        loadContent();
        setupFragments();
    }


    @Override
    protected void onDestroy() {
        // Destroyed before super.onDestroy, which unbinds the ButterKnife views.
        webView.destroy();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Forwards the activity lifecycle so the WebView can suspend and resume its own work, such
        // as media playback.
        webView.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        webView.onResume();
    }

    /**
     * Back steps through the WebView's page history first, and only at the first page asks whether
     * to leave. "Ficar" just closes the dialog, while "Sair" finishes the activity.
     */
    @Override
    public void onBackPressed() {
        // Back page if can
        // or close app with an alert
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            AlertAction negativeAction = new AlertAction();
            negativeAction.setTitle("Ficar");
            negativeAction.setOnClickListener(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                }
            });

            AlertAction positiveAction = new AlertAction();
            positiveAction.setTitle("Sair");
            positiveAction.setOnClickListener(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                    finish();
                }
            });

            showAlert("Oi Bazar", "Deseja realmente sair do aplicativo?",
                        negativeAction, positiveAction);
        }
    }



    // CONTENT
    private void loadContent() {
        // A missing intent or extras bundle shows up as a NullPointerException at
        // bundle.getString. It is caught here so the user sees an alert instead of a crash.
        try {
            Intent intent = getIntent();
            assert intent != null;

            Bundle bundle = intent.getExtras();
            assert bundle != null;

            String urlPath = bundle.getString(HTML_PATH);

            System.out.println("[HTMLACTIVITY] Path: " + urlPath);

            loadWebView(urlPath);
        }
        catch (NullPointerException ex) {
            ex.printStackTrace();
            showAlert("Html Viewer", "Não foi possível carregar o Html no momento.", null);
        }
    }

    private void setupFragments() {
        // Gets the fragment reference
        fragmentSettings = fragmentById(R.id.fragmentSettings);
        // Hidden without animation so the panel is not seen at launch; it appears only when the
        // page calls the bridge's showConfig.
        hideFragment(fragmentSettings, false);
    }


    // WEB VIEW

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    private void loadWebView(String urlPath) {
        // JavaScript is enabled
        webView.getSettings().setJavaScriptEnabled(true);

        // Access content
        webView.getSettings().setAllowContentAccess(true);

        // Activates file access
        webView.getSettings().setAllowFileAccess(true);
        // These two file-URL settings exist only from API 16.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            // Advanced file access
            webView.getSettings().setAllowFileAccessFromFileURLs(true);
            webView.getSettings().setAllowUniversalAccessFromFileURLs(true);
        }

        // Web View Client
        webView.setWebViewClient(new WebViewClient());
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // a browser. The WebChromeClient lets the page use browser-side features such as
        // JavaScript dialogs.
        webView.setWebChromeClient(new WebChromeClient());

        // No need user interact to play video
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // This setting exists only from API 17; it lets page video start without a tap.
            webView.getSettings().setMediaPlaybackRequiresUserGesture(false);
        }

        // Loads the page
        String url = "file://" + urlPath + "/index.html";

        System.out.println("[HTMLACTIVITY] Url file: " + url);

        // Loading is asynchronous. The bridge registered next is exposed to page scripts as the
        // global object oibazar.
        webView.loadUrl(url);


        // Javascript methods for this page
        webView.addJavascriptInterface(
                new WebViewJavaScriptInterface(), "oibazar");
    }

    private class WebViewJavaScriptInterface {
        WebViewJavaScriptInterface() { }

        /*
         * This is the Javascript interface that calls this class
         * settings without using a link. It enable some locations
         * to activate the settings thought Javascript manipulation.
         */
        @JavascriptInterface
        public void showConfig() {
            // The page calls the bridge on a thread of the WebView's own: views are touched on
            // the UI thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    HtmlActivity.this.showSettings();
                }
            });
        }

        /*
         * This is the Javascript interface that calls this class
         * sending email with print/take picture - it takes a Webview
         * screen shot and transform in a PDF file, then ask the
         * email and sends the file for the given email.
         */
        @JavascriptInterface
        public void sendMail() {
            // takePrint draws and measures the WebView, so it must run on the UI thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    HtmlActivity.this.takePrint();
                }
            });
        }

        /*
         * This is the Javascript interface that calls this class
         * to send by email a pdf file already existent
         * in the html source.
         */
        @JavascriptInterface
        public void sendPdfMail (String pdfName) {

            // getting the path of the PDF
            String pdfsDirectoryPath = ZipCache.getPdfDirectoryPath(HtmlActivity.this);
            // The name comes from page script and is appended as is. The containment check below
            // resolves it before the file is used.
            String pdfPath = pdfsDirectoryPath.concat(pdfName);

            File pdfFile = new File(pdfPath);

            // The containment check runs first, so a name that resolves outside the PDF directory
            // gets the same error as a missing file. The alerts post themselves to the UI thread,
            // so calling them from this bridge thread works.
            if (isInsideDirectory(pdfFile, pdfsDirectoryPath) && pdfFile.exists()) {
                showEmailAlert(pdfFile);
            }
            else {
                // PDF file not found
                showAlert("Erro", "O arquivo PDF não existe. Por favor, " +
                        "entre em contato com o responsável. Obrigado.", null);
            }
        }

        @JavascriptInterface
        public void openUrl (String urlString) {
            // Any failure, for example when no installed app can view the URI, is only logged to
            // Crashlytics; the user gets no message.
            try{
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(urlString));
                startActivity(i);
            }catch (Exception ex) {
                ex.printStackTrace();
                Crashlytics.logException(ex);
            }
        }

        @JavascriptInterface
        public String getLocalVideoUrl(String videoName) {
            // Page script receives null when settings have not been set up yet.
            SettingsFragment fragment = HtmlActivity.this.fragmentSettings;

            if (fragment != null) {
                return fragment.getVideoCacher().getFilePath(videoName);
            }
            else {
                return null;
            }
        }
    }



    /**
     * Canonical paths resolve "." and ".." before comparing. For example, "/x/pdfs/../a.pdf"
     * becomes "/x/a.pdf", which fails the "/x/pdfs/" prefix. Adding the separator stops the
     * sibling "/x/pdfs2/a.pdf" from matching the directory "/x/pdfs". An IOException counts as
     * outside.
     */
    private static boolean isInsideDirectory(File file, String directoryPath) {
        try {
            String basePath = new File(directoryPath).getCanonicalPath();
            String filePath = file.getCanonicalPath();
            String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
            return filePath.startsWith(prefix);
        }
        catch (IOException ex) {
            ex.printStackTrace();
            return false;
        }
    }



    // SETTINGS

    private void showSettings() {
        // initialSetup runs on every opening, not only the first.
        fragmentSettings.initialSetup();
        showFragment(fragmentSettings, true);
    }

    /**
     * SettingsFragmentListener callback through which the fragment asks to be closed.
     */
    public void onPressedButtonClose() {
        hideFragment(fragmentSettings, true);
    }


    // ENVIO VIA EMAIL - PRINT DA TELA
    private void takePrint() {
        // The bitmap takes the WebView's measured size, so it captures the visible area, not the
        // whole scrollable page.
        showLoading();

        webView.setDrawingCacheEnabled(true);
        webView.buildDrawingCache();
        final Bitmap bm = Bitmap.createBitmap(
                webView.getMeasuredWidth(), webView.getMeasuredHeight(),
                Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(bm);
        Paint paint = new Paint();

        canvas.drawBitmap(bm, 0, bm.getHeight(), paint);
        webView.draw(canvas);
        webView.destroyDrawingCache();
        webView.setDrawingCacheEnabled(false);

        System.out.println("width=" + canvas.getWidth());
        System.out.println("height=" + canvas.getHeight());

        // Writing the PNG and building the PDF happen off the UI thread. The bitmap is handed over
        // and recycled there.
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                savePicture(bm);
            }
        });
    }

    /**
     * The file names are fixed, so each capture overwrites the previous PNG and PDF in the
     * internal "oibazar" folder. The finally block closes the stream even when compression fails.
     * The bitmap is recycled only after the PNG is on disk.
     */
    private void savePicture(Bitmap bm) {
        try {
            Storage storage = SimpleStorage.getInternalStorage(this);

            File imageFile = storage.getFile("oibazar", "webview_print.png");
            final File pdfFile = storage.getFile("oibazar", "oibazar.pdf");

            OutputStream fOut = new FileOutputStream(imageFile);
            try {
                bm.compress(Bitmap.CompressFormat.PNG, 100, fOut);
                fOut.flush();
            } finally {
                fOut.close();
            }

            bm.recycle();

            convertToPdf(imageFile, pdfFile);
        }
        catch (IOException ex) {
            ex.printStackTrace();
            hideLoading();
            showAlert("Erro", "Não foi possível gerar o PDF da página. Tente novamente.", null);
        }
    }

    /**
     * The page is set to the image's own width and height with zero margins, so the image fills
     * exactly one page. The document is closed before its stream, which the finally block closes
     * even on failure. Only the email prompt is posted to the UI thread; hideLoading and showAlert
     * post themselves.
     */
    private void convertToPdf(File imageFile, final File pdfFile) {
        try {
            Image image = Image.getInstance(imageFile.getPath());
            Document document = new Document();
            document.setMargins(0, 0, 0, 0);
            document.setPageSize(new Rectangle(0, 0, image.getWidth(), image.getHeight()));

            OutputStream pdfOut = new FileOutputStream(pdfFile);
            try {
                PdfWriter.getInstance(document, pdfOut);
                document.open();
                document.add(image);
                document.close();
            } finally {
                pdfOut.close();
            }

            // Runs email validation in the UI Thread
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    hideLoading();
                    showEmailAlert(pdfFile);
                }
            });
        }
        catch (IOException | DocumentException e) {
            e.printStackTrace();
            hideLoading();
            showAlert("Erro", "Não foi possível gerar o PDF da página. Tente novamente.", null);
        }
    }

    private boolean basicEmailValidation(@NonNull String emailString) {
        return emailString.length() >= 5 &&
                emailString.contains("@") &&
                emailString.contains(".") &&
                emailString.charAt(0) != '@';
    }


    /**
     * Reached from the bridge thread for existing PDFs and from the UI thread for captures;
     * showAlert posts to the UI thread in both cases.
     */
    private void showEmailAlert(final File pdfFile) {
        // Defines what the buttons might have

        AlertAction negativeAction = new AlertAction();
        negativeAction.setTitle("Cancelar");
        negativeAction.setOnClickListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });

        EmailAlertAction emailAlertAction = new EmailAlertAction();
        emailAlertAction.setTitle("Enviar");
        emailAlertAction.setListener(new EmailAlertActionListener() {
            @Override
            public void onClickEmailAlertAction(EditText editTextEmail) {
                // The upload always gets an empty title.
                String title = "";
                String email = editTextEmail.getText().toString();
                if (basicEmailValidation(email)) {
                    startPdfUpload(pdfFile, title, email);
                } else {
                    // An invalid address leads to an error whose button reopens this same prompt
                    // for the same file. This repeats until a valid address is entered or the user
                    // cancels.
                    showInvalidEmail(pdfFile);
                }
            }
        });

        showAlert("Digite o email para envio:", negativeAction, emailAlertAction);
    }

    private void showInvalidEmail(final File pdfFile) {
        AlertAction positiveAction = new AlertAction();
        positiveAction.setTitle("Fechar");
        positiveAction.setOnClickListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                showEmailAlert(pdfFile);
            }
        });

        showAlert("Email inválido", "Digite um email válido", positiveAction);
    }

    /**
     * showProgressiveLoading switches the shared dialog to a determinate bar at 0%. The upload
     * reports progress as a fraction that setLoadingProgress scales, so 0.42 shows as 42. Success
     * and failure both close the same dialog through hideLoading before showing their result.
     */
    private void startPdfUpload(File pdfFile, String title, final String email) {
        // Starts the upload
        Session session = new Session(this);
        String uuid = session.getUuid();

        showProgressiveLoading();

        PdfUploadRequest pdfUploadRequest = new PdfUploadRequest(uuid, email, title, pdfFile);
        pdfUploadRequest.setListener(new PdfUploadRequestListener() {
            @Override
            public void onPdfUploadSuccess(String response) {
                hideLoading();
                showAlert("Upload completo", "O Pdf foi enviado para o email " + email +
                        ". Confira seu email.", null);
                System.out.println("Upload response: " + response);
            }

            @Override
            public void onPdfUploadFailed(String error) {
                hideLoading();
                showAlert("Erro no Upload",
                        "Falha ao tentar enviar o arquivo PDF por email. Tente novamente.", null);
            }

            @Override
            public void onProgressChanged(float percent) {
                setLoadingProgress(percent);
            }
        });
        pdfUploadRequest.startUpload();
    }
}
