/*
 * Builds PdfViewModel instances for Dagger. get delegates to provideInstance, which reads one
 * repository from the stored provider and passes it to the constructor, so each get call creates a
 * new view model. newPdfViewModel does the same with a repository the caller passes in.
 */
package com.elvevel.vtreader.core;

import com.elvevel.vtreader.core.repository.PdfReaderRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class PdfViewModel_Factory implements Factory<PdfViewModel> {
  private final Provider<PdfReaderRepository> repositoryProvider;

  public PdfViewModel_Factory(Provider<PdfReaderRepository> repositoryProvider) {
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public PdfViewModel get() {
    return provideInstance(repositoryProvider);
  }

  public static PdfViewModel provideInstance(
      Provider<PdfReaderRepository> repositoryProvider) {
    return new PdfViewModel(repositoryProvider.get());
  }

  public static PdfViewModel_Factory create(
      Provider<PdfReaderRepository> repositoryProvider) {
    return new PdfViewModel_Factory(repositoryProvider);
  }

  public static PdfViewModel newPdfViewModel(PdfReaderRepository repository) {
    return new PdfViewModel(repository);
  }
}
