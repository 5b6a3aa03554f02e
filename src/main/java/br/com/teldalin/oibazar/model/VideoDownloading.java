/*
 * Adds mutable download state to a video: a progress value starting at 0 and a failure flag
 * starting false. Equality still comes from the file name compared in Video, so the progress and
 * failure state play no part in it.
 */
package br.com.teldalin.oibazar.model;

import org.json.JSONObject;

public class VideoDownloading extends Video {

    private int downloadProgress = 0;
    private boolean downloadFailed = false;

    public VideoDownloading(String jsonString) {
        super(jsonString);
    }

    public VideoDownloading(JSONObject jsonObject) {
        super(jsonObject);
    }

    public int getDownloadProgress() {
        return downloadProgress;
    }

    public void setDownloadProgress(int downloadProgress) {
        this.downloadProgress = downloadProgress;
    }

    public boolean isDownloadFailed() {
        return downloadFailed;
    }

    public void setDownloadFailed(boolean downloadFailed) {
        this.downloadFailed = downloadFailed;
    }

}
