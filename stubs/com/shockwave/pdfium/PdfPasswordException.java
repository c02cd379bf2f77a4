// Stand-in for com.shockwave.pdfium.PdfPasswordException of PdfiumAndroid (pulled in by
// com.github.mhiew:android-pdf-viewer), whose native renderer can't load on this JVM.
package com.shockwave.pdfium;

import java.io.IOException;

/** Thrown by PdfiumCore.newDocument when the document needs a password and the one given is wrong. */
public class PdfPasswordException extends IOException {
    public PdfPasswordException(String message) {
        super(message);
    }
}
