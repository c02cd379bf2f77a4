// What the Kotlin Android Extensions plugin would generate for layout activity_pdf: one
// property per view, each a findViewById of that id on the receiver.
@file:Suppress("unused")

package kotlinx.android.synthetic.main.activity_pdf

import android.app.Activity
import android.view.View
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.elvevel.vtreader.R
import com.github.barteksc.pdfviewer.PDFView
import com.kyleduo.switchbutton.SwitchButton

/**
 * Each read runs findViewById again, so a caller using a view several times should keep it in a
 * local. If the id is not in the activity's current layout, the read fails at once instead of
 * yielding null.
 */
val Activity.pdfView: PDFView get() = findViewById(R.id.pdfView)
val Activity.toolbarPdf: Toolbar get() = findViewById(R.id.toolbarPdf)
val Activity.tvTitle: TextView get() = findViewById(R.id.tvTitle)
val Activity.tvPages: TextView get() = findViewById(R.id.tvPages)
val Activity.seekbarPages: SeekBar get() = findViewById(R.id.seekbarPages)
val Activity.viewSeekbarBg: View get() = findViewById(R.id.viewSeekbarBg)
val Activity.btnNext: View get() = findViewById(R.id.btnNext)
val Activity.btnPrev: View get() = findViewById(R.id.btnPrev)
val Activity.ivBookmark: ImageView get() = findViewById(R.id.ivBookmark)
val Activity.ivBookmarkList: ImageView get() = findViewById(R.id.ivBookmarkList)
/**
 * The declared type must match the view in the layout. Otherwise reading the property throws
 * ClassCastException.
 */
val Activity.switchBtnNightMode: SwitchButton get() = findViewById(R.id.switchBtnNightMode)
