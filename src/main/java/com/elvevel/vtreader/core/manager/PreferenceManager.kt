package com.elvevel.vtreader.core.manager

import android.content.Context
import android.content.SharedPreferences

import com.elvevel.vtreader.core.model.FontColor
import com.elvevel.vtreader.core.model.FontType
import com.elvevel.vtreader.core.model.PageTheme

/**
 * Implementation of SharedPreferences manager to record different screen or preferences settings for users.
 * @constructor Main constructor
 * @param context Context used to access the SharedPreferences object
 * @property editor SharedPreferences.Editor object to edit SharedPreferences if necessary
 * @property preferences SharedPreferences object to get/set preferences
 */
class PreferenceManager(context: Context) {
    /**
     * Holds the key names; they are the stored identifiers, so renaming one makes any value
     * already saved under the old key unreadable and its getter falls back to the default.
     */
    companion object {
        // SharedPreferences file name
        private const val USER_PREFERENCE = "com.elvevel.vtreader.core.manager.USER_PREFERENCE"
        // Save page theme field name
        private const val PAGETHEME = "com.elvevel.vtreader.core.manager.PAGETHEME"
        // Save stroke color field name
        private const val STROKECOLOR = "com.elvevel.vtreader.core.manager.STROKECOLOR"
        // Save stroke size field name
        private const val STROKESIZE = "com.elvevel.vtreader.core.manager.STROKESIZE"
        // Save brightness field name
        private const val BRIGHTNESS = "com.elvevel.vtreader.core.manager.BRIGHTNESS"
        // Save font size field name
        private const val FONTSIZE = "com.elvevel.vtreader.core.manager.FONTSIZE"
        // Save font type field name
        private const val FONTTYPE = "com.elvevel.vtreader.core.manager.FONTTYPE"
        // Save font color field name
        private const val FONTCOLOR = "com.elvevel.vtreader.core.manager.FONTCOLOR"
        // Save edit action field name
        private const val EDITACTION = "com.elvevel.vtreader.core.manager.EDITACTION"
        // Save root directory field name
        private const val ROOT_DIRECTORY = "com.elvevel.vtreader.core.manager.ROOT_DIRECTORY"
        // Save display drawing field name
        private const val SHOWDRAWING = "com.elvevel.vtreader.core.manager.SHOWDRAWING"
        // Singleton instance
        private var instance: PreferenceManager? = null

        /**
         * Get PreferenceManager Instance if it is initialized, or not then return new instance
         * @param context Context passed from the Activities
         * @return PreferenceManager instance (singleton)
         */
        fun getInstance(context: Context): PreferenceManager {
            // Only the first context passed is ever kept; later calls return the same instance
            // whatever context they bring. The check is not synchronized, so two threads arriving
            // together can each build an instance.
            if (instance == null) {
                instance = PreferenceManager(context)
            }
            return instance!!
        }
    }

    /**
     * Nullable in type only; every getter and setter uses ?. so a null here would make getters
     * return null or their defaults and setters do nothing.
     */
    private var preferences: SharedPreferences? = context.getSharedPreferences(USER_PREFERENCE, Context.MODE_PRIVATE)
    /**
     * One editor is shared by all setters, so each apply() also commits anything still pending on
     * it from other calls.
     */
    private var editor: SharedPreferences.Editor?

    init {
        editor = preferences?.edit()
    }

    /**
     * Clear all preferences (delete all data from SharedPreferences)
     */
    fun clear() {
        // Removes every key in this file, so all getters return their defaults afterwards,
        // including the root directory, which becomes "".
        editor?.clear()
        editor?.apply()
    }

    /**
     * Get brightness from SharedPreferences if it exists, else default
     * @return Brightness level, 50 by default
     */
    fun getBrightness(): Int? {
        // Returns 50 when the key has never been written, not after setBrightness(0).
        return preferences?.getInt(BRIGHTNESS, 50)
    }

    /**
     * Save brightness level to SharedPreferences
     * @param brightness Brightness value
     */
    fun setBrightness(brightness: Int) {
        editor?.putInt(BRIGHTNESS, brightness)
        editor?.apply()
    }

    /**
     * Get font size from SharedPreferences if it exists, else default
     * @return Font size level
     */
    fun getFontSize(): Int? {
        // 0 is returned both when nothing is saved and when 0 was saved; callers cannot tell the
        // two apart.
        return preferences?.getInt(FONTSIZE, 0)
    }

    /**
     * Save font size level to SharedPreferences
     * @param fontSize Font size level
     */
    fun setFontSize(fontSize: Int) {
        editor?.putInt(FONTSIZE, fontSize)
        editor?.apply()
    }

    /**
     * Get font type from SharedPreferences if it exists, else default
     * @return Font type SERIF, SAN_SERIF or HELVETICA
     */
    fun getFontType(): FontType {
        // Stored as the enum's name; any missing or unrecognised string, including one in a
        // different case, maps to HELVETICA.
        val fontType = preferences?.getString(FONTTYPE, null)
        return when(fontType) {
            FontType.SERIF.toString() -> FontType.SERIF
            FontType.SAN_SERIF.toString() -> FontType.SAN_SERIF
            else -> FontType.HELVETICA
        }
    }

    /**
     * Takes a raw String, so a value that is not an exact FontType name is saved as is and read
     * back as HELVETICA.
     */
    fun setFontType(fontType: String) {
        editor?.putString(FONTTYPE, fontType)
        editor?.apply()
    }

    /**
     * Takes a raw String; only exact FontColor names survive the round trip, anything else reads
     * back as BLACK.
     */
    fun setFontColor(fontColor: String) {
        editor?.putString(FONTCOLOR, fontColor)
        editor?.apply()
    }

    /**
     * Get font color from SharedPreferences if it exists, else default
     * @return Font color BLACK, PINK, GREEN, YELLOW, BLUE
     */
    fun getFontColor(): FontColor {
        val fontColor = preferences?.getString(FONTCOLOR, null)
        // BLACK needs no branch of its own because it is also the fallback for missing or unknown
        // values.
        return when(fontColor) {
            FontColor.BLUE.toString() -> FontColor.BLUE
            FontColor.GREEN.toString() -> FontColor.GREEN
            FontColor.PINK.toString() -> FontColor.PINK
            FontColor.YELLOW.toString() -> FontColor.YELLOW
            else -> FontColor.BLACK
        }
    }

    /**
     * Get Page theme from SharedPreferences if it exists, else default
     * @return PageTheme default, night or sepia mode
     */
    fun getPageTheme(): PageTheme {
        // Unknown or missing values, and DEFAULT itself, all end up as PageTheme.DEFAULT.
        val page = preferences?.getString(PAGETHEME, null)
        return when(page) {
            PageTheme.NIGHT.toString() -> PageTheme.NIGHT
            PageTheme.SEPIA.toString() -> PageTheme.SEPIA
            else -> PageTheme.DEFAULT
        }
    }

    /**
     * Set the page theme of readers to save into SharedPreferences
     * @param pageTheme PageTheme value
     */
    fun setPageTheme(pageTheme: PageTheme) {
        // Written with the enum's toString(), which is the form getPageTheme() compares against.
        editor?.putString(PAGETHEME, "$pageTheme")
        editor?.apply()
    }

    /**
     * Get stroke color from SharedPreferences if it exists, else default
     * @return Stroke color
     */
    fun getStrokeColor(): Int? {
        return preferences?.getInt(STROKECOLOR, 0)
    }

    /**
     * Save stroke color into SharedPreferences
     * @param strokeColor Stroke color value
     */
    fun setStrokeColor(strokeColor: Int) {
        editor?.putInt(STROKECOLOR, strokeColor)
        editor?.apply()
    }

    /**
     * Get stroke size from SharedPreferences if it exists, else default
     * @return Stroke size
     */
    fun getStrokeSize(): Int? {
        return preferences?.getInt(STROKESIZE, 0)
    }

    /**
     * Set stroke size to SharedPreferences whenever user changes it
     * @param strokeSize Stroke size value
     */
    fun setStrokeSize(strokeSize: Int) {
        editor?.putInt(STROKESIZE, strokeSize)
        editor?.apply()
    }

    /**
     * Return root directory from SharedPreferences if exists
     * @return Absolute root directory
     */
    fun getRoot(): String? {
        // An empty string means no root has been set; callers should check for it rather than for
        // null.
        return preferences?.getString(ROOT_DIRECTORY, "")
    }

    /**
     * Set root directory to SharedPreferences
     * @param directory Absolute root directory
     */
    fun setRoot(directory: String) {
        editor?.putString(ROOT_DIRECTORY, directory)
        editor?.apply()
    }

    /**
     * Set display drawing option
     * @param show If true, display drawings
     * If false, hide drawings
     */
    fun setDisplayDrawing(show: Boolean) {
        editor?.putBoolean(SHOWDRAWING, show)
        editor?.apply()
    }

    /**
     * Return whether users want to show the drawings or hide them
     * @return state indicates showing or hiding, true by default
     */
    fun isDisplayDrawing(): Boolean {
        // The elvis keeps the true default even when preferences is null, unlike the Int getters,
        // which return null.
        return preferences?.getBoolean(SHOWDRAWING, true) ?: true
    }
}
