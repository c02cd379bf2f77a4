package com.elvevel.vtreader.activity

/**
 * Forwards the given chapter text to the fragment's chapter name view
 */
internal class UpdateChapterText(private val fragment: ReaderFragment) : (String) -> Unit {

    /**
     * Lets the fragment method serve as a (String) -> Unit callback.
     */
    override fun invoke(chapterText: String) {
        fragment.updateChapterText(chapterText)
    }
}
