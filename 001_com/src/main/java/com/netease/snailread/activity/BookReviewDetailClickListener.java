/*
 * A single click handler for the book review detail screen that switches on view id. Following,
 * favoriting and editing run only when isFreeAccount() is true; otherwise login opens with request
 * code 12. The owner gets edit and delete where other users get favorite and report. Most branches
 * log an event before acting.
 */
package com.netease.snailread.activity;

import android.view.View;

import com.netease.snailread.R;
import com.netease.snailread.analytics.EventTracker;
import com.netease.snailread.bitmap.UserSession;

class BookReviewDetailClickListener implements View.OnClickListener {

    final BookReviewDetailActivity activity;

    BookReviewDetailClickListener(BookReviewDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The description, avatar and name all open the author's page.
            case R.id.tv_description:
            case R.id.iv_avatar:
            case R.id.tv_name:
                EventTracker.logEvent("", new String[0]);
                activity.openAuthorPage();
                break;
            case R.id.layout_follow_action:
                // Without author data loaded, a follow tap does nothing.
                if (activity.authorWrapper != null) {
                    if (UserSession.getInstance().isFreeAccount()) {
                        // Only follow status -1 starts a follow, and every other status ignores
                        // the tap.
                        switch (activity.authorWrapper.getFollowStatus()) {
                            case -1:
                                EventTracker.logEvent("", new String[0]);
                                activity.followAuthor();
                                break;
                            default:
                                break;
                        }
                    } else {
                        LoginActivity.launchForResult(activity, 12);
                    }
                }
                break;
            case R.id.rl_share:
                EventTracker.logEvent("", new String[0]);
                activity.showPopupMenu();
                break;
            case R.id.rl_add_fav:
                if (UserSession.getInstance().isFreeAccount()) {
                    if (activity.isOwner) {
                        EventTracker.logEvent("", new String[0]);
                        activity.editReview();
                    } else {
                        EventTracker.logEvent("", new String[0]);
                        // The tap toggles the favorite from its current state.
                        if (activity.isFavorited()) {
                            activity.removeFavorite();
                        } else {
                            activity.addFavorite();
                        }
                    }
                } else {
                    LoginActivity.launchForResult(activity, 12);
                }
                break;
            case R.id.rl_comment:
                if (activity.bookReviewWrapper != null) {
                    EventTracker.logEvent("", new String[0]);
                    // The review id is passed as a string, with "BookReview" as the resource type.
                    BookCommentListActivity.startWithResource(activity, activity.bookReviewId + "", "BookReview");
                }
                break;
            case R.id.tv_report:
                // The owner gets a delete dialog, and other users get the report menu.
                if (activity.isOwner) {
                    EventTracker.logEvent("", new String[0]);
                    activity.showDeleteDialog();
                } else {
                    EventTracker.logEvent("", new String[0]);
                    activity.showReportMenu();
                }
                break;
            case R.id.bt_like:
                // The logging is wrapped so that a failing log call can't stop the like.
                try {
                    EventTracker.logEvent("", new String[0]);
                } catch (Exception ignored) {}
                // A tap only likes; on an already liked review it does nothing.
                if (!activity.bookReviewWrapper.isLiked()) {
                    activity.likeReview();
                }
                break;
            default:
                break;
        }
    }
}
