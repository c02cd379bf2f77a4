/*
 * Builds a ReaderRepository from a VTBookDatabase and a PreferenceManager through
 * VTReaderCoreModule.provideRepository. get() delegates to provideInstance, which resolves both
 * providers and passes them to proxyProvideRepository. That proxy makes the module call and checks
 * the result for null. The resulting repository is in turn an input to the BookManager factory.
 * The chain runs from the database and preferences through the repository to the BookManager.
 */
package com.elvevel.vtreader.di;

import com.elvevel.vtreader.core.db.VTBookDatabase;
import com.elvevel.vtreader.core.manager.PreferenceManager;
import com.elvevel.vtreader.core.repository.ReaderRepository;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class VTReaderCoreModule_ProvideRepositoryFactory implements Factory<ReaderRepository> {
  private final VTReaderCoreModule module;

  private final Provider<VTBookDatabase> dbProvider;

  private final Provider<PreferenceManager> preferencesProvider;

  public VTReaderCoreModule_ProvideRepositoryFactory(VTReaderCoreModule module,
      Provider<VTBookDatabase> dbProvider, Provider<PreferenceManager> preferencesProvider) {
    this.module = module;
    this.dbProvider = dbProvider;
    this.preferencesProvider = preferencesProvider;
  }

  @Override
  public ReaderRepository get() {
    // No instance is kept, so each get() resolves both dependencies and calls the module again.
    return provideInstance(module, dbProvider, preferencesProvider);
  }

  public static ReaderRepository provideInstance(VTReaderCoreModule module,
      Provider<VTBookDatabase> dbProvider, Provider<PreferenceManager> preferencesProvider) {
    // The database is resolved before the preferences. If the database provider throws, the
    // PreferenceManager provider is not called.
    return proxyProvideRepository(module, dbProvider.get(), preferencesProvider.get());
  }

  public static VTReaderCoreModule_ProvideRepositoryFactory create(VTReaderCoreModule module,
      Provider<VTBookDatabase> dbProvider, Provider<PreferenceManager> preferencesProvider) {
    return new VTReaderCoreModule_ProvideRepositoryFactory(module, dbProvider, preferencesProvider);
  }

  public static ReaderRepository proxyProvideRepository(VTReaderCoreModule instance,
      VTBookDatabase db, PreferenceManager preferences) {
    // A null from provideRepository becomes a NullPointerException with the given message, so
    // downstream factories never receive a null repository.
    return Preconditions.checkNotNull(instance.provideRepository(db, preferences), "Cannot return null from a non-@Nullable @Provides method");
  }
}
