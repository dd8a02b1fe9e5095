package com.netease.snailread.view.book.anim;

import android.content.Context;

import com.netease.commonreader.view.curl.ShadowPageTurn;

/** The turning page slides over the still one, with a shadow at its edge. The engine's {@link ShadowPageTurn} does the turn. */
public class CoverPageAnimation extends PageAnimation {

    public CoverPageAnimation(Context context, int width, int height) {
        super(context, new ShadowPageTurn(context, width, height));
    }
}
