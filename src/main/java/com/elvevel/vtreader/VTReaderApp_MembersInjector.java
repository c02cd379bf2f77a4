/*
 * Sets the activity injector field of a VTReaderApp from a Dagger provider. create wraps the
 * provider, and each injectMembers call fetches one value from it and hands it to the static
 * setter, which writes the field directly.
 */
package com.elvevel.vtreader;

import android.app.Activity;

import dagger.MembersInjector;
import dagger.android.DispatchingAndroidInjector;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class VTReaderApp_MembersInjector implements MembersInjector<VTReaderApp> {
  private final Provider<DispatchingAndroidInjector<Activity>> androidActivityInjectorProvider;

  public VTReaderApp_MembersInjector(
      Provider<DispatchingAndroidInjector<Activity>> androidActivityInjectorProvider) {
    this.androidActivityInjectorProvider = androidActivityInjectorProvider;
  }

  public static MembersInjector<VTReaderApp> create(
      Provider<DispatchingAndroidInjector<Activity>> androidActivityInjectorProvider) {
    return new VTReaderApp_MembersInjector(androidActivityInjectorProvider);
  }

  @Override
  public void injectMembers(VTReaderApp instance) {
    injectAndroidActivityInjector(instance, androidActivityInjectorProvider.get());
  }

  // Writes the field without touching any provider, so a caller that already holds an injector can
  // set it directly; this works only because the field is reachable from this package.
  public static void injectAndroidActivityInjector(VTReaderApp instance,
      DispatchingAndroidInjector<Activity> androidActivityInjector) {
    instance.androidActivityInjector = androidActivityInjector;
  }
}
