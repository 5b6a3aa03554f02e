/*
 * Base for requests that stream a response body into a file through the loopj async HTTP client
 * and wrap the outcome in a DownloadRequestResult. A subclass supplies parameters through
 * getParams and receives the outcome through onRequestResult, while this class forwards byte
 * progress to the listener. The isRunning flag lets doGet and doPost start one request at a time;
 * the library's onSuccess or onFailure callback, or cancel, clears it. A request counts as
 * successful only with no error and HTTP 200.
 */
package br.com.teldalin.oibazar.ws.requests;

import android.content.Context;

import br.com.teldalin.oibazar.ws.listeners.AnyDownloadRequestListener;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.FileAsyncHttpResponseHandler;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

abstract class AnyDownloadRequest<T extends AnyDownloadRequestListener> extends FileAsyncHttpResponseHandler {
    private AsyncHttpClient client;
    private RequestHandle handler;

    private T listener;
    private boolean isRunning;


    /**
     * The file handler takes the context to create the file the body is written to; every client
     * timeout here is 500 milliseconds.
     */
    public AnyDownloadRequest(Context appContext) {
        super(appContext);

        this.client = new AsyncHttpClient();
        this.client.setConnectTimeout(500);
        this.client.setTimeout(500);
        this.client.setResponseTimeout(500);

        this.isRunning = false;
    }

    /**
     * Locked on this request, the same lock onProgress holds, so a listener swap never interleaves
     * with a progress report.
     */
    public void setListener(T listener) {
        synchronized (this) {
            this.listener = listener;
        }
    }
    protected T getListener() {
        return listener;
    }

    /**
     * Cancels the in-flight call with interruption allowed and clears the running flag, so the
     * next doGet or doPost starts a fresh request.
     */
    public void cancel() {
        if( handler != null ) {
            handler.cancel(true);
            handler = null;
        }

        isRunning = false;
    }



    /**
     * Ignored while a request is running. A null from getParams sends the bare URL with no query
     * string, as DownloadRequest does.
     */
    protected void doGet(String url) {
        if( isRunning == false ) {
            isRunning = true;
            Map<String, String> params = getParams();

            if( params != null ) {
                handler = client.get(url, new RequestParams(params), this);
            }
            else {
                handler = client.get(url, this);
            }
        }
    }

    /**
     * Same guard as doGet; any parameters go in the form body rather than the query string.
     */
    protected void doPost(String url) {
        if( isRunning == false ) {
            isRunning = true;
            Map<String, String> params = getParams();

            if( params != null ) {
                handler = client.post(url, new RequestParams(params), this);
            }
            else {
                handler = client.post(url, this);
            }
        }
    }


    protected abstract Map<String, String> getParams();
    protected abstract void onRequestResult(DownloadRequestResult result);



    @Override
    public void onProgress(long bytesWritten, long totalSize) {
        synchronized (this) {
            if( this.listener != null ) {
                // Fraction of bytes written so far, e.g. 750 of 3000 reports 0.25.
                this.listener.onProgressChanged((float)((double)bytesWritten/totalSize));
            }
        }
    }

    private DownloadRequestResult createResult(int statusCode, Header[] headers, File downloadedFile, Throwable error) {
        DownloadRequestResult result = new DownloadRequestResult();
        result.setStatusCode(statusCode);
        result.setHeaders(headers);
        result.setDownloadedFile(downloadedFile);
        result.setError(error);

        return result;
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, File responseFile) {
        // Reports progress 1.0 before the result is handed to the subclass.
        onProgress(1, 1);

        // The flag is cleared before onRequestResult, so the subclass can start another request
        // from inside its result handling.
        this.isRunning = false;
        onRequestResult(createResult(statusCode, headers, responseFile, null));
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, Throwable error, File responseFile) {
        this.isRunning = false;
        onRequestResult(createResult(statusCode, headers, responseFile, error));
    }

    /**
     * Needs both no error and status exactly 200; a 201 or 204 takes the failure path.
     */
    protected boolean wasSuccessfulRequest(RequestResult result) {
        return (result.getError() == null &&
                (result.getStatusCode() == HttpsURLConnection.HTTP_OK));
    }

    public boolean isRunning() {
        return isRunning;
    }


}
