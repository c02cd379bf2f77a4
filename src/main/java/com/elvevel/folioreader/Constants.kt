package com.elvevel.folioreader

import android.Manifest
import com.elvevel.vtreader.core.BuildConfig

object Constants {
    /** Base URL of the reader's local EPUB server: "http://127.0.0.1:8081/". */
    @JvmField
    val LOCALHOST: String = BuildConfig.BOOK_SERVER_DOMAIN + BuildConfig.PORT_NUMBER + "/"

    @JvmField
    val appPermissions = arrayOf(
        Manifest.permission.READ_EXTERNAL_STORAGE,
        Manifest.permission.WRITE_EXTERNAL_STORAGE
    )

    const val WRITE_EXTERNAL_STORAGE_REQUEST = 102
}
