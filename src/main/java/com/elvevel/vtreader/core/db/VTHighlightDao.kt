/*
 * Stores highlights in vt_highlight_data and, through upsertHighlight, merges a new highlight into
 * an existing one in the same chapter that it equals or overlaps. Merging widens start and end,
 * extends the content text, switches the type, and rewrites the rangy string through
 * HighlightUtil. Stored highlights that end up fully inside the merged range are then deleted. If
 * nothing equals or overlaps the new highlight, it is inserted as its own row.
 */
package com.elvevel.vtreader.core.db

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

import com.elvevel.vtreader.core.model.HighlightData
import com.elvevel.vtreader.core.util.HighlightUtil

import timber.log.Timber

@Dao
abstract class VTHighlightDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract fun insert(highlight: HighlightData)

    @Delete
    abstract fun delete(highlight: HighlightData)

    @Query("SELECT * FROM vt_highlight_data WHERE book_id is :bookId")
    abstract fun getHighlights(bookId: Int): LiveData<List<HighlightData>>

    /**
     * Returns only the rangy strings for one href of a book.
     */
    @Query("SELECT rangy FROM vt_highlight_data WHERE book_id is :bookId AND href is :href")
    abstract fun getRangyByHref(bookId: Int, href: String): List<String>

    @Query("DELETE FROM vt_highlight_data WHERE id is :id")
    abstract fun deleteHighlightById(id: Int)

    /**
     * Changes only type and rangy; start, end, content and note stay as they are.
     */
    @Query("UPDATE vt_highlight_data SET type = :newType, rangy = :newRangy WHERE book_id is :bookId and id is :highlightId")
    abstract fun updateHighlight(newRangy: String, newType: String, bookId: Int, highlightId: Int)

    @Query("DELETE FROM vt_highlight_data WHERE book_id is :id")
    abstract fun deleteAllHighlightsById(id: Int)

    @Query("UPDATE vt_highlight_data SET note = :note WHERE id is :id")
    abstract fun updateNote(id: Int, note: String)

    /**
     * With several matching rows, LIMIT 1 returns just one of them; returns null when none match.
     */
    @Query("SELECT * FROM vt_highlight_data WHERE rangy is :rangy LIMIT 1")
    abstract fun getHighlightByRangy(rangy: String): HighlightData?

    @Query("SELECT * FROM vt_highlight_data WHERE book_id = :bookId AND chapter_index = :chapterNo")
    abstract fun getHighlightsByChapterNo(bookId: Int, chapterNo: Int): List<HighlightData>

    /**
     * Overload that rewrites every editable column of one highlight, selected by id.
     */
    @Query("UPDATE vt_highlight_data SET content = :content, type = :type, start = :start, end = :end, rangy = :rangy, note = :note WHERE id = :highlightId")
    abstract fun updateHighlight(content: String, type: String, start: Int, end: Int, rangy: String, note: String, highlightId: Int)

    /**
     * Merges into at most one stored highlight, because both merge branches break out of the loop
     * after the first match.
     */
    open fun upsertHighlight(newHighlight: HighlightData) {
        // Stays true only if no stored highlight in the chapter has the same range or overlaps the
        // new one.
        var isTotallyNew = true

        // Rows whose range neither equals nor overlaps the new one fall through both branches and
        // the loop moves on.
        for (oldHighlight in getHighlightsByChapterNo(newHighlight.bookId, newHighlight.chapterIndex)) {
            // Check if the highlights are equal
            if (oldHighlight.start == newHighlight.start && oldHighlight.end == newHighlight.end) {
                Timber.d("Old Highlight ${oldHighlight.start}-${oldHighlight.end} equals New Highlight ${newHighlight.start}-${newHighlight.end}")
                // With an identical range only the colour changes: the rangy's colour is switched
                // from the old type to the new type.
                val newRangy = HighlightUtil.updateColor(oldHighlight.rangy, oldHighlight.type, newHighlight.type)
                Timber.d("updated rangy: $newRangy")
                isTotallyNew = false
                updateHighlight(newRangy, newHighlight.type, newHighlight.bookId, oldHighlight.id)
                // This break also skips the range cleanup below, so an exact match never deletes
                // other highlights.
                break
            }

            // Starts from the stored text; the overlap branches below extend it.
            var content = oldHighlight.content

            //New highlight's Start is inside old highlight
            if (newHighlight.start >= oldHighlight.start && newHighlight.start <= oldHighlight.end) {
                // The new highlight starts inside the old one, e.g. old 10–20 and new 15–25. If
                // the new one ends inside the old, only the type and colour change.
                isTotallyNew = false

                var newRangy = oldHighlight.rangy
                newRangy = HighlightUtil.updateColor(newRangy, oldHighlight.type, newHighlight.type)
                oldHighlight.rangy = newRangy
                oldHighlight.type = newHighlight.type

                if (newHighlight.end > oldHighlight.end) {
                    // Counts the characters past the old end, e.g. 25 − 20 = 5.
                    val newChars = newHighlight.end - oldHighlight.end
                    // Takes that many characters from the end of the new content, on the
                    // assumption that they are the text after the old end.
                    val newContent = newHighlight.content.substring(newHighlight.content.length - newChars, newHighlight.content.length)
                    content = content + newContent
                    oldHighlight.content = content
                    oldHighlight.end = newHighlight.end
                    // updateEnd is applied to the recoloured rangy, so both changes are kept.
                    oldHighlight.rangy = HighlightUtil.updateEnd(newRangy, newHighlight.end)
                }
            } else if ((newHighlight.start < oldHighlight.start) &&
                    (newHighlight.end - newHighlight.start >= oldHighlight.start - newHighlight.start)) {
                // New highlight starts before old highlight and reaches into it
                isTotallyNew = false

                // The else-if condition reduces to new.start < old.start and new.end ≥ old.start,
                // i.e. the new highlight begins earlier and reaches at least the old start.
                // Example: old 10–20, new 5–15.
                var newRangy = oldHighlight.rangy
                newRangy = HighlightUtil.updateColor(newRangy, oldHighlight.type, newHighlight.type)
                oldHighlight.rangy = HighlightUtil.updateStart(newRangy, newHighlight.start)
                oldHighlight.type = newHighlight.type
                oldHighlight.content = content

                if (newHighlight.end <= oldHighlight.end) {
                    // This relies on start not yet being changed: 10 − 5 = 5 leading characters of
                    // the new content are put in front of the old text.
                    val newChars = oldHighlight.start - newHighlight.start
                    val newContent = newHighlight.content.substring(0, newChars) + content
                    oldHighlight.content = newContent
                }

                // This must come after the prefix length is computed above, because that
                // calculation reads the old start.
                oldHighlight.start = newHighlight.start

                // When the new highlight covers the old one completely, e.g. new 5–25, its content
                // replaces the old text and the end moves to 25.
                if (newHighlight.end > oldHighlight.end) {
                    oldHighlight.content = newHighlight.content
                    oldHighlight.end = newHighlight.end
                    oldHighlight.rangy = HighlightUtil.updateEnd(oldHighlight.rangy, newHighlight.end)
                }
            }

            if (!isTotallyNew) {
                Timber.d("Updated Highlight: ${oldHighlight.id}, ${oldHighlight.start}, ${oldHighlight.end}, ${oldHighlight.rangy}")
                // Before saving the merged row, removes other highlights now lying wholly inside
                // its range; the merged row is excluded by id.
                deleteAllWithinRange(oldHighlight.id, oldHighlight.bookId, oldHighlight.chapterIndex, oldHighlight.start, oldHighlight.end)
                // The rangy is passed through HighlightUtil.removeDuplicate with '$' before being
                // written.
                updateHighlight(oldHighlight.content, oldHighlight.type, oldHighlight.start, oldHighlight.end,
                        HighlightUtil.removeDuplicate('$', oldHighlight.rangy), oldHighlight.note, oldHighlight.id)
                break
            }
        }

        // No match was found, so the highlight is added as its own row.
        if (isTotallyNew) {
            insert(newHighlight)
        }
    }

    /**
     * Deletes each highlight in the chapter whose range lies entirely within start..end, except
     * highlightId. For range 5–25, a highlight at 8–12 is removed and one at 20–30 is kept.
     */
    open fun deleteAllWithinRange(highlightId: Int, bookId: Int, chapterIndex: Int, start: Int, end: Int) {
        for (oldHighlight in getHighlightsByChapterNo(bookId, chapterIndex)) {
            if (oldHighlight.id != highlightId && oldHighlight.start >= start && oldHighlight.end <= end) {
                delete(oldHighlight)
            }
        }
    }
}
