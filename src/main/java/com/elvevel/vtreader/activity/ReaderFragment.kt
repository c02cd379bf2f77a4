/*
 * Runs the e-book reader screen: a horizontal pager with one page fragment per spine chapter, plus
 * a toolbar, a bottom settings sheet, a drawing menu and a chapter slider. When the view model
 * publishes the book, the fragment builds the page adapter and a shared chapter listener, moves to
 * the saved or restored chapter, and returns author, description, cover and title to the calling
 * activity as its result. Jumps from links, contents, bookmarks, highlights and drawings all
 * follow one order: set the highlight and subtopic, flag the listener, call setChapterIndex, then
 * move the pager. initUi must run before subscribeToData because the observers use the views it
 * binds.
 */
package com.elvevel.vtreader.activity

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.graphics.Rect
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.TextView
import androidx.appcompat.widget.AppCompatSeekBar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProviders
import com.folioreader.model.DisplayUnit
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.gson.Gson
import com.elvevel.vtreader.R
import com.elvevel.vtreader.VTReader
import com.elvevel.vtreader.core.BuildConfig
import com.elvevel.vtreader.core.ReaderViewModel
import com.elvevel.vtreader.core.ReaderViewModelInterface
import com.elvevel.vtreader.core.model.EditAction
import com.elvevel.vtreader.core.model.FontColor
import com.elvevel.vtreader.core.model.FontType
import com.elvevel.vtreader.core.model.HighlightData
import com.elvevel.vtreader.core.model.PageSettings
import com.elvevel.vtreader.core.model.PageTheme
import com.elvevel.vtreader.core.model.VTBook
import com.elvevel.vtreader.core.model.VTBookmark
import com.elvevel.vtreader.core.model.VTDrawing
import com.elvevel.vtreader.core.util.DownloadCoverImage
import com.elvevel.vtreader.core.util.FileUtil
import com.elvevel.vtreader.core.view.reader.PageFragment
import com.elvevel.vtreader.core.view.reader.PageFragmentAdapter
import com.elvevel.vtreader.core.view.reader.ReaderFragmentCallback
import com.elvevel.vtreader.modules.navigation.toctab.TabActivity
import com.elvevel.vtreader.view.DirectionalViewPager
import com.elvevel.vtreader.view.ReaderBottomMenu
import com.elvevel.vtreader.view.ReaderBottomMenuCallback
import com.elvevel.vtreader.view.ReaderDrawingMenu
import com.elvevel.vtreader.view.ReaderDrawingMenuCallback
import com.elvevel.vtreader.view.ReaderToolbar
import com.elvevel.vtreader.view.ReaderToolbarCallback
import dagger.android.support.AndroidSupportInjection
import java.io.File
import java.net.URL
import javax.inject.Inject
import kotlin.jvm.JvmStatic
import kotlin.math.ceil
import org.readium.r2_streamer.model.publication.link.Link
import timber.log.Timber

/**
 * Acts as the page fragments' callback target (ReaderFragmentCallback) and the view model's UI
 * interface, so the page fragments and view model reach the toolbar, page number, slider and
 * loading overlay through the overrides below.
 */
class ReaderFragment : Fragment(), ReaderViewModelInterface, ReaderFragmentCallback {

    /**
     * Filled by AndroidSupportInjection in onAttach; onCreateView reads it to get the
     * activity-scoped ReaderViewModel.
     */
    @Inject
    lateinit var viewModelFactory: ViewModelProvider.Factory
    /**
     * Behaviour of the main settings sheet; collapse() and expand() below only change it between
     * the collapsed and expanded states.
     */
    private lateinit var bottomSheetBehaviorMainMenu: BottomSheetBehavior<View>
    /**
     * Same object as ChapterPagerListener's shared instance; it is set only once the book has
     * spines, and the jump handlers set its triggeredFromTocTabs flag.
     */
    private lateinit var onChapterSelectedListener: ChapterPagerListener

    private lateinit var vPagerReaderPage: DirectionalViewPager
    private lateinit var bottomMenuMainSettings: ReaderBottomMenu
    private lateinit var bottomMenuDrawingSettings: View
    private lateinit var seekbarPages: AppCompatSeekBar
    /**
     * Stays null until the book's spines arrive, so the callbacks use safe calls on it or check
     * for null first.
     */
    private var pageAdapter: PageFragmentAdapter? = null
    private lateinit var viewModel: ReaderViewModel
    private lateinit var textPageNumber: TextView
    private lateinit var textChapter: TextView
    private lateinit var btnNextPage: Button
    private lateinit var btnPreviousPage: Button
    /**
     * Built in initUi around the drawing callback; the back callback calls it to leave drawing
     * mode and the bottom menu calls it to enter drawing mode.
     */
    private var readerDrawingMenu: ReaderDrawingMenu? = null
    private lateinit var readerBackground: ConstraintLayout

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Keeps this fragment instance across configuration changes, so fields such as pageAdapter
        // survive a rotation while the view is rebuilt.
        retainInstance = true
        val view: View = inflater.inflate(R.layout.reader_fragment, container, false)

        // Scoped to the host activity, so this fragment and any other fragment of the same
        // activity share the same view model, and it survives a rotation.
        viewModel =
            ViewModelProviders.of(activity!!, viewModelFactory).get(ReaderViewModel::class.java)

        // The "rotated" flag is written by onSaveInstanceState. On restore, the epub server is
        // restarted only when it is not already starting and the view model still holds one;
        // otherwise the case is just logged.
        if (savedInstanceState != null) {
            val isRotated = savedInstanceState.getBoolean("rotated")
            if (isRotated) {
                if (viewModel.isServerStarting()) {
                    Timber.d("Server is starting")
                } else {
                    Timber.d("Server is not alive!")
                    if (viewModel.getEpubServer() != null) {
                        Timber.d("Server restarts!")
                        viewModel.getEpubServer()?.start()
                    } else {
                        Timber.d("Epub Server wont start")
                    }
                }

            } else {
                Timber.d("isRotated = false")
            }
        }

        return view
    }

    /**
     * Reads the platform's status_bar_height dimension resource by name; getIdentifier returns 0
     * when it is not found, and then the height stays 0.
     */
    private fun getStatusBarHeight(): Int {
        var result = 0
        val resourceId = resources
            .getIdentifier("status_bar_height", "dimen", "android")
        if (resourceId > 0) {
            result = resources.getDimensionPixelSize(resourceId)
        }
        return result
    }

    /**
     * Injection runs before super.onAttach so viewModelFactory is set before onCreateView needs
     * it.
     */
    override fun onAttach(context: Context) {
        AndroidSupportInjection.inject(this)
        super.onAttach(context)
    }

    /**
     * initUi binds the lateinit views and page-setting observers first; subscribeToData then uses
     * vPagerReaderPage and the seekbar, so swapping these two calls would reach uninitialised
     * properties.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initUi()
        subscribeToData(savedInstanceState)
    }

    /**
     * Detaches the shared chapter listener from the pager and clears the singleton so the next
     * book builds a fresh one, then resets the view model's subtopic, highlighted word and chapter
     * position to zero and empty values.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (ChapterPagerListener.getInstance() != null) {
            vPagerReaderPage.removeOnPageChangeListener(ChapterPagerListener.getInstance()!!)
        }
        ChapterPagerListener.clearInstance()
        viewModel.setSubtopicId(0, "")
        viewModel.addHighlightedWord(0, "")
        viewModel.setChapterIndex(0, 0,0, 0)
    }

    override fun onViewStateRestored(savedInstanceState: Bundle?) {
        super.onViewStateRestored(savedInstanceState)

        // Refreshes the chapter caption from the saved chapter index (0 if the key is absent). If
        // the book or its publication is not loaded yet, the !! throws and the caught exception
        // leaves the caption unchanged.
        savedInstanceState?.let { bundle ->
            val chapterIndex = bundle.getInt("chapter")
            Timber.d("on View State Restored. chapter is $chapterIndex")
            try {
                val spinePath = viewModel.getLiveVtBook()?.value!!.epubPublication!!.spines[chapterIndex].href
                val chapterName = viewModel.getChapterTitle(spinePath)
                updateChapterText(chapterName)
            } catch(e: NullPointerException) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Saves the current chapter (pager position) and the sub-page inside that chapter's fragment
     * through the view model; with no adapter or no fragment for that position nothing is saved.
     */
    override fun onPause() {
        super.onPause()
        if (pageAdapter != null) {
            val lastItemPos = vPagerReaderPage.currentItem
            val pageFragment = pageAdapter?.getPageFragmentItem(lastItemPos)
            if (pageFragment != null) {
                val subPageIndex = pageFragment.getCurrentSubPage()
                Timber.d("Save Last Page to DB $lastItemPos $subPageIndex")
                viewModel.saveLastPage(
                    lastItemPos,
                    subPageIndex
                )
            }
        }
    }

    /**
     * "rotated" is always written, but chapter and page keys only when the adapter has a fragment
     * at the current position; subscribeToData reads missing keys as -1.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putBoolean("rotated", true)
        if (pageAdapter != null) {
            val lastItemPos = vPagerReaderPage.currentItem
            val pageFragment = pageAdapter?.getPageFragmentItem(lastItemPos)
            // Fallbacks: sub-page 0 and a page count of 1 when the fragment is missing.
            val currentPage = pageAdapter?.getPageFragmentItem(lastItemPos)?.getCurrentSubPage() ?: 0
            val totalPages = pageAdapter?.getPageFragmentItem(lastItemPos)?.getSubPageCount() ?: 1
            if (pageFragment != null) {
                outState.run {
                    putInt("chapter", lastItemPos)
                    putInt("page", pageFragment.getCurrentSubPage())
                    putInt("current_page", currentPage)
                    putInt("total_pages", totalPages)
                }
            }
        }
    }


    /**
     * Ties the slider to the pager: any progress change, from a touch or from code since fromUser
     * is not checked, sets the pager's current item to that chapter index.
     */
    private fun initSeekbarPages(vtBook: VTBook) {
        // One step per chapter: with 10 spines the progress range is 0..9.
        seekbarPages.max = vtBook.epubPublication!!.spines!!.size - 1
        seekbarPages.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                vPagerReaderPage.setCurrentItem(progress)
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {

            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {

            }

        })
    }

    /**
     * Wires the LiveData observers. The book observer does the main setup and runs again each time
     * the view model emits a book, replacing the adapter and the listener each time.
     */
    private fun subscribeToData(savedInstanceState: Bundle?) {
        viewModel.getLiveVtBook()?.let {
            it.observe(this, object: Observer<VTBook?> {
                override fun onChanged(book: VTBook?) {
                    if (book != null) {
                        val readerToolbar = view!!.findViewById<ReaderToolbar>(R.id.toolbar)
                        // The title comes from the epub metadata unless it is null or blank, in
                        // which case the book's cached title is shown instead.
                        val readerTitle =
                            when {
                                book.epubPublication?.metadata?.title.isNullOrBlank() -> {
                                    book.title //use cache title
                                }
                                else -> { //use epub metadata
                                    book.epubPublication!!.metadata!!.title
                                }
                            }

                        readerToolbar.title = readerTitle

                        // Nothing is paged when the publication has no spines; only the title and
                        // the log line are updated then.
                        if (book.epubPublication?.spines != null && book.epubPublication!!.spines!!.size > 0) {
                            // Start position defaults to what is stored on the book, totalPages to
                            // 1.
                            var lastChapterIndex = book.lastChapterIndex
                            var lastPageIndex = book.lastPageIndex
                            var totalPages = 1

                            // After a rotation the bundle's indices replace the stored ones, and
                            // the loading overlay is hidden because the content was already shown
                            // before the rotation.
                            if (savedInstanceState != null) {
                                val isRotated = savedInstanceState.getBoolean("rotated")
                                if (isRotated) {
                                    lastChapterIndex = savedInstanceState.getInt("chapter", -1)
                                    lastPageIndex = savedInstanceState.getInt("page", -1)
                                    savedInstanceState.getInt("current_page", -1)
                                    totalPages = savedInstanceState.getInt("total_pages", -1)


                                    displayLoading(false)

                                }
                            }

                            // The adapter gets the start chapter and page, so the page fragment it
                            // creates at that position can open on the right sub-page.
                            pageAdapter = PageFragmentAdapter (activity!!.supportFragmentManager, book.id, book.epubPublication!!.spines!!, this@ReaderFragment, lastChapterIndex, lastPageIndex)
                            vPagerReaderPage.setDirection(DirectionalViewPager.Direction.HORIZONTAL)
                            vPagerReaderPage.adapter = pageAdapter
                            // Keeps one chapter on each side of the current one alive, so
                            // neighbouring chapters are already laid out when the user swipes.
                            vPagerReaderPage.offscreenPageLimit = 1

                            // newInstance returns any existing listener unchanged, so it is
                            // cleared first to make the new listener hold this book and the new
                            // adapter.
                            ChapterPagerListener.clearInstance()
                            onChapterSelectedListener = ChapterPagerListener.newInstance (
                                book,
                                viewModel,
                                this@ReaderFragment::updateChapterText,
                                pageAdapter!!,
                                this@ReaderFragment::collapseMainMenu
                            )

                            vPagerReaderPage.addOnPageChangeListener(onChapterSelectedListener)

                            // Restored indices are handed to the view model before the pager
                            // moves; totalPages is 1 from the book, or the saved value (-1 when
                            // missing) after a rotation.
                            viewModel.setChapterIndex(lastChapterIndex, lastPageIndex, totalPages,0)
                            // The flag makes the listener's onPageSelected skip its own
                            // setChapterIndex call for this programmatic move, leaving the indices
                            // just set in place.
                            onChapterSelectedListener.triggeredFromTocTabs = true
                            vPagerReaderPage.currentItem = lastChapterIndex

                            // Called after the adapter is attached; its max is the last spine
                            // index.
                            initSeekbarPages(book)

                            Timber.tag("ROMMER").d("${book.filename} Last Chapter ${lastChapterIndex} Page ${lastPageIndex}")

                            // Result intent for the caller: AUTHOR is the first creator's name (or
                            // empty), and the description is added only when it is not null or
                            // empty.
                            val intent = Intent().apply {
                                if (book.epubPublication!!.metadata?.creators?.size!! > 0)
                                    putExtra("AUTHOR", book.epubPublication!!.metadata?.creators!!.get(0).name?:"")
                                if (!book.epubPublication!!.metadata?.description.isNullOrEmpty()) {
                                    putExtra(VTReader.DESCRIPTION, book.epubPublication!!.metadata?.description!!)
                                }
                            }


                            // Cover path layout: root directory + COVER_FOLDER + "/" + book id,
                            // then "/cover.jpg" inside that folder.
                            val rootDir = viewModel.getRootDirectory()
                            val coverImageFolder = rootDir + FileUtil.COVER_FOLDER + "/" + book.id.toString()
                            val fullCoverPath = "$coverImageFolder/cover.jpg"
                            val coverFile = File(fullCoverPath)
                            // A cached cover file is used when present; otherwise the cover link, if
                            // the book has one, is downloaded from the local epub server into the
                            // cover folder.
                            if (!coverFile.exists()) {
                                val coverLink = book.epubPublication?.coverLink?.href
                                if (coverLink != null) {
                                    var baseURL = ""
                                    if (coverLink.contains("/")) {
                                        val lastIndexOf = coverLink.lastIndexOf(
                                            '/'
                                        )
                                        baseURL = coverLink.substring(0, lastIndexOf)
                                    }


                                    // The download URL is built from the configured port, the
                                    // book's filename and the cover link href; DownloadCoverImage
                                    // is handed the result intent, the "COVER_URL" key and the
                                    // target folder, and runs asynchronously.
                                    var coverImageUrl =
                                        "http://127.0.0.1:" + BuildConfig.PORT_NUMBER + "/" + book.filename + "/" + coverLink
                                    DownloadCoverImage(intent, "COVER_URL", coverImageFolder).execute(URL(coverImageUrl))
                                }
                            } else {
                                intent.putExtra("COVER_URL", coverFile.absolutePath)
                            }

                            // TITLE is taken straight from the metadata and may be null, unlike
                            // the toolbar title, which falls back to the cached title.
                            intent.putExtra("TITLE", book.epubPublication?.metadata?.title)

                            // The result code is VTReader.GET_BOOK_DETAILS rather than RESULT_OK,
                            // so the caller must match on that value.
                            activity!!.setResult(VTReader.GET_BOOK_DETAILS, intent)
                        }
                        Timber.d("Epub Data ${Gson().toJson(book.epubPublication)}")
                    } else {
                        Timber.d("Epub Data is NULL")
                    }
                }

            })
        }

        // Mirrors the view model's bookmark state for the current page into the toolbar's bookmark
        // toggle.
        viewModel.isBookmarkLiveData().observe(this, object: Observer<Boolean> {
            override fun onChanged(isBookmarked: Boolean?) {
                view!!.findViewById<ReaderToolbar>(R.id.toolbar).isBookmarkChecked = isBookmarked!!
            }
        })

        // Mirrors whether drawings are displayed into the toolbar; onDrawingClick and the
        // GET_DRAWING result both change this through setDisplayDrawing.
        viewModel.isDisplayDrawing().observe(this, object: Observer<Boolean> {
            override fun onChanged(isDrawingShown: Boolean?) {
                view!!.findViewById<ReaderToolbar>(R.id.toolbar).isDrawingShown = isDrawingShown!!
            }
        })

        // With a retained instance the adapter may already exist when the view is recreated; the
        // current chapter's canvas is taken out of edit mode here.
        if (pageAdapter != null) {
            pageAdapter!!.getVibeCanvas(vPagerReaderPage.currentItem)?.editMode = false
        }

        viewModel.getAllVtBooks().observe(this, Observer<List<VTBook>> { vtBooks ->
            if (vtBooks == null) {
                Timber.d("vtBooks is null")
            }
        })
    }


    /**
     * Called for a link tapped inside a page. checkChapterSpinePosition maps the href to a spine
     * index.
     */
    override fun getChapterLink(href: String) {
        Timber.d("HREF --------> $href")
        // -1 means the href is not a spine entry; such links are opened outside the app with
        // ACTION_VIEW, and one that no app can open is only logged.
        val index = pageAdapter!!.checkChapterSpinePosition(href)
        Timber.d("CHAP POSITION ------> $index")

        if (pageAdapter!!.checkChapterSpinePosition(href) != -1) {
            // The part after the last '#' is the subtopic, e.g. "ch02.xhtml#sec3" gives "sec3"; an
            // href without '#' gives "", which clears any previous subtopic.
            val subtopic = when {
                href.contains("#") -> {
                    href.substringAfterLast('#')
                }
                else -> {
                    ""
                }
            }

            if (subtopic != "") {
                Timber.d("Subtopic: $subtopic")
                viewModel.setSubtopicId(index, subtopic)
            } else {
                viewModel.setSubtopicId(index, "")
            }

            // Clears any pending highlight, flags the listener, stores the new chapter with
            // sub-page 0, then moves the pager, in that order so the listener sees the flag when
            // the page changes.
            viewModel.addHighlightedWord(0, "")
            onChapterSelectedListener.triggeredFromTocTabs = true
            viewModel.setChapterIndex(index, 0,0, 0)
            vPagerReaderPage.currentItem = index
        } else {
            try {
                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(href)), null)
            } catch (e: ActivityNotFoundException) {
                Timber.e(e)
            }
        }
    }

    /**
     * The show branch acts at once: the overlay becomes visible and controls are disabled.
     */
    override fun displayLoading(show: Boolean) {
        if (show) {
            val loadingBackground = view!!.findViewById<LinearLayout>(
                R.id.loadingBackground
            )
            loadingBackground?.visibility = View.VISIBLE

            disableControls()
        } else {

            // Hiding the loading overlay waits 300 ms; view may be gone by then, and then the step
            // does nothing.
            Handler(Looper.getMainLooper()).postDelayed({
                if (view == null) return@postDelayed
                view?.findViewById<LinearLayout>(R.id.loadingBackground)?.visibility = View.GONE
                enableControls()
            }, 300)
        }
    }

    /**
     * Binds all views, builds the drawing, toolbar and bottom-menu callbacks, starts the
     * page-setting and brightness observers, and ends with the pager at item 0; subscribeToData
     * moves it to the real chapter later.
     */
    private fun initUi() {
        val rootView = view!!
        vPagerReaderPage = rootView.findViewById(R.id.vPagerReaderPage)

        bottomMenuMainSettings = rootView.findViewById(R.id.bottomMenuMainSettings)
        bottomMenuDrawingSettings = rootView.findViewById(R.id.bottomMenuDrawingSettings)
        seekbarPages = rootView.findViewById(R.id.seekbarPages)
        textPageNumber = rootView.findViewById(R.id.textPageNumber)
        textChapter = rootView.findViewById(R.id.textChapter)
        btnNextPage = rootView.findViewById(R.id.btnNextPage)
        btnPreviousPage = rootView.findViewById(R.id.btnPreviousPage)
        readerBackground = rootView.findViewById(R.id.readerBackground)

        // Bottom-sheet behaviour of the drawing settings panel, captured by the drawing callbacks
        // below.
        val drawingSheetBehavior = BottomSheetBehavior.from(bottomMenuDrawingSettings)

        // Each drawing callback works on the canvas of the pager's current chapter, fetched again
        // from the adapter on every use.
        val drawingReaderCallback = object: ReaderDrawingMenuCallback {
            // Picking a stroke option switches the canvas to pen editing. With the sub-menu
            // already shown the panel toggles; otherwise it opens, and expand() does nothing
            // unless the panel is collapsed.
            override fun onStrokeColorClicked(isSubMenuShown: Boolean) {
                pageAdapter?.getVibeCanvas(vPagerReaderPage.currentItem)?.editAction = EditAction.PEN
                pageAdapter?.getVibeCanvas(vPagerReaderPage.currentItem)?.editMode = true

                if (isSubMenuShown) {
                    if (drawingSheetBehavior.isExpanded) {
                        drawingSheetBehavior.collapse()
                    } else {
                        drawingSheetBehavior.expand()
                    }
                } else {
                    drawingSheetBehavior.expand()
                }
            }

            override fun onStrokeSizeClicked(isSubMenuShown: Boolean) {
                pageAdapter?.getVibeCanvas(vPagerReaderPage.currentItem)?.editAction = EditAction.PEN
                pageAdapter?.getVibeCanvas(vPagerReaderPage.currentItem)?.editMode = true

                if (isSubMenuShown) {
                    if (drawingSheetBehavior.isExpanded) {
                        drawingSheetBehavior.collapse()
                    } else {
                        drawingSheetBehavior.expand()
                    }
                } else {
                    drawingSheetBehavior.expand()
                }
            }

            // Stroke colour and size are stored in the view model and applied to the current
            // canvas, so onDrawingMode can restore them later.
            override fun updateStrokeColor(value: Int) {
                Timber.d("Color = " + value)
                viewModel.setStrokeColor(value)
                pageAdapter?.getVibeCanvas(vPagerReaderPage.currentItem)?.strokeColor = value
            }

            override fun updateStrokeSize(value: Int) {
                Timber.d("Size = " + value)
                viewModel.setStrokeSize(value)
                pageAdapter?.getVibeCanvas(vPagerReaderPage.currentItem)?.strokeSize = value
            }

            override fun eraseDrawing() {
                Timber.d("ERASING....")
            }

            // Leaves drawing mode: the canvas stops editing but still shows the drawing, the page
            // buttons hidden by onDrawingMode return, the drawing panel collapses and the main
            // menu is shown again.
            override fun onBackButtonClicked() {
                Timber.d("CLICKED BACK BUTTON")
                pageAdapter?.getVibeCanvas(vPagerReaderPage.currentItem)?.editAction = EditAction.EXIT
                pageAdapter?.getVibeCanvas(vPagerReaderPage.currentItem)?.editMode = false
                pageAdapter?.getVibeCanvas(vPagerReaderPage.currentItem)?.showDrawing()

                btnPreviousPage.visibility = View.VISIBLE
                btnNextPage.visibility = View.VISIBLE
                readerDrawingMenu?.exitDrawingMode()
                drawingSheetBehavior.collapse()
                bottomMenuMainSettings.show()
            }

            // The eraser keeps the canvas in edit mode and collapses the stroke panel.
            override fun onEraserClicked() {
                pageAdapter?.getVibeCanvas(vPagerReaderPage.currentItem)?.editAction = EditAction.ERASER
                pageAdapter?.getVibeCanvas(vPagerReaderPage.currentItem)?.editMode = true
                drawingSheetBehavior.collapse()
            }

            // Marks the canvas with SAVE and passes the drawing to the view model with the trimmed
            // chapter title (empty if none), spine href, chapter index, current sub-page, spine id
            // and the canvas path data. The cast needs the adapter to hold a PageFragment at the
            // current position.
            override fun saveDrawing() {
                Timber.d("CLICKED SAVE DRAWING")
                pageAdapter?.getVibeCanvas(vPagerReaderPage.currentItem)?.editAction = EditAction.SAVE
                pageAdapter?.getVibeCanvas(vPagerReaderPage.currentItem)?.editMode = true

                (pageAdapter?.getItem(vPagerReaderPage.currentItem) as PageFragment).let { frag ->
                    viewModel.setDrawingUpdated(
                        (viewModel.getChapterTitle(
                            viewModel.getLiveVtBook()?.value!!.epubPublication!!.spines[vPagerReaderPage.currentItem].href
                        ) ?: "").trim(),
                        pageAdapter!!.spineList[vPagerReaderPage.currentItem].href,
                        vPagerReaderPage.currentItem,
                        frag.getCurrentSubPage(),
                        pageAdapter!!.spineList[vPagerReaderPage.currentItem].id,
                        pageAdapter?.getVibeCanvas(vPagerReaderPage.currentItem)!!.pathData
                    )
                }

                drawingSheetBehavior.collapse()
            }

        }

        // The drawing menu receives the root view and the callback above.
        readerDrawingMenu = ReaderDrawingMenu(drawingReaderCallback, view!!)

        // Must be set before the bottom-menu callbacks and disableControls read it.
        bottomSheetBehaviorMainMenu = BottomSheetBehavior.from(bottomMenuMainSettings)

        val toolbar = view!!.findViewById<ReaderToolbar>(R.id.toolbar)
        toolbar.setListener(object : ReaderToolbarCallback {
            override fun onBackButtonClick() {
                Timber.d("Click Back Button")
                activity!!.finish()
            }

            // Records a bookmark for the current chapter and sub-page with the same title and href
            // as the drawing save, passing the toggle's isBookmarkChecked value; the bookmark
            // observer then updates the toggle from the view model.
            override fun onBookmarkClick() {
                Timber.d("Click Bookmark Button")

                (pageAdapter?.getItem(vPagerReaderPage.currentItem) as PageFragment).let { frag ->

                    viewModel.setBookmarkChecked(
                        (viewModel.getChapterTitle(
                            viewModel.getLiveVtBook()?.value!!.epubPublication!!.spines[vPagerReaderPage.currentItem].href
                        ) ?: "").trim(),
                        pageAdapter!!.spineList[vPagerReaderPage.currentItem].href,
                        vPagerReaderPage.currentItem,
                        frag.getCurrentSubPage(),
                        toolbar.isBookmarkChecked
                    )
                }
            }

            // Asks the view model for the opposite of the current state; the toolbar changes only
            // when the isDisplayDrawing observer fires.
            override fun onDrawingClick() {
                Timber.d("Click Show Drawing Button")
                viewModel.setDisplayDrawing(!toolbar.isDrawingShown)
            }
        })

        // Each emitted PageSettings is applied to the toolbar, the bottom menu's theme controls
        // and the fragment's own colours via initializePageSetting.
        viewModel.getPageSettings()?.let {
            it.observe(this, object: Observer<PageSettings>{
                override fun onChanged(pageSettings: PageSettings?) {
                    toolbar.initPageSettings(pageSettings!!)
                    bottomMenuMainSettings.initThemePageSettings(pageSettings)
                    initializePageSetting(pageSettings)
                }
            })
        }

        // Converts a percentage to the system's 0..255 scale with integer maths, e.g. 50 gives
        // 50*255/100 = 127. Manual mode is set first so the system does not override the written
        // brightness automatically.
        viewModel.getBrightness().observe(this, object: Observer<Int> {
            override fun onChanged(brightness: Int?) {
                val screenBrightness = brightness!! * 255 / 100

                Timber.d("screenBrightness = " + screenBrightness)
                Settings.System.putInt(this@ReaderFragment.context?.contentResolver, Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL)
                Settings.System.putInt(this@ReaderFragment.context?.contentResolver, Settings.System.SCREEN_BRIGHTNESS, screenBrightness)

            }
        })



        // The settings callbacks only forward values to the view model; the observers above apply
        // them.
        bottomMenuMainSettings.setListener(object : ReaderBottomMenuCallback {
            override fun updateBrightness(value: Int) {
                Timber.d("Brightness = " + value)
                viewModel.setBrightness(value)
            }

            override fun updateFontSize(value: Int) {
                Timber.d("FontSize = " + value)
                viewModel.setFontSize(value)
            }

            override fun updateFontType(type: FontType) {
                Timber.d("FontType = $type")
                viewModel.setFontType(type)
            }

            override fun updateFontColor(color: FontColor) {
                Timber.d("FontColor = $color")
                viewModel.setFontColor(color)
            }

            override fun updatePageTheme(theme: PageTheme) {
                viewModel.setPageTheme(theme)
            }

            // Shows the main menu, then toggles its sheet between collapsed and expanded.
            override fun onSettingsClick() {
                bottomMenuMainSettings.show()

                if (bottomSheetBehaviorMainMenu.isExpanded) {
                    bottomSheetBehaviorMainMenu.collapse()
                } else {
                    bottomSheetBehaviorMainMenu.expand()
                }
            }

            // Reapplies the stored brightness preference through the view model, which triggers
            // the brightness observer.
            override fun onPageSettings() {
                viewModel.setBrightness(viewModel.getPrefBrightness()!!)
            }

            // Enters drawing mode: the main sheet collapses and hides, the drawing menu opens and
            // the current chapter's canvas is made visible.
            override fun onDrawingMenuClick() {
                bottomSheetBehaviorMainMenu.collapse()

                bottomMenuMainSettings.hide()
                readerDrawingMenu?.enterDrawingMode()
                pageAdapter?.getVibeCanvas(vPagerReaderPage.currentItem)?.visibility = View.VISIBLE

            }

            // Starts pen editing on the current canvas with the view model's stored stroke size
            // and colour, then sets those same values in the view model again.
            override fun onDrawingMode() {
                pageAdapter?.getVibeCanvas(vPagerReaderPage.currentItem)?.editAction = EditAction.PEN
                pageAdapter?.getVibeCanvas(vPagerReaderPage.currentItem)?.editMode = true
                pageAdapter?.getVibeCanvas(vPagerReaderPage.currentItem)?.showDrawing()
                pageAdapter?.getVibeCanvas(vPagerReaderPage.currentItem)?.strokeSize = viewModel.getStrokeSize()!!
                pageAdapter?.getVibeCanvas(vPagerReaderPage.currentItem)?.strokeColor = viewModel.getStrokeColor()!!
                viewModel.setStrokeSize(viewModel.getStrokeSize()!!)
                viewModel.setStrokeColor(viewModel.getStrokeColor()!!)

                // Page navigation buttons are hidden while drawing
                btnPreviousPage.visibility = View.GONE
                btnNextPage.visibility = View.GONE

                view!!.findViewById<ReaderToolbar>(R.id.toolbar).isDrawingShown = true
            }

            // Opens the tab activity with the book id and file path; its choice comes back to
            // onActivityResult under GET_LINK_RESULT.
            override fun onTocMenuClick() {
                bottomSheetBehaviorMainMenu.collapse()
                startActivityForResult (Intent(context, TabActivity::class.java).putExtra("vtbook_id", viewModel.getLiveVtBook()?.value?.id).putExtra("file_path", viewModel.getLiveVtBook()?.value?.filepath), TabActivity.GET_LINK_RESULT)
            }
        })

        // Keeps the bottom menu's button highlight in step with the sheet: collapsing clears the
        // selection and expanding selects the font-settings button.
        bottomSheetBehaviorMainMenu.setBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
            override fun onStateChanged(bottomSheet: View, newState: Int) {
                if (newState == BottomSheetBehavior.STATE_COLLAPSED) {
                    bottomMenuMainSettings.unselectMainButtons()
                } else if (newState == BottomSheetBehavior.STATE_EXPANDED){
                    bottomMenuMainSettings.selectFontSettingButton()
                }
            }

            override fun onSlide(bottomSheet: View, slideOffset: Float) {
            }
        })
        // Wires the page buttons after the other controls.
        setPageButtons()

        // Initial control values for both menus come from the view model.
        bottomMenuMainSettings.initPageSettingsControls(viewModel.getPageSettingsControls())
        readerDrawingMenu?.initDrawingSettingsControls(viewModel.getVTDrawingSettingsControls())

        vPagerReaderPage.currentItem = 0
    }

    /**
     * Applies a theme's colours to the chapter caption, page number, reader background, loading
     * overlay and root layout: DEFAULT and SEPIA use black text, NIGHT uses white text.
     */
    fun initializePageSetting(pageSettings: PageSettings) {
        when (pageSettings.pageTheme) {
            PageTheme.DEFAULT -> {
                textChapter.setTextColor(resources.getColor(R.color.black))
                textPageNumber.setTextColor(resources.getColor(R.color.black))
                readerBackground.setBackgroundColor(
                    resources.getColor(
                        R.color.white
                    )
                )
                view!!.findViewById<LinearLayout>(R.id.loadingBackground)
                    .setBackgroundColor(resources.getColor(R.color.white))
                view!!.findViewById<CoordinatorLayout>(R.id.reader)
                    .setBackgroundColor(resources.getColor(R.color.white))
            }
            PageTheme.NIGHT -> {
                readerBackground.setBackgroundColor(
                    resources.getColor(
                        R.color.night
                    )
                )
                textChapter.setTextColor(resources.getColor(R.color.white))
                textPageNumber.setTextColor(resources.getColor(R.color.white))
                view!!.findViewById<LinearLayout>(R.id.loadingBackground)
                    .setBackgroundColor(resources.getColor(R.color.night))
                view!!.findViewById<CoordinatorLayout>(R.id.reader)
                    .setBackgroundColor(resources.getColor(R.color.night))
            }
            PageTheme.SEPIA -> {
                textChapter.setTextColor(resources.getColor(R.color.black))
                textPageNumber.setTextColor(resources.getColor(R.color.black))
                readerBackground.setBackgroundColor(
                    resources.getColor(
                        R.color.sepia
                    )
                )
                view!!.findViewById<LinearLayout>(R.id.loadingBackground)
                    .setBackgroundColor(resources.getColor(R.color.sepia))
                view!!.findViewById<CoordinatorLayout>(R.id.reader)
                    .setBackgroundColor(resources.getColor(R.color.sepia))
            }
        }

    }

    /**
     * Page buttons move one page at a time through the pager's own goToPreviousPage and
     * goToNextPage; a false return means there is no page further in that direction, and that is
     * only logged.
     */
    private fun setPageButtons() {
        btnPreviousPage.setOnClickListener(object: View.OnClickListener {
            override fun onClick(v: View?) {
                if (vPagerReaderPage.goToPreviousPage()) {
                    Timber.d("Previous Page!")
                } else {
                    Timber.d("Front Page Reached!")
                }
            }
        })

        btnNextPage.setOnClickListener(object: View.OnClickListener {
            override fun onClick(v: View?) {
                if (vPagerReaderPage.goToNextPage()) {
                    Timber.d("Next Page!")
                } else {
                    Timber.d("End Page Reached!")
                }
            }
        })
    }

    /**
     * Handles the tab activity's result; each pick sets highlight and subtopic, flags the
     * listener, calls setChapterIndex, then moves the pager.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        when(requestCode) {
            TabActivity.GET_LINK_RESULT -> {
                when (resultCode) {
                    // Contents items are matched with checkSpinePosition, and any '#' part becomes
                    // the subtopic as in getChapterLink.
                    TabActivity.GET_TOC -> {//TOC Item is picked
                        val tocItem = data?.getSerializableExtra("toc_item") as Link
                        val linkSpineIndex = pageAdapter!!.checkSpinePosition(tocItem.href!!)

                        val subtopic = when {
                            tocItem.href!!.contains("#") -> {
                                tocItem.href!!.substringAfterLast('#')
                            }
                            else -> {
                                ""
                            }
                        }

                        if (subtopic != "") {
                            Timber.d("Subtopic: $subtopic")
                            viewModel.setSubtopicId(linkSpineIndex, subtopic)
                        } else {
                            viewModel.setSubtopicId(linkSpineIndex, "")
                        }

                        Timber.d("LInk URL: ${tocItem.href}")

                        viewModel.addHighlightedWord(0, "")
                        onChapterSelectedListener.triggeredFromTocTabs = true
                        viewModel.setChapterIndex(linkSpineIndex, 0, 0,0)
                        vPagerReaderPage.currentItem = linkSpineIndex

                        Timber.d("POSITION: ${pageAdapter!!.checkSpinePosition(tocItem.href!!)}")
                    }
                    // A bookmark restores both its chapter and its sub-page and clears any
                    // highlight.
                    TabActivity.GET_BOOKMARK -> { //Bookmark is picked

                        val bookmark = data?.getParcelableExtra<VTBookmark>("bookmark_item")!!

                        viewModel.addHighlightedWord(0, "")
                        viewModel.setSubtopicId(bookmark.chapterPageIndex, "")
                        Timber.d("chapter index ${bookmark.chapterPageIndex} page index ${bookmark.subPageIndex}")
                        onChapterSelectedListener.triggeredFromTocTabs = true
                        viewModel.setChapterIndex(bookmark.chapterPageIndex,bookmark.subPageIndex,0, 0)
                        vPagerReaderPage.currentItem = bookmark.chapterPageIndex
                    }
                    // The chapter index is set here as well, so a highlight in the chapter already
                    // open reloads it and scrolls to the highlight.
                    TabActivity.GET_HIGHLIGHT -> { //Highlight is picked
                        // The highlight's rangy string is passed to the view model together with
                        // its chapter before the move.
                        val highlightData = data?.getParcelableExtra<HighlightData>("highlight_item")!!
                        Timber.d("Get Highlight from List: ${highlightData.rangy} [${highlightData.chapterIndex}]")
                        viewModel.addHighlightedWord(highlightData.chapterIndex, highlightData.rangy)
                        viewModel.setSubtopicId(highlightData.chapterIndex, "")
                        onChapterSelectedListener.triggeredFromTocTabs = true
                        viewModel.setChapterIndex(highlightData.chapterIndex, 0, 0, 0)
                        vPagerReaderPage.currentItem = highlightData.chapterIndex
                    }
                    // A drawing restores its chapter and sub-page like a bookmark, then turns
                    // drawing display on so it is visible.
                    TabActivity.GET_DRAWING -> { //Drawing is picked
                        val vtDrawing = data?.getParcelableExtra<VTDrawing>("drawing_item")!!
                        viewModel.addHighlightedWord(0, "")
                        viewModel.setSubtopicId(vtDrawing.chapterPageIndex, "")
                        Timber.d("Get Drawing from List: [${vtDrawing.chapterPageIndex}][${vtDrawing.subPageIndex}]")
                        onChapterSelectedListener.triggeredFromTocTabs = true
                        viewModel.setChapterIndex(
                            vtDrawing.chapterPageIndex,
                            vtDrawing.subPageIndex,
                            0,
                            0
                        )
                        vPagerReaderPage.currentItem = vtDrawing.chapterPageIndex
                        viewModel.setDisplayDrawing(true)
                    }
                    Activity.RESULT_CANCELED -> { //User cancelled
                        Timber.d("USER CANCELLED")
                    }
                }
            }
        }
    }

    /**
     * The slider counts as showing only while it is VISIBLE; during a fade-in it stays in its
     * previous state until the animation ends.
     */
    override fun isPageSliderShowing(): Boolean {
        return seekbarPages.visibility == View.VISIBLE
    }

    /**
     * Looks the caption up through the current view, so a call after the view is gone does
     * nothing; a null name shows as empty.
     */
    override fun updateChapterText(chapterName: String?) {
        view?.findViewById<TextView>(R.id.textChapter)
            ?.setText(chapterName?.trim()?: "")
    }

    /**
     * currentPage is zero-based and the shown number is capped at the total, e.g. total 10 and
     * current 3 gives "4 of 10", current 12 gives "10 of 10"; a total of 0 or less shows empty
     * text.
     */
    override fun updatePageNumber(totalPages: Int, currentPage: Int) {
        Timber.tag("TEMP_ROMMER").d(" update Page Number totalPages: ${totalPages} currentPage ${currentPage}")
        if (textPageNumber != null) {
            if (totalPages > 0) {
                textPageNumber.text = "${if(currentPage + 1 >= totalPages) totalPages else currentPage + 1} of ${totalPages}"
            } else if (totalPages == 1) {
                textPageNumber.text = "1 of 1"
            } else {
                textPageNumber.text = ""
            }
        } else {
            Timber.tag("ROMMER").d("textPageNumber is null")
        }
    }

    override fun showChapterAndPageNumber(show: Boolean) {
        textChapter.visibility = if (show) View.VISIBLE else View.GONE
        textPageNumber.visibility = if (show) View.VISIBLE else View.GONE
    }

    override fun collapseMainMenu() {
        bottomSheetBehaviorMainMenu.collapse()
    }

    /**
     * Fades the slider over 300 ms and only changes its visibility when the fade ends, so
     * isPageSliderShowing changes at that point.
     */
    override fun showPageSlider(show: Boolean) {
        if (seekbarPages != null) {
            if (show) {
                seekbarPages.animate().alpha(1f).setDuration(300).setListener(object: AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator?) {
                        super.onAnimationEnd(animation)
                        seekbarPages.visibility = View.VISIBLE
                    }

                })
            } else {
                seekbarPages.animate().alpha(0f).setDuration(300).setListener(object: AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator?) {
                        super.onAnimationEnd(animation)
                        seekbarPages.visibility = View.GONE
                    }

                })
            }
        } else {
            Timber.d("seekbarPages is null")
        }
    }

    /**
     * The DP branch divides each edge by the density truncated to an Int, e.g. density 2.0 turns
     * left 100 into 50; CSS_PX divides by the exact density and rounds up, e.g. 101 / 2.0 = 50.5
     * becomes 51. Any other unit throws.
     */
    override fun getViewportRect(unit: DisplayUnit): Rect {
        val metrics = activity?.resources?.displayMetrics
        val density = metrics!!.density

        val rect = computeViewportRect()
        when (unit) {
            DisplayUnit.PX -> {}
            DisplayUnit.DP -> {
                rect.left /= density.toInt()
                rect.top /= density.toInt()
                rect.right /= density.toInt()
                rect.bottom /= density.toInt()
            }
            DisplayUnit.CSS_PX -> {
                rect.left = ceil((rect.left / density).toDouble()).toInt()
                rect.top = ceil((rect.top / density).toDouble()).toInt()
                rect.right = ceil((rect.right / density).toDouble()).toInt()
                rect.bottom = ceil((rect.bottom / density).toDouble()).toInt()
            }
            else -> throw IllegalArgumentException("-> Illegal argument -> unit = $unit")
        }

        return rect
    }

    /**
     * Disables the page buttons and hides the pager; the main menu is hidden only when its sheet
     * is not expanded.
     */
    override fun disableControls() {
        btnNextPage.setEnabled(false)
        btnPreviousPage.setEnabled(false)
        vPagerReaderPage.visibility = View.INVISIBLE
        if (bottomSheetBehaviorMainMenu.state != BottomSheetBehavior.STATE_EXPANDED) {
            bottomMenuMainSettings.visibility = View.INVISIBLE
        }

        view!!.findViewById<ReaderToolbar>(R.id.toolbar).disableControls()
    }


    /**
     * Undoes disableControls; the main menu is made visible unconditionally.
     */
    override fun enableControls() {
        btnNextPage.setEnabled(true)
        btnPreviousPage.setEnabled(true)
        vPagerReaderPage.visibility = View.VISIBLE
        bottomMenuMainSettings.visibility = View.VISIBLE

        view!!.findViewById<ReaderToolbar>(R.id.toolbar).enableControls()
    }


    /**
     * The viewport in pixels: left starts from the toolbar's insets, top is the status bar plus
     * toolbar height, right is the screen width minus the right inset and bottom is the screen
     * height minus the navigation bar, e.g. 1080 wide with 0 inset gives right 1080 and 2160 high
     * with a 126 bar gives bottom 2034.
     */
    private fun computeViewportRect(): Rect {
        val metrics = activity?.resources?.displayMetrics!!

        Timber.v("-> computeViewportRect")
        val rect = Rect(view!!.findViewById<ReaderToolbar>(R.id.toolbar).insets)
        rect.top = getTopDistraction(DisplayUnit.PX)
        rect.right = metrics.widthPixels - rect.right
        rect.bottom = metrics.heightPixels - getBottomDistraction(DisplayUnit.PX)

        return rect
    }


    /**
     * Height covered at the top by the status bar and the toolbar; the DP result is divided by the
     * density truncated to an Int, and units other than PX and DP throw.
     */
    fun getTopDistraction(unit: DisplayUnit): Int {

        val metrics = activity?.resources?.displayMetrics
        val density = metrics!!.density

        var top = getStatusBarHeight()

        val readerToolbar = view!!.findViewById<ReaderToolbar>(R.id.toolbar)
        if (readerToolbar != null) top += readerToolbar.height

        return when (unit) {
            DisplayUnit.PX -> top
            DisplayUnit.DP -> top / density.toInt()
            else -> throw IllegalArgumentException("-> Illegal argument -> unit = $unit")
        }
    }


    /**
     * Height covered at the bottom, taken from the toolbar's navigationBarHeight, converted the
     * same way as getTopDistraction.
     */
    fun getBottomDistraction(unit: DisplayUnit): Int {
        val metrics = activity?.resources?.displayMetrics
        val density = metrics!!.density
        var bottom: Int
        val readerToolbar = view!!.findViewById<ReaderToolbar>(R.id.toolbar)

        bottom = readerToolbar.navigationBarHeight

        return when (unit) {
            DisplayUnit.PX -> bottom
            DisplayUnit.DP -> bottom / density.toInt()
            else -> throw IllegalArgumentException("-> Illegal argument -> unit = $unit")
        }
    }

    /**
     * True only in STATE_EXPANDED; dragging, settling and hidden states count as not expanded.
     */
    val BottomSheetBehavior<View>.isExpanded: Boolean
        get() = state == BottomSheetBehavior.STATE_EXPANDED

    /**
     * Acts only from the expanded state, so a sheet that is moving or hidden is left as it is.
     */
    fun BottomSheetBehavior<View>.collapse() {
        if (state == BottomSheetBehavior.STATE_EXPANDED) {
            state = BottomSheetBehavior.STATE_COLLAPSED
        }
    }

    /**
     * Acts only from the collapsed state, so a hidden or moving sheet is not opened.
     */
    fun BottomSheetBehavior<View>.expand() {
        if (state == BottomSheetBehavior.STATE_COLLAPSED) {
            state = BottomSheetBehavior.STATE_EXPANDED
        }
    }

    companion object {
        const val ARGUMENT_BOOK = "ARGUMENT_VTBOOK"

        /**
         * Builds a fragment with no arguments; the reader gets its book through the shared view
         * model.
         */
        @JvmStatic
        fun newInstance(): ReaderFragment {
            return ReaderFragment()
        }
    }

    /**
     * Page-change listener that, on each chapter selection, updates the caption, the bookmark
     * check and the drawing check, collapses the main menu and reports chapter changes to the view
     * model. lastChapterNo is -1 until the first selection.
     */
    class ChapterPagerListener(var vtBook: VTBook,
                               var viewModel: ReaderViewModel,
                               var updateChapter: (String) -> Unit,
                               var pageAdapter: PageFragmentAdapter,
                               var collapseMenu: () -> Unit,
                               var lastChapterNo: Int = -1): DirectionalViewPager.OnPageChangeListener {

        /**
         * Holds one listener for the whole process so onDestroy can detach the same object that
         * subscribeToData attached.
         */
        companion object {
            private var listener: ChapterPagerListener? = null

            /**
             * Returns the existing listener if one is held, ignoring the new arguments, so callers
             * clear it first when the book or adapter changes.
             */
            @JvmStatic
            fun newInstance(vtBook: VTBook,
                            viewModel: ReaderViewModel,
                            updateChapter: (String) -> Unit,
                            pageAdapter: PageFragmentAdapter,
                            collapseMenu: () -> Unit): ChapterPagerListener {
                if (listener == null) {
                    listener = ChapterPagerListener(vtBook, viewModel, updateChapter, pageAdapter, collapseMenu)
                }

                return listener!!
            }

            @JvmStatic
            fun clearInstance() {
                listener = null
            }

            @JvmStatic
            fun getInstance(): ChapterPagerListener? {
                return listener
            }
        }

        /**
         * Set by the fragment before a programmatic jump that has already called setChapterIndex;
         * onPageSelected reads it once and then resets it.
         */
        var triggeredFromTocTabs = false

        /**
         * The selected position is clamped to the last spine index, e.g. with 12 spines a position
         * of 12 becomes 11, before looking up the chapter title, page fragment and spine entry.
         */
        override fun onPageSelected(position: Int) {


            var correctPosition = position
            Timber.d("vPagerReaderPage OnPageChangeListener onPageSelected ${correctPosition}")

            if (correctPosition>= vtBook!!.epubPublication!!.spines!!.size) {
                correctPosition = vtBook!!.epubPublication!!.spines!!.size - 1
            }

            Timber.d("vPagerReaderPage OnPageChangeListener onPageSelected ${correctPosition}")
            Timber.d("chapter title: ${viewModel.getChapterTitle(vtBook!!.epubPublication!!.spines[correctPosition].href)}")

            updateChapter(viewModel.getChapterTitle(vtBook!!.epubPublication!!.spines[correctPosition].href))
            val pageFragment = pageAdapter?.getItem(correctPosition) as PageFragment
            Timber.d("pageAdapter Spine: ${ pageAdapter!!.spineList[correctPosition].href}")

            // The bookmark check and drawing check use the page fragment's current sub-page for
            // this chapter.
            viewModel.checkifBookmarked(pageAdapter!!.spineList[correctPosition].href, correctPosition, pageFragment.getCurrentSubPage())

            pageFragment.checkReaderFragmentDrawing(pageFragment.getCurrentSubPage())

            // Any chapter change closes the main settings sheet.
            collapseMenu()

            // Only a user swipe to a different chapter updates the view model: setChapterIndex is
            // called with sub-page 0, and after the first selection it is called again with -1 as
            // the last argument when the new chapter comes before the previous one, or 0 when it
            // comes after it.
            if (!triggeredFromTocTabs && lastChapterNo != correctPosition) {
                viewModel.setChapterIndex(
                    correctPosition,
                    0,
                    0,
                    0
                )
                if (lastChapterNo != -1) {
                    viewModel.setChapterIndex(
                        correctPosition,
                        0,
                        0,
                        if (lastChapterNo > correctPosition) -1 else 0
                    )
                }
            }
            // Reset on every selection, so the flag covers only the one page change that follows
            // it.
            triggeredFromTocTabs = false

            // Remembered so the next selection can tell whether the chapter changed and in which
            // direction.
            lastChapterNo = correctPosition
        }

        /**
         * Scroll progress and scroll-state changes are only logged.
         */
        override fun onPageScrolled(
            position: Int,
            positionOffset: Float,
            positionOffsetPixels: Int
        ) {
            Timber.d("vPagerReaderPage OnPageChangeListener onPageScrolled ${position} ${positionOffset} ${positionOffsetPixels}")

        }

        override fun onPageScrollStateChanged(state: Int) {
            Timber.tag("ROMMER").d("vPagerReaderPage OnPageChangeListener onPageScrollStateChanged ${state}")
        }
    }
}
