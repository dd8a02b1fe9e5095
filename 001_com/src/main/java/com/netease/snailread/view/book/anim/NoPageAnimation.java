package com.netease.snailread.view.book.anim;

import android.content.Context;

import com.netease.commonreader.view.curl.CurlPageTurn;

/** Turns the page at once, with no animation. The engine's {@link CurlPageTurn} does the turn. */
public class NoPageAnimation extends PageAnimation {

    public NoPageAnimation(Context context, int width, int height) {
        super(context, new CurlPageTurn(context, width, height));
    }
}
