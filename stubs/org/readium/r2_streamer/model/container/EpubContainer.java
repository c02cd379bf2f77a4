// Stands in for org.readium.r2_streamer.model.container.EpubContainer of r2-streamer-java (not
// served): an EPUB file (a zip) on disk. It reads the book's files and parses the package document
// (META-INF/container.xml, the OPF: metadata, manifest, spine, cover) and its table of contents
// (the NCX, or the EPUB 3 navigation document) into an EpubPublication.
package org.readium.r2_streamer.model.container;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import org.readium.r2_streamer.model.publication.Contributor;
import org.readium.r2_streamer.model.publication.EpubPublication;
import org.readium.r2_streamer.model.publication.link.Link;
import org.readium.r2_streamer.model.tableofcontents.TOCLink;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Reads an EPUB zip by path, reopening it on each data() call, and builds one EpubPublication
 * lazily under a lock; mediaType() forces that parse, which fills the media-type map. Parsing
 * follows META-INF/container.xml's rootfile to the OPF, takes title, description, creators and the
 * identifier whose id matches the package's unique-identifier (else the first), and resolves each
 * manifest href against the OPF's folder, decoding percent escapes and keeping any fragment. The
 * cover is the item marked cover-image or named by a cover meta; the table of contents comes from
 * the spine's NCX, else from the nav document's toc nav. Each spine itemref becomes a copied link
 * whose chapter title is that of the first TOC entry, depth first, whose href without its fragment
 * equals the item's. Elements are matched by local name in any namespace among all descendants,
 * and external entities are read as empty.
 */
public class EpubContainer {
  private final String epubFilePath;
  /** Media type of each manifest item, by its path in the zip. */
  private final Map<String, String> mediaTypes = new HashMap<>();
  private EpubPublication publication;

  /** Throws an IOException when the file is missing or is not a zip. */
  public EpubContainer(String epubFilePath) throws IOException {
    if (epubFilePath == null || !new File(epubFilePath).isFile()) {
      throw new IOException("No EPUB file at " + epubFilePath);
    }
    this.epubFilePath = epubFilePath;
    new ZipFile(epubFilePath).close();
  }

  /** The bytes of a file of the book, by its path from the zip's root; null if there is none. */
  public byte[] data(String path) throws IOException {
    try (ZipFile zip = new ZipFile(epubFilePath)) {
      ZipEntry entry = zip.getEntry(path);
      if (entry == null || entry.isDirectory()) {
        return null;
      }
      try (InputStream in = zip.getInputStream(entry)) {
        return in.readAllBytes();
      }
    }
  }

  /** The media type the package gives the file, or null. */
  public synchronized String mediaType(String path) throws IOException {
    publication();
    return mediaTypes.get(path);
  }

  /** The parsed publication (parsed once). */
  public synchronized EpubPublication publication() throws IOException {
    if (publication == null) {
      publication = parse();
    }
    return publication;
  }

  private EpubPublication parse() throws IOException {
    Document container = xml("META-INF/container.xml");
    Element rootfile = first(container.getDocumentElement(), "rootfile");
    if (rootfile == null) {
      throw new IOException("No rootfile in META-INF/container.xml");
    }
    String opfPath = rootfile.getAttribute("full-path");
    Element pkg = xml(opfPath).getDocumentElement();
    EpubPublication pub = new EpubPublication();

    Element metadata = first(pkg, "metadata");
    if (metadata != null) {
      pub.metadata.title = text(first(metadata, "title"));
      pub.metadata.description = text(first(metadata, "description"));
      String uniqueId = pkg.getAttribute("unique-identifier");
      for (Element identifier : all(metadata, "identifier")) {
        if (pub.metadata.identifier == null || uniqueId.equals(identifier.getAttribute("id"))) {
          pub.metadata.identifier = text(identifier);
        }
      }
      for (Element creator : all(metadata, "creator")) {
        pub.metadata.creators.add(new Contributor(text(creator)));
      }
    }

    Map<String, Link> items = new HashMap<>();
    String coverId = null;
    String navPath = null;
    for (Element meta : all(pkg, "meta")) {
      if ("cover".equals(meta.getAttribute("name"))) {
        coverId = meta.getAttribute("content");
      }
    }
    Element manifest = first(pkg, "manifest");
    for (Element item : manifest == null ? new ArrayList<Element>() : all(manifest, "item")) {
      Link link = new Link();
      link.id = item.getAttribute("id");
      link.href = resolve(opfPath, item.getAttribute("href"));
      link.typeLink = item.getAttribute("media-type");
      items.put(link.id, link);
      mediaTypes.put(link.href, link.typeLink);
      String properties = " " + item.getAttribute("properties") + " ";
      if (properties.contains(" cover-image ") || link.id.equals(coverId)) {
        pub.coverLink = link;
      }
      if (properties.contains(" nav ")) {
        navPath = link.href;
      }
    }

    Element spine = first(pkg, "spine");
    if (spine != null) {
      Link ncx = items.get(spine.getAttribute("toc"));
      if (ncx != null) {
        Element navMap = first(xml(ncx.href).getDocumentElement(), "navMap");
        if (navMap != null) {
          pub.tableOfContents = ncxPoints(ncx.href, navMap);
        }
      } else if (navPath != null) {
        pub.tableOfContents = navEntries(navPath, xml(navPath).getDocumentElement());
      }
      for (Element itemref : all(spine, "itemref")) {
        Link item = items.get(itemref.getAttribute("idref"));
        if (item != null) {
          Link link = new Link();
          link.id = item.id;
          link.href = item.href;
          link.typeLink = item.typeLink;
          link.chapterTitle = titleOf(pub.tableOfContents, item.href);
          pub.spines.add(link);
        }
      }
    }
    return pub;
  }

  /** The NCX's navPoints (children of the given element), nested. */
  private List<TOCLink> ncxPoints(String ncxPath, Element parent) {
    List<TOCLink> links = new ArrayList<>();
    for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
      if (n instanceof Element && "navPoint".equals(name(n))) {
        Element point = (Element) n;
        TOCLink link = new TOCLink();
        link.bookTitle = text(first(first(point, "navLabel"), "text"));
        Element content = first(point, "content");
        link.href = content == null ? null : resolve(ncxPath, content.getAttribute("src"));
        link.tocLinks = ncxPoints(ncxPath, point);
        links.add(link);
      }
    }
    return links;
  }

  /** The entries of the navigation document's toc nav (its ol/li/a), nested. */
  private List<TOCLink> navEntries(String navPath, Element root) {
    for (Element nav : all(root, "nav")) {
      if (nav.getAttributeNS("http://www.idpf.org/2007/ops", "type").contains("toc")) {
        return navList(navPath, first(nav, "ol"));
      }
    }
    return new ArrayList<>();
  }

  private List<TOCLink> navList(String navPath, Element ol) {
    List<TOCLink> links = new ArrayList<>();
    if (ol == null) {
      return links;
    }
    for (Node n = ol.getFirstChild(); n != null; n = n.getNextSibling()) {
      if (n instanceof Element && "li".equals(name(n))) {
        Element li = (Element) n;
        TOCLink link = new TOCLink();
        Element a = first(li, "a");
        if (a == null) {
          a = first(li, "span");
        }
        link.bookTitle = text(a);
        link.href = a == null || !a.hasAttribute("href") ? null : resolve(navPath, a.getAttribute("href"));
        link.tocLinks = navList(navPath, first(li, "ol"));
        links.add(link);
      }
    }
    return links;
  }

  private static String titleOf(List<TOCLink> toc, String href) {
    for (TOCLink link : toc) {
      if (link.href != null && link.href.split("#")[0].equals(href)) {
        return link.bookTitle;
      }
      String child = titleOf(link.tocLinks, href);
      if (child != null) {
        return child;
      }
    }
    return null;
  }

  /** The href (relative to the file at basePath) as a path from the zip's root, "#fragment" kept. */
  private static String resolve(String basePath, String href) {
    String fragment = "";
    int hash = href.indexOf('#');
    if (hash >= 0) {
      fragment = href.substring(hash);
      href = href.substring(0, hash);
    }
    try {
      href = URLDecoder.decode(href.replace("+", "%2B"), "UTF-8");
    } catch (IOException | IllegalArgumentException e) {
      // kept as written
    }
    List<String> parts = new ArrayList<>();
    int slash = basePath.lastIndexOf('/');
    if (slash > 0 && !href.startsWith("/")) {
      for (String p : basePath.substring(0, slash).split("/")) {
        parts.add(p);
      }
    }
    for (String p : href.split("/")) {
      if (p.isEmpty() || p.equals(".")) {
        continue;
      }
      if (p.equals("..")) {
        if (!parts.isEmpty()) {
          parts.remove(parts.size() - 1);
        }
      } else {
        parts.add(p);
      }
    }
    return String.join("/", parts) + fragment;
  }

  private Document xml(String path) throws IOException {
    byte[] bytes = data(path);
    if (bytes == null) {
      throw new IOException("Missing " + path + " in " + epubFilePath);
    }
    try {
      DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
      factory.setNamespaceAware(true);
      factory.setValidating(false);
      factory.setExpandEntityReferences(false);
      try {
        factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
      } catch (Exception e) {
        // not offered by this parser
      }
      DocumentBuilder builder = factory.newDocumentBuilder();
      builder.setEntityResolver((publicId, systemId) -> new org.xml.sax.InputSource(new ByteArrayInputStream(new byte[0])));
      return builder.parse(new ByteArrayInputStream(bytes));
    } catch (Exception e) {
      throw new IOException("Can't read " + path + ": " + e.getMessage(), e);
    }
  }

  private static String name(Node n) {
    return n.getLocalName() != null ? n.getLocalName() : n.getNodeName().replaceFirst(".*:", "");
  }

  /** Descendant elements with this local name, in document order. */
  private static List<Element> all(Element parent, String localName) {
    List<Element> found = new ArrayList<>();
    NodeList nodes = parent.getElementsByTagNameNS("*", localName);
    for (int i = 0; i < nodes.getLength(); i++) {
      found.add((Element) nodes.item(i));
    }
    return found;
  }

  private static Element first(Element parent, String localName) {
    if (parent == null) {
      return null;
    }
    List<Element> found = all(parent, localName);
    return found.isEmpty() ? null : found.get(0);
  }

  private static String text(Element e) {
    return e == null ? null : e.getTextContent().trim();
  }
}
