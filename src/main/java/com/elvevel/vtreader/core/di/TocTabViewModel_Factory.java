/*
 * Builds TocTabViewModel objects for Dagger. Each get() pulls a ReaderRepository from the stored
 * provider and passes it to the constructor. create wraps a provider in a new factory, and
 * newTocTabViewModel builds the view model from a repository without any provider.
 */
package com.elvevel.vtreader.core.di;

import com.elvevel.vtreader.core.repository.ReaderRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class TocTabViewModel_Factory implements Factory<TocTabViewModel> {
  private final Provider<ReaderRepository> repositoryProvider;

  public TocTabViewModel_Factory(Provider<ReaderRepository> repositoryProvider) {
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public TocTabViewModel get() {
    return provideInstance(repositoryProvider);
  }

  public static TocTabViewModel provideInstance(
      Provider<ReaderRepository> repositoryProvider) {
    // Nothing is cached here, so repeated calls return distinct view models that share only what
    // the provider shares.
    return new TocTabViewModel(repositoryProvider.get());
  }

  public static TocTabViewModel_Factory create(
      Provider<ReaderRepository> repositoryProvider) {
    return new TocTabViewModel_Factory(repositoryProvider);
  }

  public static TocTabViewModel newTocTabViewModel(ReaderRepository repository) {
    return new TocTabViewModel(repository);
  }
}
