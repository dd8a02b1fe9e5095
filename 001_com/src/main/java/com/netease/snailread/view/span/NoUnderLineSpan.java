package com.netease.snailread.view.span;

import android.text.TextPaint;
import android.text.style.UnderlineSpan;

/** Takes the underline off the text it covers (e.g. auto-linked addresses). */
public class NoUnderLineSpan extends UnderlineSpan {

    @Override
    public void updateDrawState(TextPaint ds) {
        ds.setUnderlineText(false);
    }
}
