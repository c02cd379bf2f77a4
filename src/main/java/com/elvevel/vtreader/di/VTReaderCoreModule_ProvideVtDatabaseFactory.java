/*
 * Supplies the VTBookDatabase by passing the VTReaderApp from its provider to
 * VTReaderCoreModule.provideVtDatabase. get() goes through the static provideInstance, which
 * resolves the application and calls proxyProvideVtDatabase. That proxy makes the module call and
 * rejects a null result. The repository factory takes its database from this binding.
 */
package com.elvevel.vtreader.di;

import com.elvevel.vtreader.VTReaderApp;
import com.elvevel.vtreader.core.db.VTBookDatabase;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class VTReaderCoreModule_ProvideVtDatabaseFactory implements Factory<VTBookDatabase> {
  private final VTReaderCoreModule module;

  private final Provider<VTReaderApp> applicationProvider;

  public VTReaderCoreModule_ProvideVtDatabaseFactory(VTReaderCoreModule module,
      Provider<VTReaderApp> applicationProvider) {
    this.module = module;
    this.applicationProvider = applicationProvider;
  }

  @Override
  public VTBookDatabase get() {
    // Nothing is cached here. Each get() calls the module again, and whether that yields a shared
    // database depends on the module and on any scoping applied to this binding.
    return provideInstance(module, applicationProvider);
  }

  public static VTBookDatabase provideInstance(VTReaderCoreModule module,
      Provider<VTReaderApp> applicationProvider) {
    // The application is resolved before the module runs, so the database is never built without
    // it.
    return proxyProvideVtDatabase(module, applicationProvider.get());
  }

  public static VTReaderCoreModule_ProvideVtDatabaseFactory create(VTReaderCoreModule module,
      Provider<VTReaderApp> applicationProvider) {
    return new VTReaderCoreModule_ProvideVtDatabaseFactory(module, applicationProvider);
  }

  public static VTBookDatabase proxyProvideVtDatabase(VTReaderCoreModule instance,
      VTReaderApp application) {
    // A null from provideVtDatabase becomes a NullPointerException with the given message.
    return Preconditions.checkNotNull(instance.provideVtDatabase(application), "Cannot return null from a non-@Nullable @Provides method");
  }
}
