/*
 * Supplies a PdfBookmarksDialog with its view-model factory. injectMembers reads the provider once
 * per call and passes the value to the static setter, which assigns the dialog's field directly.
 */
package com.elvevel.vtreader.pdf;

import androidx.lifecycle.ViewModelProvider;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class PdfBookmarksDialog_MembersInjector implements MembersInjector<PdfBookmarksDialog> {
  private final Provider<ViewModelProvider.Factory> viewModelFactoryProvider;

  public PdfBookmarksDialog_MembersInjector(
      Provider<ViewModelProvider.Factory> viewModelFactoryProvider) {
    this.viewModelFactoryProvider = viewModelFactoryProvider;
  }

  public static MembersInjector<PdfBookmarksDialog> create(
      Provider<ViewModelProvider.Factory> viewModelFactoryProvider) {
    return new PdfBookmarksDialog_MembersInjector(viewModelFactoryProvider);
  }

  @Override
  public void injectMembers(PdfBookmarksDialog instance) {
    // The provider is asked again for every dialog instance injected.
    injectViewModelFactory(instance, viewModelFactoryProvider.get());
  }

  public static void injectViewModelFactory(PdfBookmarksDialog instance,
      ViewModelProvider.Factory viewModelFactory) {
    instance.viewModelFactory = viewModelFactory;
  }
}
