/*
 * Registers TabActivity for dagger.android activity injection by adding its subcomponent Builder
 * to the AndroidInjector.Factory map. Its subcomponent installs ReaderFragmentModule. Fragments
 * inside it get the same reader fragment injectors that ReaderActivity has, but none of the PDF
 * ones.
 */
package com.elvevel.vtreader.di;

import android.app.Activity;

import com.elvevel.vtreader.modules.navigation.toctab.TabActivity;

import dagger.Binds;
import dagger.Subcomponent;
import dagger.android.AndroidInjector;
import dagger.multibindings.IntoMap;

@dagger.Module(
    subcomponents = ReaderActivityModule_ContributeTabActivityInjector.TabActivitySubcomponent.class
)
public abstract class ReaderActivityModule_ContributeTabActivityInjector {
  private ReaderActivityModule_ContributeTabActivityInjector() {
  }

  /**
   * The Builder is bound as the Activity-typed factory used when TabActivity is injected.
   */
  @Binds
  @IntoMap
  abstract AndroidInjector.Factory<? extends Activity> bindAndroidInjectorFactory(TabActivitySubcomponent.Builder builder);

  @Subcomponent(
      modules = ReaderFragmentModule.class
  )
  public interface TabActivitySubcomponent extends AndroidInjector<TabActivity> {
    abstract class Builder extends AndroidInjector.Builder<TabActivity> {
    }
  }
}
