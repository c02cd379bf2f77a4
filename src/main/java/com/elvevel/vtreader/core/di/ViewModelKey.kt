/*
 * Dagger map key that tags each ViewModel binding with its class, which builds the map
 * FactoryViewModel reads.
 */
package com.elvevel.vtreader.core.di

import androidx.lifecycle.ViewModel

import dagger.MapKey

import kotlin.reflect.KClass

@MapKey
@Target(AnnotationTarget.FUNCTION)
@Retention(AnnotationRetention.RUNTIME)
@MustBeDocumented
annotation class ViewModelKey(val value: KClass<out ViewModel>)
