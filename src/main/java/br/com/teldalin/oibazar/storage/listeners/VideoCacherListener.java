/*
 * Callbacks for a video caching run: per-video and overall progress, each video step failing or
 * finishing, and the case of nothing to download.
 */
package br.com.teldalin.oibazar.storage.listeners;

import br.com.teldalin.oibazar.model.Video;

public interface VideoCacherListener {
    void onVideoDownloadProgressChanged(Video video, float progress);
    void onVideoDownloadOverallProgressChanged(float progress);
    void onVideoDownloadStepFailed(Video downloadingVideo);
    void onVideoDownloadStepFinished(Video downloadedVideo);
    void onNoVideosToDownload();
}
