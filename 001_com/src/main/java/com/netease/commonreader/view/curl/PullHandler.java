/*
 * Runs PullBookmarkView's two animation loops on the handler's thread. Each message reads the
 * owner's shared scroller, updates its fields, calls the listener and posts itself again until
 * computeScrollOffset returns false. Message 1 springs the page back after release, and message 2
 * flips the arrow.
 */
package com.netease.commonreader.view.curl;

import android.os.Handler;
import android.os.Message;

class PullHandler extends Handler {
    final PullBookmarkView owner;

    PullHandler(PullBookmarkView owner) {
        this.owner = owner;
    }

    @Override
    public void handleMessage(Message message) {
        if (message.what == 1) {
            // 松手后回弹
            if (owner.scroller.computeScrollOffset()) {
                float x = owner.scroller.getCurrX();
                // currX runs from 0 to 100, so x is the elapsed fraction of the scroll.
                x /= 100;
                owner.pullDistance = owner.releaseDistance * (1 - x);
                // The distance falls off with the square of the remaining fraction: a
                // releaseDistance of 90 at x=0.5 gives 90 × 0.5 × 0.5 = 22.5, and at x=1 it
                // reaches 0.
                owner.pullDistance *= (1-x);

                float alpha = 1;

                // Alpha is 1 for states 1 and 3 and 0.2 for state 2. For state 0 it follows the
                // shrinking distance by the same rule as dragging, and any other value gives 0.
                if (owner.turnState != 1) {
                    if (owner.turnState == 2)
                        alpha = 0.2f;
                    else if (owner.turnState == 0) {
                        float innerProgress = owner.pullDistance / owner.pullLimit;
                        if (innerProgress > 1)
                            innerProgress = 1;
                        if (owner.reverse)
                            alpha = 1 - innerProgress * 0.8f;
                        else
                            alpha = innerProgress * 0.8f + 0.2f;
                    } else if (owner.turnState != 3) {
                        alpha = 0;
                    }
                }
                owner.listener.setProgress(alpha);
                Message msg = obtainMessage(1);
                msg.sendToTarget();
            } else {
                owner.pullDistance = 0;
                // The final state is reported exactly once, after the distance is zeroed.
                owner.listener.setState(owner.turnState);
            }
        } else if (message.what == 2) {
            //箭头旋转动画
            if (owner.scroller.computeScrollOffset()) {
                float x = owner.scroller.getCurrX();
                x /= 100;
                // At x=0.5 the rotation is 90 degrees in either direction.
                if (owner.pendingAdd)
                    owner.rotation = (int) (x * 180);
                else
                    owner.rotation = (int) ((1 - x) * 180);
                owner.listener.setProgress(owner.progress);
                Message msg = obtainMessage(2);
                msg.sendToTarget();
            } else {
                // Clearing animating returns drawPullHint to the fixed 0 or 180 degree arrow.
                owner.animating = false;
                owner.listener.setProgress(owner.progress);
            }
        }
    }
}
