/*
 * Supplies the graph's Context binding by passing the VTReaderApp from its provider to
 * VTReaderCoreModule.provideContext. get() goes through the static provideInstance, which resolves
 * the application and calls proxyProvideContext. That proxy makes the module call and fails on a
 * null result. Other factories, such as the PreferenceManager one, take their Context from this
 * binding.
 */
package com.elvevel.vtreader.di;

import android.content.Context;

import com.elvevel.vtreader.VTReaderApp;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class VTReaderCoreModule_ProvideContextFactory implements Factory<Context> {
  private final VTReaderCoreModule module;

  private final Provider<VTReaderApp> applicationProvider;

  public VTReaderCoreModule_ProvideContextFactory(VTReaderCoreModule module,
      Provider<VTReaderApp> applicationProvider) {
    this.module = module;
    this.applicationProvider = applicationProvider;
  }

  @Override
  public Context get() {
    // No Context is stored here, so each get() resolves the application and calls the module
    // again.
    return provideInstance(module, applicationProvider);
  }

  public static Context provideInstance(VTReaderCoreModule module,
      Provider<VTReaderApp> applicationProvider) {
    // The application must already be resolvable when this runs, because it is fetched before the
    // module is called.
    return proxyProvideContext(module, applicationProvider.get());
  }

  public static VTReaderCoreModule_ProvideContextFactory create(VTReaderCoreModule module,
      Provider<VTReaderApp> applicationProvider) {
    return new VTReaderCoreModule_ProvideContextFactory(module, applicationProvider);
  }

  public static Context proxyProvideContext(VTReaderCoreModule instance, VTReaderApp application) {
    // A null from provideContext becomes a NullPointerException with the given message, stopping
    // injection at this point.
    return Preconditions.checkNotNull(instance.provideContext(application), "Cannot return null from a non-@Nullable @Provides method");
  }
}
