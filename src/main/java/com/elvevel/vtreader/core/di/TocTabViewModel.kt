/*
 * ViewModel for the table-of-contents, bookmark, highlight and drawing tabs of a book, with all
 * data coming from ReaderRepository. Each file-path query first observes the book row and then
 * uses switchMap to move to a per-book query keyed by the book's id. Whenever the book row emits
 * again, the dependent list is re-queried.
 */
package com.elvevel.vtreader.core.di

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.ViewModel

import com.elvevel.vtreader.core.model.HighlightData
import com.elvevel.vtreader.core.model.VTBook
import com.elvevel.vtreader.core.model.VTBookmark
import com.elvevel.vtreader.core.model.VTDrawing
import com.elvevel.vtreader.core.repository.ReaderRepository

import javax.inject.Inject

import org.readium.r2_streamer.model.publication.link.Link
import org.readium.r2_streamer.model.tableofcontents.TOCLink

class TocTabViewModel @Inject constructor(private val repository: ReaderRepository) : ViewModel() {

    fun getTocData(filepath: String): LiveData<List<Link>> {
        // Runs again on each book emission and always yields a list, which is empty when there is
        // no book, no publication or no table of contents.
        return Transformations.switchMap(repository.getBookData(filepath)) { book: VTBook? ->
            MutableLiveData<List<Link>>().apply {
                val tempTOCLinkData = arrayListOf<Link>()
                book?.epubPublication?.let {
                    if (it.tableOfContents!=null)
                    tempTOCLinkData.addAll(
                        getToc(
                            book.epubPublication!!.tableOfContents,
                            0
                        )
                    )
                }
                value = tempTOCLinkData
            }
        }
    }

    /**
     * Flattens the nested TOC tree depth-first, with each parent before its children. Titles are
     * indented by three spaces per nesting level, e.g. a child at depth 2 gets a six-space prefix.
     */
    private fun getToc(tocLinks: List<TOCLink>?, counter: Int): ArrayList<Link> {
        var tempCounter = counter
        val tempLinkList = ArrayList<Link>()
        if (!tocLinks.isNullOrEmpty()) {
            for (tocLink in tocLinks) {
                if (tempCounter > 0) {
                    var prefix = ""
                    for (j in 1..tempCounter) {
                        prefix += "   "
                    }
                    // The prefix is written into the TOCLink's own bookTitle.
                    tocLink.bookTitle = prefix + tocLink.bookTitle
                }
                tempLinkList.add(tocLink)
                // The depth goes up for the recursive call and back down at the end of the
                // iteration, so siblings share the same indent.
                tempCounter++
                val childLinks = getToc(tocLink.tocLinks, tempCounter)
                if (childLinks.size > 0) {
                    tempLinkList.addAll(childLinks)
                }
                tempCounter--
            }
        }
        return tempLinkList
    }

    fun getBookmarksData(filepath: String) : LiveData<List<VTBookmark>>{
        return Transformations.switchMap(repository.getBookData(filepath)) {
            // Requires a book row for this file path, because a null emission makes !! throw.
            repository.getBookmarkData(it!!.id)
        }
    }

    /**
     * Highlights are queried directly by book id, with no file-path lookup.
     */
    fun getHighlightsData(vtBookId: Int): LiveData<List<HighlightData>> {
        return repository.getHighlights(vtBookId)
    }

    fun deleteHighlight(highlightId: Int){
        repository.deleteHighlight(highlightId)
    }

    fun saveNote(highlightId: Int, note: String) {
        repository.updateHighlightNote(highlightId, note)
    }

    fun getDrawingsData(filepath: String) : LiveData<List<VTDrawing>> {
        return Transformations.switchMap(repository.getBookData(filepath)) {
            // Like bookmarks, this needs the book row to exist, or !! throws.
            repository.getDrawingData(it!!.id)
        }
    }
}
