/*
 * Sends user reports and error corrections in two ways: as instant messages to a fixed feedback
 * account, and as a feedback request through DataRepository, whose return value is passed back.
 * sendReportMessage works out the sender's name and id and formats a plain text for the request
 * and a labelled text for the messages. sendMessages sends only when both the user session and the
 * app report a login. The static submit methods skip the messages and go straight to
 * DataRepository.
 */
package com.netease.snailread.misc;

import android.content.Context;
import android.text.TextUtils;

import com.netease.common.AppContext;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.snailread.R;
import com.netease.snailread.SrApp;
import com.netease.snailread.bitmap.UserSession;
import com.netease.snailread.callback.DataRepository;

import java.io.File;

public class FeedbackReporter {

    /**
     * Read from the global app context when the object is built, and used for every string lookup.
     */
    private Context context = AppContext.getContext();

    /**
     * Type 2 marks an error correction and type 1 in reportReport marks a report; getTypeStringId
     * turns these numbers into labels for the message text.
     */
    public int reportErrorRecovery(String from, String to, String contact, String content, String extraInfo, String imagePath) {
        return sendReportMessage(2, from, to, contact, content, extraInfo, imagePath);
    }

    public int reportReport(String from, String to, String contact, String content, String extraInfo, String imagePath) {
        return sendReportMessage(1, from, to, contact, content, extraInfo, imagePath);
    }

    public static int submitFeedback(int type, String content, String link, String network) {
        return DataRepository.getInstance().requestFeedbackWithoutLog(type, content, link, network);
    }

    /**
     * Same as submitFeedback: both call requestFeedbackWithoutLog with the same arguments.
     */
    public static int submitReport(int type, String content, String link, String network) {
        return DataRepository.getInstance().requestFeedbackWithoutLog(type, content, link, network);
    }

    private int sendReportMessage(int type, String from, String to, String contact, String content, String extraInfo, String imagePath) {
        // A user who is not logged in is named by a resource string and given an empty id.
        String username = context.getString(R.string.feed_back_not_login);
        String userid = "";
        if (UserSession.getInstance().isLoggedIn()) {
            username = UserSession.getInstance().getUserInfo().getNickName();
            userid = "" + UserSession.getInstance().getUserInfo().getUserId();
        }

        // The request text takes seven format arguments ending in the user name and id. The
        // message text built on the next line puts the type label in front of the same values.
        String realContent = String.format(context.getString(R.string.feed_back_content_report_error), from, to, contact, content, extraInfo, username, userid);
        sendMessages(imagePath, buildErrorMessage(type, from, to, contact, content, extraInfo, username, userid));

        // The image path also goes with the request, so the image is submitted here even when the
        // instant messages are skipped.
        return DataRepository.getInstance().requestFeedback(type, realContent, "", imagePath, extraInfo);
    }

    private String buildErrorMessage(int type, String from, String to, String contact, String content, String extraInfo, String username, String userid) {
        String typeStr = context.getString(getTypeStringId(type));
        return String.format(context.getString(R.string.feed_back_report_error), typeStr, from, to, contact, content, extraInfo, username, userid);
    }

    private void sendMessages(String image, String message) {
        // If either login check fails, both messages are skipped silently.
        if (!UserSession.getInstance().isLoggedIn() || !SrApp.getInstance().isLoggedIn()) {
            return;
        }
        IMMessage textMessage = MessageBuilder.createTextMessage("FEEDBACK_ACCOUNT_ID_PLACEHOLDER", SessionTypeEnum.P2P, message);
        NIMClient.getService(MsgService.class).sendMessage(textMessage, false);
        // The text goes first. An image message follows only when the path is non-empty and the
        // file exists on disk.
        if (!TextUtils.isEmpty(image)) {
            File file = new File(image);
            if (file.exists()) {
                IMMessage imageMessage = MessageBuilder.createImageMessage("FEEDBACK_ACCOUNT_ID_PLACEHOLDER", SessionTypeEnum.P2P, file, context.getString(R.string.feed_back_type_image));
                NIMClient.getService(MsgService.class).sendMessage(imageMessage, false);
            }
        }
    }

    /**
     * Maps 1 to report, 2 to error correction, 3 to bug and 4 to suggestion; any other value
     * leaves -1.
     */
    private int getTypeStringId(int type) {
        int id = -1;
        switch (type) {
            case 1:
                id = R.string.feedback_type_report;
                break;
            case 2:
                id = R.string.feedback_type_error_recovery;
                break;
            case 3:
                id = R.string.feedback_type_bug;
                break;
            case 4:
                id = R.string.feedback_type_suggest;
                break;
        }
        return id;
    }

}
