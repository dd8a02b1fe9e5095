/*
 * Keeps a WaterRippleButton's rippling flag and background in step with its ripple animation. At
 * start it marks the button as rippling and swaps in the skin's liked background. At end it clears
 * the flag and restores like_btn_bg.
 */
package com.netease.snailread.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import com.netease.snailread.R;
import com.netease.snailread.skin.SkinManager;

class LikeButtonAnimatorListener extends AnimatorListenerAdapter {
    LikeButtonAnimatorListener(WaterRippleButton button) {
        super();

        owner = button;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        super.onAnimationEnd(animation);
        owner.rippling = false;
        owner.setBackgroundDrawable(owner.getResources().getDrawable(R.drawable.like_btn_bg));
    }

    @Override
    public void onAnimationStart(Animator animation) {
        super.onAnimationStart(animation);
        owner.rippling = true;
        // The start background comes from SkinManager, so it follows the current skin. The end
        // background is a fixed app drawable.
        owner.setBackgroundDrawable(SkinManager.getSkinResources().getDrawable("liked_btn_bg_normal"));
    }

    final WaterRippleButton owner;
}
