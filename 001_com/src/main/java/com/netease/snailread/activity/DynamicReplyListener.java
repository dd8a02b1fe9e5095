/*
 * Sends the text from the comment dialog either as a reply to a comment or as a new comment on the
 * shown dynamic, logging a tracking event first.
 */
package com.netease.snailread.activity;

import com.netease.snailread.callback.DataRepository;
import com.netease.snailread.analytics.EventTracker;
import com.netease.snailread.view.CommentDialog;

import java.util.HashMap;
import java.util.Map;

class DynamicReplyListener implements CommentDialog.ReplyListener {
    final DynamicDetailActivity activity;

    DynamicReplyListener(DynamicDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReply(String replayId, String content, boolean byBook) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("type", "dynamic");
        EventTracker.trackCommon18(map);

        if (byBook) {
            // The reply id must be a decimal long, or Long.parseLong throws. The stored id is
            // later matched in onReplyCommentSuccess.
            activity.replyRequestId = DataRepository.getInstance().requestReplyComment(Long.parseLong(replayId), content, "BookReview");
        } else {
            activity.addCommentRequestId = DataRepository.getInstance().requestAddComment(activity.recommendData.getRecommend().getId() + "", "Recommend", content);
        }
    }
}
