/*
 * Callback for publication parsing: start, finished with the parsed EpubPublication, or failure.
 */
package com.elvevel.vtreader.core.parse

import org.readium.r2_streamer.model.publication.EpubPublication

interface ManifestParsingCallBack {

    fun onStartPublicationParsing()

    fun onFinishPublicationParsing(publication: EpubPublication)

    fun onErrorPublicationParsing()
}
