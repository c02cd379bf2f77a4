/*
 * Supplies a PreferenceManager built from a Context by
 * VTReaderCoreModule.providePreferenceManager. get() goes through the static provideInstance,
 * which fetches the Context and passes it to proxyProvidePreferenceManager. That proxy makes the
 * module call and checks for null. The repository factory draws its PreferenceManager from this
 * binding.
 */
package com.elvevel.vtreader.di;

import android.content.Context;

import com.elvevel.vtreader.core.manager.PreferenceManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class VTReaderCoreModule_ProvidePreferenceManagerFactory implements Factory<PreferenceManager> {
  private final VTReaderCoreModule module;

  private final Provider<Context> contextProvider;

  public VTReaderCoreModule_ProvidePreferenceManagerFactory(VTReaderCoreModule module,
      Provider<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  @Override
  public PreferenceManager get() {
    // Nothing is cached here, so every get() fetches a Context and calls the module again.
    return provideInstance(module, contextProvider);
  }

  public static PreferenceManager provideInstance(VTReaderCoreModule module,
      Provider<Context> contextProvider) {
    // The Context is resolved before the module runs. A failure in the Context binding surfaces
    // here, before any PreferenceManager is built.
    return proxyProvidePreferenceManager(module, contextProvider.get());
  }

  public static VTReaderCoreModule_ProvidePreferenceManagerFactory create(
      VTReaderCoreModule module, Provider<Context> contextProvider) {
    return new VTReaderCoreModule_ProvidePreferenceManagerFactory(module, contextProvider);
  }

  public static PreferenceManager proxyProvidePreferenceManager(VTReaderCoreModule instance,
      Context context) {
    // A null from providePreferenceManager is turned into a NullPointerException with the given
    // message.
    return Preconditions.checkNotNull(instance.providePreferenceManager(context), "Cannot return null from a non-@Nullable @Provides method");
  }
}
