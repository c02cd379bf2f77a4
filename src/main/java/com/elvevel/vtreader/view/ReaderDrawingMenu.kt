/*
 * Connects the reader's drawing toolbar (back, stroke colour, stroke size, eraser, save) and its
 * colour and size sub-menus to a ReaderDrawingMenuCallback, and keeps each button's selected or
 * unselected icon in step. Each main button first clears all four main icons, then highlights
 * itself. The colour and size buttons open their own sub-menu and close the other, so at most one
 * is open. A swatch or size tap clears its group, highlights the tapped button and passes an index
 * from 0 to 4 to the listener. No selection is stored in fields; it lives only in view visibility
 * and icon resources, and initDrawingSettingsControls restores the highlights from a PathData.
 */
package com.elvevel.vtreader.view

import android.view.View
import android.widget.ImageView

import com.elvevel.vtreader.R
import com.elvevel.vtreader.core.model.PathData

/**
 * Drives the drawing toolbar and its colour and size sub-menus inside the given view. Every
 * control is looked up by id on each use, so the view must contain all the ids used here for as
 * long as this object lives. The colour swatches are looked up inside the drawing bottom sheet,
 * since the bottom menu uses the same ids for its font colours.
 */
class ReaderDrawingMenu {
    /**
     * Root view in which the toolbar, the sub-menu backgrounds and the five size buttons are
     * looked up.
     */
    private val view: View
    /**
     * The drawing bottom sheet (bottomMenuDrawingSettings); only the colour swatches are looked up
     * through it.
     */
    private val menu: View
    /**
     * May be null; every callback is guarded by a null check, so icons and sub-menus still react
     * when no listener is set.
     */
    private val listener: ReaderDrawingMenuCallback?

    constructor(
        listener: ReaderDrawingMenuCallback?,
        view: View
    ) {
        this.listener = listener
        this.view = view
        // The property is declared non-null, so Kotlin's platform-type check throws during
        // construction if this id is absent from view.
        this.menu = view.findViewById(R.id.bottomMenuDrawingSettings)
        // Set up button listeners
        view.findViewById<ImageView>(R.id.btnBack)
            .setOnClickListener(object : View.OnClickListener {
                // Back only forwards to the listener; it changes no icon or sub-menu visibility.
                override fun onClick(v: View?) {
                    if (listener != null) {
                        listener.onBackButtonClicked()
                    }
                }
            })
        // Runs after view and menu are assigned, because both setup methods look up controls
        // through them.
        initMainMenu()
        initSubMenu()
    }

    private fun initMainMenu() {
        // Main menu and sub-menus
        view.findViewById<ImageView>(R.id.imageStrokeColor)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    // Clearing all four main icons first leaves exactly one main icon highlighted
                    // after the tap.
                    unselectMainButtons()
                    view.findViewById<ImageView>(R.id.imageStrokeColor)
                        .setImageResource(R.drawable.ic_pencil_stroke_sel)
                    // Hide the other sub menu and show this one if it is hidden
                    val backgroundSizeSubMenu: View =
                        view.findViewById<View>(R.id.backgroundSizeSubMenu)
                    // isShown is also false when an ancestor is hidden, so the size sub-menu is
                    // closed only when it is actually on screen.
                    if (backgroundSizeSubMenu.isShown()) {
                        hideSizeSubMenu()
                    }
                    // isHidden is true only for GONE. A closed colour sub-menu is opened and the
                    // listener gets false; an open one stays open and the listener gets true, so
                    // the argument reports the state before the tap.
                    if (isHidden(view.findViewById<View>(R.id.backgroundColorSubMenu))) {
                        showColorSubMenu()
                        if (listener != null) {
                            listener.onStrokeColorClicked(false)
                        }
                    } else {
                        if (listener != null) {
                            listener.onStrokeColorClicked(true)
                        }
                    }
                }
            })
        view.findViewById<ImageView>(R.id.imageStrokeSize)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    unselectMainButtons()
                    view.findViewById<ImageView>(R.id.imageStrokeSize)
                        .setImageResource(R.drawable.ic_pencil_thickness_sel)
                    // Hide the other sub menu and show this one if it is hidden
                    val backgroundColorSubMenu: View =
                        view.findViewById<View>(R.id.backgroundColorSubMenu)
                    // Mirrors the colour button: close the colour sub-menu so it never overlaps
                    // the size sub-menu.
                    if (backgroundColorSubMenu.isShown()) {
                        hideColorSubMenu()
                    }
                    // Same rule as the colour button: a GONE size sub-menu is opened and reported
                    // as false; an open one stays open and is reported as true.
                    if (isHidden(view.findViewById<View>(R.id.backgroundSizeSubMenu))) {
                        showSizeSubMenu()
                        if (listener != null) {
                            listener.onStrokeSizeClicked(false)
                        }
                    } else {
                        if (listener != null) {
                            listener.onStrokeSizeClicked(true)
                        }
                    }
                }
            })
        view.findViewById<ImageView>(R.id.imageStrokeEraser)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    unselectMainButtons()
                    view.findViewById<ImageView>(R.id.imageStrokeEraser)
                        .setImageResource(R.drawable.ic_pencil_eraser_sel)
                    // The listener is told before the sub-menus close, so it runs while any open
                    // sub-menu is still visible.
                    if (listener != null) {
                        listener.onEraserClicked()
                    }
                    // Hides both sub-menus whenever either one is showing; setting GONE on an
                    // already hidden one leaves it unchanged.
                    if (view.findViewById<View>(R.id.backgroundSizeSubMenu).isShown()
                        || view.findViewById<View>(R.id.backgroundColorSubMenu).isShown()
                    ) {
                        hideSizeSubMenu()
                        hideColorSubMenu()
                    }
                }
            })
        view.findViewById<ImageView>(R.id.imageDrawingSave)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    unselectMainButtons()
                    view.findViewById<ImageView>(R.id.imageDrawingSave)
                        .setImageResource(R.drawable.ic_pencil_save_sel)
                    // Like the eraser, save notifies the listener first and then closes any open
                    // sub-menu.
                    if (listener != null) {
                        listener.saveDrawing()
                    }
                    if (view.findViewById<View>(R.id.backgroundSizeSubMenu).isShown()
                        || view.findViewById<View>(R.id.backgroundColorSubMenu).isShown()
                    ) {
                        hideSizeSubMenu()
                        hideColorSubMenu()
                    }
                }
            })
    }

    private fun initSubMenu() {
        initStrokeColorMenu()
        initStrokeSizeMenu()
    }

    /**
     * Color indices follow the mapping in initStrokeColorMenu: 0 green, 1 yellow, 2 pink, 3 blue,
     * 4 black. Example: mColorIndex 2 highlights pink and leaves black unselected. Black is reset
     * first so that any index other than 4 leaves it unselected; an index outside 0 to 4
     * highlights no swatch.
     */
    fun initDrawingSettingsControls(vtDrawingSettings: PathData) {
        // Indicate the settings that were passed in
        menu.findViewById<ImageView>(R.id.imageBlackColor).setImageResource(R.drawable.ic_color_black_unsel)
        if (vtDrawingSettings.mColorIndex == 0) menu.findViewById<ImageView>(
            R.id.imageGreenColor
        ).setImageResource(R.drawable.ic_color_green_sel) else if (vtDrawingSettings.mColorIndex == 1) menu.findViewById<ImageView>(
            R.id.imageYellowColor
        ).setImageResource(R.drawable.ic_color_yellow_sel) else if (vtDrawingSettings.mColorIndex == 2) menu.findViewById<ImageView>(
            R.id.imagePinkColor
        ).setImageResource(R.drawable.ic_color_pink_sel) else if (vtDrawingSettings.mColorIndex == 3) menu.findViewById<ImageView>(
            R.id.imageBlueColor
        ).setImageResource(R.drawable.ic_color_blue_sel) else if (vtDrawingSettings.mColorIndex == 4) menu.findViewById<ImageView>(
            R.id.imageBlackColor
        ).setImageResource(R.drawable.ic_color_black_sel)
        // mSizeIndex 0 to 4 highlights imageSize1 to imageSize5, each with the black selected icon
        // used as the size marker. The size buttons are not cleared here, and an index outside 0
        // to 4 changes nothing.
        if (vtDrawingSettings.mSizeIndex == 0) view.findViewById<ImageView>(
            R.id.imageSize1
        ).setImageResource(R.drawable.ic_color_black_sel) else if (vtDrawingSettings.mSizeIndex == 1) view.findViewById<ImageView>(
            R.id.imageSize2
        ).setImageResource(R.drawable.ic_color_black_sel) else if (vtDrawingSettings.mSizeIndex == 2) view.findViewById<ImageView>(
            R.id.imageSize3
        ).setImageResource(R.drawable.ic_color_black_sel) else if (vtDrawingSettings.mSizeIndex == 3) view.findViewById<ImageView>(
            R.id.imageSize4
        ).setImageResource(R.drawable.ic_color_black_sel) else if (vtDrawingSettings.mSizeIndex == 4) view.findViewById<ImageView>(
            R.id.imageSize5
        ).setImageResource(R.drawable.ic_color_black_sel)
    }

    private fun initStrokeColorMenu() {
        // One listener serves all five swatches and picks the branch from the tapped view's id.
        val clickListener: View.OnClickListener = object : View.OnClickListener {
            override fun onClick(v: View) {
                // Clearing all five swatches first leaves only the tapped one highlighted.
                unselectStrokeColorButtons()
                val id: Int = v.getId()
                // Green, yellow, pink, blue and black send 0, 1, 2, 3 and 4, matching
                // initDrawingSettingsControls. An unmatched id leaves every swatch unselected and
                // calls nothing.
                if (id == R.id.imageGreenColor) {
                    menu.findViewById<ImageView>(R.id.imageGreenColor)
                        .setImageResource(R.drawable.ic_color_green_sel)
                    if (listener != null) {
                        listener.updateStrokeColor(0)
                    }
                } else if (id == R.id.imageYellowColor) {
                    menu.findViewById<ImageView>(R.id.imageYellowColor)
                        .setImageResource(R.drawable.ic_color_yellow_sel)
                    if (listener != null) {
                        listener.updateStrokeColor(1)
                    }
                } else if (id == R.id.imagePinkColor) {
                    menu.findViewById<ImageView>(R.id.imagePinkColor)
                        .setImageResource(R.drawable.ic_color_pink_sel)
                    if (listener != null) {
                        listener.updateStrokeColor(2)
                    }
                } else if (id == R.id.imageBlueColor) {
                    menu.findViewById<ImageView>(R.id.imageBlueColor)
                        .setImageResource(R.drawable.ic_color_blue_sel)
                    if (listener != null) {
                        listener.updateStrokeColor(3)
                    }
                } else if (id == R.id.imageBlackColor) {
                    menu.findViewById<ImageView>(R.id.imageBlackColor)
                        .setImageResource(R.drawable.ic_color_black_sel)
                    if (listener != null) {
                        listener.updateStrokeColor(4)
                    }
                }
            }
        }
        // The swatches are registered through menu, the same root that the highlight and hide code
        // uses.
        menu.findViewById<ImageView>(R.id.imageGreenColor).setOnClickListener(clickListener)
        menu.findViewById<ImageView>(R.id.imageYellowColor).setOnClickListener(clickListener)
        menu.findViewById<ImageView>(R.id.imagePinkColor).setOnClickListener(clickListener)
        menu.findViewById<ImageView>(R.id.imageBlueColor).setOnClickListener(clickListener)
        menu.findViewById<ImageView>(R.id.imageBlackColor).setOnClickListener(clickListener)
    }

    private fun initStrokeSizeMenu() {
        val clickListener: View.OnClickListener = object : View.OnClickListener {
            // Every size button is registered as an ImageView, so the cast holds for each tap and
            // the tapped view is highlighted directly rather than looked up by id.
            override fun onClick(v: View?) {
                // Clearing all five size buttons first leaves only the tapped one marked.
                unselectStrokeSizeButtons()
                (v as ImageView).setImageResource(R.drawable.ic_color_black_sel)
                val id: Int = v.getId()
                // imageSize1 to imageSize5 send 0 to 4, the same indices
                // initDrawingSettingsControls reads from mSizeIndex.
                if (id == R.id.imageSize1) {
                    if (listener != null) {
                        listener.updateStrokeSize(0)
                    }
                } else if (id == R.id.imageSize2) {
                    if (listener != null) {
                        listener.updateStrokeSize(1)
                    }
                } else if (id == R.id.imageSize3) {
                    if (listener != null) {
                        listener.updateStrokeSize(2)
                    }
                } else if (id == R.id.imageSize4) {
                    if (listener != null) {
                        listener.updateStrokeSize(3)
                    }
                } else if (id == R.id.imageSize5) {
                    if (listener != null) {
                        listener.updateStrokeSize(4)
                    }
                }
            }
        }
        // Unlike the swatches, the size buttons are found through view, not menu.
        view.findViewById<ImageView>(R.id.imageSize1).setOnClickListener(clickListener)
        view.findViewById<ImageView>(R.id.imageSize2).setOnClickListener(clickListener)
        view.findViewById<ImageView>(R.id.imageSize3).setOnClickListener(clickListener)
        view.findViewById<ImageView>(R.id.imageSize4).setOnClickListener(clickListener)
        view.findViewById<ImageView>(R.id.imageSize5).setOnClickListener(clickListener)
    }

    /**
     * Called by every main button click and by exitDrawingMode; it resets all four icons to their
     * unselected drawables.
     */
    fun unselectMainButtons() {
        view.findViewById<ImageView>(R.id.imageStrokeColor).setImageResource(R.drawable.ic_pencil_stroke_unsel)
        view.findViewById<ImageView>(R.id.imageStrokeSize).setImageResource(R.drawable.ic_pencil_thickness_unsel)
        view.findViewById<ImageView>(R.id.imageStrokeEraser)
            .setImageResource(R.drawable.ic_pencil_eraser_unsel)
        view.findViewById<ImageView>(R.id.imageDrawingSave).setImageResource(R.drawable.ic_pencil_save_unsel)
    }

    /**
     * Shows only the toolbar and the bottom sheet; each sub-menu keeps whatever visibility it had
     * before.
     */
    fun enterDrawingMode() {
        show(view.findViewById<View>(R.id.toolbarDrawingMenu))
        show(view.findViewById<View>(R.id.bottomMenuDrawingSettings))
    }

    fun exitDrawingMode() {
        // Clearing the main highlights here means the next enterDrawingMode starts with no main
        // button selected; sub-menu visibility is left unchanged.
        unselectMainButtons()
        hide(view.findViewById<View>(R.id.toolbarDrawingMenu))
        hide(view.findViewById<View>(R.id.bottomMenuDrawingSettings))
    }

    /**
     * The background and each size button are set to GONE separately, so their own visibility
     * matches the background's.
     */
    private fun hideSizeSubMenu() {
        hide(view.findViewById<View>(R.id.backgroundSizeSubMenu))
        hide(view.findViewById<ImageView>(R.id.imageSize1))
        hide(view.findViewById<ImageView>(R.id.imageSize2))
        hide(view.findViewById<ImageView>(R.id.imageSize3))
        hide(view.findViewById<ImageView>(R.id.imageSize4))
        hide(view.findViewById<ImageView>(R.id.imageSize5))
    }

    /**
     * Same pattern for colours: the background is found through view and the swatches through
     * menu.
     */
    private fun hideColorSubMenu() {
        hide(view.findViewById<View>(R.id.backgroundColorSubMenu))
        hide(menu.findViewById<ImageView>(R.id.imageGreenColor))
        hide(menu.findViewById<ImageView>(R.id.imagePinkColor))
        hide(menu.findViewById<ImageView>(R.id.imageYellowColor))
        hide(menu.findViewById<ImageView>(R.id.imageBlueColor))
        hide(menu.findViewById<ImageView>(R.id.imageBlackColor))
    }

    /**
     * The background and all five size buttons are made VISIBLE separately, the reverse of
     * hideSizeSubMenu.
     */
    private fun showSizeSubMenu() {
        show(view.findViewById<View>(R.id.backgroundSizeSubMenu))
        show(view.findViewById<ImageView>(R.id.imageSize1))
        show(view.findViewById<ImageView>(R.id.imageSize2))
        show(view.findViewById<ImageView>(R.id.imageSize3))
        show(view.findViewById<ImageView>(R.id.imageSize4))
        show(view.findViewById<ImageView>(R.id.imageSize5))
    }

    private fun showColorSubMenu() {
        show(view.findViewById<View>(R.id.backgroundColorSubMenu))
        show(menu.findViewById<ImageView>(R.id.imageGreenColor))
        show(menu.findViewById<ImageView>(R.id.imagePinkColor))
        show(menu.findViewById<ImageView>(R.id.imageYellowColor))
        show(menu.findViewById<ImageView>(R.id.imageBlueColor))
        show(menu.findViewById<ImageView>(R.id.imageBlackColor))
    }

    private fun unselectStrokeColorButtons() {
        menu.findViewById<ImageView>(R.id.imageBlackColor).setImageResource(R.drawable.ic_color_black_unsel)
        menu.findViewById<ImageView>(R.id.imageBlueColor).setImageResource(R.drawable.ic_color_blue_unsel)
        menu.findViewById<ImageView>(R.id.imageGreenColor).setImageResource(R.drawable.ic_color_green_unsel)
        menu.findViewById<ImageView>(R.id.imagePinkColor).setImageResource(R.drawable.ic_color_pink_unsel)
        menu.findViewById<ImageView>(R.id.imageYellowColor).setImageResource(R.drawable.ic_color_yellow_unsel)
    }

    private fun unselectStrokeSizeButtons() {
        view.findViewById<ImageView>(R.id.imageSize1).setImageResource(R.drawable.ic_color_black_unsel)
        view.findViewById<ImageView>(R.id.imageSize2).setImageResource(R.drawable.ic_color_black_unsel)
        view.findViewById<ImageView>(R.id.imageSize3).setImageResource(R.drawable.ic_color_black_unsel)
        view.findViewById<ImageView>(R.id.imageSize4).setImageResource(R.drawable.ic_color_black_unsel)
        view.findViewById<ImageView>(R.id.imageSize5).setImageResource(R.drawable.ic_color_black_unsel)
    }

    /**
     * These ImageView overloads do the same as the View versions; Kotlin picks them for ImageView
     * arguments because they are more specific.
     */
    fun hide(target: ImageView) {
        target.visibility = View.GONE
    }

    fun show(target: ImageView) {
        target.visibility = View.VISIBLE
    }

    fun hide(target: View) {
        target.visibility = View.GONE
    }

    fun show(target: View) {
        target.visibility = View.VISIBLE
    }

    /**
     * Only GONE counts as hidden; an INVISIBLE view, or one under a hidden parent, returns false.
     */
    fun isHidden(target: View): Boolean {
        return target.visibility == View.GONE
    }
}
