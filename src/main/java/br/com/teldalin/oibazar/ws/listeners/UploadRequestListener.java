/*
 * Marker for upload listeners that bounds AnyUploadRequest's listener type and inherits only the
 * progress callback.
 */
package br.com.teldalin.oibazar.ws.listeners;

public interface UploadRequestListener extends AnyDownloadRequestListener {
}
