/*
 * Dagger module that generates injector subcomponents for PageFragment and ReaderFragment;
 * activity subcomponents install it so those fragments can be injected from their host.
 */
package com.elvevel.vtreader.di

import com.elvevel.vtreader.activity.ReaderFragment
import com.elvevel.vtreader.core.view.reader.PageFragment

import dagger.Module
import dagger.android.ContributesAndroidInjector

@Module
abstract class ReaderFragmentModule {

    @ContributesAndroidInjector
    abstract fun contributePageFragment(): PageFragment

    @ContributesAndroidInjector
    abstract fun contributeReaderFragment(): ReaderFragment

}
