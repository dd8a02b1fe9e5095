/*
 * Saves, loads and locates the user's drafts. Each draft is a JSON object stamped with draftTime
 * in milliseconds, AES-encrypted with the current session token as key and written to the file
 * CacheManager.getUserDraftFile gives for its type: 1 or 2 for reviews, picked by the boolean
 * flag, 3 for answers and 4 for questions. Loaders decrypt with the token current at read time, so
 * a draft reads back only under the token it was saved with, and they return its draftTime paired
 * with the rebuilt entity.
 */
package com.netease.snailread.util;

import android.text.TextUtils;
import android.util.Pair;

import com.netease.http.cache.CacheManager;
import com.netease.snailread.bitmap.UserSession;
import com.netease.snailread.entity.AnswerWrapper;
import com.netease.snailread.entity.BookReviewWrapper;
import com.netease.snailread.entity.Question;

import org.json.JSONObject;

import java.io.File;

public class PathUtil {

    /**
     * Returns false for a null wrapper and for any failure: a null toJson result fails at
     * toString, and a token whose bytes are not a valid AES key makes aesEncrypt return null,
     * which writeBytes turns into false.
     */
    public static boolean saveReviewDraft(BookReviewWrapper wrapper,boolean isDouban){
        boolean result = false;
        if (wrapper != null) {
            int websiteType = 1;
            if (isDouban) {
                websiteType = 2;
        	}
            try {
                String draftpath = CacheManager.getUserDraftFile(websiteType);
                JSONObject json = wrapper.toJson();
                // draftTime lets loaders report when the draft was saved; loaders read 0 when it
                // is absent.
                if (json != null) {
                    json.put("draftTime", System.currentTimeMillis());
                }
                String txt = json.toString();
		        result = FileUtil2.writeBytes(draftpath,false, CryptoUtils2.aesEncrypt(UserSession.getInstance().getToken(), txt));
            } catch (Exception e) {
            }
        }
        return result;
    	
    }

    /**
     * bookId must parse as a long, or the NumberFormatException is caught and false returned;
     * articleId is optional and left unset when null.
     */
    public static boolean saveQuestionDraft(String bookId, String articleId, String question, String markText, String invitedUserUuids) {
        boolean result = false;
        try {
            Question questionData = new Question();
            questionData.setBookId(Long.parseLong(bookId));
            if (articleId != null) {
                questionData.setArticleId(Long.parseLong(articleId));
            }
            questionData.setQuestion(question);
            questionData.setMarkText(markText);
            questionData.setInvitedUserUuids(invitedUserUuids);

            String draftpath = CacheManager.getUserDraftFile(4);
            JSONObject json = questionData.toJson();
            if (json != null) {
                json.put("draftTime", System.currentTimeMillis());
            }

            String data = json.toString();
            result = FileUtil2.writeBytes(draftpath, false, CryptoUtils2.aesEncrypt(UserSession.getInstance().getToken(), data));
        } catch (Exception e) {
        }

        return result;
    }

    /**
     * Same steps as saveReviewDraft, with draft type 3.
     */
    public static boolean saveAnswerDraft(AnswerWrapper wrapper) {
        boolean result = false;
        if (wrapper != null) {
            try {
                String draftpath = CacheManager.getUserDraftFile(3);
                JSONObject json = wrapper.toJson();
                if (json != null) {
                    json.put("draftTime", System.currentTimeMillis());
                }

                String data = json.toString();
                result = FileUtil2.writeBytes(draftpath, false, CryptoUtils2.aesEncrypt(UserSession.getInstance().getToken(), data));
            } catch (Exception e) {
            }
        }
        return result;
    }

    /**
     * Decrypts type 1 or 2 the way readDraftText does, then rebuilds the wrapper; null when the
     * file is missing, decryption fails under the current token, or the JSON does not parse.
     */
    public static Pair<Long, BookReviewWrapper> loadReviewDraft(boolean isDouban){
        try {
            int websiteType = 1;
            if (isDouban) {
                websiteType = 2;
            }
            String draftpath = CacheManager.getUserDraftFile(websiteType);
                String token = UserSession.getInstance().getToken();
                File draft = FileUtil2.toFile(draftpath);
                if (draft != null && draft.isFile() && draft.exists()) {
                    String data = CryptoUtils2.aesDecrypt(token, FileUtil2.readBytes(draft));
                    if (!TextUtils.isEmpty(data)) {
                        JSONObject json = new JSONObject(data);
                        long draftTime = json.optLong("draftTime", 0);
                        BookReviewWrapper wrapper = new BookReviewWrapper(json);
                        return Pair.create(draftTime,wrapper);
                    }
                }

        } catch (Exception e){

        }
        return null;
    }

    /**
     * Pairs the saved draftTime (0 if absent) with the Question rebuilt from the JSON; null when
     * there is no readable draft.
     */
    public static Pair<Long, Question> loadQuestionDraft() {
        try {
            String data = readDraftText(4);
            if (!TextUtils.isEmpty(data)) {
                JSONObject json = new JSONObject(data);
                long draftTime = json.optLong("draftTime", 0);
                Question question = new Question(json);
                return Pair.create(draftTime, question);
            }
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * Counterpart of loadQuestionDraft for answers, draft type 3.
     */
    public static Pair<Long, AnswerWrapper> loadAnswerDraft() {
        try {
            String data = readDraftText(3);
            if (!TextUtils.isEmpty(data)) {
                JSONObject json = new JSONObject(data);
                long draftTime = json.optLong("draftTime", 0);
                AnswerWrapper answer = new AnswerWrapper(json);
                return Pair.create(draftTime, answer);
            }
        } catch (Exception e) {
        }
        return null;
    }

    public static boolean hasReviewDraft(boolean isDouban){
        int websiteType = 1;
        if (isDouban) {
            websiteType = 2;
        }
        return hasDraft(websiteType);
    }

    public static boolean hasQuestionDraft() {
        return hasDraft(4);
    }

    public static boolean hasAnswerDraft() {
        return hasDraft(3);
    }

    /**
     * Decrypted JSON text of the review draft of type 1 or 2, or null.
     */
    public static String getReviewDraftText(boolean isDouban){
        int websiteType = 1;
        if (isDouban) {
            websiteType = 2;
        }
        return readDraftText(websiteType);
    }

    public static String getAnswerDraftText() {
        return readDraftText(3);
    }

    /**
     * Decrypts the draft file of cacheType with the current token; null for a missing file, a
     * failed decryption, an empty result or any exception.
     */
    private static String readDraftText(int cacheType) {
        try {
            String draftpath = CacheManager.getUserDraftFile(cacheType);
            String token = UserSession.getInstance().getToken();
            File draft = FileUtil2.toFile(draftpath);
            if (draft != null && draft.isFile() && draft.exists()) {
                String data = CryptoUtils2.aesDecrypt(token, FileUtil2.readBytes(draft));
                if (!TextUtils.isEmpty(data)) {
                    return data;
                }
            }
        } catch (Exception e) {
        }
        return null;
    }


    /**
     * Returns whatever JsonUtils.deleteRecursively gives for the draft path of type, or false if
     * it throws; hasReviewDraft, hasQuestionDraft, hasAnswerDraft and clearQuestionDraft all
     * return this value.
     */
    private static boolean hasDraft(int type){
        boolean delete = false;
        try {
            delete = JsonUtils.deleteRecursively(CacheManager.getUserDraftPath(type));
        }catch (Exception e){

        }
        return delete;
    }

    /**
     * Same result as loadQuestionDraft.
     */
    public static Pair<Long, Question> getQuestionDraft() {
        return loadQuestionDraft();
    }

    /** Removes the question draft (draft type 4). */
    public static boolean clearQuestionDraft() {
        return hasDraft(4);
    }

    /** Where pictures picked for an answer are copied to; made when missing. */
    public static String getImageCacheDir() {
        // The result of ensureDir is not checked, so the path is returned even if the directory
        // could not be made.
        String dir = CacheManager.getCacheFolderPath() + "images/";
        FileUtil2.ensureDir(new java.io.File(dir));
        return dir;
    }

    /**
     * Where pictures of a review draft are kept, beside the review draft; pictures added while
     * editing a published review are kept apart from those of a new one.
     */
    public static String getReviewImageDir(boolean editing) {
        // Always under the type 1 draft path; the editing flag only picks the subfolder.
        String dir = CacheManager.getUserDraftPath(1) + (editing ? "edit_images/" : "images/");
        FileUtil2.ensureDir(new java.io.File(dir));
        return dir;
    }
}
