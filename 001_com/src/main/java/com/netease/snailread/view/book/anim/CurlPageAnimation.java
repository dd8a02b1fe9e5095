package com.netease.snailread.view.book.anim;

import android.content.Context;

import com.netease.commonreader.view.curl.CurlAnimation;

/** The page corner curls over toward the finger. The engine's {@link CurlAnimation} does the turn. */
public class CurlPageAnimation extends PageAnimation {

    public CurlPageAnimation(Context context, int width, int height) {
        super(context, new CurlAnimation(context, width, height));
    }
}
