/*
 * Uploads a PDF, with uuid, email and title text fields, to the send-mail magazine URL and reports
 * the outcome to a PdfUploadRequestListener. The constructor captures all four values, and
 * startUpload then posts them. getParams and getFiles supply the form fields and the file part for
 * that post. onRequestResult routes the outcome to one of two listener callbacks, and each
 * callback is skipped when no listener is set.
 */
package br.com.teldalin.oibazar.ws.requests;

import br.com.teldalin.oibazar.ambient.AmbientConfigs;
import br.com.teldalin.oibazar.ws.listeners.PdfUploadRequestListener;

import java.io.File;
import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;

public class PdfUploadRequest extends AnyUploadRequest<PdfUploadRequestListener> {

    private String uuid;
    private String email;
    private String title;
    private File file;

    public PdfUploadRequest(String uuid, String email, String title, File file) {

        this.uuid = uuid;
        this.email = email;
        this.title = title;
        this.file = file;
    }

    public void startUpload() {
        String url = AmbientConfigs.getSendMailMagazineUrl();
        System.out.println("[PdfUploadRequest] url: " + url);
        doPost(url);
    }

    @Override
    protected Map<String, String> getParams() {

        Map<String, String> map = new HashMap<>();
        map.put("uuid", uuid);
        map.put("email", email);
        map.put("title", title);

        return map;
    }

    @Override
    protected Map<String, File> getFiles() {
        Map<String, File> map = new HashMap<>();
        // The file travels under the part name pdf. A null file is stored as-is, since HashMap
        // accepts null values.
        map.put("pdf", file);
        return map;
    }

    @Override
    protected void onRequestResult(RequestResult result) {
        // Only an HTTP 200 counts as success.
        if (wasSuccessfulRequest(result)) {
            if (result.getStatusCode() == HttpURLConnection.HTTP_OK) {
                dispatchSuccess(result.getResponse());
            } else {
                // A completed request with any other status, such as 201, is still reported as a
                // failure, and the message carries both the code and the response body.
                dispatchFailed("Request error, status code " + result.getStatusCode() + "\nResponse: " + result.getResponse());
            }
        } else {
            dispatchFailed(result.getError().toString());
        }
    }

    /**
     * Both dispatch methods read the listener from the base class at call time, so a listener
     * attached after startUpload still receives the result.
     */
    private void dispatchSuccess(String message) {
        if (getListener() != null) {
            getListener().onPdfUploadSuccess(message);
        }
    }

    private void dispatchFailed(String error) {
        if (getListener() != null) {
            getListener().onPdfUploadFailed(error);
        }
    }

}
