/*
 * Holds one answer together with its content items, its author, the question it answers, its
 * loaded replies and whether the current user liked it, built from a server JSON object or from a
 * Parcel. The JSON constructor also works out collapsedCount, the number of replies to show before
 * folding, by comparing the answer's total comment count with the replies actually loaded;
 * getFoldPosition and setFoldPosition are aliases for it. toJson writes back only the answer and
 * its items, while writeToParcel and the Parcel constructor carry every field in one fixed order.
 */
package com.netease.snailread.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class AnswerWrapper implements Parcelable{
    private Answer answer;

    private List<AnswerItem> items;

    private List<CommentWrapper> comments;

    private UserWrapper user;

    private Question question;

    private boolean currentUserLiked;

    /**
     * -1 means no fold; it stays -1 unless the JSON constructor finds more comments than were
     * loaded, or a caller sets it.
     */
    private int collapsedCount = -1;

    public AnswerWrapper(org.json.JSONObject jsonObject) {
        this(jsonObject, 0);
    }

    /**
     * enterType 1 folds after two replies; any other value folds after the replies that were
     * loaded. A null jsonObject leaves every field at its default, so answer, user and question
     * stay null.
     */
    public AnswerWrapper(org.json.JSONObject jsonObject, int enterType) {
        if (jsonObject != null) {
            answer = new Answer(jsonObject.optJSONObject("answer"));
            // items and comments stay null, not empty, when their array is missing or has no
            // entries.
            org.json.JSONArray itemArray = jsonObject.optJSONArray("items");
            if (itemArray != null && itemArray.length() > 0) {
                items = new ArrayList<>();
                for (int i = 0; i < itemArray.length(); i++) {
                    AnswerItem item = AnswerItem.parse(itemArray.optJSONObject(i));
                    items.add(item);
                }
            }
            user = new UserWrapper(jsonObject.optJSONObject("userWrapper"));
            org.json.JSONArray commentArray = jsonObject.optJSONArray("children");
            if (commentArray != null && commentArray.length() > 0) {
                comments = new ArrayList<>();
                for (int i = 0; i < commentArray.length(); i++) {
                    CommentWrapper wrapper = new CommentWrapper(commentArray.optJSONObject(i));
                    comments.add(wrapper);
                }

                // answer was always created just above, so this reads the server's total comment
                // count rather than the size of the children array.
                int commentCount = answer.getCommentCount();

                // more comments exist than were loaded: collapse the list
                if (commentCount > comments.size() && commentCount > 4) {
                    // Example: commentCount 10 with 3 children loaded gives collapsedCount 2 for
                    // enterType 1 and 3 otherwise; with commentCount 4 or less nothing folds, even
                    // if fewer replies were loaded.
                    if(enterType == 1){
                        collapsedCount = 2;
                    } else {
                        collapsedCount = comments.size();
                    }
                }

            }
            // optBoolean gives false when the key is missing.
            currentUserLiked = jsonObject.optBoolean("currentUserLiked");
            question = new Question(jsonObject.optJSONObject("question"));
        }
    }

    public AnswerWrapper(Answer answer, List<AnswerItem> items) {
        this.answer = answer;
        this.items = items;
    }

    /**
     * Returns null when anything fails, for instance when answer is null; an item whose own toJson
     * gives null is dropped, and user, comments, question, the like state and collapsedCount are
     * not written.
     */
    public org.json.JSONObject toJson() {
        org.json.JSONObject jsonObject = null;
        try {
            jsonObject = new org.json.JSONObject();
            jsonObject.put("answer", answer.toJson());
            if (items != null && items.size() > 0) {
                org.json.JSONArray itemsArray = new org.json.JSONArray();
                for (AnswerItem item : items) {
                    org.json.JSONObject itemObj = item.toJson();
                    if (itemObj != null) {
                        itemsArray.put(itemObj);
                    }
                }
                jsonObject.put("items", itemsArray);
            }
        } catch (Exception e) {
            jsonObject = null;
        }
        return jsonObject;
    }

    public Answer getAnswer() {
        return answer;
    }

    public List<AnswerItem> getItems() {
        return items;
    }

    public void setItems(List<AnswerItem> items) {
        this.items = items;
    }

    public UserWrapper getUser() {
        return user;
    }

    public List<CommentWrapper> getComments() {
        return comments;
    }

    public void setComments(List<CommentWrapper> comments) {
        this.comments = comments;
    }

    public boolean isCurrentUserLiked() {
        return currentUserLiked;
    }

    public void setCurrentUserLiked(boolean currentUserLiked) {
        this.currentUserLiked = currentUserLiked;
    }

    public Question getQuestion() {
        return question;
    }

    public int getCollapsedCount() {
        return collapsedCount;
    }

    /**
     * Returns this so calls can be chained.
     */
    public AnswerWrapper setCollapsedCount(int collapsedCount) {
        this.collapsedCount = collapsedCount;
        return this;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Read order must match writeToParcel: answer, user, question, liked byte, comments, items,
     * collapsedCount.
     */
    protected AnswerWrapper(Parcel in) {
        answer = in.readParcelable(Answer.class.getClassLoader());
        user = in.readParcelable(UserWrapper.class.getClassLoader());
        question = in.readParcelable(Question.class.getClassLoader());
        currentUserLiked = in.readByte() != 0;
        comments = in.createTypedArrayList(CommentWrapper.CREATOR);
        items = in.readArrayList(AnswerItem.class.getClassLoader());
        collapsedCount = in.readInt();
    }

    /**
     * Android looks up this static field to rebuild instances from a Parcel.
     */
    public static final Parcelable.Creator<AnswerWrapper> CREATOR = new AnswerWrapperCreator();

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order must stay in step with the Parcel constructor; comments go as a typed list
        // and items as a plain list, so each side must use the matching read call.
        dest.writeParcelable(answer, flags);
        dest.writeParcelable(user, flags);
        dest.writeParcelable(question, flags);
        dest.writeByte(currentUserLiked ? (byte) 1 : (byte) 0);
        dest.writeTypedList(comments);
        dest.writeList(items);
        dest.writeInt(collapsedCount);
    }

    /**
     * Same as getUser.
     */
    public UserWrapper getUserWrapper() {
        return getUser();
    }

    /** Who gave the answer. */
    public UserWrapper getAnswerDetail() {
        return getUser();
    }

    /** Where the replies fold: the number shown before the fold, -1 for no fold. */
    public int getFoldPosition() {
        return getCollapsedCount();
    }

    /**
     * Same as setCollapsedCount; passing -1 removes the fold.
     */
    public void setFoldPosition(int position) {
        setCollapsedCount(position);
    }
}
