/*
 * Drives the SlideSwitch thumb animation one frame at a time from the switch's Scroller. Message 1
 * moves the thumb toward the on side, message 2 toward the off side, and message 3 springs it back
 * to the side given by the switch's state. Each frame turns the scroller's x into a ratio (currX /
 * 100), writes the eased offset into the switch, clamps it, redraws and posts the same message
 * again. Every formula reaches its end position when currX is 100. When the scroller finishes, the
 * offset is set to its resting value, and messages 1 and 2 also set the switch status.
 */
package com.netease.snailread.view.book;

import android.os.Handler;
import android.os.Message;

class SlideSwitchHandler extends Handler {
    final SlideSwitch slideSwitch;

    SlideSwitchHandler(SlideSwitch slideSwitch) {
        this.slideSwitch = slideSwitch;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == 2) {
            if (slideSwitch.scroller.computeScrollOffset()) {
                // The offset shrinks with the square of the remaining ratio, so the thumb starts
                // fast and slows near the off end. For example, trackLength 100, thumbSize 40,
                // minOffset 10 and ratio 0.5 give 70 * 0.25 = 17.5 before clamping.
                float ratio = slideSwitch.scroller.getCurrX() / 100f;
                slideSwitch.offset = (slideSwitch.trackLength - slideSwitch.thumbSize + slideSwitch.minOffset)
                        * (1 - ratio) * (1 - ratio);
                slideSwitch.offset = slideSwitch.clampOffset(slideSwitch.offset);
                slideSwitch.invalidate();
                // Posting the same message again runs one frame per handler pass until
                // computeScrollOffset returns false.
                obtainMessage(2).sendToTarget();
            } else {
                slideSwitch.offset = 4.0F;
                slideSwitch.setStatus(false);
                slideSwitch.invalidate();
            }
        } else if (msg.what == 1) {
            if (slideSwitch.scroller.computeScrollOffset()) {
                // Eases in with ratio squared, from minOffset toward trackLength - thumbSize. With
                // the numbers above, ratio 0.5 gives 10 + 50 * 0.25 = 22.5.
                float ratio = slideSwitch.scroller.getCurrX() / 100f;
                slideSwitch.offset = slideSwitch.minOffset
                        + (slideSwitch.trackLength - slideSwitch.thumbSize - slideSwitch.minOffset) * ratio
                        * ratio;
                slideSwitch.offset = slideSwitch.clampOffset(slideSwitch.offset);
                slideSwitch.invalidate();
                obtainMessage(1).sendToTarget();
            } else {
                // The resting on position mirrors message 2's resting off value, measured from the
                // far end of the track.
                slideSwitch.offset = slideSwitch.trackLength - slideSwitch.thumbSize - 4.0F;
                slideSwitch.setStatus(true);
                slideSwitch.invalidate();
            }
        } else if (msg.what == 3) {
            if (slideSwitch.scroller.computeScrollOffset()) {
                float ratio = slideSwitch.scroller.getCurrX() / 100f;
                // State 0 is the off side, which matches the resting offsets chosen below. Only
                // the position is restored here; the status is not changed.
                if (slideSwitch.state == 0) {
                    slideSwitch.offset = slideSwitch.minOffset * (1 - ratio) * (1 - ratio);
                } else {
                    slideSwitch.offset = slideSwitch.trackLength - slideSwitch.thumbSize
                            + slideSwitch.minOffset * (1 - ratio) * (1 - ratio);
                }
                slideSwitch.offset = slideSwitch.clampOffset(slideSwitch.offset);
                slideSwitch.invalidate();
                obtainMessage(3).sendToTarget();
            } else {
                slideSwitch.offset = slideSwitch.state == 0 ? 4.0F
                        : slideSwitch.trackLength - slideSwitch.thumbSize - 4.0F;
                slideSwitch.invalidate();
            }
        }
    }
}
