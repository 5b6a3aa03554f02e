/*
 * Progress callback shared by download and upload listeners, given bytes written over total,
 * ending at 1.0 on success.
 */
package br.com.teldalin.oibazar.ws.listeners;

public interface AnyDownloadRequestListener {
    void onProgressChanged(float progress);
}
