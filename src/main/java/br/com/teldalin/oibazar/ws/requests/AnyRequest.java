/*
 * Base for text requests over the loopj async HTTP client: a subclass fills getParams, starts a
 * GET or POST, and gets a RequestResult whose response is the body decoded to a string. A running
 * flag blocks a second start until onSuccess, onFailure or cancel clears it. The client's timeouts
 * are each set to 500 milliseconds.
 */
package br.com.teldalin.oibazar.ws.requests;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

abstract class AnyRequest extends AsyncHttpResponseHandler {
    private AsyncHttpClient client;
    private RequestHandle handler;
    private boolean isRunning;


    public AnyRequest() {
        this.client = new AsyncHttpClient();
        this.client.setConnectTimeout(500);
        this.client.setTimeout(500);
        this.client.setResponseTimeout(500);

        this.isRunning = false;
    }

    /**
     * Cancels the pending call with interruption allowed and resets the flag so a new request can
     * start.
     */
    public void cancel() {
        if( handler != null ) {
            handler.cancel(true);
            handler = null;
        }

        isRunning = false;
    }


    /**
     * Does nothing while a request runs; a call in that window is dropped, not queued. Parameters
     * from getParams go into the query string.
     */
    protected void doGet(String url) {
        if( isRunning == false ) {
            isRunning = true;
            handler = client.get(url, new RequestParams(getParams()), this);
        }
    }

    /**
     * Same guard as doGet, with the parameters sent as a form body.
     */
    protected void doPost(String url) {
        if( isRunning == false ) {
            isRunning = true;
            handler = client.post(url, new RequestParams(getParams()), this);
        }
    }


    protected abstract Map<String, String> getParams();
    protected abstract void onRequestResult(RequestResult result);



    private RequestResult createResult(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
        RequestResult result = new RequestResult();
        result.setStatusCode(statusCode);
        result.setHeaders(headers);

        // The bytes are decoded with the platform default charset; a null body leaves the response
        // unset.
        if( responseBody != null )
            result.setResponse(new String(responseBody));

        result.setError(error);

        return result;
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
        // Clears the running flag before dispatching so the result handler can start the next
        // request.
        this.isRunning = false;
        onRequestResult(createResult(statusCode, headers, responseBody, null));
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
        this.isRunning = false;
        onRequestResult(createResult(statusCode, headers, responseBody, error));
    }

    /**
     * Any status other than exactly 200, including other 2xx codes, or any error counts as
     * failure.
     */
    protected boolean wasSuccessfulRequest(RequestResult result) {
        return (result.getError() == null &&
                (result.getStatusCode() == HttpsURLConnection.HTTP_OK));
    }

    public boolean isRunning() {
        return isRunning;
    }

}
