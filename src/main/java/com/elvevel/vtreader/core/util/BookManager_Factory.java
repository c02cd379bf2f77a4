/*
 * Creates BookManager objects for Dagger from an EpubServer provider, which supplies the Readium
 * streamer server, and a ReaderRepository provider. get() forwards to provideInstance, which
 * resolves both providers in that order and calls the constructor. create builds the same
 * construction from providers, and newBookManager builds it from direct values.
 */
package com.elvevel.vtreader.core.util;

import com.elvevel.vtreader.core.repository.ReaderRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

import org.readium.r2_streamer.server.EpubServer;

public final class BookManager_Factory implements Factory<BookManager> {
  private final Provider<EpubServer> epubServerProvider;

  private final Provider<ReaderRepository> repositoryProvider;

  public BookManager_Factory(Provider<EpubServer> epubServerProvider,
      Provider<ReaderRepository> repositoryProvider) {
    this.epubServerProvider = epubServerProvider;
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public BookManager get() {
    return provideInstance(epubServerProvider, repositoryProvider);
  }

  public static BookManager provideInstance(Provider<EpubServer> epubServerProvider,
      Provider<ReaderRepository> repositoryProvider) {
    // No instance is cached, so every get() builds a fresh BookManager around whatever the two
    // providers return.
    return new BookManager(epubServerProvider.get(), repositoryProvider.get());
  }

  public static BookManager_Factory create(Provider<EpubServer> epubServerProvider,
      Provider<ReaderRepository> repositoryProvider) {
    return new BookManager_Factory(epubServerProvider, repositoryProvider);
  }

  public static BookManager newBookManager(EpubServer epubServer, ReaderRepository repository) {
    return new BookManager(epubServer, repository);
  }
}
