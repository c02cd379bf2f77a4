/*
 * Builds a BookManager from an EpubServer and a ReaderRepository by calling
 * VTReaderCoreModule.provideBookManager. get() delegates to the static provideInstance, which
 * resolves both providers and passes the results to proxyProvideBookManager. That proxy makes the
 * module call and rejects a null result. The factory keeps no cached instance. Each get() asks
 * both providers again and calls the module again, so single-instance behaviour cannot come from
 * this class.
 */
package com.elvevel.vtreader.di;

import com.elvevel.vtreader.core.repository.ReaderRepository;
import com.elvevel.vtreader.core.util.BookManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import org.readium.r2_streamer.server.EpubServer;

public final class VTReaderCoreModule_ProvideBookManagerFactory implements Factory<BookManager> {
  private final VTReaderCoreModule module;

  private final Provider<EpubServer> epubServerProvider;

  private final Provider<ReaderRepository> repositoryProvider;

  public VTReaderCoreModule_ProvideBookManagerFactory(VTReaderCoreModule module,
      Provider<EpubServer> epubServerProvider, Provider<ReaderRepository> repositoryProvider) {
    this.module = module;
    this.epubServerProvider = epubServerProvider;
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public BookManager get() {
    // The static path lets callers that hold only providers build a BookManager without creating
    // this factory.
    return provideInstance(module, epubServerProvider, repositoryProvider);
  }

  public static BookManager provideInstance(VTReaderCoreModule module,
      Provider<EpubServer> epubServerProvider, Provider<ReaderRepository> repositoryProvider) {
    // The arguments are resolved left to right: EpubServer first, then ReaderRepository. If
    // resolving the server throws, the repository provider is never called.
    return proxyProvideBookManager(module, epubServerProvider.get(), repositoryProvider.get());
  }

  public static VTReaderCoreModule_ProvideBookManagerFactory create(VTReaderCoreModule module,
      Provider<EpubServer> epubServerProvider, Provider<ReaderRepository> repositoryProvider) {
    return new VTReaderCoreModule_ProvideBookManagerFactory(module, epubServerProvider, repositoryProvider);
  }

  public static BookManager proxyProvideBookManager(VTReaderCoreModule instance,
      EpubServer epubServer, ReaderRepository repository) {
    // Preconditions.checkNotNull throws a NullPointerException with the given message when
    // provideBookManager returns null. A missing BookManager therefore fails at injection time
    // rather than later, where it is used.
    return Preconditions.checkNotNull(instance.provideBookManager(epubServer, repository), "Cannot return null from a non-@Nullable @Provides method");
  }
}
