/*
 * Registers ReaderActivity for dagger.android activity injection by adding its subcomponent
 * Builder to the AndroidInjector.Factory map. Its subcomponent installs only ReaderFragmentModule.
 * Reader fragments such as PageFragment and ReaderFragment can thus be injected inside it, while
 * the PDF fragment bindings are left out.
 */
package com.elvevel.vtreader.di;

import android.app.Activity;

import com.elvevel.vtreader.activity.ReaderActivity;

import dagger.Binds;
import dagger.Subcomponent;
import dagger.android.AndroidInjector;
import dagger.multibindings.IntoMap;

@dagger.Module(
    subcomponents = ReaderActivityModule_ContributeReaderActivityInjector.ReaderActivitySubcomponent.class
)
public abstract class ReaderActivityModule_ContributeReaderActivityInjector {
  private ReaderActivityModule_ContributeReaderActivityInjector() {
  }

  /**
   * The Builder is bound as the Activity-typed factory used when ReaderActivity is injected.
   */
  @Binds
  @IntoMap
  abstract AndroidInjector.Factory<? extends Activity> bindAndroidInjectorFactory(ReaderActivitySubcomponent.Builder builder);

  @Subcomponent(
      modules = ReaderFragmentModule.class
  )
  public interface ReaderActivitySubcomponent extends AndroidInjector<ReaderActivity> {
    abstract class Builder extends AndroidInjector.Builder<ReaderActivity> {
    }
  }
}
