/*
 * Drives the turn animation one frame per message 0: it advances the CurlAnimation's Scroller,
 * copies the position into touchPoint, notifies the listener and reposts the message straight
 * away. When the scroller finishes, it reports the stored direction and result through onTurnEnd.
 */
package com.netease.commonreader.view.curl;

import android.os.Handler;
import android.os.Message;

class CurlAnimationHandler extends Handler {

    final CurlAnimation animation;

    CurlAnimationHandler(CurlAnimation curlAnimation) {
        animation = curlAnimation;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 0: {
                // Returns false once the scroll is done, which ends the repost loop.
                if (animation.scroller.computeScrollOffset()) {
                    float x = animation.scroller.getCurrX();
                    float y = animation.scroller.getCurrY();

                    animation.touchPoint.x = x;

                    // Within 0.09 px of the right edge, only x is updated and no listener call is
                    // made, but the loop still continues.
                    if (animation.touchPoint.x > animation.viewWidth-0.09f && animation.touchPoint.x < animation.viewWidth + 0.09f) {
                        obtainMessage(0).sendToTarget();
                    } else {
                        animation.touchPoint.y = y;

                        // Keeps y 0.09 px inside the page, matching the pinning used for drags.
                        if (animation.touchPoint.y < 0.09f) animation.touchPoint.y = 0.09f;
                        if (animation.touchPoint.y > animation.viewHeight-0.09f){
                            animation.touchPoint.y = animation.viewHeight-0.09f;
                        }

                        animation.listener.onTurnStart();

                        obtainMessage(0).sendToTarget();
                    }
                } else {//当动画结束
                    animation.listener.onTurnEnd(animation.direction, animation.turnResult);
                }
                break;
            }
        }
    }
}
