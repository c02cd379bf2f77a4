package com.elvevel.vtreader.core.util

import android.content.Context
import android.graphics.Bitmap
import android.os.Environment
import com.elvevel.vtreader.core.manager.PreferenceManager
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import timber.log.Timber

class FileUtil {

    companion object {
        var EXTERNAL_DIRECTORY = Environment.getExternalStorageDirectory().toString()
        var DRAWINGS_FOLDER = "/drawings"
        var EXTRACTED_TEMP_FOLDER = "/extracted"
        var COVER_FOLDER = "/covers"
        var PDF_COVER_FOLDER = "/pdf_covers"

        @JvmStatic
        fun createDirectory(path: String) : Boolean {
            val directory = File(path)
            return if (!directory.exists()) {
                directory.mkdirs()
            } else false
        }

        @JvmStatic
        fun saveRootDirectory(context: Context?, rootDirectory: String?) {
            context?.let {
                PreferenceManager(it).setRoot(rootDirectory ?: "")
            }
        }

        @JvmStatic
        fun getRootDirectory(context: Context?): String? {
            context?.let {
                return PreferenceManager(it).getRoot()
            }

            return null
        }

        @JvmStatic
        fun createReaderDirectories(context: Context) : Boolean {
            var root = PreferenceManager(context).getRoot()

            /**
             * If there is no root given, use the default root
             */

            if (root != null && !File(root).isAbsolute) {
                // An empty or relative saved root (".VTREADER" by default) is taken under external
                // storage and saved back, so every reader and delete task uses this one folder; a
                // null root fails at the !! below.
                root = File(Environment.getExternalStorageDirectory(), if (root == "") ".VTREADER" else root).toString()
                PreferenceManager(context).setRoot(root)
            }

            createDirectory(root!!)
            // An existing subfolder gives false here; `and` still creates the folders after it, so
            // this is true only on a fresh setup.
            return createDirectory(root + DRAWINGS_FOLDER) and
                    createDirectory(root + COVER_FOLDER) and
                    createDirectory(root + PDF_COVER_FOLDER)
        }

        /**
         * Saves Bitmap Image to Internal Storage
         */
        @JvmStatic
        fun saveBitmapToStorage(bitmap: Bitmap, directory: String): String? {
            // Returns the absolute path, or null if writing failed.
            val imageFile = File(directory+"/cover.jpg")
            var filePath: String? = null

            try {
                FileOutputStream(imageFile).use { out ->
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out)
                    out.flush()
                }

                if (imageFile.exists()) {
                     filePath = imageFile.absolutePath
                }

            } catch (e: IOException) {
                e.printStackTrace()
            }

            Timber.d("Cover File: ${imageFile.absolutePath}")
            return filePath
        }

    }

}
