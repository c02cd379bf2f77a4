/*
 * Deletes PDF books for one user on a background thread. Each path is resolved to a record through
 * the user name, that record's cover folder under the given root is removed, and the record is
 * deleted. The listener brackets the work with start and end calls.
 */
package com.elvevel.vtreader.core

import android.os.AsyncTask
import com.elvevel.vtreader.core.repository.PdfReaderRepository
import com.elvevel.vtreader.core.util.FileUtil
import java.io.File
import timber.log.Timber

class DeletePdfTask(
    val repository: PdfReaderRepository,
    val listener: PdfViewModelListener,
    val rootDirectory: String,
    val userName: String
) :
    AsyncTask<ArrayList<String>, Void, Boolean>() {

    override fun onPreExecute() {
        super.onPreExecute()
        listener?.startDeleting()
    }

    override fun doInBackground(vararg params: ArrayList<String>?): Boolean? {
        var isSuccess = false
        try {
            // Paths without a matching record for this user are only logged, so they do not affect
            // the result.
            params[0]?.forEach { filePath ->
                Timber.d("FilePath: ----> $filePath")
                //get book item based on the file path
                //delete it on the database
                repository.getBookByFilePath(userName, filePath)?.run {
                    //check if it has cover
                    val coverDir = rootDirectory + FileUtil.PDF_COVER_FOLDER + "/${this.id}"
                    Timber.d("coverDir: ----> $coverDir")
                    val cover = File(coverDir)
                    if (cover.exists()) {
                        cover.deleteRecursively()
                    }
                    repository.deleteBook(this)
                } ?: run {
                    Timber.d("No File in DB -> $filePath")
                }
            }

            // This is false when the list is null or any lookup or deletion throws. Deletions made
            // before an exception are not undone.
            isSuccess = params[0] != null
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return isSuccess
    }

    override fun onPostExecute(result: Boolean?) {
        super.onPostExecute(result)
        listener?.endDeleting(result!!)
    }


}
