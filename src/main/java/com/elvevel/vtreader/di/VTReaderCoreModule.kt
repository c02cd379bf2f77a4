/*
 * Dagger module that supplies the app-wide services: the Room database, repository, preferences,
 * EPUB server and book manager, all singleton-scoped except the context. The providers depend on
 * each other: preferences need the context, the repository needs the database and preferences, and
 * the book manager needs the server and the repository. It also includes ViewModelModule for view
 * model bindings.
 */
package com.elvevel.vtreader.di

import android.content.Context

import androidx.room.Room

import com.elvevel.vtreader.BuildConfig
import com.elvevel.vtreader.VTReaderApp
import com.elvevel.vtreader.core.db.VTBookDatabase
import com.elvevel.vtreader.core.di.ViewModelModule
import com.elvevel.vtreader.core.manager.PreferenceManager
import com.elvevel.vtreader.core.repository.ReaderRepository
import com.elvevel.vtreader.core.util.BookManager

import dagger.Module
import dagger.Provides

import javax.inject.Singleton

import org.readium.r2_streamer.server.EpubServer
import org.readium.r2_streamer.server.EpubServerSingleton

@Module(includes = [ViewModelModule::class])
class VTReaderCoreModule{

    @Provides
    fun provideContext(application: VTReaderApp): Context {
        return application.applicationContext
    }

    /**
     * The singleton scope matters here because each Room build call creates a separate database
     * instance over the same vtbook_db file.
     */
    @Provides
    @Singleton
    fun provideVtDatabase(application: VTReaderApp): VTBookDatabase = Room.databaseBuilder(application, VTBookDatabase::class.java, "vtbook_db").build()

    @Provides
    @Singleton
    fun provideRepository(db: VTBookDatabase, preferences: PreferenceManager): ReaderRepository = ReaderRepository(db, preferences)

    /**
     * The server comes from EpubServerSingleton, using the port fixed in BuildConfig.PORT_NUMBER.
     */
    @Provides
    @Singleton
    fun provideEpubServer(): EpubServer = EpubServerSingleton.getEpubServerInstance(BuildConfig.PORT_NUMBER)

    @Provides
    @Singleton
    fun provideBookManager(epubServer: EpubServer, repository: ReaderRepository) = BookManager(epubServer, repository)

    @Provides
    @Singleton
    fun providePreferenceManager(context: Context) = PreferenceManager(context)

}
