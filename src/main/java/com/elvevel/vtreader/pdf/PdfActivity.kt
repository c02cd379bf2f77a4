/*
 * Shows a local PDF in a horizontally paged reader and keeps its page, night-mode and bookmark
 * state in PdfViewModel, which the activity observes through LiveData. onCreate injects
 * dependencies, obtains the view model and calls initViews. initViews reads the intent extras,
 * waits for book data, then configures and loads the PDFView and registers observers for the
 * current page, night mode and bookmark state. Page changes flow both ways: the viewer's page
 * callback writes into the view model, and the view model's page data drives jumpTo, while the
 * buttons and seekbar only call the view model. Taps slide the toolbar and bottom controls in or
 * out, and the scroll handle keeps the seekbar aligned with the viewer.
 */
package com.elvevel.vtreader.pdf

import android.content.DialogInterface
import android.content.Intent
import android.graphics.PorterDuff
import android.net.Uri
import android.os.Bundle
import android.text.InputType
import android.view.Gravity
import android.view.View
import android.view.MotionEvent
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProviders

import com.github.barteksc.pdfviewer.PDFView
import com.github.barteksc.pdfviewer.listener.OnErrorListener
import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener
import com.github.barteksc.pdfviewer.listener.OnPageChangeListener
import com.github.barteksc.pdfviewer.listener.OnTapListener
import com.github.barteksc.pdfviewer.scroll.ScrollHandle
import com.github.barteksc.pdfviewer.util.FitPolicy
import com.shockwave.pdfium.PdfPasswordException
import com.elvevel.vtreader.R
import com.elvevel.vtreader.VTReader
import com.elvevel.vtreader.core.PdfViewModel
import com.elvevel.vtreader.core.model.PdfBook
import com.elvevel.vtreader.core.util.FileUtil

import dagger.android.AndroidInjection
import dagger.android.AndroidInjector
import dagger.android.DispatchingAndroidInjector
import dagger.android.support.HasSupportFragmentInjector

import java.io.File

import javax.inject.Inject

import kotlinx.android.synthetic.main.activity_pdf.*

import timber.log.Timber

/**
 * Implements HasSupportFragmentInjector so fragments attached to this activity are injected
 * through the dispatching injector that supportFragmentInjector returns.
 */
class PdfActivity : AppCompatActivity(), HasSupportFragmentInjector {

    /**
     * Filled by AndroidInjection.inject in onCreate and handed out by supportFragmentInjector.
     */
    @Inject
    lateinit var fragmentDispatchingAndroidInjector: DispatchingAndroidInjector<Fragment>

    /**
     * Assigned in onCreate before initViews runs; every listener set up in initViews reads it, so
     * that order must hold.
     */
    private lateinit var viewModel: PdfViewModel
    /**
     * Injected factory that ViewModelProviders uses to build PdfViewModel; the provider scopes the
     * instance to this activity, so it outlives configuration changes.
     */
    @Inject lateinit var viewModelFactory: ViewModelProvider.Factory

    /**
     * Initialized at construction, then replaced with getInstance() on every bookmark-list click,
     * before that click sets its listener and arguments.
     */
    private var bookmarksDialog: PdfBookmarksDialog = PdfBookmarksDialog.getInstance()

    /**
     * Keys for the extras read in initViews; each falls back to an empty string, except the
     * username key, which defaults to "VTReader".
     */
    companion object {
        const val INTENT_FILE_PATH = "PATH"
        const val INTENT_FILENAME = "FILENAME"
        const val INTENT_BOOKNAME = "BOOKNAME"
        const val INTENT_PASSWORD = "PASSWORD"
        const val INTENT_USERNAME = "USERNAME"
    }

    /**
     * Stays true until the first page change the viewer reports. While it is true, page changes
     * leave the controls alone, so the toolbar shown at open stays up. It is saved and restored
     * with the instance state.
     */
    private var isFirstLoad = true

    override fun supportFragmentInjector(): AndroidInjector<Fragment> = fragmentDispatchingAndroidInjector

    /**
     * Injection runs before super.onCreate so the injected factory and fragment injector are set
     * before anything, including fragments restored by super, needs them.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        AndroidInjection.inject(this)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pdf)
        viewModel = ViewModelProviders.of(this, viewModelFactory)[PdfViewModel::class.java]
        initViews()
    }

    override fun onPause() {
        super.onPause()
        // Each pause passes the view model's current page to storeCurrentPageData; on a later
        // load, pdfBook.currentPage becomes defaultPage.
        viewModel.storeCurrentPageData(viewModel.getCurrentPage())
    }

    /**
     * The !! on intent.extras makes extras a precondition: starting this activity without any
     * extras throws here. Missing individual keys only fall back to their defaults.
     */
    private fun initViews() {
        val path = intent.extras!!.getString(INTENT_FILE_PATH, "")
        val filename = intent.extras!!.getString(INTENT_FILENAME, "")
        val bookname = intent.extras!!.getString(INTENT_BOOKNAME, "")
        val password = intent.extras!!.getString(INTENT_PASSWORD, "")
        val username = intent.extras!!.getString(INTENT_USERNAME, "VTReader")

        // The PDF loads only when both the view model's file and the emitted book are non-null.
        // Otherwise, if no book data exists yet, the else branch seeds the view model from the
        // intent extras.
        viewModel.getPdfBookData(username, path)?.observe(this, object : Observer<PdfBook?> {
            override fun onChanged(pdfBook: PdfBook?) {
                val viewModelFile = viewModel.getPdfFile()
                if (viewModelFile != null && pdfBook != null) {
                    // The book's stored page is used as the viewer's starting page.
                    val defaultPage = pdfBook.currentPage

                    try {
                        // Created before load() and passed to setResult below. The load listener
                        // adds author and title to this same object afterwards.
                        val resultIntent = Intent()
                        // swipeHorizontal with pageSnap and pageFling moves one page per swipe.
                        // pdfBook.password is the only password this code passes to the viewer, so
                        // a new password takes effect only when this chain runs again with a new
                        // emission.
                        pdfView.fromFile(viewModelFile)
                                .spacing(25) // spacing between pages in dp. To define spacing color, set view background
                                .enableSwipe(true) // allows to block changing pages using swipe
                                .swipeHorizontal(true)
                                .enableDoubletap(true)
                                .defaultPage(defaultPage)
                                .enableAnnotationRendering(false) // render annotations (such as comments, colors or forms)
                                .scrollHandle(scrollHandler)
                                .enableAntialiasing(true) // improve rendering a little bit on low-res screens
                                .autoSpacing(false) // add dynamic spacing to fit each page on its own on the screen
                                .pageFitPolicy(FitPolicy.BOTH) // mode to fit pages in the view
                                .pageSnap(true) // snap pages to screen boundaries
                                .pageFling(true) // make a fling change only a single page like ViewPager
                                .nightMode(viewModel.isNightMode())
                                .password(pdfBook.password)
                                .onLoad(object : OnLoadCompleteListener {
                                    // The total is taken from pdfView.pageCount. A one-page
                                    // document loses its seekbar for good, because
                                    // show/hideSeekbarControls only touch the seekbar when the
                                    // total is above one.
                                    override fun loadComplete(nbPages: Int) {
                                        viewModel.setTotalPages(pdfView.pageCount)

                                        if (pdfView.pageCount == 1) {
                                            seekbarPages.visibility = View.GONE
                                        }

                                        viewModel.setToc(pdfView.tableOfContents)

                                        // The result intent (set below as the result) gets the
                                        // author and title once the document has loaded, only
                                        // when the metadata has them and they are non-empty. The
                                        // caller receives result code 1156 with whichever extras
                                        // were added.
                                        if (pdfView.documentMeta != null) {
                                            if (pdfView.documentMeta.author != null && pdfView.documentMeta.author.isNotEmpty()) {
                                                resultIntent.putExtra("AUTHOR", pdfView.documentMeta.author ?: "")
                                            }
                                            if (pdfView.documentMeta.title != null && pdfView.documentMeta.title.isNotEmpty()) {
                                                resultIntent.putExtra("TITLE", pdfView.documentMeta.title ?: "")
                                            }
                                        }

                                    }
                                })
                                .onTap(object : OnTapListener {
                                    // Consumes every tap and uses it to toggle the toolbar and
                                    // bottom controls.
                                    override fun onTap(event: MotionEvent): Boolean {
                                        toggleControls()
                                        return true
                                    }
                                })
                                .onPageChange(object : OnPageChangeListener {
                                    // The block below runs only when the page really differs from
                                    // the view model's. Trace: the first callback after load finds
                                    // isFirstLoad true, clears it and keeps the controls up. A
                                    // later swipe from page 3 to 4 with the toolbar visible stores
                                    // 4 and hides the controls.
                                    override fun onPageChanged(page: Int, pageCount: Int) {
                                        if (viewModel.getCurrentPage() != page) {
                                            viewModel.setCurrentPage(page)

                                            if (!isFirstLoad &&
                                                    toolbarPdf.isVisible()) {
                                                hideControls()
                                            } else {
                                                isFirstLoad = false
                                            }
                                        }

                                        // Keeps the view model's total in step with the count the
                                        // viewer reports.
                                        if (viewModel.getTotalPages() != pageCount) {
                                            viewModel.setTotalPages(pageCount)
                                        }

                                        // Runs on every callback, even when the page is unchanged,
                                        // so the bookmark state is rechecked for the shown page.
                                        viewModel.checkBookmark(page)
                                    }
                                })
                                .onError(object : OnErrorListener {
                                    // A password error opens the password prompt. Any other error
                                    // shows a toast and closes the activity.
                                    override fun onError(t: Throwable) {
                                        if (t is PdfPasswordException) {
                                            showPasswordDialog()
                                        } else {
                                            Toast.makeText(this@PdfActivity, "PDF Error!", Toast.LENGTH_LONG).show()
                                            finish()
                                        }
                                    }
                                })
                                .load()

                        Timber.d("Path: " + pdfBook.path)
                        // Each book gets its own cover folder, named by its id, under the app
                        // root; mkdirs also creates missing parent folders.
                        val rootDirPath = FileUtil.getRootDirectory(this@PdfActivity) + FileUtil.PDF_COVER_FOLDER + "/" + pdfBook.id
                        if (!File(rootDirPath).exists()) {
                            File(rootDirPath).mkdirs()
                        }
                        // A cover is rendered only when cover.jpg is absent. So COVER_URL reaches
                        // the result only on an open where rendering returns a bitmap and the
                        // saved file exists.
                        if (!File("$rootDirPath/cover.jpg").exists()) {
                            // The cover is rendered from pdfBook.path, not from the view model's
                            // file.
                            val pdfUri = Uri.fromFile(File(pdfBook.path))
                            val bitmap = PdfUtil.renderFirstPage(pdfUri, this@PdfActivity)
                            bitmap?.let {
                                val filePath = FileUtil.saveBitmapToStorage(it, rootDirPath) // input bitmap here
                                if (filePath != null && File(filePath).exists()) {
                                    resultIntent.putExtra("COVER_URL", filePath ?: "")
                                }
                            }
                        }

                        // The result is set right after load() starts, before loadComplete adds
                        // its extras. Those extras still land in this same intent object.
                        setResult(VTReader.GET_BOOK_DETAILS, resultIntent)

                    } catch (e: OutOfMemoryError) {
                        e.printStackTrace()
                    }

                    tvTitle.text = pdfBook.title

                    // For each value, the viewer's night flag is set and loadPages re-renders the
                    // pages with it, then the controls are recoloured. A null value gets day
                    // colours.
                    viewModel.getisNightModeData()?.observe(this@PdfActivity, object : Observer<Boolean> {
                        override fun onChanged(isNightMode: Boolean?) {
                            if (pdfView != null && isNightMode != null) {
                                pdfView.setNightMode(isNightMode)
                                pdfView.loadPages()
                            }

                            if (isNightMode != null && isNightMode) {
                                updateControlColorMode(true)
                            } else {
                                updateControlColorMode(false)
                            }
                        }
                    })

                    viewModel.getBookmarkChecker()?.observe(this@PdfActivity, object : Observer<Boolean> {
                        override fun onChanged(isBookmarked: Boolean?) {
                            if (isBookmarked != null) {
                                // The icon is tinted whitefafa in night mode and blue_vsmart
                                // otherwise. A null value leaves the current icon in place.
                                val color = if (viewModel.isNightMode()) resources.getColor(R.color.whitefafa) else resources.getColor(R.color.blue_vsmart)
                                val bookmarkIcon = if (isBookmarked) resources.getDrawable(R.drawable.ic_pdf_bookmark_true) else resources.getDrawable(R.drawable.ic_pdf_bookmark_false)
                                bookmarkIcon.setColorFilter(color, PorterDuff.Mode.SRC_ATOP)

                                ivBookmark.setImageDrawable(bookmarkIcon)
                            }
                        }
                    })

                } else {
                    // If book data already exists, nothing happens. If not, the view and the
                    // intent extras go to storeInitialData.
                    if (viewModel.pdfBookData != null && viewModel.pdfBookData?.value != null) {
                        // Book data already available
                    } else {
                        pdfView.fromFile(viewModel.getPdfFile())
                        viewModel.storeInitialData(pdfView, bookname, filename, username, path, password)
                    }
                }

            }
        })

        // A page equal to the one the viewer already shows is ignored, so neither a jump nor
        // control hiding happens for it. The jump passes false for animation. Controls are hidden
        // only once isFirstLoad is cleared.
        viewModel.getCurrentPageData()?.observe(this, object : Observer<Int?> {
            override fun onChanged(pageNo: Int?) {
                if (pdfView != null && pageNo != null) {
                    if (pdfView.currentPage != pageNo) {
                        try {
                            pdfView.jumpTo(pageNo, false)
                        } catch (e: OutOfMemoryError) {
                            e.printStackTrace()
                        }

                        if (!isFirstLoad && toolbarPdf.isVisible()) {
                            hideControls()
                        }
                    }
                }
            }
        })

        // The next and previous buttons never touch pdfView; they only call the view model.
        btnNext.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                viewModel.goToNextPage()
            }
        })

        btnPrev.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                viewModel.goToPreviousPage()
            }
        })

        // The label updates on every progress change, whether from the user or from the scroll
        // handle. Example: progress 4 in a 10-page file shows "5 / 10".
        seekbarPages.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                tvPages.text = "${progress + 1} / ${pdfView.pageCount}"
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) { }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                // The page is sent only when the drag ends, so dragging across pages does not jump
                // the viewer at each step.
                viewModel.setCurrentPage(seekbarPages.progress)
            }
        })

        // The layout's toolbar becomes the action bar with an up arrow; onSupportNavigateUp closes
        // the activity.
        setSupportActionBar(findViewById<View>(R.id.toolbarPdf) as Toolbar)
        supportActionBar?.setDisplayShowHomeEnabled(true)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // Applies colours from the view model's current night mode before any LiveData emission.
        // updateControlColorMode needs a non-null bookmark value, so one must exist by now.
        updateControlColorMode(viewModel.isNightMode())

        // The switch only forwards its state to the view model. The recolouring lives in the
        // night-mode observer registered above.
        switchBtnNightMode.setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
            override fun onCheckedChanged(view: CompoundButton?, on: Boolean) {
                if (on) {
                    viewModel.setNightMode(true)
                } else {
                    viewModel.setNightMode(false)
                }
            }
        })

        ivBookmark.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // A non-null bookmark value is a precondition, since null throws
                // NullPointerException. True opens the delete confirmation and false opens the add
                // dialog.
                if (viewModel.getBookmarkCheckerValue() ?: throw NullPointerException()) {
                    showDeleteBookmarksDialog()
                } else {
                    showAddBookmarksDialog()
                }
            }
        })

        ivBookmarkList.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // The listener and the NIGHT_MODE argument are set before show. A page picked in
                // the dialog goes to setCurrentPage.
                bookmarksDialog = PdfBookmarksDialog.getInstance()
                bookmarksDialog.setListener(object : PdfBookmarksDialogListener {
                    override fun onTurnPage(pageNumber: Int) {
                        viewModel.setCurrentPage(pageNumber)
                    }
                })
                val bundle = Bundle()
                bundle.putBoolean("NIGHT_MODE", viewModel.isNightMode())
                // Set before show, since a fragment's arguments can't be changed once it is added
                // and its state is saved.
                bookmarksDialog.setArguments(bundle)
                bookmarksDialog.show(supportFragmentManager, "Pdf Bookmarks Dialog")
            }
        })
    }

    private fun saveCoverPage(pdfFile: File) {
        val pdfUri = Uri.fromFile(pdfFile)
        PdfUtil.renderFirstPage(pdfUri, this)
    }

    /**
     * The two branches mirror each other. Night uses whitefafa text and icons on a night_mode
     * toolbar; day uses blue_vsmart on whitefafa. Both throw NullPointerException if the bookmark
     * value is null.
     */
    fun updateControlColorMode(isNightMode: Boolean) {
        when (isNightMode) {
            true -> {
                // Keeps the switch's shown state in line with the mode being applied.
                switchBtnNightMode.setCheckedImmediatelyNoEvent(true)
                switchBtnNightMode.backColor = resources.getColorStateList(R.color.night_mode_light)

                tvTitle.setTextColor(resources.getColor(R.color.whitefafa))

                toolbarPdf.setBackgroundColor(resources.getColor(R.color.night_mode))

                val backIcon = resources.getDrawable(R.drawable.ic_back_small)
                // SRC_ATOP keeps the icon's shape and alpha but replaces its colour with the tint.
                backIcon.setColorFilter(resources.getColor(R.color.whitefafa), PorterDuff.Mode.SRC_ATOP)
                supportActionBar?.setHomeAsUpIndicator(backIcon)

                val bookmarkListIcon = resources.getDrawable(R.drawable.ic_pdf_bookmark_list)
                bookmarkListIcon.setColorFilter(resources.getColor(R.color.whitefafa), PorterDuff.Mode.SRC_ATOP)
                ivBookmarkList.setImageDrawable(bookmarkListIcon)

                val bookmarkIcon = if (viewModel.getBookmarkCheckerValue()
                        ?: throw NullPointerException()) resources.getDrawable(R.drawable.ic_pdf_bookmark_true) else resources.getDrawable(R.drawable.ic_pdf_bookmark_false)
                bookmarkIcon.setColorFilter(resources.getColor(R.color.whitefafa), PorterDuff.Mode.SRC_ATOP)
                ivBookmark.setImageDrawable(bookmarkIcon)

                // Set seakbar bg
                seekbarPages.progressDrawable = resources.getDrawable(R.drawable.pdf_seekbar_night)
                seekbarPages.thumb = resources.getDrawable(R.drawable.pdf_seekbar_thumb_night)

                // The viewer's background shows in the gaps between pages, so it is darkened too.
                pdfView.setBackgroundColor(resources.getColor(R.color.night_mode_light))
            }
            false -> {
                switchBtnNightMode.setCheckedImmediatelyNoEvent(false)
                switchBtnNightMode.backColor = resources.getColorStateList(R.color.grey_dark2)

                tvTitle.setTextColor(resources.getColor(R.color.blue_vsmart))

                toolbarPdf.setBackgroundColor(resources.getColor(R.color.whitefafa))

                val backIcon = resources.getDrawable(R.drawable.ic_back_small)
                backIcon.setColorFilter(resources.getColor(R.color.blue_vsmart), PorterDuff.Mode.SRC_ATOP)
                supportActionBar?.setHomeAsUpIndicator(backIcon)

                val bookmarkListIcon = resources.getDrawable(R.drawable.ic_pdf_bookmark_list)
                bookmarkListIcon.setColorFilter(resources.getColor(R.color.blue_vsmart), PorterDuff.Mode.SRC_ATOP)
                ivBookmarkList.setImageDrawable(bookmarkListIcon)

                val bookmarkIcon = if (viewModel.getBookmarkCheckerValue()
                        ?: throw NullPointerException()) resources.getDrawable(R.drawable.ic_pdf_bookmark_true) else resources.getDrawable(R.drawable.ic_pdf_bookmark_false)
                bookmarkIcon.setColorFilter(resources.getColor(R.color.blue_vsmart), PorterDuff.Mode.SRC_ATOP)
                ivBookmark.setImageDrawable(bookmarkIcon)

                // Set seakbar bg
                seekbarPages.progressDrawable = resources.getDrawable(R.drawable.pdf_seekbar)
                seekbarPages.thumb = resources.getDrawable(R.drawable.pdf_seekbar_thumb)

                pdfView.setBackgroundColor(resources.getColor(R.color.grey_dark2))
            }
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Saves toolbar visibility and the first-load flag so they survive recreation.
        outState.putBoolean("SHOW_SEEKBAR", toolbarPdf.isVisible())
        outState.putBoolean("SHOW_FIRST_LOAD", isFirstLoad)
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)

        val showSeekbar = savedInstanceState.getBoolean("SHOW_SEEKBAR", true)
        // Restores the flag, defaulting to true. After recreation, page changes keep hiding the
        // controls only if the first load had already passed.
        isFirstLoad = savedInstanceState.getBoolean("SHOW_FIRST_LOAD", true)
    }

    // Keeps the page seekbar in sync with the PDF view
    private val scrollHandler = object : ScrollHandle {
        override fun setupLayout(pdf: PDFView?) {
            if (pdf != null) {
                // Seekbar range is zero-based: a 12-page file gives max 11. An empty document
                // gives max 0.
                seekbarPages.max = if (pdf.pageCount > 0) pdf.pageCount - 1 else 0
                seekbarPages.progress = if (pdf.currentPage >= 0) pdf.currentPage else 0
            }
        }

        // Left empty: seekbar visibility is driven by show/hideControls, not by the viewer.
        override fun destroyLayout() {

        }

        override fun setScroll(position: Float) {

        }

        // Reports the handle as shown exactly when the toolbar is visible.
        override fun shown(): Boolean {
            return toolbarPdf.isVisible()
        }

        override fun show() {

        }

        override fun hide() {

        }

        override fun setPageNum(pageNum: Int) {
            // Subtracts one, so pageNum 1 gives progress 0; zero or less clamps to 0.
            seekbarPages.progress = if (pageNum > 0) pageNum - 1 else 0
        }

        override fun hideDelayed() {
        }
    }

    /**
     * Flips the controls based on the toolbar's current visibility.
     */
    fun toggleControls() {
        if (toolbarPdf.isVisible()) hideControls() else showControls()
    }

    /**
     * Each view slides out over 250 ms. fillAfter holds the end position until the end listener
     * sets the view GONE, so visibility changes only when the animation finishes.
     */
    fun hideControls() {
        var animation = AnimationUtils.loadAnimation(this@PdfActivity, R.anim.slide_out_top)
        animation.duration = 250
        animation.fillAfter = true
        animation.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation?) {

            }

            override fun onAnimationEnd(animation: Animation?) {
                toolbarPdf.hide()
            }

            override fun onAnimationRepeat(animation: Animation?) {

            }
        })
        toolbarPdf.startAnimation(animation)

        animation = AnimationUtils.loadAnimation(this@PdfActivity, R.anim.slide_out_bottom2)
        animation.duration = 250
        animation.fillAfter = true
        animation.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation?) {

            }

            override fun onAnimationEnd(animation: Animation?) {
                hideSeekbarControls()
            }

            override fun onAnimationRepeat(animation: Animation?) {

            }
        })

        // One Animation instance is shared by the label, seekbar and background, and its end
        // listener hides them. The seekbar and background only animate for documents with more
        // than one page.
        tvPages.startAnimation(animation)
        if (viewModel.getTotalPages() > 1) {
            seekbarPages.startAnimation(animation)
            viewSeekbarBg.startAnimation(animation)
        }
    }

    /**
     * Mirrors hideControls with 200 ms slide-ins. Visibility turns VISIBLE only when each
     * animation ends, so isVisible reports the old state while they run.
     */
    private fun showControls() {
        var animation = AnimationUtils.loadAnimation(this@PdfActivity, R.anim.slide_in_top)
        animation.duration = 200
        animation.fillAfter = true
        animation.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation?) {

            }

            override fun onAnimationEnd(animation: Animation?) {
                toolbarPdf.show()
            }

            override fun onAnimationRepeat(animation: Animation?) {

            }
        })
        toolbarPdf.startAnimation(animation)

        animation = AnimationUtils.loadAnimation(this@PdfActivity, R.anim.slide_in_bottom2)
        animation.duration = 200
        animation.fillAfter = true
        animation.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation?) {

            }

            override fun onAnimationEnd(animation: Animation?) {
                showSeekbarControls()
            }

            override fun onAnimationRepeat(animation: Animation?) {

            }
        })

        tvPages.startAnimation(animation)
        if (viewModel.getTotalPages() > 1) {
            seekbarPages.startAnimation(animation)
            viewSeekbarBg.startAnimation(animation)
        }
    }

    override fun onSupportNavigateUp(): Boolean {
        finish()
        // The activity is finished first, then super's result is returned.
        return super.onSupportNavigateUp()
    }

    /**
     * The seekbar is only touched for documents with more than one page, which keeps a one-page
     * document's seekbar GONE.
     */
    private fun hideSeekbarControls() {
        if (viewModel.getTotalPages() > 1) seekbarPages.visibility = View.GONE
        tvPages.visibility = View.GONE
        viewSeekbarBg.visibility = View.GONE
    }

    private fun showSeekbarControls() {
        if (viewModel.getTotalPages() > 1) seekbarPages.visibility = View.VISIBLE
        tvPages.visibility = View.VISIBLE
        viewSeekbarBg.visibility = View.VISIBLE
    }

    /**
     * Only VISIBLE counts; INVISIBLE and GONE both give false. Used by the toggle, page handlers,
     * scroll handle and saved state.
     */
    private fun Toolbar.isVisible(): Boolean {
        return this.visibility == View.VISIBLE
    }

    private fun Toolbar.hide() {
        this.visibility = View.GONE
    }
    
    private fun Toolbar.show() {
        this.visibility = View.VISIBLE
    }

    private fun SeekBar.isVisible(): Boolean {
        return this.visibility == View.VISIBLE
    }

    /**
     * The dialog can't be dismissed by back or an outside tap, so the user must enter a password
     * or cancel. Cancel closes the activity. Margins and padding are given in pixels.
     */
    fun showPasswordDialog() {
        val alertDialogBuilder = AlertDialog.Builder(this)

        val passwordLayout = LinearLayout(this)
        val passwordEditText = EditText(this)

        val layoutHeightWidth = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT)
        layoutHeightWidth.gravity = Gravity.CENTER
        layoutHeightWidth.setMargins(12, 5, 12, 5)
        passwordLayout.layoutParams = layoutHeightWidth
        passwordLayout.setPadding(12, 5, 12, 5)

        val editTextHeightWidth = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
        editTextHeightWidth.gravity = Gravity.CENTER
        editTextHeightWidth.setMargins(12, 5, 12, 5)
        passwordEditText.layoutParams = editTextHeightWidth
        passwordEditText.setPadding(12, 5, 12, 5)

        passwordLayout.addView(passwordEditText)

        alertDialogBuilder.setCancelable(false)
        alertDialogBuilder.setTitle(getString(R.string.enter_password))
        alertDialogBuilder.setView(passwordLayout)
        alertDialogBuilder.setPositiveButton(getString(R.string.ok), object : DialogInterface.OnClickListener {
            override fun onClick(dialog: DialogInterface?, which: Int) {
                // Both branches pass what the field holds; an empty field sends an empty string.
                if (!passwordEditText.text.toString().isNullOrEmpty()) {
                    viewModel.setPassword(passwordEditText.text.toString())
                } else {
                    viewModel.setPassword("")
                }
            }
        })
        alertDialogBuilder.setNegativeButton(getString(R.string.cancel), object : DialogInterface.OnClickListener {
            override fun onClick(dialog: DialogInterface?, which: Int) {
                finish()
            }

        })

        alertDialogBuilder.show()
    }

    /**
     * A single-line text field. Add passes the typed title as is, possibly empty, with the view
     * model's current page read at click time. Cancel only dismisses the dialog.
     */
    private fun showAddBookmarksDialog() {
        val alertDialogBuilder = AlertDialog.Builder(this)
        var bookmarkTitleEditText = EditText(this)

        val bookmarkLayout = LinearLayout(this)
        val layoutHeightWidth = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT)
        layoutHeightWidth.gravity = Gravity.CENTER
        layoutHeightWidth.setMargins(12, 5, 12, 5)
        bookmarkLayout.layoutParams = layoutHeightWidth
        bookmarkLayout.setPadding(12, 5, 12, 5)

        val editTextHeightWidth = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
        editTextHeightWidth.gravity = Gravity.CENTER
        editTextHeightWidth.setMargins(12, 5, 12, 5)
        bookmarkTitleEditText.layoutParams = editTextHeightWidth
        bookmarkTitleEditText.setPadding(12, 5, 12, 5)
        bookmarkTitleEditText.maxLines = 1
        bookmarkTitleEditText.inputType = InputType.TYPE_CLASS_TEXT

        bookmarkLayout.addView(bookmarkTitleEditText)

        alertDialogBuilder.setTitle(getString(R.string.add_bookmark))
        alertDialogBuilder.setView(bookmarkLayout)
        alertDialogBuilder.setPositiveButton(getString(R.string.add),
                { dialog, which -> viewModel.addBookmark(bookmarkTitleEditText.text.toString(), viewModel.getCurrentPage()) })
        alertDialogBuilder.setNegativeButton(getString(R.string.cancel), { dialog, which -> })

        alertDialogBuilder.show()
    }

    /**
     * Asks for confirmation. Yes calls deleteBookmark with no page or title, so the view model
     * decides which bookmark goes. No only dismisses the dialog.
     */
    private fun showDeleteBookmarksDialog() {
        val alertDialogBuilder = AlertDialog.Builder(this)

        alertDialogBuilder.setTitle(getString(R.string.add_bookmark))
        alertDialogBuilder.setMessage(getString(R.string.msg_remove_bookmark))
        alertDialogBuilder.setPositiveButton(getString(R.string.yes),
                DialogInterface.OnClickListener { dialog, which -> viewModel.deleteBookmark() })
        alertDialogBuilder.setNegativeButton(getString(R.string.no), { dialog, which -> })

        alertDialogBuilder.show()
    }
}
