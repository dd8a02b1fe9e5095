/*
 * Runnable that waits until the window bottom reported by getWindowBottom stays the same between
 * two checks, then scrolls the list so the reply view lines up with the bottom of the saved anchor
 * view. bottomInset holds the previous reading, and the task reposts itself every 10 ms until the
 * value settles.
 */
package com.netease.snailread.activity;

class AnswerListScrollTask implements Runnable {
    final /* synthetic */ AnswerListActivity activity;

    AnswerListScrollTask(AnswerListActivity answerListActivity) {
        this.activity = answerListActivity;
    }

    @Override
    public void run() {
        int bottomInset = this.activity.getWindowBottom();
        // Scroll only once the window bottom has stopped changing; otherwise poll again shortly
        if (this.activity.bottomInset == bottomInset && bottomInset != this.activity.statusBarHeight) {
            int[] loc = new int[2];
            this.activity.replyView.getLocationOnScreen(loc);
            // Example: anchor top at 800, anchor height 100, reply view top at 600 gives a delta
            // of 300, so the list scrolls up by 300 pixels.
            int delta = this.activity.screenLocation[1] + this.activity.anchorView.getHeight() - loc[1];
            this.activity.recyclerView.smoothScrollBy(0, delta);
            // Resets bottomInset to 0 so the next run starts comparing from scratch.
            this.activity.bottomInset = 0;
            this.activity.handler.removeCallbacks(this);
        } else {
            this.activity.bottomInset = bottomInset;
            this.activity.handler.postDelayed(this, 10);
        }
    }
}
