/*
 * Saves a finished call record and shows it as a chat message. Every record is first saved through
 * RecordDao, and only peer-to-peer records go on to become messages. With skipLocal false the
 * message is created or updated here and observers are notified directly; with skipLocal true its
 * Property goes to MessageReceiver.receiveMessage instead.
 */
package com.netease.nimlib.avchat;

import com.netease.nimlib.log.LogUtil;
import com.netease.nimlib.message.MessageDao;
import com.netease.nimlib.message.MessageHelper;
import com.netease.nimlib.message.MessageImpl;
import com.netease.nimlib.message.MessageReceiver;
import com.netease.nimlib.observer.ObserverDispatcher;

import java.util.ArrayList;

public final class RecordHelper {
    // Result of the last attempt to save a record message
    private static boolean messageSent = false;

    public static void handleRecord(CallRecord callRecord) {
        // Takes the path where the message is written here.
        handleRecord(callRecord, false);
    }

    public static void handleRecord(CallRecord callRecord, boolean skipLocal) {
        RecordDao.saveRecord(callRecord);
        if (callRecord.isPeerToPeer()) {
            if (!skipLocal) {
                // The channel id string is used as the message uuid; a match means this record
                // updates an earlier message rather than adding a new one.
                MessageImpl message = (MessageImpl) MessageDao.queryMessageByUuid(String.valueOf(callRecord.getChannelId()));
                if (message == null) {
                    message = MessageReceiver.buildMessage(callRecord.toMessage());
                    ArrayList<MessageImpl> messages = new ArrayList<>(1);
                    messages.add(message);
                    messageSent = MessageHelper.saveMessages(messages);
                    // Observers and the saved-message hook run only when saveMessages reported
                    // success.
                    if (messageSent && message != null) {
                        ObserverDispatcher.notifyReceivedMessages(messages);
                        MessageDao.onMessageSaved(message);
                    }
                } else {
                    // Clearing the attach status and setting the new record replaces the stored
                    // attachment; messageSent is set true without checking the update's result.
                    message.setAttachStatus(null);
                    message.setAttachment(callRecord);
                    MessageDao.updateMessage(message, null);
                    messageSent = true;
                    ObserverDispatcher.notifyMessageStatus(message);
                }
                // After a successful save or update, the recent contact built from the message is
                // also pushed to observers; a null message is only logged.
                if (messageSent) {
                    if (message != null) {
                        ObserverDispatcher.notifyRecentContact(MessageHelper.toRecentContact(message));
                        return;
                    }
                    LogUtil.e("AVChatHelper", "Record to message is null. [" + callRecord.toJson(false) + "]");
                    return;
                }
                return;
            }
            // The Property goes through MessageReceiver's receive flow instead of the direct save
            // above.
            MessageReceiver.receiveMessage(callRecord.toMessage());
        }
    }
}
