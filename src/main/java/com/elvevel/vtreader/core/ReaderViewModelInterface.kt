/*
 * Declares a reader contract that adds nothing beyond ReaderManagerListener.
 */
package com.elvevel.vtreader.core

import com.elvevel.vtreader.core.util.ReaderManagerListener

interface ReaderViewModelInterface : ReaderManagerListener{


}
