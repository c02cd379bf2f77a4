/*
 * Builds the Dagger component when the application starts and injects the dispatching injector
 * into it. Activities then get their dependencies through activityInjector, so this injection must
 * finish in onCreate before any activity asks for it.
 */
package com.elvevel.vtreader

import android.app.Activity
import android.app.Application
import com.elvevel.vtreader.di.DaggerVTReaderAppComponent
import dagger.android.AndroidInjector
import dagger.android.DispatchingAndroidInjector
import dagger.android.HasActivityInjector
import javax.inject.Inject

class VTReaderApp: Application(), HasActivityInjector {

    @Inject
    lateinit var androidActivityInjector: DispatchingAndroidInjector<Activity>


    override fun activityInjector(): AndroidInjector<Activity> = androidActivityInjector

    override fun onCreate()
    {
        super.onCreate()

        DaggerVTReaderAppComponent.builder().setApplication(this).build().inject(this)
    }
}
