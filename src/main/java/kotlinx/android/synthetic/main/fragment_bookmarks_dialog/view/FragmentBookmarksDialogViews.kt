// What the Kotlin Android Extensions plugin would generate for layout fragment_bookmarks_dialog
// (the .view variant): one property per view, each a findViewById of that id on the receiver.
@file:Suppress("unused")

package kotlinx.android.synthetic.main.fragment_bookmarks_dialog.view

import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import com.elvevel.vtreader.R

/**
 * Searches the receiver and its descendants on every read. Nothing is cached, and an id that is
 * not found fails the non-null type.
 */
val View.layout_bookmarks_dialog: ConstraintLayout get() = findViewById(R.id.layout_bookmarks_dialog)
