/*
 * Fills the two injectable fields of a TabActivity through Dagger's MembersInjector contract.
 * injectMembers pulls one value from each provider and hands it to a static setter that writes the
 * field directly. The setters are public and static, so they can also be called with values
 * already in hand, without a provider.
 */
package com.elvevel.vtreader.modules.navigation.toctab;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import dagger.MembersInjector;
import dagger.android.DispatchingAndroidInjector;

import javax.inject.Provider;

public final class TabActivity_MembersInjector implements MembersInjector<TabActivity> {
  /**
   * get() is called on every injectMembers call. Whether each call yields a new or a shared
   * injector depends on the provider, not on this class.
   */
  private final Provider<DispatchingAndroidInjector<Fragment>> dispatchingAndroidFragmentInjectorProvider;

  private final Provider<ViewModelProvider.Factory> viewModelFactoryProvider;

  public TabActivity_MembersInjector(
      Provider<DispatchingAndroidInjector<Fragment>> dispatchingAndroidFragmentInjectorProvider,
      Provider<ViewModelProvider.Factory> viewModelFactoryProvider) {
    this.dispatchingAndroidFragmentInjectorProvider = dispatchingAndroidFragmentInjectorProvider;
    this.viewModelFactoryProvider = viewModelFactoryProvider;
  }

  public static MembersInjector<TabActivity> create(
      Provider<DispatchingAndroidInjector<Fragment>> dispatchingAndroidFragmentInjectorProvider,
      Provider<ViewModelProvider.Factory> viewModelFactoryProvider) {
    return new TabActivity_MembersInjector(dispatchingAndroidFragmentInjectorProvider, viewModelFactoryProvider);
  }

  @Override
  public void injectMembers(TabActivity instance) {
    // The fragment injector is fetched and set before the factory. If its provider throws,
    // viewModelFactory is left unset.
    injectDispatchingAndroidFragmentInjector(instance, dispatchingAndroidFragmentInjectorProvider.get());
    injectViewModelFactory(instance, viewModelFactoryProvider.get());
  }

  public static void injectDispatchingAndroidFragmentInjector(TabActivity instance,
      DispatchingAndroidInjector<Fragment> dispatchingAndroidFragmentInjector) {
    // Direct field assignment needs the field to be non-private and visible from this package.
    instance.dispatchingAndroidFragmentInjector = dispatchingAndroidFragmentInjector;
  }

  public static void injectViewModelFactory(TabActivity instance,
      ViewModelProvider.Factory viewModelFactory) {
    instance.viewModelFactory = viewModelFactory;
  }
}
