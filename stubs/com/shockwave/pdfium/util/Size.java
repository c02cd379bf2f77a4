// Stand-in for com.shockwave.pdfium.util.Size of PdfiumAndroid (pulled in by
// com.github.mhiew:android-pdf-viewer), whose native renderer can't load on this JVM:
// the members the viewer calls.
package com.shockwave.pdfium.util;

/** A width and height in whole units. */
public class Size {
    private final int width;
    private final int height;

    public Size(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
