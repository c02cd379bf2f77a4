/*
 * Shows a bottom sheet where the reader switches between user-saved bookmarks and the document's
 * table of contents. Both are drawn in one swipe-menu list, and the sheet swaps that list's
 * adapter. onCreateDialog builds the sheet and takes the PdfViewModel shared with the hosting
 * activity; onStart then expands it and wires adapters, LiveData observers and tab clicks. Tapping
 * a tab only writes a flag into the view model, and the observer of that flag swaps the adapter
 * and recolours both tabs. Picking an entry hands a page index to the listener and dismisses; edit
 * and delete go through alert dialogs that call back into the view model.
 */
package com.elvevel.vtreader.pdf

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.text.InputType
import android.view.Gravity
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.tubb.smrv.SwipeMenuRecyclerView
import com.elvevel.vtreader.R
import com.elvevel.vtreader.core.PdfViewModel
import com.elvevel.vtreader.core.model.PdfBookmark
import dagger.android.support.AndroidSupportInjection
import kotlinx.android.synthetic.main.fragment_bookmarks_dialog.view.*
import timber.log.Timber
import javax.inject.Inject

class PdfBookmarksDialog : BottomSheetDialogFragment(){

    /**
     * Filled by AndroidSupportInjection in onAttach, which runs before onCreateDialog reads it to
     * obtain the view model.
     */
    @Inject lateinit var viewModelFactory : ViewModelProvider.Factory

    private var behavior: BottomSheetBehavior<View>?    =   null
    private lateinit var viewModel: PdfViewModel
    private var bookmarksDialog     : Dialog?           =   null

    private lateinit var tocAdapter: PdfTocAdapter
    private lateinit var customBookmarksAdapter: PdfCustomBookmarksAdapter

    private var listener    : PdfBookmarksDialogListener? = null

    companion object {

        const val ARG_NIGHT_MODE     = "NIGHT_MODE"

        /**
         * Holds at most one sheet between getInstance calls; onDestroy clears it.
         */
        private var dialogInstance : PdfBookmarksDialog? = null

        @JvmStatic
        fun getInstance(): PdfBookmarksDialog {
            // The null check happens outside the lock and is not repeated inside it, so two
            // threads can each build a new dialog. The companion keeps the instance until it is
            // destroyed, so a dismissed sheet is never reused.
            if(dialogInstance==null) {
                synchronized(this) {
                    dialogInstance = PdfBookmarksDialog()
                }
            }
            return dialogInstance!!
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // The identity check means a sheet being destroyed clears the slot only when that slot
        // still refers to it.
        if (dialogInstance === this) dialogInstance = null
    }

    override fun onAttach(context: Context) {
        // Injection is done before super.onAttach so the factory is ready by the time the dialog
        // is created.
        AndroidSupportInjection.inject(this)
        super.onAttach(context)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        bookmarksDialog = super.onCreateDialog(savedInstanceState)

        val contentView = View.inflate(context, R.layout.fragment_bookmarks_dialog, null)
        var displayMetrics  = activity?.resources?.displayMetrics

        if (displayMetrics!= null) {
            val height = displayMetrics.heightPixels
            val width = displayMetrics.widthPixels

            // Full screen width and 70% of screen height; on a 1920 px tall screen the list area
            // gets 1344 px. With no display metrics, the layout keeps its XML sizes.
            contentView.layout_bookmarks_dialog.layoutParams    =   ConstraintLayout.LayoutParams(width,(height * 0.7).toInt())
        }

        bookmarksDialog?.setContentView(contentView)
        // The bottom sheet behaviour lives on the container that wraps the content, which is its
        // parent only after setContentView, so this must follow that call.
        behavior = BottomSheetBehavior.from(contentView.parent as View)

        // Scoping to the activity shares bookmarks, TOC and the selected-tab flag with the reader
        // screen, so the chosen tab survives reopening. This throws if the fragment is not
        // attached.
        viewModel   =   ViewModelProviders.of(activity!!, viewModelFactory).get(PdfViewModel::class.java)

        return bookmarksDialog!!
    }

    override fun onStart() {
        super.onStart()
        // Forces the sheet fully open instead of its collapsed peek height.
        behavior?.state = BottomSheetBehavior.STATE_EXPANDED
        // Runs on every start, so adapters and observers are built anew each time the fragment
        // restarts.
        initViews()
    }

    private fun initViews() {

        // Night mode comes only from the arguments bundle and falls back to day colours when no
        // bundle was set.
        val isNightMode             = if(arguments!=null) arguments!!.getBoolean(ARG_NIGHT_MODE , false) else false

        // Callbacks in order: tap turns to the bookmark's page and closes the sheet, then edit,
        // then delete, each receiving the tapped bookmark.
        customBookmarksAdapter      = PdfCustomBookmarksAdapter(
            { pdfBookmark ->
                listener?.onTurnPage(pdfBookmark.pageIndex)
                dismiss()
            },
            { pdfBookmark ->
                showEditBookmarksDialog(pdfBookmark)
            },
            { pdfBookmark ->
                showDeleteBookmarksDialog(pdfBookmark)
            },
            isNightMode
        )

        // A TOC tap also turns the page and closes the sheet, but has no edit or delete actions.
        tocAdapter                  = PdfTocAdapter({ pdfBookmark ->
            listener?.onTurnPage(pdfBookmark.pageIndex)
            bookmarksDialog?.dismiss()
        }, isNightMode)

        viewModel.getBookmarksList()?.observe(this, Observer { list ->
            Timber.d("Bookmarks: "+  list.size)
            list?.let { customBookmarksAdapter.submitList(it) }
        })

        viewModel.getToc()?.observe(this, Observer { bookmarks ->
            Timber.d("TOC: "+  bookmarks.size)
            // The raw TOC list goes through TocDataConverter before it reaches the adapter.
            bookmarks?.let { tocAdapter.submitList(TocDataConverter(it).convert()) }
        })

        // Tab clicks only change the flag; the isCustomBookmarkClicked observer below does the
        // visible switch.
        bookmarksDialog?.findViewById<TextView>(R.id.tvCustomBookmarks)?.setOnClickListener {
            viewModel.setCustomBookmarkClicked(true)
        }

        bookmarksDialog?.findViewById<TextView>(R.id.tvExistingBookmarks)?.setOnClickListener {
            viewModel.setCustomBookmarkClicked(false)
        }
        bookmarksDialog?.findViewById<SwipeMenuRecyclerView>(R.id.swipeMenuRvBookmarks)?.layoutManager   =   LinearLayoutManager(context)
        // Tied to this fragment's lifecycle like the two above, so the observer goes when the
        // sheet is dismissed.
        viewModel.isCustomBookmarkClicked()?.observe(this, Observer {

            // The selected tab is drawn with textColorDay on backgroundColorDay, while the other
            // tab takes backgroundColorDay as text on backgroundColorNight, so the two tabs appear
            // inverted against each other.
            val backgroundColorDay      = context?.resources?.getColor(  if(isNightMode)  R.color.night_mode_light    else  R.color.whitefafa                  )
            val backgroundColorNight    = context?.resources?.getColor(  if(isNightMode)  R.color.whitefafa             else  R.color.blue_vsmart_2               )
            val textColorDay            = context?.resources?.getColor(  if(isNightMode)  R.color.whitefafa             else  R.color.blue_vsmart                 )

            // A null flag or a detached fragment leaves the views untouched. Requiring a context
            // here also keeps the color values non-null for the forced unwraps below.
            if(it!=null && context!=null) {
                if (it) {
                    bookmarksDialog?.findViewById<SwipeMenuRecyclerView>(R.id.swipeMenuRvBookmarks)?.adapter =   customBookmarksAdapter
                    bookmarksDialog?.findViewById<TextView>(R.id.tvCustomBookmarks)?.setTextColor(textColorDay!!)
                    bookmarksDialog?.findViewById<TextView>(R.id.tvCustomBookmarks)?.setBackgroundColor(backgroundColorDay!!)

                    bookmarksDialog?.findViewById<TextView>(R.id.tvExistingBookmarks)?.setTextColor(backgroundColorDay!!)
                    bookmarksDialog?.findViewById<TextView>(R.id.tvExistingBookmarks)?.setBackgroundColor(backgroundColorNight!!)
                } else {
                    bookmarksDialog?.findViewById<SwipeMenuRecyclerView>(R.id.swipeMenuRvBookmarks)?.adapter    =   tocAdapter
                    bookmarksDialog?.findViewById<TextView>(R.id.tvCustomBookmarks)?.setTextColor(backgroundColorDay!!)
                    bookmarksDialog?.findViewById<TextView>(R.id.tvCustomBookmarks)?.setBackgroundColor(backgroundColorNight!!)
                    bookmarksDialog?.findViewById<TextView>(R.id.tvExistingBookmarks)?.setTextColor(textColorDay!!)
                    bookmarksDialog?.findViewById<TextView>(R.id.tvExistingBookmarks)?.setBackgroundColor(backgroundColorDay!!)
                }
            }
        })

        //init base on day and night
        updateTheme(isNightMode)

        //init view
        if(viewModel.isCustomBookmarkClickedEmpty()) {
            // When the view model reports no stored choice, custom bookmarks are the default.
            // Setting the flag makes the observer above colour the tabs to match.
            bookmarksDialog?.findViewById<SwipeMenuRecyclerView>(R.id.swipeMenuRvBookmarks)?.adapter     =   customBookmarksAdapter
            viewModel.setCustomBookmarkClicked(true)
        }
        if(!viewModel.showToc())
               // Hides the TOC tab when the view model says not to show a table of contents.
               bookmarksDialog?.findViewById<TextView>(R.id.tvExistingBookmarks)?.visibility = View.GONE
    }

    private fun updateTheme(isNightMode: Boolean) {
        // Gives the list the same background as the selected tab.
        val backgroundColorDay      = resources.getColor(  if(isNightMode)  R.color.night_mode_light                  else  R.color.whitefafa                  )
        bookmarksDialog?.findViewById<SwipeMenuRecyclerView>(R.id.swipeMenuRvBookmarks)?.setBackgroundColor(backgroundColorDay)
    }

    private fun showEditBookmarksDialog(pdfBookmark: PdfBookmark) {

        val builder             = AlertDialog.Builder(context!!)

        val bookmarkLayout      = LinearLayout(context)
        val bookmarkTitleEditText  = EditText(context)

        val layoutParams        = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.MATCH_PARENT
        )

        layoutParams.gravity    = Gravity.CENTER
        // Margins and padding here are raw pixels, not dp.
        layoutParams.setMargins(12, 5, 12, 5)
        bookmarkLayout.layoutParams = layoutParams
        bookmarkLayout.setPadding(12, 5, 12, 5)


        val editTextLayoutParams    =   LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        )

        editTextLayoutParams.gravity = Gravity.CENTER
        editTextLayoutParams.setMargins(12, 5, 12, 5)

        bookmarkTitleEditText.layoutParams = editTextLayoutParams
        bookmarkTitleEditText.setPadding(12, 5, 12, 5)
        bookmarkTitleEditText.maxLines  =   1
        bookmarkTitleEditText.inputType =   InputType.TYPE_CLASS_TEXT
        bookmarkTitleEditText.setText(pdfBookmark.title)
        // Puts the cursor at the end of the current title.
        bookmarkTitleEditText.setSelection(bookmarkTitleEditText.text.toString().length)
        bookmarkLayout.addView(bookmarkTitleEditText)

        builder.setTitle(getString(R.string.add_bookmark))
        builder.setView(bookmarkLayout)

        builder.setPositiveButton(getString(R.string.update)) { _, _ ->

            var title   =   bookmarkTitleEditText.text.toString()

            // A cleared title falls back to a 1-based page label, so pageIndex 0 becomes "Page 1".
            if(title.isEmpty()) title = "Page ${(pdfBookmark.pageIndex + 1)}"
            // The bookmark object is changed in place before it goes to updateBookmark.
            pdfBookmark.title = title

            viewModel.updateBookmark(pdfBookmark)
        }

        // The empty handler means Cancel just closes the alert and leaves the bookmark unchanged.
        builder.setNegativeButton(getString(R.string.cancel)) { _, _ ->

        }

        builder.show()
    }

    private fun showDeleteBookmarksDialog(pdfBookmark: PdfBookmark) {

        val builder             = AlertDialog.Builder(context!!)

        builder.setTitle(getString(R.string.add_bookmark))

        builder.setMessage(getString(R.string.msg_remove_bookmark))

        // The bookmark is removed only after the user confirms.
        builder.setPositiveButton(getString(R.string.yes)) { _, _ ->
            viewModel.deleteBookmark(pdfBookmark)
        }

        builder.setNegativeButton(getString(R.string.no)) { _, _ -> }

        builder.show()
    }

    /**
     * May be null, in which case entry taps only close the sheet without turning a page.
     */
    fun setListener(listener: PdfBookmarksDialogListener?) {
        this.listener = listener
    }
}
