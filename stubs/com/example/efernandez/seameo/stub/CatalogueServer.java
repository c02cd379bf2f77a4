package com.example.efernandez.seameo.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.Locale;

import fi.iki.elonen.NanoHTTPD;

/**
 * Stands in for the remote e-book catalogue (the WordPress endpoint GET /mt4t/wp-json/ebooks/v1/list
 * that APIInterface calls) and the server of its book files, which can't be had here.
 * It lists the .epub and .pdf files of one folder as {"books": [...]} in the fields of Models.Book
 * (id, book_type, title, epub_url/pdf_url, epub_file_size/pdf_file_size), with URLs back to itself,
 * and serves those files under /books/NAME. Listens on 127.0.0.1 only.
 * Run: CatalogueServer FOLDER PORT
 */
public class CatalogueServer extends NanoHTTPD {

    public static final String LIST_PATH = "/mt4t/wp-json/ebooks/v1/list";
    private static final String FILES_PATH = "/books/";

    private final File folder;

    public CatalogueServer(File folder, int port) {
        super("127.0.0.1", port);
        this.folder = folder;
    }

    public static void main(String[] args) throws Exception {
        if (args.length != 2) {
            System.err.println("usage: CatalogueServer FOLDER PORT");
            System.exit(2);
        }
        CatalogueServer server = new CatalogueServer(new File(args[0]), Integer.parseInt(args[1]));
        server.start(NanoHTTPD.SOCKET_READ_TIMEOUT, false);
        System.out.println("Catalogue of " + args[0] + " at http://127.0.0.1:" + server.getListeningPort() + LIST_PATH);
        Thread.currentThread().join();
    }

    @Override
    public Response serve(IHTTPSession session) {
        String uri = session.getUri();
        if (session.getMethod() != Method.GET) {
            return newFixedLengthResponse(Response.Status.METHOD_NOT_ALLOWED, MIME_PLAINTEXT, "GET only");
        }
        if (uri.equals(LIST_PATH)) {
            return newFixedLengthResponse(Response.Status.OK, "application/json", list());
        }
        if (uri.startsWith(FILES_PATH)) {
            String name = uri.substring(FILES_PATH.length());
            File file = new File(folder, name);
            if (!name.contains("/") && !name.contains("\\") && type(name) != null && file.isFile()) {
                try {
                    String mime = "EPUB".equals(type(name)) ? "application/epub+zip" : "application/pdf";
                    return newFixedLengthResponse(Response.Status.OK, mime, new FileInputStream(file), file.length());
                } catch (IOException e) {
                    return newFixedLengthResponse(Response.Status.INTERNAL_ERROR, MIME_PLAINTEXT, e.toString());
                }
            }
        }
        return newFixedLengthResponse(Response.Status.NOT_FOUND, MIME_PLAINTEXT, "Not found: " + uri);
    }

    /** The folder's books, sorted by file name; the id comes from the file name, so it stays when files come and go. */
    private String list() {
        JsonArray books = new JsonArray();
        String[] names = folder.list();
        if (names != null) {
            Arrays.sort(names);
            for (String name : names) {
                String type = type(name);
                File file = new File(folder, name);
                if (type == null || !file.isFile()) continue;
                String prefix = type.toLowerCase(Locale.ROOT);
                JsonObject book = new JsonObject();
                book.addProperty("id", name.hashCode() & 0x7fffffff);
                book.addProperty("book_type", type);
                book.addProperty("title", name.substring(0, name.lastIndexOf('.')).replace('_', ' '));
                book.addProperty(prefix + "_url", "http://127.0.0.1:" + getListeningPort() + FILES_PATH + encode(name));
                book.addProperty(prefix + "_file_size", size(file.length()));
                books.add(book);
            }
        }
        JsonObject catalogue = new JsonObject();
        catalogue.add("books", books);
        return catalogue.toString();
    }

    /** "EPUB" or "PDF" from the extension, else null. */
    private static String type(String name) {
        String lower = name.toLowerCase(Locale.ROOT);
        if (lower.endsWith(".epub")) return "EPUB";
        if (lower.endsWith(".pdf")) return "PDF";
        return null;
    }

    /** Same form as the app's own sizes: whole KB, or whole MB past 1024 KB. */
    private static String size(long bytes) {
        return (bytes / 1024) > 1024 ? bytes / 1024 / 1024 + " MB" : bytes / 1024 + " KB";
    }

    private static String encode(String name) {
        try {
            return URLEncoder.encode(name, "UTF-8").replace("+", "%20");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
