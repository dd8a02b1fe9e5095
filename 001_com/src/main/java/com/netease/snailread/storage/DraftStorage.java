package com.netease.snailread.storage;

import android.content.Context;
import android.content.SharedPreferences;

import com.netease.common.AppContext;

/**
 * Comment drafts, one per comment box type: the text not sent yet, and the last one sent. Drafts are
 * kept as CommentDraft sequences in their own preferences file, so they live across restarts.
 */
public class DraftStorage {

    private static final String PREFS_NAME = "comment_draft";
    private static final String KEY_DRAFT = "draft_";
    private static final String KEY_SENT_DRAFT = "sent_draft_";

    private static SharedPreferences getPrefs() {
        return AppContext.getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static void saveDraft(int type, String sequence) {
        getPrefs().edit().putString(KEY_DRAFT + type, sequence).apply();
    }

    /** The unsent draft of this type, or "" when there is none. */
    public static String getDraft(int type) {
        return getPrefs().getString(KEY_DRAFT + type, "");
    }

    public static void clearDraft(int type) {
        getPrefs().edit().remove(KEY_DRAFT + type).apply();
    }

    /** Keeps the last comment sent from this type of box. */
    public static void saveSentDraft(int type, String sequence) {
        getPrefs().edit().putString(KEY_SENT_DRAFT + type, sequence).apply();
    }

    public static String getSentDraft(int type) {
        return getPrefs().getString(KEY_SENT_DRAFT + type, "");
    }
}
