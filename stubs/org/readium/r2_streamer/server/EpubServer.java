// Stands in for org.readium.r2_streamer.server.EpubServer of r2-streamer-java (not served): an HTTP
// server on NanoHTTPD (served) that serves each added EPUB under its mount path:
// "<mount>/manifest" is the publication as JSON, "<mount>/<path>" a file of the book with its media type.
package org.readium.r2_streamer.server;

import com.google.gson.Gson;
import fi.iki.elonen.NanoHTTPD;
import java.io.ByteArrayInputStream;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import org.readium.r2_streamer.model.container.EpubContainer;

public class EpubServer extends NanoHTTPD {
  private final Map<String, EpubContainer> containers = new ConcurrentHashMap<>();

  public EpubServer(int port) {
    super("127.0.0.1", port);
  }

  /** Serves the book under mountPath ("/<name>"); a second book on the same path replaces the first. */
  public void addEpub(EpubContainer container, String mountPath) {
    containers.put(mountPath.startsWith("/") ? mountPath : "/" + mountPath, container);
  }

  @Override
  public Response serve(IHTTPSession session) {
    String uri = session.getUri();
    for (Map.Entry<String, EpubContainer> mount : containers.entrySet()) {
      String prefix = mount.getKey() + "/";
      if (!uri.startsWith(prefix)) {
        continue;
      }
      String path = uri.substring(prefix.length());
      EpubContainer container = mount.getValue();
      try {
        if (path.equals("manifest")) {
          return newFixedLengthResponse(Response.Status.OK, "application/webpub+json",
              new Gson().toJson(container.publication()));
        }
        byte[] data = container.data(path);
        if (data == null) {
          continue;
        }
        String type = container.mediaType(path);
        if (type == null || type.isEmpty()) {
          type = getMimeTypeForFile(path);
        }
        return newFixedLengthResponse(Response.Status.OK, type, new ByteArrayInputStream(data), data.length);
      } catch (Exception e) {
        return newFixedLengthResponse(Response.Status.INTERNAL_ERROR, MIME_PLAINTEXT, String.valueOf(e.getMessage()));
      }
    }
    return newFixedLengthResponse(Response.Status.NOT_FOUND, MIME_PLAINTEXT, "Not found: " + uri);
  }
}
