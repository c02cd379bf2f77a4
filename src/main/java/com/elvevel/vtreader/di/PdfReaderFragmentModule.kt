/*
 * Dagger module that generates an injector subcomponent, so PdfBookmarksDialog instances can
 * receive injected members.
 */
package com.elvevel.vtreader.di

import com.elvevel.vtreader.pdf.PdfBookmarksDialog

import dagger.Module
import dagger.android.ContributesAndroidInjector

@Module
abstract class PdfReaderFragmentModule {

    @ContributesAndroidInjector
    abstract fun contributePdfBookmarksFragment(): PdfBookmarksDialog

}
