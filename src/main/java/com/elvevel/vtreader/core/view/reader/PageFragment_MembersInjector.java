/*
 * Puts a ViewModelProvider.Factory into a PageFragment's viewModelFactory field through Dagger's
 * MembersInjector contract. create wraps a Provider of the factory. Each injectMembers call then
 * fetches a factory from that provider and passes it to the static injectViewModelFactory, which
 * only assigns the field.
 */
package com.elvevel.vtreader.core.view.reader;

import androidx.lifecycle.ViewModelProvider;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class PageFragment_MembersInjector implements MembersInjector<PageFragment> {
  private final Provider<ViewModelProvider.Factory> viewModelFactoryProvider;

  public PageFragment_MembersInjector(Provider<ViewModelProvider.Factory> viewModelFactoryProvider) {
    this.viewModelFactoryProvider = viewModelFactoryProvider;
  }

  public static MembersInjector<PageFragment> create(
      Provider<ViewModelProvider.Factory> viewModelFactoryProvider) {
    return new PageFragment_MembersInjector(viewModelFactoryProvider);
  }

  @Override
  public void injectMembers(PageFragment instance) {
    // A new get() runs on every injection. Whether fragments share one factory therefore depends
    // on the provider passed to create.
    injectViewModelFactory(instance, viewModelFactoryProvider.get());
  }

  public static void injectViewModelFactory(PageFragment instance, ViewModelProvider.Factory viewModelFactory) {
    // Direct field assignment needs viewModelFactory to be non-private and visible from this
    // package.
    instance.viewModelFactory = viewModelFactory;
  }
}
