/*
 * Registers PdfBookmarksDialog for dagger.android fragment injection. The module declares a child
 * subcomponent for the dialog and puts its Builder into an AndroidInjector.Factory map. Through
 * that map the dialog's subcomponent can be built and used to inject it.
 */
package com.elvevel.vtreader.di;

import androidx.fragment.app.Fragment;

import com.elvevel.vtreader.pdf.PdfBookmarksDialog;

import dagger.Binds;
import dagger.Subcomponent;
import dagger.android.AndroidInjector;
import dagger.multibindings.IntoMap;

@dagger.Module(
    subcomponents = PdfReaderFragmentModule_ContributePdfBookmarksFragment.PdfBookmarksDialogSubcomponent.class
)
public abstract class PdfReaderFragmentModule_ContributePdfBookmarksFragment {
  /**
   * The class holds only abstract binding declarations, so it is never instantiated.
   */
  private PdfReaderFragmentModule_ContributePdfBookmarksFragment() {
  }

  /**
   * The Builder is exposed under the map's Fragment-factory type, which lets it be looked up with
   * the other fragment injectors.
   */
  @Binds
  @IntoMap
  abstract AndroidInjector.Factory<? extends Fragment> bindAndroidInjectorFactory(PdfBookmarksDialogSubcomponent.Builder builder);

  @Subcomponent
  public interface PdfBookmarksDialogSubcomponent extends AndroidInjector<PdfBookmarksDialog> {
    abstract class Builder extends AndroidInjector.Builder<PdfBookmarksDialog> {
    }
  }
}
