/*
 * Coordinates one reader screen: a content WebView that shows a chapter, a pager that tracks its
 * sub-pages, a drawing canvas laid over them, and a second WebView that shows a single image. A
 * chapter is fetched over HTTP from a loopback server with ReadHtmlTask and wrapped by HtmlUtil.
 * It is then loaded with the chapter's directory as base URL, and the onPageFinished hook pushes
 * font settings, or a sub-page and stored highlights, into the page script. The script calls back
 * into this same object through four JavaScript interfaces to report page counts, highlights and
 * load completion. Most of those calls are forwarded to ContentViewManagerListener, and UI work is
 * posted through handler or runOnUiThread. The shared rangy string holds the highlight data last
 * read from, or stored through, the listener.
 */
package com.elvevel.vtreader.core.view.reader

import android.annotation.SuppressLint
import android.app.Activity
import android.content.res.Configuration
import android.graphics.Rect
import android.os.Build
import android.os.Handler
import android.text.TextUtils
import android.util.DisplayMetrics
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.webkit.JavascriptInterface
import android.webkit.JsResult
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView

import androidx.fragment.app.Fragment

import com.folioreader.model.DisplayUnit
import com.elvevel.vtreader.core.BuildConfig
import com.elvevel.vtreader.core.R
import com.elvevel.vtreader.core.model.FontColor
import com.elvevel.vtreader.core.model.FontType
import com.elvevel.vtreader.core.model.HighlightStyle
import com.elvevel.vtreader.core.model.PageSettings
import com.elvevel.vtreader.core.model.PageTheme
import com.elvevel.vtreader.core.model.VTBook
import com.elvevel.vtreader.core.model.VTDrawing
import com.elvevel.vtreader.core.script.HighlightBridge
import com.elvevel.vtreader.core.script.MainBridge
import com.elvevel.vtreader.core.script.PagerBridge
import com.elvevel.vtreader.core.script.WebViewBridge
import com.elvevel.vtreader.core.util.HtmlUtil
import com.elvevel.vtreader.core.util.ReadHtmlTask
import com.elvevel.vtreader.core.util.ReadHtmlTaskCallback

import java.util.regex.Pattern

import org.readium.r2_streamer.model.publication.link.Link

import timber.log.Timber

/**
 * The view must be non-null and hold the content WebView, pager, canvas, image viewer and close
 * button; the constructor dereferences it with !! and throws otherwise.
 */
class ContentViewManager(
    fragment: Fragment,
    view: View?,
    activity: Activity,
    listener: ContentViewManagerListener?
) : MainBridge, PagerBridge, HighlightBridge, WebViewBridge, ContentWebViewListener,
    ContentPagerListener, PageFragmentCallback, ReaderImageViewerListener {

    private lateinit var activity: Activity
    private lateinit var contentWebView: ContentWebView
    private lateinit var contentPager: ContentPager
    /**
     * Its visibility gates alert handling, and its resources supply the alert match pattern.
     */
    var fragment: Fragment

    /**
     * Every call on it goes through a safe call, so with a null listener the forwarding methods do
     * nothing, isPageSliderShowing reports false and rangy is reset to an empty string by
     * onReceiveHighlights.
     */
    private var listener: ContentViewManagerListener? = null

    /**
     * Written by both loadPage overloads, updatePageNo and the single-argument scrollHorizontally;
     * finishPageModification reads it to choose the sub-page to restore.
     */
    var pageNo: Int = 0

    var highlightId: String? = null

    /**
     * Handler() binds to the looper of the thread that builds this object, so runnables posted
     * from bridge or worker threads run there.
     */
    private lateinit var handler: Handler

    /**
     * Serialized highlight data for the current chapter; an empty string means none were found.
     */
    private var rangy: String = ""

    lateinit var canvas: VibeCanvas
        private set

    /**
     * Separate WebView used only to show one image at a time; it starts hidden and is shown by
     * getImageUrl.
     */
    private var imageViewer: WebView? = null
    private var close: ImageView? = null

    init {
        this.fragment = fragment
        this.activity = activity
        this.listener = listener

        // The remaining lookups reuse the smart-cast view, so only this line can throw for a null
        // view.
        contentWebView = view!!.findViewById(R.id.contentWebView)
        contentPager = view.findViewById(R.id.contentPager)
        handler = Handler()
        rangy = ""
        canvas = view.findViewById(R.id.readerCanvas)
        imageViewer = view.findViewById(R.id.readerImageViewer)
        close = view.findViewById(R.id.closeImageViewer)

        contentWebView.setImageViewerListener(this)
        contentWebView.setListener(this)

        contentPager.setListener(this)

        // Must follow the findViewById calls, since initCanvas touches the lateinit canvas and
        // would throw if it were still unassigned.
        initCanvas()
        initWebView()
        initReaderImageView()
    }

    /**
     * Wide viewport plus overview mode makes the image fit the viewer width at first, and the
     * built-in zoom controls let the reader enlarge it.
     */
    private fun initReaderImageView() {
        imageViewer!!.settings.setSupportZoom(true)
        imageViewer!!.settings.builtInZoomControls = true
        imageViewer!!.scrollBarStyle = View.SCROLLBARS_INSIDE_INSET
        imageViewer!!.settings.loadWithOverviewMode = true
        imageViewer!!.settings.useWideViewPort = true
        imageViewer!!.setLayerType(View.LAYER_TYPE_SOFTWARE, null)

        close?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Loading an empty document drops the previous image before the views are hidden,
                // so the next image opens on a blank viewer.
                imageViewer!!.loadDataWithBaseURL(null, "<html></html>", "text/html", "utf-8", null)
                imageViewer!!.visibility = View.GONE
                close!!.visibility = View.GONE
            }
        })
    }

    private fun initCanvas() {
        // setZOrderOnTop places the canvas surface above the window, so drawings appear over the
        // WebView rather than behind it.
        canvas.setZOrderOnTop(true)
    }

    @SuppressLint("SetJavaScriptEnabled")
    private fun initWebView() {
        contentWebView.settings.javaScriptEnabled = true

        contentWebView.isHorizontalScrollBarEnabled = false
        contentWebView.isVerticalScrollBarEnabled = false

        contentWebView.isScrollContainer = false

        // The same object is registered under four names, so whichever bridge name the page script
        // uses, it reaches this instance; only methods marked @JavascriptInterface are exposed.
        contentWebView.addJavascriptInterface(this, "MainBridge")
        contentWebView.addJavascriptInterface(this, "PagerBridge")
        contentWebView.addJavascriptInterface(this, "HighlightBridge")
        contentWebView.addJavascriptInterface(this, "WebViewBridge")

        contentWebView.settings?.apply {
            domStorageEnabled = true
            setAppCacheEnabled(false)
            loadsImagesAutomatically = true
            allowFileAccessFromFileURLs = true
            defaultTextEncodingName = "utf-8"
        }

        contentWebView.webChromeClient = object : WebChromeClient() {
            // Alerts are consumed and only logged, and true is always returned. JsResult is
            // confirmed at once, so the page script goes on.
            override fun onJsAlert(view: WebView?, url: String, message: String?, result: JsResult?): Boolean {
                Timber.d("message: ${message}")
                Timber.d("result: ${result}")
                result?.confirm()
                // Matching runs only while the fragment is visible; otherwise the alert is just
                // logged.
                if (fragment.isVisible) {
                    // Matches three runs of digits followed by one run of word characters, each
                    // ending in a dollar sign, for example "12$0$5$abc$".
                    val rangyDeletePattern =
                        Pattern.compile("\\d+\\$\\d+\\$\\d+\\$\\w+\\$")

                    if (rangyDeletePattern.matcher(message).matches()) {
                        Timber.d("Rangy Delete Pattern matches! " + message)
                    } else {
                        // The second pattern comes from a string resource and is compiled again on
                        // every alert that fails the first pattern.
                        val pattern = Pattern.compile(fragment.getString(R.string.pattern))
                        if (pattern.matcher(message).matches()) {
                            Timber.d("Pattern matches! " + message)

                        } else {
                            Timber.d("Pattern doesn't match! " + message)
                        }
                    }

                    return true
                }
                return true
            }
        }
    }

    /**
     * Fetches a chapter by its spine href and loads it with a loading indicator. Once it has
     * loaded, it applies fonts, colors and the position given by goToPageState, which updateFont
     * passes on as isFixedPage. Does nothing for a null spine.
     */
    fun loadPage(
        spine: Link?,
        book: VTBook?,
        pageSettings: PageSettings,
        highlightId: String?,
        goToPageState: Int,
        withLoading: Boolean,
        pageNo: Int
    ) {

        if (spine != null) {
            this.pageNo = pageNo

            if (withLoading) {
                displayLoading(true)
            }
            // Directory part of the href: "OEBPS/Text/ch1.xhtml" gives "OEBPS/Text", while
            // "ch1.xhtml" gives an empty string, so relative image and style links resolve against
            // that folder.
            val spineSubDir = if (spine.href.contains("/")) {
                spine.href.substring(0, spine.href.lastIndexOf('/'))
            } else {
                ""
            }
            Timber.d(spine.href)

            Timber.d("Spine TypeLink 1111 ${spine.typeLink}")

            // A fresh client is installed on every load, so only the callbacks of the most recent
            // loadPage call are active.
            contentWebView.webViewClient = object : WebViewClient() {
                override fun onPageFinished(view: WebView?, url: String?) {
                    super.onPageFinished(view, url)
                    // Posted rather than run inline, so the font script runs after the finish
                    // callback returns; the !! on the page settings throws if any of them is null.
                    handler.post(Runnable {
                        updateFont(
                            pageSettings.fontType!!,
                            pageSettings.fontSize!!,
                            pageSettings.fontColor!!,
                            goToPageState,
                            highlightId,
                            pageSettings.pageTheme!!
                        )
                    })
                }

                // Returning true stops the WebView from navigating on a link click; the URL goes
                // to the listener, which chooses the chapter to open.
                override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                    Timber.d("GO TO CHAPTER ---> + $url")
                    if (url != null) listener?.getChapterHref(url)
                    return true
                }
            }
            val readHtmlTask = ReadHtmlTask(object : ReadHtmlTaskCallback {

                override fun onSuccess(htmlString: String) {
                    Timber.d("onSuccess ----> http://127.0.0.1:${BuildConfig.PORT_NUMBER}/${book?.filename}/${spineSubDir}/${spineSubDir}/${spine.href}")
                    // Hardware layers are used from KitKat on; older releases get a software
                    // layer.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        contentWebView.setLayerType(
                            View.LAYER_TYPE_HARDWARE,
                            null
                        )
                    } else {
                        contentWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null)
                    }
                    // LOAD_NO_CACHE makes resources be fetched again each time instead of coming
                    // from the WebView cache.
                    contentWebView.settings.cacheMode = WebSettings.LOAD_NO_CACHE
                    contentWebView.loadDataWithBaseURL(
                        "http://127.0.0.1:${BuildConfig.PORT_NUMBER}/${book?.filename}/${spineSubDir}/",
                        HtmlUtil.getHtmlContent(activity, htmlString, pageSettings),
                        "application/xhtml+xml", "UTF-8", null
                    )
                }

                // The loading indicator is hidden only if this call showed it.
                override fun onFailed() {
                    Timber.e("Failing to load html file")
                    if (withLoading) {
                        displayLoading(false)
                    }
                }

            })

            // The chapter is fetched from the book's root on the loopback server, and the fetched
            // HTML is then loaded against its own directory.
            val urlString =
                "http://127.0.0.1:${BuildConfig.PORT_NUMBER}/${book?.filename}/${spine.href}"

            readHtmlTask.execute(urlString)
        }
    }

    override fun reload() {
        contentWebView.reload()
    }

    /**
     * Loads a chapter straight to a given sub-page and restores its highlights, without a loading
     * indicator or a font update; a null spine does nothing.
     */
    fun loadPage(
        spine: Link?,
        page: Int,
        book: VTBook?,
        pageSettings: PageSettings,
    ) {
        if (spine != null) {

            contentWebView.webViewClient = object : WebViewClient() {
                override fun onPageFinished(view: WebView?, url: String?) {
                    super.onPageFinished(view, url)
                    Timber.d("Page Loading Finished!")

                    // pageNo changes only once the page has finished loading, not when the request
                    // starts.
                    pageNo = page

                    goToSubPage(page)


                    // The listener is queried on a worker thread, and loadRangy is posted back to
                    // the handler because it drives the WebView; nothing is pushed when no
                    // highlights are stored.
                    val rangyTask = Thread(Runnable {


                        val existingRangy = listener?.getExistingRangy() ?: ""
                        rangy = existingRangy

                        if (existingRangy.isNotEmpty()) {
                            Timber.d("Rangy is Loaded!!! " + existingRangy)

                            handler.post(Runnable {
                                loadRangy(existingRangy)
                            })
                        } else {
                            Timber.d("Rangy is empty!!!")
                        }
                    })

                    rangyTask.start()

                }

                override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                    Timber.d("GO TO CHAPTER ---> + $url")
                    if (url != null) listener?.getChapterHref(url)
                    return true
                }
            }
            Timber.d(spine.href)
            Timber.d("Spine TypeLink 2222 ${spine.typeLink}")
            val spineSubDir = if (spine.href.contains("/")) {
                spine.href.substring(0, spine.href.lastIndexOf('/'))
            } else {
                ""
            }

            val readHtmlTask = ReadHtmlTask(object : ReadHtmlTaskCallback {
                override fun onSuccess(htmlString: String) {
                    Timber.d("http://127.0.0.1:${BuildConfig.PORT_NUMBER}/${book?.filename}/${spineSubDir}/${spineSubDir}")
                    // The base URL is the chapter's directory, as in the other loadPage.
                    contentWebView.loadDataWithBaseURL(
                        "http://127.0.0.1:${BuildConfig.PORT_NUMBER}/${book?.filename}/${spineSubDir}/",
                        HtmlUtil.getHtmlContent(activity, htmlString, pageSettings),
                        "application/xhtml+xml", "UTF-8", null
                    )
                }

                override fun onFailed() {
                    Timber.e("Failing to load html file")
                }
            })

            val urlString =
                "http://127.0.0.1:${BuildConfig.PORT_NUMBER}/${book?.filename}/${spine.href}"

            readHtmlTask.execute(urlString)
        }
    }

    fun showCanvas(show: Boolean) {
        // INVISIBLE rather than GONE keeps the canvas in the layout while hidden.
        canvas.visibility = (if (show) View.VISIBLE else View.INVISIBLE)
    }

    /**
     * Unlike the load path, this always posts loadRangy, passing an empty string to the script
     * when nothing is stored.
     */
    fun loadHighlights() {
        val rangyTask = Thread(Runnable {

            val existingRangy = listener?.getExistingRangy() ?: ""
            rangy = existingRangy

            if (existingRangy.isNotEmpty()) {
                Timber.d("Rangy is Loaded!!! " + existingRangy)
            } else {
                Timber.d("Rangy is empty!!!")
            }
            handler.post(Runnable {
                loadRangy(existingRangy)
            })

        })

        rangyTask.start()
    }

    // end main bridge

    // pager bridge

    override fun isPagerScrolling(): Boolean {
        return contentPager.isPagerScrolling()
    }

    override fun getPageNumber(): Int {
        return if (contentPager != null) {
            contentPager.currentItem
        } else {
            Timber.v("Current Page Number is null!")
            0
        }
    }

    override fun onSingleTap() {
        Timber.d("on Single Tap")
        listener?.collapseMainMenu()
        // Reads the slider's current state and asks for the opposite, so each single tap toggles
        // it.
        listener?.showPageSlider(!listener!!.isPageSliderShowing())
    }

    override fun onDoubleTap() {
        Timber.d("on Double Tap")
    }

    override fun getImageUrl(imageUrl: String) {
        // The table and table-cell layout centers the image both ways on the page, and htmlEncode
        // escapes quotes and ampersands so the URL stays inside the src attribute.
        val source = "" +
                "<html>" +
                "<head>" +
                "<style type='text/css'>" +
                "html,body {margin: 0;padding: 0;width: 100%;height: 100%;}" +
                "html {display: table;}" +
                "body {display: table-cell;vertical-align: middle;text-align: center;}" +
                "img {border-style:solid;border-width:5px;}" +
                "</style></head>" +
                "<body>" +
                "<img src=\"" + TextUtils.htmlEncode(imageUrl) + "\">" +
                "</body>" +
                "</html>"
        // With a null base URL nothing relative can be resolved, so imageUrl needs to be absolute
        // for the image to load.
        imageViewer?.loadDataWithBaseURL(null, source, "text/html", "utf-8", null)
        imageViewer?.visibility = View.VISIBLE
        close?.visibility = View.VISIBLE
    }

    override fun setSelectionRect(left: Int, top: Int, right: Int, bottom: Int) {
        TODO("not implemented")
    }

    /**
     * Lets touches received by the WebView drive the pager, so swipes change sub-pages.
     */
    override fun dispatchPagerTouchEvent(ev: MotionEvent) {
        if (contentPager != null) {
            contentPager.dispatchTouchEvent(ev)
        }
    }

    /**
     * Besides scrolling, it closes the main menu and hides the loading indicator, which suits
     * calls that end a page change.
     */
    override fun scrollHorizontally(pageNo: Int, positionX: Int) {
        if (contentWebView != null) {
            contentWebView.scrollHorizontally(pageNo, positionX)
        }
        collapseMainMenu()
        displayLoading(false)
    }

    override fun scrollHorizontally(positionX: Int) {
        if (contentWebView != null) {
            contentWebView.scrollHorizontally(positionX)
        }
        // The log shows pageNo before it is overwritten with positionX below.
        Timber.tag("READERPAGE").d("page No is $pageNo")

        pageNo = positionX

        displayLoading(false)
    }

    override fun checkBookmark(page: Int) {
        listener?.checkBookmark(page)
    }

    override fun checkDrawing(page: Int) {
        Timber.d("New Check Drawing")
        listener?.checkDrawing(page)
    }

// end pager bridge

    // page fragment bridge

    override fun getCurrentSubPage(): Int {
        // Same value as getPageNumber, the pager's current item.
        return getPageNumber()
    }

    override fun getSubPageCount(): Int {
        return contentPager.getTotalPagesOfContent()
    }

    override fun goToPreviousSubPage(): Boolean {
        return contentPager.previousPage()
    }

    override fun goToNextSubPage(): Boolean {
        return contentPager.nextPage()

    }

    /**
     * Moves the pager and reports the new position. Passing -1 selects the last sub-page: with 12
     * pages, the pager goes to item 11 and the listener gets updatePageNumber(12, 11). Any other
     * value is passed through unchanged.
     */
    override fun goToSubPage(pageNumber: Int) {
        Timber.d("Go To Sub Page: $pageNumber")
        Timber.d("Total Pages of Content: ${contentPager.getTotalPagesOfContent()}")
        if (pageNumber != -1) {
            contentPager.currentItem = pageNumber
            listener?.updatePageNumber(contentPager.getTotalPagesOfContent(), pageNumber)
        } else {
            Timber.d("Go To Sub Page: ${contentPager.getTotalPagesOfContent() - 1}")
            contentPager.currentItem = contentPager.getTotalPagesOfContent() - 1
            listener?.updatePageNumber(
                contentPager.getTotalPagesOfContent(),
                contentPager.getTotalPagesOfContent() - 1
            )
        }
    }

    override fun showPageSlider(isShow: Boolean) {
        listener?.showPageSlider(isShow)
    }

    /**
     * Null when there is no listener.
     */
    override fun getViewportRect(unit: DisplayUnit): Rect? {
        return listener?.getViewportRect(unit)
    }

    // end page fragment bridge

    override fun highlight(style: HighlightStyle, existOtherHighlight: Boolean) {
        var javascript = ""
        if (!existOtherHighlight) {
            javascript =
                String.format(
                    "javascript:if(typeof ssReader !== \"undefined\"){ssReader.highlightSelection('%s');}",
                    HighlightStyle.classForStyle(style)
                )
        } else {
            javascript =
                String.format("javascript:setHighlightStyle('%s')", HighlightStyle.classForStyle(style))
        }
        contentWebView.loadUrl(
            javascript
        )
    }

    /**
     * The typeof guard turns this into a no-op if the reader script has not yet defined ssReader.
     */
    fun loadRangy(rangy: String) {
        Timber.d("load rangy -> $rangy")
        contentWebView.loadUrl(
            String.format(
                "javascript:if(typeof ssReader !== \"undefined\"){ssReader.setHighlights('%s');}",
                rangy
            )
        )
    }

    /**
     * Asks the page script to scroll to the element with this id.
     */
    fun scrollToSubtopic(subtopicId: String) {
        Timber.d("scroll to Subtopic -> $subtopicId")
        contentWebView.loadUrl(
            String.format("javascript:scrollToElementById('%s')", subtopicId)
        )
    }

    /**
     * Asks the page script to move to the highlight with this id.
     */
    fun goToRangy(rangy: String) {
        Timber.d("go to Rangy")
        contentWebView.loadUrl(
            String.format("javascript:goToHighlight('%s')", rangy)
        )
    }

    /**
     * Maps the reader's settings to values for the page script's setFontSettings. The font size
     * gets an offset based on the screen size class and diagonal, and the call also passes the
     * margin, orientation, color, page state and optional highlight id.
     */
    fun updateFont(
        fontType: FontType,
        fontSize: Int,
        fontColor: FontColor,
        isFixedPage: Int,
        highlightId: String?,
        pageTheme: PageTheme
    ) {
        var font = "times"
        var color = "#000000"

        when (fontType) {
            FontType.SERIF -> font = "droidserif"
            // HELVETICA maps to the same font class as the default; any unlisted value also keeps
            // "times".
            FontType.HELVETICA -> font = "times"
            FontType.SAN_SERIF -> font = "opensans"
        }

        when(fontColor) {
            FontColor.BLACK -> color = "#000000"
            FontColor.GREEN -> color = "#008000"
            FontColor.YELLOW -> color = "#FFFF00"
            FontColor.PINK -> color = "#FFC0CB"
            FontColor.BLUE -> color = "#0000FF"
        }

        // In night theme only black text turns white; the other colors are kept.
        if (pageTheme == PageTheme.NIGHT) {
            if (color == "#000000") color = "#FFFFFF"
        }

        // Diagonal in whole inches: density 2.0 gives 320 dots per inch, so 1080x1920 pixels is
        // 3.375 by 6.0 inches, a diagonal of about 6.88, truncated to 6.
        val bitDensity = (contentWebView.resources.displayMetrics.density * DisplayMetrics.DENSITY_DEFAULT).toDouble()
        val widthInches = contentWebView.resources.displayMetrics.widthPixels.toDouble() / bitDensity
        val heightInches = contentWebView.resources.displayMetrics.heightPixels.toDouble() / bitDensity
        val screenInches = Math.sqrt(
            Math.pow(widthInches, 2.0) + Math.pow(
                heightInches,
                2.0
            )
        ).toInt()

        var screenSize = ""
        var adjustments = 0
        var fixedFontSize = 0
        var marginRight = 0

        if ((contentWebView.resources.configuration.screenLayout and Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE) {
            Log.d("READERFONT", "setFontSize - LARGE")
            screenSize = "LARGE"
            adjustments = 17
            fixedFontSize = 40
            marginRight = 50
        } else if ((contentWebView.resources.configuration.screenLayout and Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_NORMAL) {
            Log.d("READERFONT", "setFontSize - NORMAL")
            screenSize = "NORMAL"
            adjustments = 10
            fixedFontSize = 40
            marginRight = 30
        } else if ((contentWebView.resources.configuration.screenLayout and Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_SMALL) {
            Log.d("READERFONT", "setFontSize - SMALL")
            screenSize = "SMALL"
            adjustments = 7
            fixedFontSize = 40
            marginRight = 20
        } else if ((contentWebView.resources.configuration.screenLayout and Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE) {
            Log.d("READERFONT", "setFontSize - XLARGE")
            screenSize = "XLARGE"

            // Diagonals of 8 to 10 inches get an offset of 30; 6 to 7 inches and every other size
            // get 20.
            if (6 <= screenInches && 7 >= screenInches) {
                Log.d("READERFONT", "setFontSize - XLARGE 14")
                adjustments = 20
            } else if (8 == screenInches) {
                Log.d("READERFONT", "setFontSize - XLARGE 18")
                adjustments = 30
            } else if (9 == screenInches) {
                Log.d("READERFONT", "setFontSize - XLARGE 20")
                adjustments = 30
            } else if (10 == screenInches) {
                Log.d("READERFONT", "setFontSize - XLARGE 22")
                adjustments = 30
            } else {
                Log.d("READERFONT", "setFontSize - XLARGE else")
                adjustments = 20
            }

            fixedFontSize = 40
            marginRight = 10
        } else {
            Log.d("READERFONT", "setFontSize - UNDEFINED")
            screenSize = "NORMAL"
            adjustments = 12
            fixedFontSize = 40
            marginRight = 30
        }

        /**
         * 0 - landscape;
         * 1 - portrait
         */
        val isPortrait =
            if (contentWebView.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) 0 else 1

        // Example: a font size of 16 on a NORMAL screen becomes 26.
        val adjustedFontSize = fontSize + adjustments

        Log.d("READERFONT", "FONT SIZE: --> " + fontSize)
        Log.d("READERFONT", "ADJUSTMENT: --> $adjustments")
        Log.d("READERFONT", "Current FONT CLASS: --> $font")
        Log.d("READERFONT", "Current FONT SIZE: --> $adjustedFontSize")
        Log.d("READERFONT", "Current FIXED FONT SIZE: --> $fixedFontSize")
        Log.d("READERFONT", "Current MARGIN RIGHT: --> $marginRight")
        Log.d("READERFONT", "Current SCREEN INCHES: --> $screenInches")
        Log.d("READERFONT", "Current SCREEN SIZE: --> $screenSize")
        Log.d("READERFONT", "Current IS PORTRAIT: --> $isPortrait")
        Log.d("READERFONT", "Current FONT COLOR: --> $color")

        // All ten values are sent as quoted strings, so the script receives numbers as text; a
        // null highlightId is sent as an empty string.
        val javascript = String.format(
            "setFontSettings('%s','%s','%s','%s','%s','%s','%s','%s','%s', '%s');",
            font,
            adjustedFontSize,
            fixedFontSize,
            marginRight,
            screenInches,
            screenSize,
            isPortrait,
            color,
            isFixedPage,
            highlightId ?: ""
        )

        // evaluateJavascript exists from KitKat on; older releases fall back to a javascript: URL.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Log.d("READERFONT", "KITKAT TO LATEST VERSION")
            contentWebView.evaluateJavascript(javascript, null)
        } else {
            Log.d("READERFONT", "BELOW TO KITKAT VERSION")
            contentWebView.loadUrl("javascript:$javascript")
        }
    }

    /**
     * Posted to the handler, so callers on any thread reach the canvas on the handler's thread. A
     * drawing with isShow true is loaded and the z-order raised again; any other combination
     * clears the paths and redraws.
     */
    fun updateCanvas(isShow: Boolean, drawing: VTDrawing?) {
        handler.post(Runnable {
            if (isShow && drawing != null) {
                Timber.d("Show Drawing")
                canvas.setZOrderOnTop(true)
                canvas.loadPaths(drawing, drawing.filePath)
            } else {
                Timber.d("Hide Drawing")
                canvas.clearPaths()
                canvas.invalidate()
            }
        })
    }

    fun checkInitialDrawing() {
        // Asks the listener about drawings for the pager's current item.
        checkDrawing(contentPager.currentItem)
    }

    fun getTotalPages(): Int {
        return contentPager.getTotalPagesOfContent()
    }

    fun getCurrentPage(): Int {
        return contentPager.currentItem
    }

    override fun collapseMainMenu() {
        listener?.collapseMainMenu()
    }

    override fun updateChapterText(chapterText: String) {
        listener?.updateChapterText(chapterText)
    }

    override fun updatePageNumber(totalPages: Int, currentPage: Int) {
        listener?.updatePageNumber(totalPages, currentPage)
    }

    override fun showChapterAndPageNumber(isShow: Boolean) {
        listener?.showChapterAndPageNumber(isShow)
    }

    override fun updatePages(totalPages: Int, currentPage: Int) {
        // Forwards to the listener's updatePageNumber, the same as updatePageNumber above.
        listener?.updatePageNumber(totalPages, currentPage)
    }

    override fun isPageSliderShowing(): Boolean {
        return listener?.isPageSliderShowing() ?: false
    }

    override fun displayLoading(show: Boolean) {
        listener?.displayLoading(show)
    }

    override fun updatePageNo(pageNo: Int) {
        // Only stores the value; nothing is moved or redrawn.
        this.pageNo = pageNo
    }

    // main bridge
    @JavascriptInterface
    override fun logMessage(message: String?) {
        Timber.v("[bridge msg] $message")
    }

    @JavascriptInterface
    override fun logError(message: String?) {
        Timber.e("[bridge error] $message")
    }

    @JavascriptInterface
    override fun hideLoading() {
        displayLoading(false)
    }

    @JavascriptInterface
    override fun setContentTotalPages(pages: Int) {
        if (contentPager != null) {
            contentPager.setContents(pages)
        }
    }

    @JavascriptInterface
    override fun onReceiveHighlights(highlights: String) {
        Timber.d("onReceiveHighlights: $highlights")
        rangy = listener?.storeHighlight(highlights, rangy) ?: ""
    }

    @JavascriptInterface
    override fun onTextSelectionItemClicked(id: Int, text: String?) {
        contentWebView.onTextSelectionItemClicked(id, text)
    }

    @JavascriptInterface
    override fun dismissPopupWindow(): Boolean {
        return contentWebView.dismissPopupWindow()
    }

    @JavascriptInterface
    override fun showNoteDialog(highlightId: String) {
        Timber.d("showNoteDialog")
        listener?.showNoteDialog(highlightId)
    }

    @JavascriptInterface
    override fun deleteHighlight(highlightId: String) {
        Timber.d("deleteHighlight")

    }

    // end main bridge

    // pager bridge
    @JavascriptInterface
    override fun setSubPage(pageIndex: Int) {
        activity.runOnUiThread(Runnable {
            goToSubPage(pageIndex)
            contentWebView.visibility = View.VISIBLE
        })
        listener?.resetHighlightId()
    }

    // end page bridge

    // highlight bridge
    @JavascriptInterface
    override fun getWebViewWidth(): Int {
        return contentWebView.width
    }

    @JavascriptInterface
    override fun getWebViewHeight(): Int {
        return contentWebView.height
    }

    @JavascriptInterface
    override fun getPageWidth(): Int {
        return contentWebView.jsWidth
    }

    @JavascriptInterface
    override fun setPageWidth(pageWidth: Int) {
        contentWebView.jsWidth = pageWidth
    }
    // end highlight bridge

    // webview bridge
    @JavascriptInterface
    override fun finishPageModification(state: String, highlightId: String) {
        Timber.d("Page Loading Finished! pageNo: $pageNo")
        val existingRangy = listener?.getExistingRangy() ?: ""
        rangy = existingRangy
        Timber.d("rangy: $existingRangy, highlightId: $highlightId")
        if (existingRangy.isNotEmpty()) {
            Timber.d("Rangy is Loaded!!! " + existingRangy)
            handler.post(Runnable {
                loadRangy(existingRangy)
                if (highlightId.isNotEmpty()) {
                    goToRangy(highlightId)
                } else {
                    Timber.d("Rangy is empty!!! subtopic id ${listener?.getSubtopicId()}")
                    // Same check as the outer branch: a null subtopic id counts as none.
                    if (!listener?.getSubtopicId().isNullOrEmpty()) {
                        // Nested posts run after the current runnable finishes, so these steps
                        // follow loadRangy.
                        handler.post(Runnable {
                            scrollToSubtopic(listener?.getSubtopicId()!!)
                        })
                    } else {
                        handler.post(Runnable {
                            goToSubPage(if (state.toInt() != -1) pageNo else -1)
                            contentWebView.visibility = View.VISIBLE
                            hideLoading()
                        })
                    }
                }
            })
        } else {
            Timber.d("Rangy is empty!!! subtopic id ${listener?.getSubtopicId()}")
            if (!listener?.getSubtopicId().isNullOrEmpty()) {
                handler.post(Runnable {
                    scrollToSubtopic(listener?.getSubtopicId()!!)
                })
            } else {
                handler.post(Runnable {
                    goToSubPage(if (state.toInt() != -1) pageNo else -1)
                    contentWebView.visibility = View.VISIBLE
                    hideLoading()
                })
            }
        }
    }

    @JavascriptInterface
    override fun finishLoading() {
        handler.post(Runnable {
            contentWebView.visibility = View.VISIBLE
            hideLoading()
        })
    }
    // end webview bridge
}
