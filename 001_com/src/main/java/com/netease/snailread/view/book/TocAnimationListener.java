/*
 * While the table-of-contents animation runs, jumping is blocked through the view's jumpDisabled
 * flag. At the end the flag is cleared and the background view is enabled again.
 */
package com.netease.snailread.view.book;

import android.view.animation.Animation;

class TocAnimationListener implements Animation.AnimationListener
{
    final BookTocView tocView;

    TocAnimationListener(BookTocView tocView)
    {
        this.tocView = tocView;
    }

    @Override
    public void onAnimationEnd(Animation animation)
    {
        tocView.backgroundView.setEnabled(true);
        tocView.jumpDisabled = false;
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
