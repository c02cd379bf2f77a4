/*
 * Supplies an EpubServer by calling VTReaderCoreModule.provideEpubServer, which takes no
 * dependencies. get() goes through provideInstance to proxyProvideEpubServer. That proxy makes the
 * module call and rejects a null result. No instance is cached, so each get() asks the module
 * again.
 */
package com.elvevel.vtreader.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import org.readium.r2_streamer.server.EpubServer;

public final class VTReaderCoreModule_ProvideEpubServerFactory implements Factory<EpubServer> {
  private final VTReaderCoreModule module;

  public VTReaderCoreModule_ProvideEpubServerFactory(VTReaderCoreModule module) {
    this.module = module;
  }

  @Override
  public EpubServer get() {
    return provideInstance(module);
  }

  public static EpubServer provideInstance(VTReaderCoreModule module) {
    return proxyProvideEpubServer(module);
  }

  public static VTReaderCoreModule_ProvideEpubServerFactory create(VTReaderCoreModule module) {
    return new VTReaderCoreModule_ProvideEpubServerFactory(module);
  }

  public static EpubServer proxyProvideEpubServer(VTReaderCoreModule instance) {
    // A null from provideEpubServer becomes a NullPointerException with the given message.
    return Preconditions.checkNotNull(instance.provideEpubServer(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
