/*
 * Dagger module that declares injector subcomponents for the reader activities. Each activity's
 * subcomponent installs the fragment modules for the fragments that activity can host, so those
 * fragments are injected through their host activity's subcomponent.
 */
package com.elvevel.vtreader.di

import com.elvevel.vtreader.activity.BlankActivity
import com.elvevel.vtreader.activity.ReaderActivity
import com.elvevel.vtreader.modules.navigation.toctab.TabActivity
import com.elvevel.vtreader.pdf.PdfActivity

import dagger.Module
import dagger.android.ContributesAndroidInjector

@Module
abstract class ReaderActivityModule {

    @ContributesAndroidInjector(
        modules = [ReaderFragmentModule::class]
    )
    abstract fun contributeReaderActivityInjector(): ReaderActivity

    @ContributesAndroidInjector(
        modules = [ReaderFragmentModule::class]
    )
    abstract fun contributeTabActivityInjector(): TabActivity

    @ContributesAndroidInjector(
        modules = [PdfReaderFragmentModule::class]
    )
    abstract fun contributePdfActivityInjector(): PdfActivity

    /**
     * BlankActivity installs both fragment modules, so page, reader and PDF bookmark fragments can
     * all be injected under it.
     */
    @ContributesAndroidInjector(
        modules = [
            ReaderFragmentModule::class,
            PdfReaderFragmentModule::class]
    )
    abstract fun contributeBlankActivityInjector(): BlankActivity

}
