/*
 * Deletes stored books on a background thread. For each file path it finds the matching database
 * record, removes that book's cover and drawings folders under the repository root, and then
 * deletes the record. The listener hears when work starts, and it gets the Boolean outcome once
 * the work ends.
 */
package com.elvevel.vtreader.core

import android.os.AsyncTask
import com.elvevel.vtreader.core.repository.ReaderRepository
import com.elvevel.vtreader.core.util.FileUtil
import java.io.File
import timber.log.Timber

class DeleteBookTask(val repository: ReaderRepository, val listener: ReaderViewModelListener?) :
    AsyncTask<ArrayList<String>, Void, Boolean>() {

    override fun onPreExecute() {
        super.onPreExecute()
        listener?.startDeleting()
    }

    override fun doInBackground(vararg params: ArrayList<String>?): Boolean? {
        var isSuccess = false
        try {
            // Only the first argument list is read. Paths with no database record are logged and
            // skipped.
            params[0]?.forEach { filePath ->
                Timber.d("FilePath: ----> $filePath")
                //get book item based on the file path
                //delete it on the database
                repository.getBookItem(filePath)?.run {
                    //check if it has cover
                    val coverDir =
                        repository.rootDirectory + FileUtil.COVER_FOLDER + "/${this.id}"
                    Timber.d("coverDir: ----> $coverDir")
                    val cover = File(coverDir)
                    if (cover.exists()) {
                        cover.deleteRecursively()
                    }

                    //delete the drawings folder
                    val drawingDir =
                        repository.rootDirectory + FileUtil.DRAWINGS_FOLDER + "/${this.id}"
                    Timber.d("drawingDir: ----> $drawingDir")
                    val drawingFolder = File(drawingDir)
                    if (drawingFolder.exists()) {
                        drawingFolder.deleteRecursively()
                    }

                    // The record is removed only after both folders are handled. If this call
                    // throws, the folders are already gone and the catch below reports false.
                    repository.deleteBookItem(this)
                } ?: run {
                    Timber.d("No File in DB -> $filePath")
                }
            }

            // This is true only when a list was passed and nothing threw. An empty list gives true
            // and a null list gives false.
            isSuccess = params[0] != null
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return isSuccess
    }

    override fun onPostExecute(result: Boolean?) {
        super.onPostExecute(result)
        // The result is never null here, because doInBackground always returns a value.
        listener?.endDeleting(result!!)
    }


}
