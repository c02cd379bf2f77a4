// Stands in for dagger.android.support.HasSupportFragmentInjector (dagger-android-support 2.16),
// whose served build targets the pre-AndroidX support Fragment; this one is for androidx Fragments.
package dagger.android.support;

import androidx.fragment.app.Fragment;
import dagger.android.AndroidInjector;

public interface HasSupportFragmentInjector {
  AndroidInjector<Fragment> supportFragmentInjector();
}
