/*
 * Creates ReaderRepository objects for Dagger from a VTBookDatabase provider and a
 * PreferenceManager provider. get() passes both providers to provideInstance, which resolves them
 * and runs the constructor, so the factory holds only the two providers and never a built
 * repository. create builds the factory from providers, and newReaderRepository builds the
 * repository from values already at hand.
 */
package com.elvevel.vtreader.core.repository;

import com.elvevel.vtreader.core.db.VTBookDatabase;
import com.elvevel.vtreader.core.manager.PreferenceManager;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ReaderRepository_Factory implements Factory<ReaderRepository> {
  private final Provider<VTBookDatabase> vtBookDbProvider;

  private final Provider<PreferenceManager> preferencesProvider;

  public ReaderRepository_Factory(Provider<VTBookDatabase> vtBookDbProvider,
      Provider<PreferenceManager> preferencesProvider) {
    this.vtBookDbProvider = vtBookDbProvider;
    this.preferencesProvider = preferencesProvider;
  }

  @Override
  public ReaderRepository get() {
    return provideInstance(vtBookDbProvider, preferencesProvider);
  }

  public static ReaderRepository provideInstance(Provider<VTBookDatabase> vtBookDbProvider,
      Provider<PreferenceManager> preferencesProvider) {
    // Each call yields a new repository; whether the database and preferences are shared across
    // repositories depends only on what the providers return.
    return new ReaderRepository(vtBookDbProvider.get(), preferencesProvider.get());
  }

  public static ReaderRepository_Factory create(Provider<VTBookDatabase> vtBookDbProvider,
      Provider<PreferenceManager> preferencesProvider) {
    return new ReaderRepository_Factory(vtBookDbProvider, preferencesProvider);
  }

  public static ReaderRepository newReaderRepository(VTBookDatabase vtBookDb,
      PreferenceManager preferences) {
    return new ReaderRepository(vtBookDb, preferences);
  }
}
