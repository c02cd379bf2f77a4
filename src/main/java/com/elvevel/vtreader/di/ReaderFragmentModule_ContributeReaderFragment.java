/*
 * Registers ReaderFragment for dagger.android fragment injection by adding its subcomponent
 * Builder to the AndroidInjector.Factory map. The subcomponent declares no modules of its own. Its
 * dependencies come from whichever activity subcomponent installs ReaderFragmentModule.
 */
package com.elvevel.vtreader.di;

import androidx.fragment.app.Fragment;

import com.elvevel.vtreader.activity.ReaderFragment;

import dagger.Binds;
import dagger.Subcomponent;
import dagger.android.AndroidInjector;
import dagger.multibindings.IntoMap;

@dagger.Module(
    subcomponents = ReaderFragmentModule_ContributeReaderFragment.ReaderFragmentSubcomponent.class
)
public abstract class ReaderFragmentModule_ContributeReaderFragment {
  private ReaderFragmentModule_ContributeReaderFragment() {
  }

  /**
   * The Builder is exposed under the Fragment-factory type so it can be looked up with the other
   * fragment injectors.
   */
  @Binds
  @IntoMap
  abstract AndroidInjector.Factory<? extends Fragment> bindAndroidInjectorFactory(ReaderFragmentSubcomponent.Builder builder);

  @Subcomponent
  public interface ReaderFragmentSubcomponent extends AndroidInjector<ReaderFragment> {
    abstract class Builder extends AndroidInjector.Builder<ReaderFragment> {
    }
  }
}
