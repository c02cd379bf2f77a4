/*
 * Builds the reader's bottom menu as a ConstraintLayout and turns taps, checkbox changes and
 * slider moves into calls on a ReaderBottomMenuCallback. The constructor inflates the layout and
 * wires every listener before any callback exists, so events fired during setup reach no one. The
 * host then registers a callback with setListener and pushes saved state in through
 * initPageSettingsControls and initThemePageSettings; these set progress and checked state, which
 * can fire the same listeners and send updates back. Within each group of controls, a selection is
 * shown by resetting the whole group and then marking the chosen control.
 */
package com.elvevel.vtreader.view

import android.content.Context
import android.content.res.Configuration
import android.graphics.PorterDuff
import android.os.Build
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView

import androidx.appcompat.widget.AppCompatSeekBar
import androidx.constraintlayout.widget.ConstraintLayout

import com.elvevel.vtreader.R
import com.elvevel.vtreader.activity.ReaderFragment
import com.elvevel.vtreader.core.model.FontColor
import com.elvevel.vtreader.core.model.FontType
import com.elvevel.vtreader.core.model.PageSettings
import com.elvevel.vtreader.core.model.PageTheme

import kotlinx.android.synthetic.main.reader_bottom_menu.view.*

import timber.log.Timber

class ReaderBottomMenu : ConstraintLayout {

    /**
     * Read once when the view is built, so initBrightness and initFontSize pick padding and
     * drawables for that orientation only; a later configuration change does not restyle the
     * sliders unless the view is rebuilt.
     */
    private val orientation: Int = resources.configuration.orientation

    private var readerFragment: ReaderFragment? = null
    /**
     * Stays null until setListener runs; every listener calls it with a safe call, so events
     * before then are dropped.
     */
    private var callback: ReaderBottomMenuCallback? = null

    /**
     * Chains to the three-argument constructor with null attrs and defStyleAttr 0, so inflation
     * and setup happen in one place.
     */
    constructor(context: Context) : this(context, null) {}

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0) {}

    /**
     * Inflation must come first, because the synthetic view properties used by every init method
     * look up children of the inflated layout.
     */
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        // Passing this as root attaches the layout's children directly to this ConstraintLayout.
        LayoutInflater.from(context).inflate(R.layout.reader_bottom_menu, this)
        initReaderFragment()
        initMenuButtons()
        initBrightness()
        initFontSize()
        initFontType()
        initFontColor()
        initPageTheme()
    }

    private fun initReaderFragment() {
        readerFragment = ReaderFragment()
    }

    /**
     * Resets the Helvetica button and the black swatch to their unselected look, then marks the
     * saved font type and colour; it does not call unselectFontStyleButtons or
     * unselectFontColorButtons.
     */
    fun initPageSettingsControls(pageSettings: PageSettings) {
        imageBlackColor.setImageResource(R.drawable.ic_color_black_unsel)
        btnHelvetica.setBackgroundColor(resources.getColor(R.color.colorBackground))
        btnHelvetica.setTextColor(resources.getColor(R.color.colorMainFont))
        // Both values are force-unwrapped, so a PageSettings with a null fontSize or brightness
        // throws here; assigning progress also fires the change listeners, sending updateFontSize
        // and updateBrightness to any registered callback. Sizes 6..16 come from progress 0..10
        // (see initFontSize), so the thumb goes back there and the same size is sent again.
        seekbarFontSize.progress = pageSettings.fontSize!! - 6
        // Brightness maps straight to progress 0..100 (max set in initBrightness); the SeekBar
        // clamps larger values, so brightness 150 sets progress 100 and sends 100.
        seekbarBrightness.progress = pageSettings.brightness!!
        when (pageSettings.fontType) {
            FontType.HELVETICA -> {
                btnHelvetica.setBackgroundColor(this.context.resources.getColor(R.color.colorMainAccent))
                btnHelvetica.setTextColor(this.context.resources.getColor(R.color.white))
            }
            FontType.SERIF -> {
                btnSerif.setBackgroundColor(this.context.resources.getColor(R.color.colorMainAccent))
                btnSerif.setTextColor(this.context.resources.getColor(R.color.white))
            }
            FontType.SAN_SERIF -> {
                btnSansSerif.setBackgroundColor(this.context.resources.getColor(R.color.colorMainAccent))
                btnSansSerif.setTextColor(this.context.resources.getColor(R.color.white))
            }
        }
        // Uses the selected drawable of the saved colour's swatch, the same one the click listener
        // in initFontColor shows.
        when (pageSettings.fontColor) {
            FontColor.BLACK -> imageBlackColor.setImageResource(R.drawable.ic_color_black_sel)
            FontColor.BLUE -> imageBlueColor.setImageResource(R.drawable.ic_color_blue_sel)
            FontColor.GREEN -> imageGreenColor.setImageResource(R.drawable.ic_color_green_sel)
            FontColor.PINK -> imagePinkColor.setImageResource(R.drawable.ic_color_pink_sel)
            FontColor.YELLOW -> imageYellowColor.setImageResource(R.drawable.ic_color_yellow_sel)
        }
    }

    /**
     * Setting isChecked fires the listener from initPageTheme only when the box changes state,
     * which disables that box, clears the other two and sends updatePageTheme; the label colour
     * and panel background are set here to contrast, black on white for DEFAULT, for example.
     */
    fun initThemePageSettings(pageSettings: PageSettings) {
        when (pageSettings.pageTheme) {
            PageTheme.DEFAULT -> {
                checkDefaultBg.isChecked = true
                setColorView(resources.getColor(R.color.black))
                layoutBottomMenu.setBackgroundColor(resources.getColor(R.color.white))
            }
            PageTheme.NIGHT -> {
                checkNightModeBg.isChecked = true
                setColorView(resources.getColor(R.color.white))
                layoutBottomMenu.setBackgroundColor(resources.getColor(R.color.night_2))
            }
            PageTheme.SEPIA -> {
                checkSepiaBg.isChecked = true
                setColorView(resources.getColor(R.color.dark_night))
                layoutBottomMenu.setBackgroundColor(resources.getColor(R.color.sepia_toolbar))
            }
        }
    }

    /**
     * The settings button shows its selected icon and sends onPageSettings then onSettingsClick,
     * in that order; the drawing button sends onDrawingMode then onDrawingMenuClick without
     * changing its icon. None of these handlers resets the other buttons' icons;
     * unselectMainButtons does that when called.
     */
    fun initMenuButtons() {
        btnSettingsMenu.setOnClickListener {
            btnSettingsMenu.setImageResource(R.drawable.ic_font_settings_sel)
            callback?.onPageSettings()
            callback?.onSettingsClick()
        }
        btnDrawingMenu.setOnClickListener { callback?.onDrawingMode()
            callback?.onDrawingMenuClick()
        }
        btnTocMenu.setOnClickListener { callback?.onTocMenuClick() }
    }

    /**
     * Shows the settings button as selected without sending any callback, unlike a tap on it.
     */
    fun selectFontSettingButton() { btnSettingsMenu.setImageResource(R.drawable.ic_font_settings_sel) }

    fun initBrightness() {
        // With max 100 the progress value is passed on unchanged as the brightness.
        seekbarBrightness.max = 100
        // On Lollipop and later, portrait gets 24 dp vertical padding and landscape 19 dp, both
        // with 10 dp at the sides; any other case, including older releases, keeps the default
        // drawables and only tints them.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && orientation == Configuration.ORIENTATION_PORTRAIT) {
            val scale = resources.displayMetrics.density
            // Adding 0.5 before truncating rounds dp to the nearest pixel: at density 1.5, 10 dp
            // gives 15.5, so 15 px, and 24 dp gives 36.5, so 36 px.
            val wLeft = (10 * scale + 0.5f).toInt()
            val hBottom = (24 * scale + 0.5f).toInt()
            seekbarBrightness.setPadding(wLeft, hBottom, wLeft, hBottom)
            // Replaces the SeekBar's track and thumb drawables, so the padding above leaves room
            // for the custom thumb.
            seekbarBrightness.progressDrawable = resources.getDrawable(R.drawable.progress_seekbar_brightness)
            seekbarBrightness.thumb = resources.getDrawable(R.drawable.thumb_seekbar_brightness)
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && orientation == Configuration.ORIENTATION_LANDSCAPE) {
            val scale = resources.displayMetrics.density
            val wLeft = (10 * scale + 0.5f).toInt()
            val hBottom = (19 * scale + 0.5f).toInt()
            seekbarBrightness.setPadding(wLeft, hBottom, wLeft, hBottom)
            seekbarBrightness.progressDrawable = resources.getDrawable(R.drawable.progress_seekbar_brightness)
            seekbarBrightness.thumb = resources.getDrawable(R.drawable.thumb_seekbar_brightness)
        } else {
            // SRC_IN keeps each drawable's shape and replaces its colour, accent for the track and
            // dark for the thumb.
            seekbarBrightness.progressDrawable.setColorFilter(resources.getColor(R.color.colorMainAccent), PorterDuff.Mode.SRC_IN)
            seekbarBrightness.thumb.setColorFilter(resources.getColor(R.color.colorMainDark), PorterDuff.Mode.SRC_IN)
        }
        seekbarBrightness.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onStartTrackingTouch(seekbar: SeekBar) {}
            override fun onStopTrackingTouch(seekbar: SeekBar) {}
            // The fromUser flag is ignored, so programmatic progress changes, such as those made
            // in initPageSettingsControls, also send updateBrightness.
            override fun onProgressChanged(seekbar: SeekBar, progress: Int, fromUser: Boolean) { callback?.updateBrightness(progress)}
        })
    }

    fun initFontSize() {
        // Raises the current progress by 10 while max is still the default, then setting max to 10
        // clamps it; this runs before the listener is attached, so no font size is sent.
        seekbarFontSize.incrementProgressBy(10)
        // Eleven positions, 0..10, which the listener turns into font sizes.
        seekbarFontSize.max = 10
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && orientation == Configuration.ORIENTATION_PORTRAIT) {
            val scale = resources.displayMetrics.density
            val wLeft = (10 * scale + 0.5f).toInt()
            val hBottom = (24 * scale + 0.5f).toInt()
            seekbarFontSize.setPadding(wLeft, hBottom, wLeft, hBottom)
            seekbarFontSize.progressDrawable = resources.getDrawable(R.drawable.progress_seekbar_fontsize)
            seekbarFontSize.thumb = resources.getDrawable(R.drawable.thumb_seekbar_fontsize)
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && orientation == Configuration.ORIENTATION_LANDSCAPE) {
            val scale = resources.displayMetrics.density
            val wLeft = (10 * scale + 0.5f).toInt()
            val hBottom = (19 * scale + 0.5f).toInt()
            seekbarFontSize.setPadding(wLeft, hBottom, wLeft, hBottom)
            seekbarFontSize.progressDrawable = resources.getDrawable(R.drawable.progress_seekbar_fontsize)
            seekbarFontSize.thumb = resources.getDrawable(R.drawable.thumb_seekbar_fontsize)
        } else {
            seekbarFontSize.progressDrawable.setColorFilter(resources.getColor(R.color.colorMainAccent), PorterDuff.Mode.SRC_IN)
            seekbarFontSize.thumb.setColorFilter(resources.getColor(R.color.colorMainDark), PorterDuff.Mode.SRC_IN)
        }
        seekbarFontSize.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onStartTrackingTouch(seekbar: SeekBar) {}
            override fun onStopTrackingTouch(seekbar: SeekBar) {}
            // Progress runs 0..10 (max set in initFontSize) and is shifted up by 6, so sizes run
            // 6..16; e.g. progress 2 sends size 8 and progress 6 sends size 12.
            override fun onProgressChanged(seekbar: SeekBar, progress: Int, fromUser: Boolean) {
                callback?.updateFontSize(progress + 6)
                // Logs the raw progress, not the shifted size sent to the callback.
                Timber.d(progress.toString())
            }
        })
    }

    fun initFontType() {
        // One listener serves all three buttons and branches on the clicked view's id; it clears
        // all three before marking the tapped one, and tapping the current choice again still
        // sends updateFontType.
        val listener = View.OnClickListener {
            unselectFontStyleButtons()
            when (it.id) {
                R.id.btnHelvetica -> {
                    btnHelvetica.setBackgroundColor(this.context.resources.getColor(R.color.colorMainAccent))
                    btnHelvetica.setTextColor(this.context.resources.getColor(R.color.white))
                    callback?.updateFontType(FontType.HELVETICA)
                }
                R.id.btnSansSerif -> {
                    btnSansSerif.setBackgroundColor(this.context.resources.getColor(R.color.colorMainAccent))
                    btnSansSerif.setTextColor(this.context.resources.getColor(R.color.white))
                    callback?.updateFontType(FontType.SAN_SERIF)
                }
                R.id.btnSerif -> {
                    btnSerif.setBackgroundColor(this.context.resources.getColor(R.color.colorMainAccent))
                    btnSerif.setTextColor(this.context.resources.getColor(R.color.white))
                    callback?.updateFontType(FontType.SERIF)
                }
            }
        }
        btnHelvetica.setOnClickListener(listener)
        btnSansSerif.setOnClickListener(listener)
        btnSerif.setOnClickListener(listener)
    }

    fun initFontColor() {
        // Same pattern as initFontType: all five swatches switch to their unselected drawable,
        // then the tapped one switches to its selected drawable and updateFontColor is sent.
        val listener = View.OnClickListener {
            unselectFontColorButtons()
            when (it.id) {
                R.id.imageBlackColor -> {
                    imageBlackColor.setImageResource(R.drawable.ic_color_black_sel)
                    callback?.updateFontColor(FontColor.BLACK)
                }
                R.id.imageBlueColor -> {
                    imageBlueColor.setImageResource(R.drawable.ic_color_blue_sel)
                    callback?.updateFontColor(FontColor.BLUE)
                }
                R.id.imageGreenColor -> {
                    imageGreenColor.setImageResource(R.drawable.ic_color_green_sel)
                    callback?.updateFontColor(FontColor.GREEN)
                }
                R.id.imagePinkColor -> {
                    imagePinkColor.setImageResource(R.drawable.ic_color_pink_sel)
                    callback?.updateFontColor(FontColor.PINK)
                }
                R.id.imageYellowColor -> {
                    imageYellowColor.setImageResource(R.drawable.ic_color_yellow_sel)
                    callback?.updateFontColor(FontColor.YELLOW)
                }
            }
        }
        imageBlackColor.setOnClickListener(listener)
        imageBlueColor.setOnClickListener(listener)
        imageGreenColor.setOnClickListener(listener)
        imagePinkColor.setOnClickListener(listener)
        imageYellowColor.setOnClickListener(listener)
    }

    /**
     * Colours the seven section labels; in this class only initThemePageSettings calls it, and the
     * checkbox listener in initPageTheme does not.
     */
    fun setColorView(color: Int) {
        textBrightness.setTextColor(color)
        textDefaultBg.setTextColor(color)
        textNightMode.setTextColor(color)
        textSepiaMode.setTextColor(color)
        textFontStyle.setTextColor(color)
        textFontSize.setTextColor(color)
        textFontColor.setTextColor(color)
    }

    fun initPageTheme() {
        // Only the checked-on event is handled, so when this listener sets the other boxes'
        // isChecked to false, the events that triggers do nothing; otherwise clearing one box
        // would run this logic again.
        val listener = CompoundButton.OnCheckedChangeListener { buttonView, isChecked ->
            if (isChecked) {
                when (buttonView.id) {
                    R.id.checkDefaultBg -> {
                        // Disabling the now-checked box means a tap cannot uncheck it, so the
                        // three boxes behave like a radio group with the chosen one locked.
                        checkDefaultBg.isEnabled = false
                        checkNightModeBg.isChecked = false
                        checkNightModeBg.isEnabled = true
                        checkSepiaBg.isChecked = false
                        checkSepiaBg.isEnabled = true
                        callback?.updatePageTheme(PageTheme.DEFAULT)
                    }
                    R.id.checkNightModeBg -> {
                        checkNightModeBg.isEnabled = false
                        checkDefaultBg.isChecked = false
                        checkDefaultBg.isEnabled = true
                        checkSepiaBg.isChecked = false
                        checkSepiaBg.isEnabled = true
                        callback?.updatePageTheme(PageTheme.NIGHT)
                    }
                    R.id.checkSepiaBg -> {
                        checkSepiaBg.isEnabled = false
                        checkDefaultBg.isChecked = false
                        checkDefaultBg.isEnabled = true
                        checkNightModeBg.isChecked = false
                        checkNightModeBg.isEnabled = true
                        callback?.updatePageTheme(PageTheme.SEPIA)
                    }
                }
            }
        }
        checkDefaultBg.setOnCheckedChangeListener(listener)
        checkNightModeBg.setOnCheckedChangeListener(listener)
        checkSepiaBg.setOnCheckedChangeListener(listener)
    }

    /**
     * Resets all three main buttons to their unselected icons; the click handlers in
     * initMenuButtons do not do this themselves.
     */
    fun unselectMainButtons() {
        btnSettingsMenu.setImageResource(R.drawable.ic_font_settings_unsel)
        btnDrawingMenu.setImageResource(R.drawable.ic_drawing_menu_unsel)
        btnTocMenu.setImageResource(R.drawable.ic_toc_menu_unsel)
    }

    /**
     * Gives all three font buttons the plain text and background colours, so only the one marked
     * afterwards looks selected.
     */
    private fun unselectFontStyleButtons() {
        btnHelvetica.setTextColor(this.context.resources.getColor(R.color.colorMainFont))
        btnSansSerif.setTextColor(this.context.resources.getColor(R.color.colorMainFont))
        btnSerif.setTextColor(this.context.resources.getColor(R.color.colorMainFont))
        btnHelvetica.setBackgroundColor(this.context.resources.getColor(R.color.colorBackground))
        btnSansSerif.setBackgroundColor(this.context.resources.getColor(R.color.colorBackground))
        btnSerif.setBackgroundColor(this.context.resources.getColor(R.color.colorBackground))
    }

    /**
     * Gives all five swatches their unselected drawables before one is marked.
     */
    private fun unselectFontColorButtons() {
        imageBlackColor.setImageResource(R.drawable.ic_color_black_unsel)
        imageBlueColor.setImageResource(R.drawable.ic_color_blue_unsel)
        imageGreenColor.setImageResource(R.drawable.ic_color_green_unsel)
        imagePinkColor.setImageResource(R.drawable.ic_color_pink_unsel)
        imageYellowColor.setImageResource(R.drawable.ic_color_yellow_unsel)
    }

    /**
     * Replaces any earlier callback; events from then on go to the new one.
     */
    fun setListener(callback: ReaderBottomMenuCallback) { this.callback = callback }

    /**
     * GONE frees the menu's space in the parent layout, unlike INVISIBLE.
     */
    fun hide() { this.visibility = View.GONE }

    fun show() { this.visibility = View.VISIBLE }

    /**
     * Only the three main buttons are disabled; the sliders, font buttons, swatches and theme
     * boxes keep responding.
     */
    fun disableControls() {
        btnSettingsMenu.isEnabled = false
        btnDrawingMenu.isEnabled = false
        btnTocMenu.isEnabled = false
    }
    fun enableControls() {
        btnSettingsMenu.isEnabled = true
        btnDrawingMenu.isEnabled = true
        btnTocMenu.isEnabled = true
    }
}
