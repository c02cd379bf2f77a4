/*
 * Registers PdfActivity for dagger.android activity injection by adding its subcomponent Builder
 * to the AndroidInjector.Factory map. Only PdfReaderFragmentModule is installed in its
 * subcomponent. Fragments injected inside this activity can therefore draw only on the PDF
 * fragment bindings, such as the bookmarks dialog.
 */
package com.elvevel.vtreader.di;

import android.app.Activity;

import com.elvevel.vtreader.pdf.PdfActivity;

import dagger.Binds;
import dagger.Subcomponent;
import dagger.android.AndroidInjector;
import dagger.multibindings.IntoMap;

@dagger.Module(
    subcomponents = ReaderActivityModule_ContributePdfActivityInjector.PdfActivitySubcomponent.class
)
public abstract class ReaderActivityModule_ContributePdfActivityInjector {
  private ReaderActivityModule_ContributePdfActivityInjector() {
  }

  /**
   * The Builder is bound as the Activity-typed factory used when PdfActivity is injected.
   */
  @Binds
  @IntoMap
  abstract AndroidInjector.Factory<? extends Activity> bindAndroidInjectorFactory(PdfActivitySubcomponent.Builder builder);

  @Subcomponent(
      modules = PdfReaderFragmentModule.class
  )
  public interface PdfActivitySubcomponent extends AndroidInjector<PdfActivity> {
    abstract class Builder extends AndroidInjector.Builder<PdfActivity> {
    }
  }
}
