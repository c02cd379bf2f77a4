// Stand-in for com.shockwave.pdfium.util.SizeF of PdfiumAndroid (pulled in by
// com.github.mhiew:android-pdf-viewer), whose native renderer can't load on this JVM:
// the members the viewer calls.
package com.shockwave.pdfium.util;

/** A width and height in fractional units. */
public class SizeF {
    private final float width;
    private final float height;

    public SizeF(float width, float height) {
        this.width = width;
        this.height = height;
    }

    public float getWidth() {
        return width;
    }

    public float getHeight() {
        return height;
    }
}
