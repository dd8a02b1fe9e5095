package com.netease.snailread.view.book.anim;

import android.content.Context;

import com.netease.commonreader.view.curl.ScrollPageTurn;

/** Both pages slide along together. The engine's {@link ScrollPageTurn} does the turn. */
public class SlidePageAnimation extends PageAnimation {

    public SlidePageAnimation(Context context, int width, int height) {
        super(context, new ScrollPageTurn(context, width, height));
    }
}
