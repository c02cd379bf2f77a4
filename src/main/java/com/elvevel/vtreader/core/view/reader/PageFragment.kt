/*
 * Shows one chapter (a spine link) of a book in the reader and connects a ContentViewManager,
 * which renders and pages that chapter, to the activity-scoped ReaderViewModel and to a parent
 * ReaderFragmentCallback. The factory methods put the book id, position, spine and last-chapter
 * data into arguments, and onViewCreated reads them back, builds the manager and observes
 * highlights and the drawing toggle. From onResume the chapter loads only when the view model's
 * chapter index names this fragment's position, and each later page-settings emission reloads it;
 * onPause drops both observers. Most other methods pass sub-page navigation to the manager and UI
 * requests to the listener, which setChapterHrefListener must supply.
 */
package com.elvevel.vtreader.core.view.reader

import android.content.Context
import android.graphics.Rect
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProviders
import com.folioreader.model.DisplayUnit
import com.elvevel.vtreader.core.R
import com.elvevel.vtreader.core.ReaderViewModel
import com.elvevel.vtreader.core.model.ChapterIndex
import com.elvevel.vtreader.core.model.HighlightData
import com.elvevel.vtreader.core.model.PageSettings
import com.elvevel.vtreader.core.util.HighlightUtil
import com.elvevel.vtreader.core.util.UiUtil
import dagger.android.support.AndroidSupportInjection
import java.util.Calendar
import javax.inject.Inject
import org.json.JSONException
import org.json.JSONObject
import org.readium.r2_streamer.model.publication.link.Link
import timber.log.Timber

class PageFragment : Fragment(), PageFragmentCallback,
    ContentViewManagerListener {

    override fun updateChapterIndex(pageNumber: Int) {

    }

    /**
     * Set only through setChapterHrefListener; while it is null every forwarding method does
     * nothing, and isPageSliderShowing returns false.
     */
    private var listener: ReaderFragmentCallback? = null

    /**
     * Stays 0 when the arguments hold no id, as with the string factory given a non-numeric id.
     */
    private var bookId: Int = 0
    private var pageName: String = ""
    /**
     * Both spine and position are read from arguments in onViewCreated and again in goToSubPage;
     * position is the chapter number matched against ChapterIndex.chapterNumber and the key for
     * highlighted words, subtopic ids and drawings.
     */
    internal var spine: Link? = null
    internal var position: Int = 0
    /**
     * True only for fragments from the five-argument factory.
     */
    private var isLastPage: Boolean = false
    /**
     * Null until onViewCreated, so the sub-page wrappers fall back to 0 or false before then.
     */
    internal var contentViewManager: ContentViewManager? = null
    /**
     * Taken from the activity's scope, so every page and the hosting reader share one instance;
     * any method that touches it before onViewCreated throws UninitializedPropertyAccessException.
     */
    internal lateinit var viewModel: ReaderViewModel

    /**
     * Filled by AndroidSupportInjection in onAttach, which runs before onViewCreated needs it.
     */
    @Inject
    lateinit var viewModelFactory: ViewModelProvider.Factory

    companion object {
        const val KEY_FRAGMENT_POSITION = "POSITION"
        const val KEY_FRAGMENT_SPINE = "SPINE_ITEM"
        const val KEY_FRAGMENT_PAGE_NAME = "PAGE_NAME"
        const val KEY_FRAGMENT_BOOKID = "BOOK_ID"
        const val KEY_IS_LAST_CHAPTER = "IS_LAST_CHAPTER"
        const val KEY_LAST_CHAPTER = "LAST_CHAPTER"
        const val KEY_LAST_PAGE = "LAST_PAGE"

        /**
         * Position, spine and the book id (when it is a number) are stored; pageName stays "" when
         * onViewCreated reads it. The title parameter is never read.
         */
        @JvmStatic
        fun newInstance(position: Int, bookTitle: String?, spine: Link?, bookId: String?): PageFragment {
            var fragment = PageFragment()
            var args = Bundle()
            args.apply {
                putInt(KEY_FRAGMENT_POSITION, position)
                putSerializable(KEY_FRAGMENT_SPINE, spine)
                // "42" stores 42, while null or "abc" stores nothing, so onViewCreated's getInt
                // gives 0.
                bookId?.toIntOrNull()?.let { putInt(KEY_FRAGMENT_BOOKID, it) }
            }
            fragment.arguments = args
            return fragment
        }

        /**
         * Uses the spine id as page name and clears the last-chapter flag, so no sub-page index is
         * restored.
         */
        @JvmStatic
        fun newInstance(
            bookId: Int,
            position: Int,
            spine: Link?
        ): PageFragment {

            return PageFragment().apply {
                arguments = Bundle().apply {
                    putInt(KEY_FRAGMENT_BOOKID, bookId)
                    putInt(KEY_FRAGMENT_POSITION, position)
                    putSerializable(KEY_FRAGMENT_SPINE, spine)
                    putString(KEY_FRAGMENT_PAGE_NAME, spine?.id)
                    putBoolean(KEY_IS_LAST_CHAPTER, false)
                }
            }
        }

        /**
         * Opens a chapter at a remembered page: the flag is true and pageNum goes under
         * KEY_LAST_PAGE, which onViewCreated hands to setSubPageIndex.
         */
        fun newInstance(
            bookId: Int,
            position: Int,
            spine: Link?,
            chapterNum: Int, pageNum: Int
        ): PageFragment {

            return PageFragment().apply {
                arguments = Bundle().apply {
                    putInt(KEY_FRAGMENT_BOOKID, bookId)
                    putInt(KEY_FRAGMENT_POSITION, position)
                    putSerializable(KEY_FRAGMENT_SPINE, spine)
                    putString(KEY_FRAGMENT_PAGE_NAME, spine?.id)
                    putBoolean(KEY_IS_LAST_CHAPTER, true)
                    putInt(KEY_LAST_CHAPTER, chapterNum)
                    putInt(KEY_LAST_PAGE, pageNum)
                }
            }
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Injection has to come before onViewCreated reads viewModelFactory.
        AndroidSupportInjection.inject(this)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        // Keeps this instance, and its fields, across configuration changes while the view itself
        // is rebuilt.
        retainInstance = true
        // Inflated with no parent; activity!! throws if the fragment is not attached.
        return View.inflate(activity!!, R.layout.fragment_page, null)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewModel = ViewModelProviders.of(activity!!, viewModelFactory).get(ReaderViewModel::class.java)
        // Built before the observers below, since their callbacks act on the manager.
        contentViewManager = ContentViewManager(this, view, activity!!, this)

        // With null arguments nothing is read and no observers attach, so the fields keep their
        // defaults.
        if (arguments != null) {
            isLastPage = arguments!!.getBoolean(KEY_IS_LAST_CHAPTER, false)

            if (isLastPage) {
              val pageIndex = arguments!!.getInt(KEY_LAST_PAGE, 0)

                // Restores the remembered sub-page, for example 7 from the five-argument factory,
                // before any page load.
                viewModel.setSubPageIndex(pageIndex)
            }

            bookId = arguments!!.getInt(KEY_FRAGMENT_BOOKID)
            Timber.d("BOOK ID: $bookId")

            position = arguments!!.getInt(KEY_FRAGMENT_POSITION, 0)
            Timber.d("POSITION: $position")

            // The spine is required here: a missing or null spine makes the non-null cast throw.
            spine = arguments?.getSerializable(KEY_FRAGMENT_SPINE) as Link
            Timber.d("SPINE: ${spine}")

            pageName = arguments!!.getString(KEY_FRAGMENT_PAGE_NAME, "")
            Timber.d("PAGE NAME: $pageName")

            // Bound to viewLifecycleOwner, so it ends when the view is destroyed; every emission,
            // empty or not, asks the manager to reload highlights, and the list itself is only
            // logged.
            viewModel.getHighlights(bookId).observe(viewLifecycleOwner, object : Observer<List<HighlightData>> {
                override fun onChanged(list: List<HighlightData>?) {
                    if (list != null && list.size > 0) {
                        Timber.d("Highlights List ${spine?.href} ${position}: ${list.size} item/s")
                        for (item in list) {
                            Timber.d("Highlight ${item.content} ${item.rangy}")
                        }
                    } else {
                        Timber.d("Highlights List is empty: ${spine?.href} $position")
                    }

                    contentViewManager?.loadHighlights()
                }
            })

            // Shows or hides the drawing canvas whenever the shared flag changes.
            viewModel.isDisplayDrawing().observe(viewLifecycleOwner, object : Observer<Boolean> {
                override fun onChanged(isDisplay: Boolean) {
                    contentViewManager?.showCanvas(isDisplay)
                }
            })
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putBoolean("rotated", true)
    }

    override fun onResume() {
        super.onResume()
        // Owned by the fragment rather than its view, so onPause must remove it; each resume adds
        // one new observer. Example: an index with chapterNumber 3 and pageNumber 5 makes the
        // fragment at position 3 set pageNo 5 and subscribe to settings, while the fragment at
        // position 2 drops its settings observer.
        viewModel.getChapterIndexData().observe(this, object : Observer<ChapterIndex> {
            override fun onChanged(chapterIndex: ChapterIndex) {
                if (chapterIndex.chapterNumber == position) {
                    contentViewManager?.pageNo = chapterIndex.pageNumber
                    // The nested observer replaces the one an earlier matching chapter index
                    // added, and every settings emission reloads the page. Observers for the
                    // same fragment are removed in the else branch and in onPause.
                    viewModel.getPageSettings()?.removeObservers(this@PageFragment)
                    viewModel.getPageSettings()?.observe(this@PageFragment, object : Observer<PageSettings> {
                        override fun onChanged(it: PageSettings) {
                            // Asks the listener to show loading before the chapter is rendered
                            // with the new settings.
                            displayLoading(true)
                            // Passes the spine, the loaded book, the emitted settings, this
                            // chapter's highlighted word, the index's goToPage, true and its
                            // pageNumber.
                            contentViewManager?.loadPage(
                                spine,
                                viewModel.getLiveVtBook()?.value,
                                it,
                                viewModel.getHighlightedWords(position),
                                chapterIndex.goToPage,
                                true,
                                chapterIndex.pageNumber
                            )
                        }
                    })
                } else {
                    viewModel.getPageSettings()?.removeObservers(this@PageFragment)
                }
            }
        })
    }

    override fun onPause() {
        super.onPause()
        // Off-screen pages stop reacting to settings and chapter changes until onResume subscribes
        // again.
        viewModel.getPageSettings()?.removeObservers(this)
        viewModel.getChapterIndexData()?.removeObservers(this)
    }

    override fun getCurrentSubPage(): Int {
        return contentViewManager?.getCurrentSubPage() ?: 0
    }

    override fun getSubPageCount(): Int {
        return contentViewManager?.getSubPageCount() ?: 0
    }

    override fun goToPreviousSubPage(): Boolean {
        return contentViewManager?.goToPreviousSubPage() ?: false
    }

    override fun goToNextSubPage(): Boolean {
        return contentViewManager?.goToNextSubPage() ?: false
    }

    /**
     * Without a spine no bookmark check runs.
     */
    override fun checkBookmark(subPage: Int) {
        spine?.let {
            viewModel.checkifBookmarked(it.href, position, subPage)
        }
    }

    override fun checkDrawing(subPage: Int) {
        spine?.let {
            // The callback hands the saved-drawing flag and drawing to the manager's canvas.
            viewModel.checkDrawing(position, subPage) { isSavedDrawing, drawing ->
                Timber.d("PAGE FRAGMENT: CHECK DRAWING")
                contentViewManager?.updateCanvas(isSavedDrawing, drawing)
            }
        }
    }

    /**
     * Behaves as checkDrawing but is called from outside the callback interface; only its log text
     * differs.
     */
    fun checkReaderFragmentDrawing(subPage: Int) {
        spine?.let {
            viewModel.checkDrawing(position, subPage) { isSavedDrawing, drawing ->
                Timber.d("READER FRAGMENT: CHECK DRAWING")
                contentViewManager?.updateCanvas(isSavedDrawing, drawing)
            }
        }
    }

    /**
     * Reloads the chapter at viewModel.getPageIndex() with 0 as the last argument; the page
     * argument is not read.
     */
    override fun goToSubPage(page: Int) {
        if (arguments != null) {
            position = arguments!!.getInt(KEY_FRAGMENT_POSITION, 0)
            spine = arguments?.getSerializable(KEY_FRAGMENT_SPINE) as Link
            // The settings value is unwrapped with !!, so this throws if no page settings have
            // been emitted yet.
            contentViewManager?.loadPage(
                spine,
                viewModel.getLiveVtBook()?.value,
                viewModel.getPageSettings()?.value!!,
                viewModel.getHighlightedWords(position),
                viewModel.getPageIndex(),
                true,
                0
            )

        }
    }

    override fun collapseMainMenu() {
        listener?.collapseMainMenu()
    }

    fun setChapterHrefListener(listener: ReaderFragmentCallback?) {
        this.listener = listener
    }

    /**
     * Null until the manager exists.
     */
    fun getVibeCanvas(): VibeCanvas? {
        return contentViewManager?.canvas
    }

    override fun getChapterHref(href: String) {
        Timber.d("HREF -----> $href")
        listener?.getChapterLink(href)
    }

    override fun getViewportRect(unit: DisplayUnit): Rect? {
        return listener?.getViewportRect(unit)
    }

    /**
     * Parses the JSON with keys rangy, content and color, merges the new rangy with the stored one
     * (duplicates removed on '$') and saves a HighlightData built from the merged string; it
     * returns the new rangy as received, or "" when any key is missing or the JSON is invalid.
     */
    override fun storeHighlight(newRangy: String, oldRangy: String): String {
        var rangy = ""
        try {
            Timber.d("Storing highlight: new ----> $newRangy old -----> ${HighlightUtil.removeDuplicate('$', oldRangy)}")
            val json = JSONObject(newRangy)
            rangy = json.getString("rangy")
            val content = json.getString("content")
            val cssClazz = json.getString("color")
            var rangyString = HighlightUtil.getRangyString(rangy, HighlightUtil.removeDuplicate('$', oldRangy))
            Timber.d("rangyString = $rangyString")

            var highlight = HighlightData()
            highlight.content = content
            highlight.type = cssClazz
            Timber.tag("MARLOW").d("Chapter Position: ${position}")
            highlight.chapterIndex = position
            // -1 marks a highlight saved before the book has loaded.
            highlight.bookId = viewModel.getLiveVtBook()?.value?.id ?: -1
            highlight.start = HighlightUtil.getStart(rangyString)
            highlight.end = HighlightUtil.getEnd(rangyString)
            highlight.rangy = rangyString

            // A null spine or href stores "" instead of null; the chapter title below follows the
            // same rule.
            spine?.href?.let {
                highlight.href = it
            } ?: run { highlight.href = "" }

            highlight.note = "" //make empty default

            spine?.chapterTitle?.let {
                highlight.chapterTitle = it
            } ?: run { highlight.chapterTitle = "" }

            // The creation time is the moment of storing.
            highlight.dateCreated = Calendar.getInstance().time
            viewModel.saveHighlights(highlight)

        } catch (e: JSONException) {
            e.printStackTrace()
            Timber.e("failed to store Highlight Data")
            return ""
        }

        return rangy
    }

    override fun getExistingRangy(): String {
        // Looks up with an empty href when there is no spine.
        return viewModel.getRangyByHref(bookId, spine?.href ?: "")
    }

    override fun getSubtopicId(): String {
        return viewModel.getSubtopicId(position)
    }

    override fun showNoteDialog(highlightId: String) {
        // The lookup runs on a new thread, and the dialog is built inside runOnUiThread because
        // dialogs and fragment transactions belong on the main thread; nothing is shown if no
        // highlight matches or the fragment has no activity.
        var thread = Thread(Runnable {
            viewModel.getHighlightByRangy(highlightId)?.also { highlightData ->
                //show dialog
                activity?.runOnUiThread {
                   val dialog = HighlightNoteDialog.newInstance(
                       highlightData,
                       object : HighlightNoteDialog.Callback {
                           override fun copy() {
                               Timber.d("Highlight is copied! -> " + highlightData.content)
                               // context!! requires the fragment to still be attached when the
                               // dialog button is pressed.
                               UiUtil.copyToClipboard(this@PageFragment.context!!, highlightData.content)
                               Toast.makeText(context, getString(R.string.copied), Toast.LENGTH_SHORT).show()
                           }

                           override fun share() {
                               UiUtil.share(this@PageFragment.context!!, highlightData.content)
                           }

                           override fun delete() {
                               Timber.d("Highlight is deleted! -> " + highlightData.rangy)
                               viewModel.deleteHighlight(highlightData.id)
                               Toast.makeText(context, getString(R.string.deleted), Toast.LENGTH_SHORT).show()
                           }

                           override fun saveNote(note: String) {
                               Timber.d("Note is saved -> " + note)
                               viewModel.updateHighlightNote(highlightData.id, note)
                           }

                           override fun onDismiss() {
                               Timber.d("Highlight Note Dialog is dimissed!")
                           }
                       })

                    // Any dialog already tagged "note_dialog" is removed first so only one is
                    // shown, and the back stack entry lets Back close it; ft!! throws if the
                    // fragment manager is gone.
                    val ft = fragmentManager?.beginTransaction()

                    val prev = fragmentManager?.findFragmentByTag("note_dialog")
                    if (prev != null && ft != null) {
                        ft.remove(prev)
                    }

                    ft?.addToBackStack(null)
                    dialog.show(ft!!, "note_dialog")
                }
            } ?: Timber.d("Note is NOT Existing!")
        })
        thread.start()
    }

    override fun resetHighlightId() {
        // An empty string clears this chapter's highlighted word in the view model;
        // resetSubTopicId below clears the subtopic id the same way.
        viewModel.addHighlightedWord(position, "")
    }

    override fun resetSubTopicId() {
        viewModel.setSubtopicId(position, "")
    }

    /**
     * Reloads the chapter with highlightId in the highlighted-word slot; like goToSubPage it
     * throws if no page settings have been emitted.
     */
    fun goToHighlight(highlightId: String) {
        if (contentViewManager != null) {
            contentViewManager?.loadPage(
                spine,
                viewModel.getLiveVtBook()?.value,
                viewModel.getPageSettings()?.value!!,
                highlightId,
                viewModel.getPageIndex(),
                true,
                0
            )
        }
    }

    override fun getHighlightedWord(): String {
        return viewModel.getHighlightedWords(position)
    }

    override fun updateChapterText(chapterName: String) {
        listener?.updateChapterText(chapterName)
    }

    override fun updatePageNumber(totalPages: Int, currentPage: Int) {
        // Logs whether the listener is missing, since the page number is dropped when it is.
        Timber.tag("MARLOW").d("listener is null ${listener == null}")
        listener?.updatePageNumber(totalPages, currentPage)
    }

    override fun showChapterAndPageNumber(show: Boolean) {
        listener?.showChapterAndPageNumber(show)
    }

    override fun isPageSliderShowing(): Boolean {
        return listener?.isPageSliderShowing() ?: false
    }

    override fun showPageSlider(show: Boolean) {
        listener?.showPageSlider(show)
    }

    override fun displayLoading(show: Boolean) {
        listener?.displayLoading(show)
    }

    override fun reload() {
        // Delegates to the manager; before onViewCreated nothing happens.
        contentViewManager?.reload()
    }
}
