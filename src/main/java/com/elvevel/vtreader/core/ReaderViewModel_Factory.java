/*
 * Builds ReaderViewModel objects for Dagger from a book manager and a reader repository. get
 * forwards the two stored providers to provideInstance, which reads one value from each and calls
 * the constructor, so every get yields a new view model. newReaderViewModel skips the providers
 * for callers that already hold both values.
 */
package com.elvevel.vtreader.core;

import com.elvevel.vtreader.core.repository.ReaderRepository;
import com.elvevel.vtreader.core.util.BookManager;

import dagger.internal.Factory;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class ReaderViewModel_Factory implements Factory<ReaderViewModel> {
  private final Provider<BookManager> bookManagerProvider;

  private final Provider<ReaderRepository> repositoryProvider;

  public ReaderViewModel_Factory(Provider<BookManager> bookManagerProvider,
      Provider<ReaderRepository> repositoryProvider) {
    this.bookManagerProvider = bookManagerProvider;
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public ReaderViewModel get() {
    return provideInstance(bookManagerProvider, repositoryProvider);
  }

  // Java evaluates the arguments left to right, so the book manager is fetched before the
  // repository, matching the constructor's parameter order.
  public static ReaderViewModel provideInstance(Provider<BookManager> bookManagerProvider,
      Provider<ReaderRepository> repositoryProvider) {
    return new ReaderViewModel(bookManagerProvider.get(), repositoryProvider.get());
  }

  public static ReaderViewModel_Factory create(Provider<BookManager> bookManagerProvider,
      Provider<ReaderRepository> repositoryProvider) {
    return new ReaderViewModel_Factory(bookManagerProvider, repositoryProvider);
  }

  public static ReaderViewModel newReaderViewModel(BookManager bookManager,
      ReaderRepository repository) {
    return new ReaderViewModel(bookManager, repository);
  }
}
