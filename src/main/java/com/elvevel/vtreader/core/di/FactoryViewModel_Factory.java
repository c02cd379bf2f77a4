/*
 * Supplies FactoryViewModel objects through Dagger's Factory contract. get() asks the stored
 * provider for the map from ViewModel classes to their providers and passes that map to the
 * constructor. The static create and newFactoryViewModel methods build the factory or the view
 * model without going through get().
 */
package com.elvevel.vtreader.core.di;

import androidx.lifecycle.ViewModel;

import dagger.internal.Factory;

import java.util.Map;

import javax.inject.Provider;

public final class FactoryViewModel_Factory implements Factory<FactoryViewModel> {
  private final Provider<Map<Class<? extends ViewModel>, Provider<ViewModel>>> creatorsProvider;

  public FactoryViewModel_Factory(
      Provider<Map<Class<? extends ViewModel>, Provider<ViewModel>>> creatorsProvider) {
    this.creatorsProvider = creatorsProvider;
  }

  @Override
  public FactoryViewModel get() {
    return provideInstance(creatorsProvider);
  }

  public static FactoryViewModel provideInstance(
      Provider<Map<Class<? extends ViewModel>, Provider<ViewModel>>> creatorsProvider) {
    // The map is requested again on every call, so each new instance receives whatever the
    // provider returns at that moment.
    return new FactoryViewModel(creatorsProvider.get());
  }

  public static FactoryViewModel_Factory create(
      Provider<Map<Class<? extends ViewModel>, Provider<ViewModel>>> creatorsProvider) {
    return new FactoryViewModel_Factory(creatorsProvider);
  }

  public static FactoryViewModel newFactoryViewModel(
      Map<Class<? extends ViewModel>, Provider<ViewModel>> creators) {
    return new FactoryViewModel(creators);
  }
}
