/*
 * Registers PageFragment for dagger.android fragment injection by adding its subcomponent Builder
 * to the AndroidInjector.Factory map. The subcomponent declares no modules of its own. Everything
 * it injects, such as the viewModelFactory field, must therefore resolve from the enclosing
 * activity's graph.
 */
package com.elvevel.vtreader.di;

import androidx.fragment.app.Fragment;

import com.elvevel.vtreader.core.view.reader.PageFragment;

import dagger.Binds;
import dagger.Subcomponent;
import dagger.android.AndroidInjector;
import dagger.multibindings.IntoMap;

@dagger.Module(
    subcomponents = ReaderFragmentModule_ContributePageFragment.PageFragmentSubcomponent.class
)
public abstract class ReaderFragmentModule_ContributePageFragment {
  private ReaderFragmentModule_ContributePageFragment() {
  }

  /**
   * The Builder is exposed under the Fragment-factory type so it can be looked up with the other
   * fragment injectors.
   */
  @Binds
  @IntoMap
  abstract AndroidInjector.Factory<? extends Fragment> bindAndroidInjectorFactory(PageFragmentSubcomponent.Builder builder);

  @Subcomponent
  public interface PageFragmentSubcomponent extends AndroidInjector<PageFragment> {
    abstract class Builder extends AndroidInjector.Builder<PageFragment> {
    }
  }
}
