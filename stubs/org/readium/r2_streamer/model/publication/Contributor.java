// Stands in for r2-streamer-java's contributor model (not served): a creator of the publication.
package org.readium.r2_streamer.model.publication;

import java.io.Serializable;

public class Contributor implements Serializable {
  public String name;

  public Contributor() {}

  public Contributor(String name) {
    this.name = name;
  }
}
