/*
 * The page script's highlight part, loaded after the rangy scripts (reader/rangy/) and before
 * reader/reader.js. Highlights are rangy highlights over the text of the body, serialized as
 * "type:textContent|start$end$id$class$container|..." (one "start$end$id$class$container" per
 * highlight, as ContentViewManager, PageFragment, HighlightUtil and the highlights table hold them).
 *
 * Called by ContentViewManager: ssReader.highlightSelection(class), setHighlightStyle(class),
 * ssReader.setHighlights(serialized), goToHighlight(highlight).
 * Calls back: HighlightBridge.onReceiveHighlights(json), HighlightBridge.showNoteDialog(highlight),
 * HighlightBridge.deleteHighlight(highlight), PagerBridge.setSubPage(page),
 * WebViewBridge.finishLoading(), MainBridge.logError(message).
 */
(function (window, document) {
    "use strict";

    var HIGHLIGHT_CLASSES = ["highlight_yellow", "highlight_green", "highlight_blue", "highlight_pink",
        "highlight_underline", "mediaOverlayStyle1", "mediaOverlayStyle2"];

    var highlighter = null;
    // The highlight last tapped, which setHighlightStyle recolours when nothing is selected.
    var tappedHighlight = null;

    function logError(message) {
        if (window.MainBridge) {
            MainBridge.logError("highlight.js: " + message);
        }
    }

    function getHighlighter() {
        if (highlighter === null) {
            rangy.init();
            highlighter = rangy.createHighlighter(document, "textContent");
            for (var i = 0; i < HIGHLIGHT_CLASSES.length; i++) {
                highlighter.addClassApplier(rangy.createClassApplier(HIGHLIGHT_CLASSES[i], {
                    ignoreWhiteSpace: true,
                    tagNames: ["span", "a"],
                    elementTagName: "span"
                }));
            }
        }
        return highlighter;
    }

    /** "start$end$id$class$container" of one highlight, as rangy's serialize writes it. */
    function serializeHighlight(highlight) {
        return [highlight.characterRange.start, highlight.characterRange.end, highlight.id,
            highlight.classApplier.className, highlight.containerElementId].join("$");
    }

    function sameHighlight(highlight, serialized) {
        var parts = serialized.split("$");
        return highlight.characterRange.start === +parts[0] &&
            highlight.characterRange.end === +parts[1] &&
            highlight.classApplier.className === parts[3];
    }

    function findHighlight(serialized) {
        var highlights = getHighlighter().highlights;
        for (var i = 0; i < highlights.length; i++) {
            if (sameHighlight(highlights[i], serialized)) {
                return highlights[i];
            }
        }
        return null;
    }

    /** The highlight whose span holds the node, or null. */
    function highlightForNode(node) {
        var hl = getHighlighter();
        for (var el = node; el && el !== document.body; el = el.parentNode) {
            if (el.nodeType === 1 && el.className && HIGHLIGHT_CLASSES.indexOf(String(el.className).split(" ")[0]) >= 0) {
                var found = hl.getHighlightForElement(el);
                if (found) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Highlights the current selection with the CSS class and sends the page's highlights with the
     * new one's text and class: {"rangy": serialized, "content": text, "color": class}.
     */
    function highlightSelection(className) {
        try {
            var hl = getHighlighter();
            var selection = rangy.getSelection();
            if (selection.isCollapsed) {
                return;
            }
            var text = selection.toString();
            var created = hl.highlightSelection(className, {exclusive: true});
            if (created.length > 0) {
                text = created[created.length - 1].getText();
            }
            selection.removeAllRanges();
            HighlightBridge.onReceiveHighlights(JSON.stringify({
                rangy: hl.serialize(),
                content: text,
                color: className
            }));
        } catch (e) {
            logError("highlightSelection " + e);
        }
    }

    /**
     * Gives the highlights in the selection (or else the one last tapped) the CSS class; each is
     * sent back like a new highlight over the same text.
     */
    function setHighlightStyle(className) {
        try {
            var hl = getHighlighter();
            var selection = rangy.getSelection();
            var targets = selection.isCollapsed ? [] : hl.getHighlightsInSelection(selection);
            if (targets.length === 0 && tappedHighlight !== null) {
                targets = [tappedHighlight];
            }
            if (targets.length === 0) {
                highlightSelection(className);
                return;
            }
            for (var i = 0; i < targets.length; i++) {
                selection.setSingleRange(targets[i].getRange());
                highlightSelection(className);
            }
            tappedHighlight = null;
        } catch (e) {
            logError("setHighlightStyle " + e);
        }
    }

    /** Replaces the page's highlights with the serialized ones ("" clears them). */
    function setHighlights(serialized) {
        try {
            var hl = getHighlighter();
            hl.removeAllHighlights();
            tappedHighlight = null;
            if (serialized) {
                hl.deserialize(serialized);
            }
        } catch (e) {
            logError("setHighlights " + e);
        }
    }

    /** Removes one highlight ("start$end$id$class$container") from the page and reports it. */
    function deleteHighlight(serialized) {
        try {
            var found = findHighlight(serialized);
            if (found !== null) {
                getHighlighter().removeHighlights([found]);
            }
            HighlightBridge.deleteHighlight(serialized);
        } catch (e) {
            logError("deleteHighlight " + e);
        }
    }

    /** Opens the sub-page showing the highlight ("start$end$id$class$container"). */
    function goToHighlight(serialized) {
        try {
            var found = findHighlight(serialized);
            var page = 0;
            if (found !== null) {
                var elements = found.getHighlightElements();
                if (elements.length > 0) {
                    page = pageOfElement(elements[0]); // reader.js's, loaded after this file
                }
            }
            PagerBridge.setSubPage(page);
        } catch (e) {
            logError("goToHighlight " + e);
        }
        WebViewBridge.finishLoading();
    }

    // A tap on a highlight opens its note dialog.
    document.addEventListener("click", function (event) {
        var found = highlightForNode(event.target);
        if (found !== null) {
            tappedHighlight = found;
            HighlightBridge.showNoteDialog(serializeHighlight(found));
        }
    }, false);

    window.ssReader = window.ssReader || {};
    window.ssReader.highlightSelection = highlightSelection;
    window.ssReader.setHighlights = setHighlights;
    window.ssReader.deleteHighlight = deleteHighlight;
    window.setHighlightStyle = setHighlightStyle;
    window.goToHighlight = goToHighlight;
})(window, document);
