// Stands in for org.readium.r2_streamer.model.tableofcontents.TOCLink of r2-streamer-java (not served):
// a table-of-contents entry with its nested entries.
package org.readium.r2_streamer.model.tableofcontents;

import java.util.ArrayList;
import java.util.List;
import org.readium.r2_streamer.model.publication.link.Link;

public class TOCLink extends Link {
  public List<TOCLink> tocLinks = new ArrayList<>();

  public TOCLink() {}
}
