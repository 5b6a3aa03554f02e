/*
 * Holds the outcome of one HTTP call: the status code, headers, body text and any error. The
 * setters are package-private, so only classes in this package fill it in, while the getters are
 * public. Each field keeps its default (0 or null) until it is set.
 */
package br.com.teldalin.oibazar.ws.requests;

import cz.msebera.android.httpclient.Header;

class RequestResult {

    private int statusCode;
    private Header[] headers;
    private String response;
    private Throwable error;

    RequestResult() { }

    void setStatusCode(int stCode) {
        this.statusCode = stCode;
    }

    public int getStatusCode() {
        return statusCode;
    }

    void setHeaders(Header[] headers) {
        this.headers = headers;
    }

    public Header[] getHeaders() {
        return headers;
    }

    void setResponse(String response) {
        this.response = response;
    }

    public String getResponse() {
        return response;
    }

    void setError(Throwable error) {
        this.error = error;
    }

    public Throwable getError() {
        return error;
    }
}
