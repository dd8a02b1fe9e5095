/*
 * Keeps the two tab counts of the book review manager in step with broadcast payloads. Type 2801
 * sets a count, 2802 adds to the second tab and 2803 subtracts from one tab, each followed by a
 * title update. In the int[] payloads, element 0 is a VisibilityScope ordinal that chooses the tab
 * (OWNER maps to index 1, any other scope to index 0) and element 1 is the amount.
 */
package com.netease.snailread.activity;

import com.netease.snailread.callback.ResponseCallback;
import com.netease.snailread.entity.TypedPayload;
import com.netease.snailread.enumeration.VisibilityScope;

class BookReviewManagerBroadcastReceiver extends ResponseCallback {
    final BookReviewManagerActivity activity;

    BookReviewManagerBroadcastReceiver(BookReviewManagerActivity owner) {
        activity = owner;
    }

    @Override
    public void onBroadcastData(int requestId, TypedPayload payload) {
        // A null payload, or a value of the wrong type for its case, changes nothing.
        if (payload != null) {
            Object data = payload.getValue();
            switch (payload.getType()) {
                case 2801:
                    if (data instanceof int[]) {
                        int[] res = ((int[]) data);
                        if (VisibilityScope.OWNER.ordinal() == res[0]) {
                            activity.tabCounts[1] = res[1];
                        } else {
                            activity.tabCounts[0] = res[1];
                        }
                        // Titles update only once both counts are above -1, so a tab still at -1
                        // or lower holds back the redraw after a 2801 result.
                        if (activity.tabCounts[0] > -1 && activity.tabCounts[1] > -1) {
                            activity.updateTabTitles();
                        }
                    }
                    break;
                case 2802:
                    if (data instanceof Integer) {
                        // Type 2802 carries a plain Integer and always adjusts index 1, the OWNER
                        // tab.
                        activity.tabCounts[1] += (Integer) data;
                        activity.updateTabTitles();
                    }
                    break;
                case 2803:
                    if (data instanceof int[]) {
                        int[] res = ((int[]) data);
                        if (VisibilityScope.OWNER.ordinal() == res[0]) {
                            activity.tabCounts[1] -= res[1];
                        } else {
                            activity.tabCounts[0] -= res[1];
                        }
                        activity.updateTabTitles();
                    }
                    break;
            }
        }
    }
}
