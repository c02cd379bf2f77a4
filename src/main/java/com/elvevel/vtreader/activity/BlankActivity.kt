/*
 * Runs without a visible screen: it deletes the EPUB and PDF files listed in its launch intent and
 * reports one combined result. onCreate gives the EPUB list to ReaderViewModel and the PDF list to
 * PdfViewModel. Each listener's endDeleting calls its own finish method, which sets that kind's
 * flag and ANDs its outcome into result. A missing or empty list marks its kind done at once. The
 * activity finishes when both flags are true, and DELETE_BOOK_RESULT carries the combined outcome.
 */
package com.elvevel.vtreader.activity

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProviders
import com.elvevel.vtreader.R
import com.elvevel.vtreader.core.PdfViewModel
import com.elvevel.vtreader.core.PdfViewModelListener
import com.elvevel.vtreader.core.ReaderViewModel
import com.elvevel.vtreader.core.ReaderViewModelListener
import dagger.android.AndroidInjection
import dagger.android.AndroidInjector
import dagger.android.DispatchingAndroidInjector
import dagger.android.support.HasSupportFragmentInjector
import javax.inject.Inject
import timber.log.Timber

class BlankActivity:  AppCompatActivity(), HasSupportFragmentInjector {

    @Inject
    lateinit var dispatchingAndroidInjector: DispatchingAndroidInjector<Fragment>

    @Inject
    lateinit var viewModelFactory: ViewModelProvider.Factory

    private lateinit var epubViewModel: ReaderViewModel
    private lateinit var pdfViewModel: PdfViewModel
    /**
     * Each flag turns true when its kind has finished deleting or had nothing to delete; the
     * activity finishes only when both are true.
     */
    private var finishDeleteEpubs = false
    private var finishDeletePdfs = false
    /** False once either kind of deletion has failed. */
    private var result = true
    companion object {
        const val DELETE_BOOK_CODE = 1145
        const val DELETE_BOOK_RESULT = "DELETE_BOOK_RESULT"
        const val DELETE_BOOK = "DELETE_BOOK"
        const val EPUB_FILEPATHS = "FILEPATH"
        const val PDF_FILEPATHS = "PDF_FILEPATHS"
        const val USERNAME = "USERNAME"
    }
    override fun supportFragmentInjector(): AndroidInjector<Fragment> = dispatchingAndroidInjector

    override fun onCreate(savedInstanceState: Bundle?) {
        // Injects before super.onCreate so that viewModelFactory and the fragment injector are set
        // before anything uses them.
        AndroidInjection.inject(this)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.blank_activity)

        epubViewModel = ViewModelProviders.of(this, viewModelFactory).get(ReaderViewModel::class.java)
        pdfViewModel = ViewModelProviders.of(this, viewModelFactory).get(PdfViewModel::class.java)
        if (intent != null) {
            val deleteBook = intent.getBooleanExtra(DELETE_BOOK, false)
            if (deleteBook) {
                val epubFilePathArray = intent.getStringArrayListExtra(EPUB_FILEPATHS)
                val pdfFilePathArray = intent.getStringArrayListExtra(PDF_FILEPATHS)
                val userName = intent.getStringExtra(USERNAME)
                if (epubFilePathArray != null && epubFilePathArray.size > 0) {
                    if (pdfFilePathArray == null || pdfFilePathArray.size == 0) {
                        // Set before the EPUB deletion starts, so that an EPUB callback arriving
                        // right away already sees the PDF side done and can finish the activity.
                        finishDeletePdfs = true
                    }
                    epubViewModel.deleteBook(epubFilePathArray, object: ReaderViewModelListener{
                        override fun startDeleting() = Timber.d("Start Deleting Books...")

                        override fun endDeleting(result: Boolean) {
                            Timber.d("Finish Deleting Books...")
                            finishDeleteEpubs(true, result)
                        }

                    })
                } else {
                    // This side has no callback, so the PDF callback is the one that finishes the
                    // activity.
                    finishDeleteEpubs = true
                }

                if (pdfFilePathArray != null && pdfFilePathArray.size > 0) {
                    pdfViewModel.deleteBooks(pdfFilePathArray, object: PdfViewModelListener {
                        override fun startDeleting() = Timber.d("Start Deleting Pdfs...")
                        override fun endDeleting(result: Boolean) {
                            Timber.d("Finish Deleting Pdfs...")
                            finishDeletePdfs(true, result)
                        }
                    }, epubViewModel.getRootDirectory()!!, userName!!)
                } else {
                    finishDeletePdfs = true
                }
                // Neither list has entries, so no callback will ever come; the activity finishes
                // here and reports false.
                if ((epubFilePathArray == null || epubFilePathArray.size == 0 ) && (pdfFilePathArray == null || pdfFilePathArray.size == 0)) {
                    val data = Intent().apply {
                        putExtra(DELETE_BOOK_RESULT, false)
                    }

                    // The resultCode the caller receives is DELETE_BOOK_CODE, not RESULT_OK.
                    setResult(DELETE_BOOK_CODE, data)
                    finish()
                }
            }
        }
    }

    /**
     * Example: the PDF callback ends first with false and only sets its flag. Then the EPUB
     * callback ends with true, sees both flags set, and reports true && false = false.
     */
    fun finishDeleteEpubs(finish: Boolean, res: Boolean) {
        finishDeleteEpubs = finish
        result = result && res
        if (finishDeleteEpubs && finishDeletePdfs) {
            val data = Intent().apply {
                // Both kinds' results are reported together; a failure of either gives false.
                putExtra(DELETE_BOOK_RESULT, result)
            }

            setResult(DELETE_BOOK_CODE, data)
            finish()
        }
    }

    /**
     * Mirrors finishDeleteEpubs. Whichever of the two runs last sees both flags true and calls
     * finish.
     */
    fun finishDeletePdfs(finish: Boolean, res: Boolean) {
        finishDeletePdfs = finish
        result = result && res
        if (finishDeleteEpubs && finishDeletePdfs) {
            val data = Intent().apply {
                putExtra(DELETE_BOOK_RESULT, result)
            }

            setResult(DELETE_BOOK_CODE, data)
            finish()
        }
    }

}
