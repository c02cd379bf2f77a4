/*
 * Fills two fields of a ReaderActivity from Dagger providers: the injector it uses for its
 * fragments and the ViewModel factory. create and the constructor only store the providers.
 * injectMembers reads one value from each provider, the fragment injector first, and passes each
 * to a static setter that writes the field directly, so the setters also work with values that did
 * not come from a provider.
 */
package com.elvevel.vtreader.activity;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import dagger.MembersInjector;
import dagger.android.DispatchingAndroidInjector;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class ReaderActivity_MembersInjector implements MembersInjector<ReaderActivity> {
  private final Provider<DispatchingAndroidInjector<Fragment>> dispatchingAndroidFragmentInjectorProvider;

  private final Provider<ViewModelProvider.Factory> viewModelFactoryProvider;

  public ReaderActivity_MembersInjector(
      Provider<DispatchingAndroidInjector<Fragment>> dispatchingAndroidFragmentInjectorProvider,
      Provider<ViewModelProvider.Factory> viewModelFactoryProvider) {
    this.dispatchingAndroidFragmentInjectorProvider = dispatchingAndroidFragmentInjectorProvider;
    this.viewModelFactoryProvider = viewModelFactoryProvider;
  }

  public static MembersInjector<ReaderActivity> create(
      Provider<DispatchingAndroidInjector<Fragment>> dispatchingAndroidFragmentInjectorProvider,
      Provider<ViewModelProvider.Factory> viewModelFactoryProvider) {
    return new ReaderActivity_MembersInjector(dispatchingAndroidFragmentInjectorProvider, viewModelFactoryProvider);
  }

  // Each injection pulls new values from both providers; nothing is cached here, so reuse of the
  // same objects across activities depends entirely on the providers' scoping.
  @Override
  public void injectMembers(ReaderActivity instance) {
    injectDispatchingAndroidFragmentInjector(instance, dispatchingAndroidFragmentInjectorProvider.get());
    injectViewModelFactory(instance, viewModelFactoryProvider.get());
  }

  public static void injectDispatchingAndroidFragmentInjector(ReaderActivity instance,
      DispatchingAndroidInjector<Fragment> dispatchingAndroidFragmentInjector) {
    instance.dispatchingAndroidFragmentInjector = dispatchingAndroidFragmentInjector;
  }

  public static void injectViewModelFactory(ReaderActivity instance,
      ViewModelProvider.Factory viewModelFactory) {
    instance.viewModelFactory = viewModelFactory;
  }
}
