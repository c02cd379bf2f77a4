/*
 * Dagger module that supplies the application context taken from the context given to its
 * constructor.
 */
package com.elvevel.vtreader.di

import android.content.Context

import dagger.Module
import dagger.Provides

@Module
class ContextModule(context: Context) {
    private var context: Context? = context.applicationContext

    @Provides
    fun context(): Context? = context?.applicationContext
}
