/*
 * Hosts ReaderFragment and hands the book to open to ReaderViewModel. Dagger supplies the fragment
 * injector and the view model factory. On first creation the book and root directory come from the
 * launching intent's extras. On recreation the book comes from the saved state. Every destroy
 * stops the reader and clears the book from the view model.
 */
package com.elvevel.vtreader.activity

import android.Manifest
import android.content.pm.PackageManager
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProviders
import com.elvevel.folioreader.Constants
import com.elvevel.vtreader.R
import com.elvevel.vtreader.core.ReaderViewModel
import com.elvevel.vtreader.core.model.VTBook
import com.elvevel.vtreader.core.util.FileUtil
import dagger.android.AndroidInjection
import dagger.android.AndroidInjector
import dagger.android.DispatchingAndroidInjector
import dagger.android.support.HasSupportFragmentInjector
import javax.inject.Inject

class ReaderActivity : AppCompatActivity(), HasSupportFragmentInjector {

    //region DAGGER
    @Inject
    lateinit var dispatchingAndroidFragmentInjector: DispatchingAndroidInjector<Fragment>

    //region VIEW_MODEL
    @Inject
    lateinit var viewModelFactory: ViewModelProvider.Factory
    //endregion
    //endregion

    private lateinit var viewModel: ReaderViewModel

    override fun supportFragmentInjector(): AndroidInjector<Fragment> {
        return dispatchingAndroidFragmentInjector
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Injection runs before super.onCreate so the injected fields are set before any fragment
        // restored by super.onCreate asks supportFragmentInjector for injection.
        AndroidInjection.inject(this)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.reader_activity)

        //region REQUEST STORAGE PERMISSION
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // The request is asynchronous, so onCreate carries on without waiting for the user's
            // answer.
            ActivityCompat.requestPermissions(this, Constants.appPermissions, Constants.WRITE_EXTERNAL_STORAGE_REQUEST)
        }
        //endregion

        viewModel = ViewModelProviders.of(this, viewModelFactory).get(ReaderViewModel::class.java)

        // A null bundle means first creation. The fragment is added only then, because the
        // fragment manager restores it on recreation.
        if (savedInstanceState == null) {
            // The intent must carry a VTBook under INTENT_BOOK; a missing extra makes the cast
            // throw.
            val book = intent?.extras?.getParcelable<VTBook>(INTENT_BOOK) as VTBook
            // Falls back to ".VTREADER" when no root directory extra is given.
            val rootDir = intent?.extras?.getString(INTENT_ROOT_DIRECTORY) ?: ".VTREADER"
            viewModel.saveRootDirectory(rootDir)
            FileUtil.createReaderDirectories(this)
            viewModel.saveVtBook(book)
            supportFragmentManager.beginTransaction()
                    .replace(R.id.container, ReaderFragment.newInstance())
                    .commit()
        } else {
            // The book must be saved again here because onDestroy cleared it from the view model,
            // even on configuration changes.
            val book = savedInstanceState.getParcelable<VTBook>("BOOK") as VTBook
            viewModel.saveVtBook(book)
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // The saved book is read from the launching intent, not from the view model.
        val book = intent?.extras?.getParcelable<VTBook>(INTENT_BOOK) as VTBook
        outState?.putParcelable("BOOK", book)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Runs on every destroy, configuration changes included.
        viewModel.stopReader()
        viewModel.clearVtBook()
    }

    companion object {
        /**
         * Extra keys that callers put in the launching intent.
         */
        const val INTENT_BOOK = "INTENT_VTBOOK"
        const val INTENT_ROOT_DIRECTORY = "INTENT_ROOT_DIRECTORY"
    }
}
