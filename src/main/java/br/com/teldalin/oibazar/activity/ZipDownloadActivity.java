/*
 * Downloads the zip for the chosen edition, zone and version, shows its progress, and then
 * extracts it through ZipCache off the main thread. The choice comes in as JSON strings in intent
 * extras and is rebuilt into model objects in loadContent. onCreate has to run its steps in order:
 * build the request, read the extras, fill the views, then start the download. DownloadRequest
 * reports back through onProgressChanged, onDownloadSuccess and onDownloadFailed. On success, the
 * choice and the extracted HTML path are saved to the default shared preferences before
 * HtmlActivity opens.
 */
package br.com.teldalin.oibazar.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.widget.ProgressBar;

import br.com.teldalin.oibazar.R;
import br.com.teldalin.oibazar.model.Edition;
import br.com.teldalin.oibazar.model.Version;
import br.com.teldalin.oibazar.model.Zone;
import br.com.teldalin.oibazar.storage.ZipCache;
import br.com.teldalin.oibazar.view.AlertAction;
import br.com.teldalin.oibazar.view.MagazineInfoTextView;
import br.com.teldalin.oibazar.ws.listeners.DownloadRequestListener;
import br.com.teldalin.oibazar.ws.requests.DownloadRequest;

import butterknife.BindView;

import java.io.File;

public class ZipDownloadActivity
    extends BaseActivity
    implements DownloadRequestListener
{
    @BindView(R.id.textViewMagazineInfo)    MagazineInfoTextView magazineInfo;
    @BindView(R.id.progressBar)             ProgressBar progressBar;

    private Edition edition;
    private Zone zone;
    private Version version;
    /**
     * Null after unsetupDownloadRequest; a retry replaces it with a new instance.
     */
    private DownloadRequest downloadRequest;

    /**
     * Each model is stored as its JSON string under "edition", "zone" and "version", the keys
     * loadContent reads; getJsonObject is called on all three, so none may be null.
     */
    public static void start(Activity activity, Edition edition, Zone zone, Version version)
    {
        Intent intent = new Intent(activity, ZipDownloadActivity.class);
        intent.putExtra("edition", edition.getJsonObject().toString());
        intent.putExtra("zone", zone.getJsonObject().toString());
        intent.putExtra("version", version.getJsonObject().toString());

        activity.startActivity(intent);
    }

    @Override
    @SuppressLint("MissingSuperCall")
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState, R.layout.activity_zip_download);

        // setupContent and startDownload read the fields that loadContent fills, and startDownload
        // needs the request built first.
        this.setupDownloadRequest();
        this.loadContent();
        this.setupContent();
        this.startDownload();
    }

    private void setupDownloadRequest()
    {
        this.downloadRequest = new DownloadRequest(this);
        this.downloadRequest.setListener(this);
    }

    /**
     * The listener is detached before cancelling, so the old request no longer reports to this
     * activity.
     */
    private void unsetupDownloadRequest()
    {
        if (this.downloadRequest != null)
        {
            this.downloadRequest.setListener(null);
            this.downloadRequest.cancel();

            this.downloadRequest = null;
        }
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();

        // Leaving the screen with Back also cancels the download still running.
        this.unsetupDownloadRequest();
    }

    private void loadContent()
    {
        try
        {
            Intent intent = this.getIntent();
            assert(intent != null);

            Bundle extras = intent.getExtras();
            assert(extras != null);

            // Each model is rebuilt from the JSON string that start stored under the same key.
            this.edition = new Edition(extras.getString("edition"));
            this.zone = new Zone(extras.getString("zone"));
            this.version = new Version(extras.getString("version"));
        }
        catch (NullPointerException ex)
        {
            ex.printStackTrace();
        }
    }

    private void setupContent()
    {
        this.magazineInfo.setTextPink(this.edition, this.zone, this.version);
        // The progress bar starts at zero for every new download.
        this.setLoadingProgress(0.0F);
    }

    private void startDownload()
    {
        System.out.println("[ZIPNAME] Url: " + this.version.getZipName());
        // The version's zip name is what the request downloads.
        this.downloadRequest.startDownloading(this.version.getZipName());
    }

    @Override
    protected void setLoadingProgress(final float progress)
    {
        this.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                ZipDownloadActivity.this.progressBar.setProgress((int)(progress * 100f));
            }
        });
    }

    @Override
    public void onDownloadSuccess(final File tempFile)
    {
        // Non-cancelable dialog while the magazine is extracted
        final ProgressDialog progressDialog = ProgressDialog.show(this,"Configurando Revista...","Aguarde...", true, false);

        AsyncTask.execute(new Runnable()
        {
            @Override
            public void run()
            {
                // Extraction runs on a background task, so the UI thread is not held while the
                // archive is unpacked.
                final String mainHtmlPath = ZipCache.extractAndSaveFromFile(ZipDownloadActivity.this.getApplicationContext(), tempFile);

                progressDialog.dismiss();

                // A null path or a path with no file means the extraction failed; the user can
                // only go back, and the screen closes.
                if (mainHtmlPath == null || !(new File(mainHtmlPath)).exists())
                {
                    AlertAction confirmAction = new AlertAction();
                    confirmAction.setTitle("Voltar");
                    confirmAction.setOnClickListener(new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i)
                        {
                            ZipDownloadActivity.this.finish();
                        }
                    });

                    ZipDownloadActivity.this.showAlert(
                            "Oi Bazar",
                            "Ocorreu um problema com o arquivo da revista. Por favor, faça o download novamente.",
                            confirmAction
                    );
                }
                else
                {
                    // The choice and path are saved before the HTML screen opens.
                    ZipDownloadActivity.this.saveDownloaded(mainHtmlPath);
                    HtmlActivity.start(ZipDownloadActivity.this, mainHtmlPath);
                }
            }
        });
    }

    @Override
    public void onDownloadFailed(String error)
    {
        AlertAction cancelAction = new AlertAction();
        cancelAction.setTitle("Voltar");
        cancelAction.setOnClickListener(new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialogInterface, int i)
            {
                dialogInterface.dismiss();
                ZipDownloadActivity.this.finish();
            }
        });

        AlertAction tryAgainAction = new AlertAction();
        tryAgainAction.setTitle("Tentar novamente");
        tryAgainAction.setOnClickListener(new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialogInterface, int i)
            {
                dialogInterface.dismiss();
                // A retry throws the old request away and builds a new one instead of restarting
                // the request that failed.
                ZipDownloadActivity.this.unsetupDownloadRequest();
                ZipDownloadActivity.this.setupDownloadRequest();
                ZipDownloadActivity.this.startDownload();
            }
        });

        this.showAlert(
                "Oi Bazar",
                "Não foi possível carregar o conteúdo selecionado no momento, tente novamente.",
                cancelAction, tryAgainAction
        );
    }

    @Override
    public void onProgressChanged(float progress)
    {
        // Download progress is passed straight to the progress bar.
        this.setLoadingProgress(progress);
    }

    private void saveDownloaded(String mainHtmlPath)
    {
        // Writes the same three JSON strings used in the intent extras, plus "htmlPath"; apply
        // commits the edits in the background.
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = preferences.edit();

        editor.putString("edition", this.edition.getJsonObject().toString());
        editor.putString("zone", this.zone.getJsonObject().toString());
        editor.putString("version", this.version.getJsonObject().toString());
        editor.putString("htmlPath", mainHtmlPath);

        editor.apply();
    }
}
