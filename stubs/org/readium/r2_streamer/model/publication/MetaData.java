// Stands in for r2-streamer-java's publication metadata model (not served): the package document's
// Dublin Core fields the code reads.
package org.readium.r2_streamer.model.publication;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class MetaData implements Serializable {
  public String title;
  public String identifier;
  public List<Contributor> creators = new ArrayList<>();
  public String description;

  public MetaData() {}
}
