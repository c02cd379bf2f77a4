// Stands in for org.readium.r2_streamer.model.publication.EpubPublication of r2-streamer-java (not
// served): a parsed EPUB (metadata, reading order, cover, table of contents). It travels as JSON
// (the server's manifest, the database column) and as a Serializable.
package org.readium.r2_streamer.model.publication;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import org.readium.r2_streamer.model.publication.link.Link;
import org.readium.r2_streamer.model.tableofcontents.TOCLink;

public class EpubPublication implements Serializable {
  public MetaData metadata = new MetaData();
  /** Reading order: one link per spine itemref. */
  public List<Link> spines = new ArrayList<>();
  public Link coverLink;
  public List<TOCLink> tableOfContents = new ArrayList<>();

  public EpubPublication() {}
}
