/*
 * Sets the ViewModel factory field of a ReaderFragment: create keeps the provider, and
 * injectMembers pulls one factory from it on each call and passes it to the static setter, which
 * assigns the field directly.
 */
package com.elvevel.vtreader.activity;

import androidx.lifecycle.ViewModelProvider;

import dagger.MembersInjector;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class ReaderFragment_MembersInjector implements MembersInjector<ReaderFragment> {
  private final Provider<ViewModelProvider.Factory> viewModelFactoryProvider;

  public ReaderFragment_MembersInjector(Provider<ViewModelProvider.Factory> viewModelFactoryProvider) {
    this.viewModelFactoryProvider = viewModelFactoryProvider;
  }

  public static MembersInjector<ReaderFragment> create(
      Provider<ViewModelProvider.Factory> viewModelFactoryProvider) {
    return new ReaderFragment_MembersInjector(viewModelFactoryProvider);
  }

  @Override
  public void injectMembers(ReaderFragment instance) {
    injectViewModelFactory(instance, viewModelFactoryProvider.get());
  }

  // Static so that a caller already holding a factory can set the field without going through a
  // provider.
  public static void injectViewModelFactory(ReaderFragment instance,
      ViewModelProvider.Factory viewModelFactory) {
    instance.viewModelFactory = viewModelFactory;
  }
}
