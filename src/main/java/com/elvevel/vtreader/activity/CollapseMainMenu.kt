package com.elvevel.vtreader.activity

internal class CollapseMainMenu(private val fragment: ReaderFragment) : () -> Unit {

    /**
     * Collapses the fragment's main menu
     */
    override fun invoke() {
        // Lets the fragment method serve as a () -> Unit callback.
        fragment.collapseMainMenu()
    }
}
