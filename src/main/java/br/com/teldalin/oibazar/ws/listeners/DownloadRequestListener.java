/*
 * Receives a finished download's file or error text, plus progress from the parent interface.
 */
package br.com.teldalin.oibazar.ws.listeners;

import java.io.File;

public interface DownloadRequestListener extends AnyDownloadRequestListener {
    void onDownloadSuccess(File downloadedFile);
    void onDownloadFailed(String error);
}
