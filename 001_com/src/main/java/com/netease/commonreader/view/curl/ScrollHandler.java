/*
 * Steps ScrollPageTurn's turn animation: each message copies the scroller position into
 * touchPoint, calls onTurnStart and posts itself again. When the scroll ends it calls onTurnEnd
 * once with the stored direction and turnResult.
 */
package com.netease.commonreader.view.curl;

import android.os.Handler;
import android.os.Message;

class ScrollHandler extends Handler {
    final ScrollPageTurn owner;

    ScrollHandler(ScrollPageTurn owner) {
        this.owner = owner;
    }

    @Override
    public void handleMessage(Message message) {
        if (message.what == 0) {
            if (owner.scroller.computeScrollOffset()) {
                float x = owner.scroller.getCurrX();
                float y = owner.scroller.getCurrY();
                owner.touchPoint.x = x;
                // The scroll has no vertical part, so y becomes 0.
                owner.touchPoint.y = y;
                owner.listener.onTurnStart();
                Message msg = obtainMessage(0);
                msg.sendToTarget();
            } else {
                owner.listener.onTurnEnd(owner.direction, owner.turnResult);
            }
        }
    }
}
