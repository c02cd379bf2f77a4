// Stands in for org.readium.r2_streamer.model.publication.link.Link of r2-streamer-java (not served):
// one resource of the publication (spine item, cover, table-of-contents entry), fields as the code reads them.
package org.readium.r2_streamer.model.publication.link;

import java.io.Serializable;

public class Link implements Serializable {
  /** Manifest item id (the spine's idref). */
  public String id;
  /** Path inside the EPUB zip, from its root, e.g. "OEBPS/ch1.xhtml" (a TOC entry may add "#anchor"). */
  public String href;
  /** Media type, e.g. "application/xhtml+xml". */
  public String typeLink;
  /** Title of the entry (the table of contents' label). */
  public String bookTitle;
  /** Title of the chapter this resource belongs to (from the table of contents). */
  public String chapterTitle;

  public Link() {}
}
