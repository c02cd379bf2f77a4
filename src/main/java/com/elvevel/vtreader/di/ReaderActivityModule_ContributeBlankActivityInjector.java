/*
 * Registers BlankActivity for dagger.android activity injection by adding its subcomponent Builder
 * to the AndroidInjector.Factory map. Its subcomponent installs both ReaderFragmentModule and
 * PdfReaderFragmentModule, so fragments inside this activity can be injected from either module's
 * bindings.
 */
package com.elvevel.vtreader.di;

import android.app.Activity;

import com.elvevel.vtreader.activity.BlankActivity;

import dagger.Binds;
import dagger.Subcomponent;
import dagger.android.AndroidInjector;
import dagger.multibindings.IntoMap;

@dagger.Module(
    subcomponents = ReaderActivityModule_ContributeBlankActivityInjector.BlankActivitySubcomponent.class
)
public abstract class ReaderActivityModule_ContributeBlankActivityInjector {
  private ReaderActivityModule_ContributeBlankActivityInjector() {
  }

  @Binds
  @IntoMap
  abstract AndroidInjector.Factory<? extends Activity> bindAndroidInjectorFactory(BlankActivitySubcomponent.Builder builder);

  /**
   * Removing either module here would leave that module's fragments without an injector under this
   * activity.
   */
  @Subcomponent(
      modules = {
          ReaderFragmentModule.class,
          PdfReaderFragmentModule.class
      }
  )
  public interface BlankActivitySubcomponent extends AndroidInjector<BlankActivity> {
    abstract class Builder extends AndroidInjector.Builder<BlankActivity> {
    }
  }
}
