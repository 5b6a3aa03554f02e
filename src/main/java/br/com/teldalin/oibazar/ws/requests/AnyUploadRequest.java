/*
 * Base for multipart uploads: doPost puts the subclass's string parameters and files into one
 * RequestParams and posts it through the loopj client, reporting bytes sent to the listener as a
 * fraction. The reply body is decoded to text in a RequestResult for onRequestResult. A running
 * flag lets one post start at a time until the library's success or failure callback, or cancel,
 * clears it. Unlike the other request bases, this client keeps the library's default timeouts.
 */
package br.com.teldalin.oibazar.ws.requests;

import br.com.teldalin.oibazar.ws.listeners.UploadRequestListener;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.DataAsyncHttpResponseHandler;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

abstract class AnyUploadRequest<T extends UploadRequestListener> extends DataAsyncHttpResponseHandler {
    private AsyncHttpClient client;
    private RequestHandle handler;

    private T listener;
    private boolean isRunning;


    public AnyUploadRequest() {
        this.client = new AsyncHttpClient();

        this.isRunning = false;
    }

    /**
     * Synchronized with onProgress, so a listener replaced during an upload is never swapped in
     * the middle of a progress report.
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
     * Cancels the pending post with interruption allowed and resets the flag so a new upload can
     * start.
     */
    public void cancel() {
        if (handler != null) {
            handler.cancel(true);
            handler = null;
        }

        isRunning = false;
    }


    /**
     * Ignored while an upload runs. With null parameters an empty RequestParams still carries the
     * files, so a post can send files alone.
     */
    protected void doPost(String url) {
        if (isRunning == false) {
            isRunning = true;
            Map<String, String> params = getParams();

            if (params != null) {
                RequestParams requestParams = new RequestParams(params);
                putFilesInRequestParams(requestParams);

                handler = client.post(url, requestParams, this);
            }
            else {
                RequestParams requestParams = new RequestParams();
                putFilesInRequestParams(requestParams);

                handler = client.post(url, requestParams, this);
            }
        }
    }

    /**
     * Adds each file under its map key; a null map adds nothing. A file that cannot be opened is
     * skipped after its stack trace prints, and the post goes ahead without it.
     */
    private void putFilesInRequestParams(RequestParams requestParams) {
        Map<String, File> files = getFiles();
        if( files != null ) {
            for (String paramName : files.keySet()) {
                try {
                    requestParams.put(paramName, files.get(paramName));
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
            }
        }
    }


    /**
     * Map from form field name to the file sent under it; null means no files.
     */
    protected abstract Map<String, File> getFiles();
    protected abstract Map<String, String> getParams();
    protected abstract void onRequestResult(RequestResult result);



    @Override
    public void onProgress(long bytesWritten, long totalSize) {
        synchronized (this) {
            if( this.listener != null ) {
                // The bytes of the upload sent so far over its total, e.g. 300 of 1200 reports 0.25.
                this.listener.onProgressChanged((float)((double)bytesWritten/totalSize));
            }
        }
    }

    private RequestResult createResult(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
        RequestResult result = new RequestResult();
        result.setStatusCode(statusCode);
        result.setHeaders(headers);

        // Decoded with the platform default charset; a null body leaves the response unset.
        if( responseBody != null )
            result.setResponse(new String(responseBody));

        result.setError(error);

        return result;
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
        // Reports 1.0 as the final progress before the result is dispatched.
        onProgress(1, 1);

        // Cleared before onRequestResult so the subclass may post again from its result handler.
        this.isRunning = false;
        onRequestResult(createResult(statusCode, headers, responseBody, null));
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
        this.isRunning = false;
        onRequestResult(createResult(statusCode, headers, responseBody, error));
    }

    /**
     * Success needs no error and status exactly 200; any other code takes the failure path.
     */
    protected boolean wasSuccessfulRequest(RequestResult result) {
        return (result.getError() == null &&
                (result.getStatusCode() == HttpsURLConnection.HTTP_OK));
    }

    public boolean isRunning() {
        return isRunning;
    }


}
