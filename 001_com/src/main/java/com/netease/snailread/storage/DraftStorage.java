package com.netease.snailread.storage;

import com.netease.snailread.prefs.AppPreferences;

/**
 * Comment drafts, one per comment box type: the text not sent yet, and the last one sent. Drafts are
 * CommentDraft sequences kept in AppPreferences' draft slots, so they live across restarts.
 */
public class DraftStorage {

    public static void saveDraft(int type, String sequence) {
        AppPreferences.saveCommentDraft(type, sequence);
    }

    /** The unsent draft of this type, or null when there is none. */
    public static String getDraft(int type) {
        return AppPreferences.getCommentDraft(type);
    }

    public static void clearDraft(int type) {
        AppPreferences.removeCommentDraft(type);
    }

    /** Keeps the last comment sent from this type of box. */
    public static void saveSentDraft(int type, String sequence) {
        AppPreferences.saveTempDraft(type, sequence);
    }

    public static String getSentDraft(int type) {
        return AppPreferences.getTempDraft(type);
    }
}
