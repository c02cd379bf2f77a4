/*
 * The reader's page script, added to every chapter by HtmlUtil.getHtmlContent (after the rangy
 * files and highlight.js). The Android side calls the functions below by name and listens on the
 * bridges ContentViewManager registers: MainBridge, PagerBridge, HighlightBridge, WebViewBridge.
 *
 * The chapter is laid out in CSS columns one page (the view's width) wide; sub-page n is the
 * column n, shown by the Android side scrolling the WebView to n * width.
 */

var readerPageWidth = 0;

function readerLog(message) {
    if (typeof MainBridge !== "undefined") MainBridge.logMessage(String(message));
}

function readerError(message) {
    if (typeof MainBridge !== "undefined") {
        MainBridge.logError(String(message));
        // Never leave the loading overlay up because of a script error.
        MainBridge.hideLoading();
    }
}

window.onerror = function (message, source, line) {
    readerError(message + " (" + source + ":" + line + ")");
};

/* The view's size in CSS pixels, from the WebView itself when it has been laid out. */
function viewWidth() {
    var w = (typeof WebViewBridge !== "undefined") ? WebViewBridge.getWebViewWidth() / window.devicePixelRatio : 0;
    return Math.floor(w > 0 ? w : window.innerWidth);
}

function viewHeight() {
    var h = (typeof WebViewBridge !== "undefined") ? WebViewBridge.getWebViewHeight() / window.devicePixelRatio : 0;
    return Math.floor(h > 0 ? h : window.innerHeight);
}

/* Width of one page in CSS pixels, as last laid out (also kept on the Android side). */
function pageWidth() {
    if (readerPageWidth > 0) return readerPageWidth;
    if (typeof WebViewBridge !== "undefined" && WebViewBridge.getPageWidth() > 0) return WebViewBridge.getPageWidth();
    return viewWidth();
}

function setFontClass(font) {
    var html = document.documentElement;
    ["times", "droidserif", "opensans"].forEach(function (name) { html.classList.remove(name); });
    html.classList.add(font);
}

/* Lays the body out in columns one page wide; returns the number of pages. */
function paginate(margin) {
    var width = viewWidth();
    var height = viewHeight();
    var body = document.body;
    var html = document.documentElement;
    html.style.height = height + "px";
    body.style.height = height + "px";
    body.style.boxSizing = "border-box";
    body.style.paddingLeft = margin + "px";
    body.style.paddingRight = margin + "px";
    body.style.paddingTop = Math.round(margin / 2) + "px";
    body.style.paddingBottom = Math.round(margin / 2) + "px";
    // Column k starts at margin + k * width, so each page is exactly one view wide.
    body.style.webkitColumnWidth = (width - 2 * margin) + "px";
    body.style.columnWidth = (width - 2 * margin) + "px";
    body.style.webkitColumnGap = (2 * margin) + "px";
    body.style.columnGap = (2 * margin) + "px";
    body.style.columnFill = "auto";
    readerPageWidth = width;
    var total = Math.max(1, Math.ceil((html.scrollWidth - 1) / width));
    return total;
}

/*
 * Applies the display settings and paginates the chapter. All ten values come as strings:
 * font (times | droidserif | opensans), fontSize and fixedFontSize (px), marginRight (px),
 * screenInches, screenSize (SMALL | NORMAL | LARGE | XLARGE), isPortrait ("1" or "0"), color
 * ("#RRGGBB"), goToPageState ("-1" opens the last sub-page) and highlightId (may be empty).
 * Answers with PagerBridge.setContentTotalPages, WebViewBridge.setPageWidth and
 * PagerBridge.finishPageModification(goToPageState, highlightId).
 */
function setFontSettings(font, fontSize, fixedFontSize, marginRight, screenInches, screenSize, isPortrait,
                         color, goToPageState, highlightId) {
    try {
        readerLog("setFontSettings " + [font, fontSize, fixedFontSize, marginRight, screenInches, screenSize,
            isPortrait, color, goToPageState, highlightId].join(","));
        setFontClass(font);
        var body = document.body;
        body.style.fontSize = parseInt(fontSize, 10) + "px";
        body.style.lineHeight = "1.5";
        body.style.color = color;
        // Headings keep their own sizes up to the fixed font size.
        var headings = document.querySelectorAll("h1, h2, h3, h4, h5, h6");
        for (var i = 0; i < headings.length; i++) {
            headings[i].style.fontSize = "";
            var size = parseFloat(window.getComputedStyle(headings[i]).fontSize);
            if (size > parseInt(fixedFontSize, 10)) headings[i].style.fontSize = parseInt(fixedFontSize, 10) + "px";
        }
        var total = paginate(parseInt(marginRight, 10) || 0);
        PagerBridge.setContentTotalPages(total);
        WebViewBridge.setPageWidth(readerPageWidth);
        PagerBridge.finishPageModification(String(goToPageState), highlightId ? String(highlightId) : "");
    } catch (e) {
        readerError("setFontSettings: " + e);
    }
}

/* Sub-page that holds the element. */
function pageOfElement(element) {
    var rect = element.getBoundingClientRect();
    return Math.max(0, Math.floor((rect.left + window.scrollX) / pageWidth()));
}

/* Shows the sub-page holding the element and takes the loading overlay down. */
function scrollToElement(element) {
    var page = element ? pageOfElement(element) : 0;
    PagerBridge.setSubPage(page);
    PagerBridge.finishLoading();
}

/* Goes to the element with this id (a link's #fragment, e.g. a table of contents entry). */
function scrollToElementById(id) {
    try {
        var element = document.getElementById(id);
        if (!element) readerLog("scrollToElementById: no element " + id);
        scrollToElement(element);
    } catch (e) {
        readerError("scrollToElementById: " + e);
    }
}

/* The selection popup's copy / share: hands the selected text to the Android side. */
function onTextSelectionItemClicked(id) {
    var selection = window.getSelection();
    WebViewBridge.onTextSelectionItemClicked(id, selection ? selection.toString() : "");
}

function clearSelection() {
    var selection = window.getSelection();
    if (selection) selection.removeAllRanges();
    if (typeof WebViewBridge !== "undefined") WebViewBridge.dismissPopupWindow();
}
