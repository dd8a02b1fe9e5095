package com.netease.snailread.view.book.anim;

import android.content.Context;

import com.netease.commonreader.view.curl.CurlAnimation;

/** Simulated paper: the page folds from the corner toward the finger, with the back of the page and its shadows. The engine's {@link CurlAnimation} does the turn. */
public class SimulationPageAnimation extends PageAnimation {

    public SimulationPageAnimation(Context context, int width, int height) {
        super(context, new CurlAnimation(context, width, height));
    }
}
