/*
 * Click callbacks from a video download view: see more, or retry the download.
 */
package br.com.teldalin.oibazar.view.listeners;

public interface VideoDownloadViewListener {
    void onClickToSeeMore();
    void onClickRetryDownload();
}
