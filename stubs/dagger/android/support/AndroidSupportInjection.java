// Stands in for dagger.android.support.AndroidSupportInjection (dagger-android-support 2.16),
// whose served build targets the pre-AndroidX support Fragment; this one injects androidx Fragments.
package dagger.android.support;

import android.app.Activity;
import androidx.fragment.app.Fragment;
import dagger.android.AndroidInjector;

public final class AndroidSupportInjection {

  /**
   * Injects the fragment with the injector of the nearest parent fragment, else its activity, else
   * its application, that implements {@link HasSupportFragmentInjector}.
   */
  public static void inject(Fragment fragment) {
    if (fragment == null) {
      throw new NullPointerException("fragment");
    }
    HasSupportFragmentInjector holder = findHolder(fragment);
    AndroidInjector<Fragment> injector = holder.supportFragmentInjector();
    if (injector == null) {
      throw new NullPointerException(holder.getClass() + ".supportFragmentInjector() returned null");
    }
    injector.inject(fragment);
  }

  private static HasSupportFragmentInjector findHolder(Fragment fragment) {
    Fragment parent = fragment;
    while ((parent = parent.getParentFragment()) != null) {
      if (parent instanceof HasSupportFragmentInjector) {
        return (HasSupportFragmentInjector) parent;
      }
    }
    Activity activity = fragment.getActivity();
    if (activity instanceof HasSupportFragmentInjector) {
      return (HasSupportFragmentInjector) activity;
    }
    // With no activity, this stub throws IllegalArgumentException; dagger's version calls
    // getApplication() on null and throws NullPointerException.
    if (activity != null && activity.getApplication() instanceof HasSupportFragmentInjector) {
      return (HasSupportFragmentInjector) activity.getApplication();
    }
    throw new IllegalArgumentException("No injector was found for " + fragment.getClass().getCanonicalName());
  }

  private AndroidSupportInjection() {}
}
