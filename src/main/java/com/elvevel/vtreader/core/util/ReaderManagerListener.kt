package com.elvevel.vtreader.core.util

/**
 * Supertype of the reader view-model interface; it declares nothing of its own.
 */
interface ReaderManagerListener
