/*
 * A ViewModelProvider.Factory that Dagger injects with a map from ViewModel classes to providers.
 * It builds each requested ViewModel from the matching provider.
 */
package com.elvevel.vtreader.core.di

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import javax.inject.Inject
import javax.inject.Provider
import javax.inject.Singleton

@Singleton
class FactoryViewModel @Inject
constructor(private val creators: Map<Class<out ViewModel>, @JvmSuppressWildcards Provider<ViewModel>>) : ViewModelProvider.Factory {

    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // An exact class match is tried first.
        var creator: Provider<out ViewModel>? = creators[modelClass]
        if (creator == null) {
            // Otherwise the first entry whose key is a subtype of the requested class is used;
            // when several keys qualify, map iteration order decides which one wins.
            for ((key, value) in creators) {
                if (modelClass.isAssignableFrom(key)) {
                    creator = value
                    break
                }
            }
        }
        // An IllegalArgumentException is thrown when neither lookup finds a provider.
        if (creator == null) {
            throw  IllegalArgumentException("unknown model class $modelClass")
        }
        try {
            @Suppress("UNCHECKED_CAST")
            return creator.get() as T
        } catch (e: Exception) {
            // Any failure inside the provider is rethrown wrapped in a RuntimeException.
            throw RuntimeException(e)
        }

    }
}
