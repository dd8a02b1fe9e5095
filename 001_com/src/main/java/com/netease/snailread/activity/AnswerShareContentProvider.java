/*
 * Supplies the title, description, link and image for the share popup on the answer list screen.
 * Every method branches on activity.replyType: 0 shares the question (questionView text and
 * questionId), and any other value shares the answer at index replyTarget in activity.answers. The
 * type argument selects the share target. Types 1 and 2 get a formatted title and a link, while
 * type 3 gets a description that embeds the link itself. Links come from a base URL in
 * AppPreferences when one is set, otherwise from ShareHelper.buildShareUrl. The user's uuid is
 * added when isFreeAccount is true.
 */
package com.netease.snailread.activity;

import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.netease.snailread.R;
import com.netease.snailread.analytics.EventTracker;
import com.netease.snailread.bitmap.UserSession;
import com.netease.snailread.prefs.AppPreferences;
import com.netease.snailread.entity.AnswerWrapper;
import com.netease.snailread.entity.UserInfo;
import com.netease.snailread.share.ShareHelper;
import com.netease.snailread.view.SharePopupController;

class AnswerShareContentProvider implements SharePopupController.ShareContentProvider {
    final /* synthetic */ AnswerListActivity activity;

    AnswerShareContentProvider(AnswerListActivity answerListActivity) {
        this.activity = answerListActivity;
    }

    @Override
    public String getTitle(int type) {
        String title;
        if (this.activity.replyType == 0) {
            title = this.activity.questionView.getText().toString();
            switch (type) {
                case 1:
                case 2:
                    // Only types 1 and 2 wrap the title in a format string. Type 3 keeps the plain
                    // text, and other types return it without logging.
                    title = title != null ? String.format(this.activity.getString(R.string.share_question_wx_title), new Object[]{title}) : title;
                    EventTracker.logEvent(type == 1 ? "" : "", new String[0]);
                    EventTracker.logEventTertiary(type == 1 ? "" : "", new String[]{String.valueOf(this.activity.questionId)});
                    break;
                case 3:
                    EventTracker.logEvent("", new String[0]);
                    EventTracker.logEventTertiary("", new String[]{String.valueOf(this.activity.questionId)});
                    break;
            }
        } else {
            // For an answer, the title is the first 30 characters of its content, or empty text
            // when replyTarget is out of range.
            title = truncateContent(this.activity.replyTarget);
            switch (type) {
                case 1:
                case 2:
                    title = title != null ? String.format(this.activity.getString(R.string.share_answer_wx_title), new Object[]{title}) : title;
                    EventTracker.logEvent(type == 1 ? "" : "", new String[0]);
                    EventTracker.logEventTertiary(type == 1 ? "" : "", new String[]{this.activity.getAnswerIdAt(this.activity.replyTarget)});
                    break;
                case 3:
                    EventTracker.logEvent("", new String[0]);
                    EventTracker.logEventTertiary("", new String[]{this.activity.getAnswerIdAt(this.activity.replyTarget)});
                    break;
            }
        }
        return title;
    }

    @Override
    public String getDescription(int type) {
        String shareId;
        String url;
        String summary;
        String sourceId = null;
        String result = null;
        // Type 1 gets a fixed summary, type 2 leaves result null, and type 3 builds text with the
        // share link in it. Any other type returns null.
        if (this.activity.replyType == 0) {
            switch (type) {
                case 1:
                case 2:
                    if (type == 1) {
                        result = this.activity.getString(R.string.share_question_wx_summary);
                        break;
                    }
                    break;
                case 3:
                    shareId = AppPreferences.getShareQuestionBaseUrl();
                    if (UserSession.getInstance().isFreeAccount()) {
                        UserInfo userInfo = UserSession.getInstance().getUserInfo();
                        if (userInfo != null) {
                            sourceId = userInfo.getUuid();
                        }
                    }
                    // With no base URL configured, ShareHelper builds the link from kind 0
                    // (question) and the id. Otherwise the base URL is combined with the id.
                    // sourceId stays null unless isFreeAccount is true and user info exists.
                    if (shareId == null) {
                        url = ShareHelper.buildShareUrl(0, Long.toString(this.activity.questionId), sourceId);
                    } else {
                        url = ShareHelper.buildContentUrl(shareId, Long.toString(this.activity.questionId), sourceId);
                    }
                    String share = this.activity.questionView.getText().toString();
                    result = this.activity.getString(R.string.share_question_wb_sina, new Object[]{share, url});
                    break;
            }
        } else {
            switch (type) {
                case 1:
                case 2:
                    if (type == 1) {
                        // The answer summary for type 1 embeds the question text, not the answer.
                        result = this.activity.getString(R.string.share_answer_wx_summary, new Object[]{this.activity.questionView.getText().toString()});
                        break;
                    }
                    break;
                case 3:
                    shareId = AppPreferences.getShareAnswerBaseUrl();
                    if (UserSession.getInstance().isFreeAccount()) {
                        UserInfo userInfo = UserSession.getInstance().getUserInfo();
                        if (userInfo != null) {
                            sourceId = userInfo.getUuid();
                        }
                    }
                    String answerId = this.activity.getAnswerIdAt(this.activity.replyTarget);
                    if (shareId == null) {
                        url = ShareHelper.buildShareUrl(1, answerId, sourceId);
                    } else {
                        url = ShareHelper.buildContentUrl(shareId, answerId, sourceId);
                    }
                    // The text shared with the link is the same 30-character cut used for the
                    // title.
                    summary = truncateContent(this.activity.replyTarget);
                    result = this.activity.getString(R.string.share_answer_wb_sina, new Object[]{summary, url});
                    break;
            }
        }
        return result;
    }

    @Override
    public String getLink(int type) {
        String url = null;
        String shareUrl;
        String shareId;
        // Only types 1 and 2 get a link. Other types return null.
        if (type == 1 || type == 2) {
            if (this.activity.replyType == 0) {
                shareUrl = AppPreferences.getShareQuestionBaseUrl();
            } else {
                shareUrl = AppPreferences.getShareAnswerBaseUrl();
            }
            if (UserSession.getInstance().isFreeAccount()) {
                UserInfo userInfo = UserSession.getInstance().getUserInfo();
                if (userInfo != null) {
                    // url briefly holds the sharer's uuid, which is passed as the source argument
                    // before url is replaced by the built link.
                    url = userInfo.getUuid();
                }
            }
            if (this.activity.replyType == 0) {
                shareId = Long.toString(this.activity.questionId);
            } else {
                shareId = this.activity.getAnswerIdAt(this.activity.replyTarget);
            }
            if (shareUrl == null) {
                // Kind 0 for a question and 1 for an answer, the same kinds getDescription uses.
                shareUrl = ShareHelper.buildShareUrl(this.activity.replyType == 0 ? 0 : 1, shareId, url);
            } else {
                shareUrl = ShareHelper.buildContentUrl(shareUrl, shareId, url);
            }
            url = shareUrl;
        }
        return url;
    }

    @Override
    public Object getImage(int type) {
        Object obj = null;
        String url = null;
        // A question shares shareLink as its image. An answer shares its own image URL, but only
        // when replyTarget is a valid index.
        if (this.activity.replyType == 0) {
            url = this.activity.shareLink;
            obj = url;
        } else if (this.activity.replyTarget > -1 && this.activity.replyTarget < this.activity.answers.size()) {
            url = this.activity.answers.get(this.activity.replyTarget).getAnswer().getImageUrl();
            obj = url;
        }
        // With no URL, or with an out-of-range target, a bitmap is returned instead: the app icon
        // for type 3, the share logo otherwise.
        if (TextUtils.isEmpty(url)) {
            return BitmapFactory.decodeResource(this.activity.getResources(), type == 3 ? R.mipmap.app_icon : R.drawable.share_logo);
        }
        return obj;
    }

    /**
     * Example: 45-character content returns its first 30 characters, and 12-character content
     * returns whole. A bad index or null content returns empty text.
     */
    private String truncateContent(int index) {
        if (index <= -1 || index >= this.activity.answers.size()) {
            return "";
        }
        String shareContent = this.activity.answers.get(index).getAnswer().getContent();
        if (shareContent == null) {
            return "";
        }
        if (shareContent.length() < 30) {
            return shareContent;
        }
        return shareContent.substring(0, 30);
    }
}
