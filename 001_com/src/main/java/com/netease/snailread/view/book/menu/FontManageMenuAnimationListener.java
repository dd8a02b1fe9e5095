/*
 * Wraps an optional animation listener for the font menu's hide animation, forwarding each
 * callback only when a listener was given. At the end of the animation the menu is set to GONE
 * before forwarding, so the wrapped listener already sees it hidden. The menu and listener are
 * fixed at construction and shared with nothing else here.
 */
package com.netease.snailread.view.book.menu;

import android.view.View;
import android.view.animation.Animation;

class FontManageMenuAnimationListener implements Animation.AnimationListener{
    
    final FontManageMenu menu;
    final Animation.AnimationListener listener;
    
    FontManageMenuAnimationListener(FontManageMenu menu, Animation.AnimationListener listener){
        this.menu = menu;
        this.listener = listener;
    }
    
    @Override
    public void onAnimationStart(Animation animation) {
        if (listener != null) {
            listener.onAnimationStart(animation);
        }
    }
    
    @Override
    public void onAnimationEnd(Animation animation) {
        menu.setVisibility(View.GONE);
        if (listener != null) {
            listener.onAnimationEnd(animation);
        }
    }
    
    @Override
    public void onAnimationRepeat(Animation animation) {
        if (listener != null) {
            listener.onAnimationRepeat(animation);
        }
    }
}
