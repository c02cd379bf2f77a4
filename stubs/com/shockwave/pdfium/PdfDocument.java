// Stand-in for com.shockwave.pdfium.PdfDocument of PdfiumAndroid (pulled in by
// com.github.mhiew:android-pdf-viewer), whose native renderer can't load on this JVM:
// an opened document as PdfiumCore reads it with Apache PDFBox, with the Meta, Bookmark and
// Link members that the app and the viewer call.
package com.shockwave.pdfium;

import android.graphics.RectF;
import android.os.ParcelFileDescriptor;

import com.shockwave.pdfium.util.Size;

import java.util.ArrayList;
import java.util.List;

public class PdfDocument {

    /** The document information entries. */
    public static class Meta {
        String title;
        String author;

        public String getTitle() {
            return title;
        }

        public String getAuthor() {
            return author;
        }
    }

    /** An outline entry: its title, the index of the page it points at and its children. */
    public static class Bookmark {
        final List<Bookmark> children = new ArrayList<>();
        String title;
        long pageIdx;

        public List<Bookmark> getChildren() {
            return children;
        }

        public boolean hasChildren() {
            return !children.isEmpty();
        }

        public String getTitle() {
            return title;
        }

        public long getPageIdx() {
            return pageIdx;
        }
    }

    /** A link area of a page, to a page of this document or to a URI. */
    public static class Link {
        RectF bounds;
        Integer destPageIdx;
        String uri;

        public RectF getBounds() {
            return bounds;
        }

        public Integer getDestPageIdx() {
            return destPageIdx;
        }

        public String getUri() {
            return uri;
        }
    }

    // What PdfiumCore read when it opened the document; sizes are in points.
    ParcelFileDescriptor parcelFileDescriptor;
    final List<Size> pageSizes = new ArrayList<>();
    final List<Bookmark> tableOfContents = new ArrayList<>();
    final Meta meta = new Meta();

    PdfDocument() {
    }
}
