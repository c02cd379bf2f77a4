// Stands in for org.readium.r2_streamer.server.EpubServerSingleton of r2-streamer-java (not served):
// one EpubServer per process (the port of the first call wins).
package org.readium.r2_streamer.server;

public final class EpubServerSingleton {
  private static EpubServer instance;

  public static synchronized EpubServer getEpubServerInstance(int port) {
    if (instance == null) {
      instance = new EpubServer(port);
    }
    return instance;
  }

  private EpubServerSingleton() {}
}
