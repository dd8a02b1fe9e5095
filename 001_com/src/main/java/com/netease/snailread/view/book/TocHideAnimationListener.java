/*
 * When the hide animation starts, jumping is blocked. When it ends, the background view is hidden
 * and its fade-out animation is started. Nothing here clears jumpDisabled again.
 */
package com.netease.snailread.view.book;

import android.view.animation.Animation;

class TocHideAnimationListener implements Animation.AnimationListener
{
    final BookTocView tocView;

    TocHideAnimationListener(BookTocView tocView)
    {
        this.tocView = tocView;
    }

    @Override
    public void onAnimationEnd(Animation animation)
    {
        tocView.backgroundView.setVisibility(android.view.View.GONE);
        tocView.backgroundView.startAnimation(tocView.fadeOutAnimation);
    }

    @Override
    public void onAnimationRepeat(Animation animation)
    {
    }

    @Override
    public void onAnimationStart(Animation animation)
    {
        tocView.jumpDisabled = true;
    }
}
