/*
 * Turns server error codes from posting comments, replies, book reviews, questions and answers,
 * saving a profile and exchanging books into a toast and usually a log line. Each method follows
 * the same pattern. A non-empty message from the caller is used as is; otherwise a string resource
 * chosen by the code is loaded from the context. The text is then shown with ToastUtils. Known
 * codes log a warning with a fixed Chinese description, and most fallback branches log an error
 * that includes the raw code.
 */
package com.netease.snailread.misc;

import android.content.Context;
import android.text.TextUtils;

import com.netease.common.Logger;
import com.netease.snailread.R;
import com.netease.snailread.util.ToastUtils;

public class CommentErrorHandler {

    /**
     * Codes -403 to -406 mean content judged inappropriate, a replied-to comment that was deleted,
     * posting too often, and a ban after reports. Example: error -405 with an empty message shows
     * the abuse string and logs a warning. Error -500 shows the generic failure string and logs an
     * error ending in -500.
     */
    public static void showCommentError(Context context, int error, String message, String logTag) {
        if (error == -403) {
            if (TextUtils.isEmpty(message)) {
                message = context.getString(R.string.book_detail_comment_commit_invalid_error);
            }
            ToastUtils.show(message);
            Logger.warn(logTag, "评论内容含不恰当信息");
        } else if (error == -404) {
            if (TextUtils.isEmpty(message)) {
                message = context.getString(R.string.book_detail_comment_commit_deleted_error);
            }
            ToastUtils.show(message);
            Logger.warn(logTag, "被回复的评论已删除");
        } else if (error == -405) {
            if (TextUtils.isEmpty(message)) {
                message = context.getString(R.string.book_detail_comment_commit_abuse_error);
            }
            ToastUtils.show(message);
            Logger.warn(logTag, "发表评论过于频繁");
        } else if (error == -406) {
            if (TextUtils.isEmpty(message)) {
                message = context.getString(R.string.book_detail_comment_commit_report_ban_error);
            }
            ToastUtils.show(message);
            Logger.warn(logTag, "评论被举报禁言");
        } else {
            if (TextUtils.isEmpty(message)) {
                message = context.getString(R.string.book_detail_comment_commit_failed);
            }
            ToastUtils.show(message);
            Logger.error(logTag, "发表评论失败: " + error);
        }
    }

    /**
     * Uses the same codes and resources as showCommentError; only the log texts differ, naming a
     * reply instead of a comment, so keep the two in step when one changes.
     */
    public static void showReplyError(Context context, int error, String message, String logTag) {
        if (error == -403) {
            if (TextUtils.isEmpty(message)) {
                message = context.getString(R.string.book_detail_comment_commit_invalid_error);
            }
            ToastUtils.show(message);
            Logger.warn(logTag, "回复评论内容含不恰当信息");
        } else if (error == -404) {
            if (TextUtils.isEmpty(message)) {
                message = context.getString(R.string.book_detail_comment_commit_deleted_error);
            }
            ToastUtils.show(message);
            Logger.warn(logTag, "被回复的评论已删除");
        } else if (error == -405) {
            if (TextUtils.isEmpty(message)) {
                message = context.getString(R.string.book_detail_comment_commit_abuse_error);
            }
            ToastUtils.show(message);
            Logger.warn(logTag, "回复评论过于频繁");
        } else if (error == -406) {
            if (TextUtils.isEmpty(message)) {
                message = context.getString(R.string.book_detail_comment_commit_report_ban_error);
            }
            ToastUtils.show(message);
            Logger.warn(logTag, "回复评论被举报禁言");
        } else {
            if (TextUtils.isEmpty(message)) {
                message = context.getString(R.string.book_detail_comment_commit_failed);
            }
            ToastUtils.show(message);
            Logger.error(logTag, "回复评论失败: " + error);
        }
    }

    /**
     * Book review codes are -1000 for too many books in one review, -1002 for inappropriate
     * content, -1004 for posting too fast and -1005 for a ban after reports. -1001 and -1003 fall
     * through to the generic send error.
     */
    public static void showBookReviewError(Context context, int error, String message, String logTag) {
        if (error == -1000) {
            if (TextUtils.isEmpty(message)) {
                message = context.getString(R.string.activity_bookreview_edit_send_error_too_much_books);
            }
            ToastUtils.show(message);
            Logger.warn(logTag, "发表书评中书籍数量超过限制");
        } else if (error == -1002) {
            if (TextUtils.isEmpty(message)) {
                message = context.getString(R.string.activity_bookreview_edit_send_error_invalid_words);
            }
            ToastUtils.show(message);
            Logger.warn(logTag, "发表书评内容含不恰当信息");
        } else if (error == -1004) {
            if (TextUtils.isEmpty(message)) {
                message = context.getString(R.string.activity_bookreview_edit_send_error_too_fast);
            }
            ToastUtils.show(message);
            Logger.warn(logTag, "发表书评过于频繁");
        } else if (error == -1005) {
            if (TextUtils.isEmpty(message)) {
                message = context.getString(R.string.activity_bookreview_edit_send_error_report_ban);
            }
            ToastUtils.show(message);
            Logger.warn(logTag, "书评被举报禁言");
        } else {
            if (TextUtils.isEmpty(message)) {
                message = context.getString(R.string.activity_bookreview_edit_send_error);
            }
            ToastUtils.show(message);
            Logger.error(logTag, "发表书评失败: " + error);
        }
    }

    /**
     * Profile save codes -310 to -315 cover these cases: the chosen id already exists, the id is
     * invalid, the id can no longer be changed, the nickname is invalid, the description is
     * invalid, or verified info cannot be changed. Here the toast comes once after the branches.
     * The log is a warning holding the final message text, written only when a log tag is given.
     */
    public static void showUserInfoError(Context context, int error, String message, String logTag) {
        if (error == -310) {
            if (TextUtils.isEmpty(message)) {
                message = context.getString(R.string.user_basic_save_fail_id_exist);
            }
        } else if (error == -311) {
            if (TextUtils.isEmpty(message)) {
                message = context.getString(R.string.user_basic_save_fail_id_bad);
            }
        } else if (error == -312) {
            if (TextUtils.isEmpty(message)) {
                message = context.getString(R.string.user_basic_save_fail_id_cannot_change);
            }
        } else if (error == -313) {
            if (TextUtils.isEmpty(message)) {
                message = context.getString(R.string.user_basic_save_fail_nickname_bad);
            }
        } else if (error == -314) {
            if (TextUtils.isEmpty(message)) {
                message = context.getString(R.string.user_basic_save_fail_desc_bad);
            }
        } else if (error == -315) {
            if (TextUtils.isEmpty(message)) {
                message = context.getString(R.string.user_basic_save_fail_auth_info_cannot_change);
            }
        } else {
            if (TextUtils.isEmpty(message)) {
                message = context.getString(R.string.user_basic_save_fail);
            }
        }
        // Reached on every path, so each call toasts exactly once.
        ToastUtils.show(message);
        if (!TextUtils.isEmpty(logTag)) {
            Logger.warn(logTag, message);
        }
    }

    /**
     * Question codes are -1100 for length outside 1 to 100 characters, -1101 for failing the spam
     * filter, -1102 for a frequency ban, -1103 for a report ban, -1105 for empty content and -1106
     * for an invitee count outside 0 to 20. Any other code, -1104 included, ends in the generic
     * question error with the code in an error log.
     */
    public static void showQuestionError(Context context, int error, String message, String logTag) {
        if (error == -1100) {
            if (TextUtils.isEmpty(message)) {
                message = context.getString(R.string.activity_question_add_question_error_word_count);
            }
            ToastUtils.show(message);
            Logger.warn(logTag, "问题长度超限(字数1-100)");
        } else if (error == -1101) {
            if (TextUtils.isEmpty(message)) {
                message = context.getString(R.string.activity_question_add_question_error_rubbish);
            }
            ToastUtils.show(message);
            Logger.warn(logTag, "问题内容未通过反垃圾");
        } else if (error == -1102) {
            if (TextUtils.isEmpty(message)) {
                message = context.getString(R.string.activity_question_add_question_error_frequent);
            }
            ToastUtils.show(message);
            Logger.warn(logTag, "触发频率禁言");
        } else if (error == -1103) {
            if (TextUtils.isEmpty(message)) {
                message = context.getString(R.string.activity_question_add_question_error_report);
            }
            ToastUtils.show(message);
            Logger.warn(logTag, "触发举报禁言");
        } else if (error == -1105) {
            if (TextUtils.isEmpty(message)) {
                message = context.getString(R.string.activity_question_add_question_error_blank);
            }
            ToastUtils.show(message);
            Logger.warn(logTag, "内容不能为空");
        } else if (error == -1106) {
            if (TextUtils.isEmpty(message)) {
                message = context.getString(R.string.activity_question_add_question_error_invitation);
            }
            ToastUtils.show(message);
            Logger.warn(logTag, "邀请人数超限(0-20)");
        } else {
            if (TextUtils.isEmpty(message)) {
                message = context.getString(R.string.activity_question_add_question_error);
            }
            ToastUtils.show(message);
            Logger.error(logTag, "提问失败，请检查网络设置: " + error);
        }
    }

    /**
     * Answer codes are -1200 to -1203 and -1206: length outside 1 to 10000, the spam filter, a
     * frequency ban, a report ban, and empty content. The question-deleted code -1104 is handled
     * here too. The fallback logs at warning level, not error, with the raw code appended.
     */
    public static void showAnswerError(Context context, int error, String message, String logTag) {
        if (error == -1200) {
            if (TextUtils.isEmpty(message)) {
                message = context.getString(R.string.activity_answer_edit_send_error_word_count);
            }
            ToastUtils.show(message);
            Logger.warn(logTag, "回答内容长度超限(字数1-10000)");
        } else if (error == -1201) {
            if (TextUtils.isEmpty(message)) {
                message = context.getString(R.string.activity_answer_edit_send_error_rubbish);
            }
            ToastUtils.show(message);
            Logger.warn(logTag, "问题内容未通过反垃圾");
        } else if (error == -1202) {
            if (TextUtils.isEmpty(message)) {
                message = context.getString(R.string.activity_answer_edit_send_error_frequent);
            }
            ToastUtils.show(message);
            Logger.warn(logTag, "触发频率禁言");
        } else if (error == -1203) {
            if (TextUtils.isEmpty(message)) {
                message = context.getString(R.string.activity_answer_edit_send_error_report);
            }
            ToastUtils.show(message);
            Logger.warn(logTag, "触发举报禁言");
        } else if (error == -1206) {
            if (TextUtils.isEmpty(message)) {
                message = context.getString(R.string.activity_answer_edit_send_error_blank);
            }
            ToastUtils.show(message);
            Logger.warn(logTag, "内容不能为空");
        } else if (error == -1104) {
            if (TextUtils.isEmpty(message)) {
                message = context.getString(R.string.activity_question_is_deleted);
            }
            ToastUtils.show(message);
            Logger.warn(logTag, "问题已被删除");
        } else {
            if (TextUtils.isEmpty(message)) {
                message = context.getString(R.string.activity_answer_edit_send_error);
            }
            ToastUtils.show(message);
            Logger.warn(logTag, "回答失败，请检查网络设置: " + error);
        }
    }

    /**
     * Only -1104 counts as a missing question; any other code is shown as network unavailable, and
     * nothing is logged.
     */
    public static void showQuestionNotExist(Context context, int error, String message, String logTag) {
        if (error == -1104) {
            if (TextUtils.isEmpty(message)) {
                message = context.getString(R.string.activity_question_not_exist);
            }
        } else {
            if (TextUtils.isEmpty(message)) {
                message = context.getString(R.string.network_is_not_available);
            }
        }
        ToastUtils.show(message);
    }

    /**
     * Exchange codes are -1400 for expired info, -1401 for unmet conditions, -1402 for a book
     * already exchanged and -1403 for too few snail shells. Every branch, known or not, logs at
     * error level. The default needs no break because it is last.
     */
    public static void showExchangeError(Context context, int error, String message, String logTag) {
        switch (error) {
            case -1403:
                if (TextUtils.isEmpty(message)) {
                    message = context.getString(R.string.exchange_error_hint_insufficient);
                }
                Logger.error(logTag, "兑换失败,蜗牛壳不足");
                break;
            case -1402:
                if (TextUtils.isEmpty(message)) {
                    message = context.getString(R.string.exchange_error_hint_exchanged);
                }
                Logger.error(logTag, "兑换失败,书籍已兑换");
                break;
            case -1401:
                if (TextUtils.isEmpty(message)) {
                    message = context.getString(R.string.exchange_error_hint_invalid);
                }
                Logger.error(logTag, "兑换失败,不满足兑换条件");
                break;
            case -1400:
                if (TextUtils.isEmpty(message)) {
                    message = context.getString(R.string.exchange_error_hint_expired);
                }
                Logger.error(logTag, "兑换失败,信息过期");
                break;
            default:
                if (TextUtils.isEmpty(message)) {
                    message = context.getString(R.string.network_is_not_available);
                }
                Logger.error(logTag, "兑换失败，请检查网络设置: " + error);
        }
        // Shown once for all five cases, holding either the caller's text or the loaded fallback.
        ToastUtils.show(message);
    }

}
