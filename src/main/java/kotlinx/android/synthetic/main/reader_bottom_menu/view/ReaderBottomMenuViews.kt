// What the Kotlin Android Extensions plugin would generate for layout reader_bottom_menu: one
// property per view, each a findViewById of that id on the receiver.
@file:Suppress("unused")

package kotlinx.android.synthetic.main.reader_bottom_menu.view

import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatSeekBar
import com.elvevel.vtreader.R

/**
 * Each property here is a getter, not a stored field: every read runs findViewById again on the
 * receiver, which searches the receiver and its descendants. A caller that reads one of these in a
 * loop repeats that search each time.
 */
val View.imageBlackColor: ImageView get() = findViewById(R.id.imageBlackColor)
val View.imageBlueColor: ImageView get() = findViewById(R.id.imageBlueColor)
val View.imageGreenColor: ImageView get() = findViewById(R.id.imageGreenColor)
val View.imagePinkColor: ImageView get() = findViewById(R.id.imagePinkColor)
val View.imageYellowColor: ImageView get() = findViewById(R.id.imageYellowColor)
val View.btnHelvetica: TextView get() = findViewById(R.id.btnHelvetica)
val View.btnSerif: TextView get() = findViewById(R.id.btnSerif)
val View.btnSansSerif: TextView get() = findViewById(R.id.btnSansSerif)
/**
 * ReaderScreensTest sets this bar's progress to 5 and expects font size 11, then sets it to 8 and
 * expects 14. So the reader's size is the progress plus six.
 */
val View.seekbarFontSize: AppCompatSeekBar get() = findViewById(R.id.seekbarFontSize)
val View.seekbarBrightness: AppCompatSeekBar get() = findViewById(R.id.seekbarBrightness)
/**
 * These three boxes choose the page background. ReaderScreensTest clicks checkNightModeBg and
 * expects the page theme to become NIGHT and the reader background to take the night colour.
 */
val View.checkDefaultBg: CheckBox get() = findViewById(R.id.checkDefaultBg)
val View.checkNightModeBg: CheckBox get() = findViewById(R.id.checkNightModeBg)
val View.checkSepiaBg: CheckBox get() = findViewById(R.id.checkSepiaBg)
/**
 * This view is looked up from the receiver, so a receiver outside the reader_bottom_menu tree does
 * not find it.
 */
val View.layoutBottomMenu: LinearLayout get() = findViewById(R.id.layoutBottomMenu)
val View.btnSettingsMenu: ImageView get() = findViewById(R.id.btnSettingsMenu)
val View.btnDrawingMenu: ImageView get() = findViewById(R.id.btnDrawingMenu)
val View.btnTocMenu: ImageView get() = findViewById(R.id.btnTocMenu)
val View.textBrightness: TextView get() = findViewById(R.id.textBrightness)
val View.textDefaultBg: TextView get() = findViewById(R.id.textDefaultBg)
val View.textNightMode: TextView get() = findViewById(R.id.textNightMode)
val View.textSepiaMode: TextView get() = findViewById(R.id.textSepiaMode)
val View.textFontStyle: TextView get() = findViewById(R.id.textFontStyle)
val View.textFontSize: TextView get() = findViewById(R.id.textFontSize)
val View.textFontColor: TextView get() = findViewById(R.id.textFontColor)
