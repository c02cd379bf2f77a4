// Stand-in for com.shockwave.pdfium.PdfiumCore of PdfiumAndroid (pulled in by
// com.github.mhiew:android-pdf-viewer), whose native library is built for Android devices and
// can't load on this JVM. Page count, page sizes (in points), the outline, the metadata and the
// password check are real, read with Apache PDFBox; a rendered page is left blank and pages
// report no links.
package com.shockwave.pdfium;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.os.ParcelFileDescriptor;

import com.shockwave.pdfium.util.Size;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDDocumentInformation;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.encryption.InvalidPasswordException;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.outline.PDOutlineItem;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.outline.PDOutlineNode;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.Collections;
import java.util.List;

public class PdfiumCore {

    public PdfiumCore(Context context) {
    }

    public PdfDocument newDocument(ParcelFileDescriptor fd) throws IOException {
        return newDocument(fd, null);
    }

    public PdfDocument newDocument(ParcelFileDescriptor fd, String password) throws IOException {
        // The descriptor stays open with the document, as closeDocument closes it.
        PdfDocument document = read(new FileInputStream(fd.getFileDescriptor()).readAllBytes(), password);
        document.parcelFileDescriptor = fd;
        return document;
    }

    public PdfDocument newDocument(byte[] data, String password) throws IOException {
        return read(data, password);
    }

    public int getPageCount(PdfDocument doc) {
        return doc.pageSizes.size();
    }

    public long openPage(PdfDocument doc, int pageIndex) {
        // Returns the index itself and loads nothing, unlike the real PdfiumCore, which opens the
        // page.
        return pageIndex;
    }

    public int getPageWidthPoint(PdfDocument doc, int index) {
        return doc.pageSizes.get(index).getWidth();
    }

    public int getPageHeightPoint(PdfDocument doc, int index) {
        return doc.pageSizes.get(index).getHeight();
    }

    public Size getPageSize(PdfDocument doc, int index) {
        return doc.pageSizes.get(index);
    }

    /** Leaves the bitmap as it is: nothing is drawn. */
    public void renderPageBitmap(PdfDocument doc, Bitmap bitmap, int pageIndex,
                                 int startX, int startY, int drawSizeX, int drawSizeY) {
    }

    /**
     * Draws nothing and ignores renderAnnot; the real PdfiumCore renders the page into the bitmap.
     */
    public void renderPageBitmap(PdfDocument doc, Bitmap bitmap, int pageIndex,
                                 int startX, int startY, int drawSizeX, int drawSizeY,
                                 boolean renderAnnot) {
    }

    public void closeDocument(PdfDocument doc) {
        if (doc.parcelFileDescriptor != null) {
            try {
                doc.parcelFileDescriptor.close();
            } catch (IOException | RuntimeException ignored) {
                // Under Robolectric on a desktop JVM the file is closed first, and the shadow's
                // later reflective step on java.io.FileDescriptor may be refused module access.
            }
            doc.parcelFileDescriptor = null;
        }
    }

    public PdfDocument.Meta getDocumentMeta(PdfDocument doc) {
        return doc.meta;
    }

    public List<PdfDocument.Bookmark> getTableOfContents(PdfDocument doc) {
        return doc.tableOfContents;
    }

    /**
     * Always empty here; the real PdfiumCore reports the links on the page.
     */
    public List<PdfDocument.Link> getPageLinks(PdfDocument doc, int pageIndex) {
        return Collections.emptyList();
    }

    /** Maps a rectangle in page points (origin bottom left) onto the page drawn at the given place and size. */
    public RectF mapRectToDevice(PdfDocument doc, int pageIndex, int startX, int startY,
                                 int sizeX, int sizeY, int rotate, RectF coords) {
        // rotate is ignored here, unlike in the real PdfiumCore.
        Size page = doc.pageSizes.get(pageIndex);
        float sx = sizeX / (float) page.getWidth();
        float sy = sizeY / (float) page.getHeight();
        return new RectF(startX + coords.left * sx, startY + (page.getHeight() - coords.top) * sy,
                startX + coords.right * sx, startY + (page.getHeight() - coords.bottom) * sy);
    }

    private static PdfDocument read(byte[] data, String password) throws IOException {
        PdfDocument document = new PdfDocument();
        PDDocument pd;
        try {
            pd = PDDocument.load(data, password == null ? "" : password);
        } catch (InvalidPasswordException e) {
            throw new PdfPasswordException(e.getMessage());
        }
        try {
            for (PDPage page : pd.getPages()) {
                PDRectangle box = page.getCropBox();
                int w = Math.round(box.getWidth());
                int h = Math.round(box.getHeight());
                boolean turned = page.getRotation() % 180 != 0;
                document.pageSizes.add(turned ? new Size(h, w) : new Size(w, h));
            }
            PDDocumentInformation info = pd.getDocumentInformation();
            document.meta.title = info.getTitle();
            document.meta.author = info.getAuthor();
            if (pd.getDocumentCatalog().getDocumentOutline() != null) {
                readOutline(pd, pd.getDocumentCatalog().getDocumentOutline(), document.tableOfContents);
            }
        } finally {
            pd.close();
        }
        return document;
    }

    private static void readOutline(PDDocument pd, PDOutlineNode node, List<PdfDocument.Bookmark> into)
            throws IOException {
        for (PDOutlineItem item : node.children()) {
            PdfDocument.Bookmark bookmark = new PdfDocument.Bookmark();
            bookmark.title = item.getTitle();
            PDPage page = item.findDestinationPage(pd);
            bookmark.pageIdx = page == null ? 0 : Math.max(0, pd.getPages().indexOf(page));
            into.add(bookmark);
            readOutline(pd, item, bookmark.children);
        }
    }
}
