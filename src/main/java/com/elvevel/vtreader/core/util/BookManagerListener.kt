/*
 * Declares callbacks for the start, failure and finish of publication parsing; the finished
 * publication may be null.
 */
package com.elvevel.vtreader.core.util

import org.readium.r2_streamer.model.publication.EpubPublication

interface BookManagerListener {
    fun onStartPublicationParsing()
    fun onErrorPublicationParsing()
    fun onFinishPublicationParsing(publication: EpubPublication?)
}
