/*
 * Clickable text span that paints its text in one fixed colour, with underlining set by the
 * constructor argument.
 */
package com.example.efernandez.seameo.utils;

import android.graphics.Color;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

public class Spannable extends ClickableSpan {
    private boolean isUnderline = true;

    public Spannable(boolean isUnderline) {
        this.isUnderline = isUnderline;
    }

    /**
     * Called on every redraw, so the colour string is parsed each time.
     */
    @Override
    public void updateDrawState(TextPaint ds) {
        ds.setUnderlineText(isUnderline);
        ds.setColor(Color.parseColor("#1b76d3"));
    }

    @Override
    public void onClick(View widget) {
    }
}
