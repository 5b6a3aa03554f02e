/*
 * Downloads a file by GET from a given URL with no parameters, handing the stored file or error
 * text to the DownloadRequestListener set on the base class, which also reports progress.
 */
package br.com.teldalin.oibazar.ws.requests;

import android.content.Context;

import br.com.teldalin.oibazar.ws.listeners.DownloadRequestListener;

import java.io.File;
import java.util.Map;

public class DownloadRequest extends AnyDownloadRequest<DownloadRequestListener> {

    public DownloadRequest(Context appContext) {
        super(appContext);
    }

    /**
     * Ignored while a download runs; cancel first to start another.
     */
    public void startDownloading(String downloadUrl) {
        doGet(downloadUrl);
    }

    @Override
    protected Map<String, String> getParams() {
        return null;
    }

    @Override
    protected void onRequestResult(DownloadRequestResult result) {
        if( wasSuccessfulRequest(result) ) {
            // A 200 reply with no file is reported as a failure with a fixed message.
            if( result.getDownloadedFile() != null ) {
                dispatchSuccess(result.getDownloadedFile());
            }
            else {
                dispatchFailed("The file was not created...");
            }
        }
        else {
            dispatchFailed(result.getError().toString());
        }
    }

    private void dispatchSuccess(File downloadedFile) {
        if( getListener() != null ) {
            getListener().onDownloadSuccess(downloadedFile);
        }
    }

    private void dispatchFailed(String error) {
        if( getListener() != null ) {
            getListener().onDownloadFailed(error);
        }
    }
}
