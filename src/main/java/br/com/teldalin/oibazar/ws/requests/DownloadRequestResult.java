/*
 * Result of a file download: status, headers and error from RequestResult plus the file the body
 * was written to, null until set.
 */
package br.com.teldalin.oibazar.ws.requests;

import java.io.File;

class DownloadRequestResult extends RequestResult {
    private File downloadedFile;

    public DownloadRequestResult() {
        super();

        this.downloadedFile = null;
    }

    public File getDownloadedFile() {
        return downloadedFile;
    }
    void setDownloadedFile(File downloadedFile) {
        this.downloadedFile = downloadedFile;
    }


    /**
     * Always throws, since download results carry a file instead of text; callers read
     * getDownloadedFile.
     */
    @Override
    public String getResponse() {
        throw new RuntimeException("getResponse() is unused in download requests...");
    }
}
