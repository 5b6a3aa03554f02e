/*
 * Upload outcome for a PDF: the uuid returned on success, or error text, plus progress.
 */
package br.com.teldalin.oibazar.ws.listeners;

public interface PdfUploadRequestListener extends UploadRequestListener {
    void onPdfUploadSuccess(String pdfUuid);
    void onPdfUploadFailed(String error);
}
