/*
 * Dagger module that adds three ViewModels to the class-keyed provider map injected into
 * FactoryViewModel. It also binds FactoryViewModel as the ViewModelProvider.Factory.
 */
package com.elvevel.vtreader.core.di

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import com.elvevel.vtreader.core.PdfViewModel
import com.elvevel.vtreader.core.ReaderViewModel

import dagger.Binds
import dagger.Module
import dagger.multibindings.IntoMap

@Module
abstract class ViewModelModule {
    @Binds
    @IntoMap
    @ViewModelKey(PdfViewModel::class)
    abstract fun contributePdfViewModelInjector(pdfViewModel: PdfViewModel): ViewModel

    @Binds
    @IntoMap
    @ViewModelKey(ReaderViewModel::class)
    abstract fun contributeReaderViewModelInjector(readerViewModel: ReaderViewModel): ViewModel

    @Binds
    @IntoMap
    @ViewModelKey(TocTabViewModel::class)
    abstract fun contributeTabViewModelInjector(tabViewModel: TocTabViewModel): ViewModel

    /**
     * Any request for ViewModelProvider.Factory receives the singleton FactoryViewModel.
     */
    @Binds
    abstract fun contributeViewModelFactory(factory: FactoryViewModel): ViewModelProvider.Factory
}
