/*
 * Root singleton Dagger component built from the core and activity modules; its builder binds the
 * VTReaderApp instance that provider methods receive, and inject fills the app's fields.
 */
package com.elvevel.vtreader.di

import com.elvevel.vtreader.VTReaderApp

import dagger.BindsInstance
import dagger.Component

import javax.inject.Singleton

@Singleton
@Component(modules = [
    VTReaderCoreModule::class,
    ReaderActivityModule::class
])
interface VTReaderAppComponent {
    @Component.Builder
    interface Builder {

        @BindsInstance
        fun setApplication(application: VTReaderApp): Builder

        fun build(): VTReaderAppComponent
    }

    fun inject(vtApp: VTReaderApp)
}
