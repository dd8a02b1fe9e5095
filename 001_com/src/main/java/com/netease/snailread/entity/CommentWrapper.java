/*
 * Represents one comment with its author, the user it replies to, its nested replies and whether
 * the current user liked it. The JSON constructor builds replies recursively and uses the
 * comment's reply count to decide how many replies to show when the thread is folded. The Parcel
 * methods carry the same fields, including that count. Several getters and setters are aliases
 * over the user, repliedUser, children and liked fields.
 */
package com.netease.snailread.entity;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 摘记
 */

public class CommentWrapper implements Parcelable {
    /**
     * 摘记主体
     */
    private Comment comment;
    /**
     * 摘记所属用户
     */
    private UserInfo user;
    /**
     * 被回复的用户
     */
    private UserInfo repliedUser;
    /**
     * 摘记的子摘记(回复)
     */
    private List<CommentWrapper> children;
    /**
     * 当前用户是否点赞
     */
    private boolean currentUserLiked;

    /**
     * 折叠时显示的子评论条数，-1 表示不折叠
     */
    private int collapsedCount = -1;

    public CommentWrapper() {
    }

    public CommentWrapper(JSONObject json) {
        // Source 0 takes the non-1 branch of the folding rule, which shows every reply received.
        this(json, 0);
    }

    public CommentWrapper(JSONObject json, int source) {
        if (json != null) {
            // comment is created whenever json is non-null, while user and repliedUser stay null
            // when their keys are missing.
            this.comment = new Comment(json.optJSONObject("comment"));

            JSONObject userJson = json.optJSONObject("user");
            if (userJson != null) {
                this.user = new UserInfo(userJson);
            }

            JSONObject repliedUserJson = json.optJSONObject("repliedUser");
            if (repliedUserJson != null) {
                this.repliedUser = new UserInfo(repliedUserJson);
            }

            // Without a children key, children stays null and collapsedCount stays -1 whatever the
            // reply count; an empty array gives an empty list.
            JSONArray childrenArray = json.optJSONArray("children");
            if (childrenArray != null) {
                this.children = new ArrayList<>();
                int len = childrenArray.length();
                for (int i = 0; i < len; i++) {
                    // Replies are built with the one-argument constructor, so they always use
                    // source 0 whatever the parent's source.
                    this.children.add(new CommentWrapper(childrenArray.optJSONObject(i)));
                }

                // 总条数 - 子评论的条数 小于等于0，或者总条数不大于4时，不需要显示折叠线，直接按照目前评论进行显示
                int collapsedCount = this.comment.getReplyCount() - this.children.size();
                // Example: 10 replies with 3 received leaves 7 hidden, so source 1 shows 2 and
                // other sources show 3; 4 replies with 2 received keeps -1. The local variable
                // shadows the field, which changes only through setCollapsedCount.
                if (collapsedCount > 0 && comment.getReplyCount() > 4) {
                    if (source == 1) {
                        collapsedCount = 2;
                    } else {
                        collapsedCount = this.children.size();
                    }
                    setCollapsedCount(collapsedCount);
                }
            }
            this.currentUserLiked = json.optBoolean("currentUserLiked");
        }
    }

    public Comment getComment() {
        return comment;
    }

    public UserInfo getUser() {
        return user;
    }

    public UserInfo getRepliedUser() {
        return repliedUser;
    }

    public List<CommentWrapper> getChildren() {
        return children;
    }

    public void setChildren(List<CommentWrapper> children) {
        this.children = children;
    }

    public boolean isCurrentUserLiked() {
        return currentUserLiked;
    }

    public void setCurrentUserLiked(boolean currentUserLiked) {
        this.currentUserLiked = currentUserLiked;
    }

    protected CommentWrapper(Parcel in) {
        comment = in.readParcelable(Comment.class.getClassLoader());
        user = in.readParcelable(UserInfo.class.getClassLoader());
        repliedUser = in.readParcelable(UserInfo.class.getClassLoader());
        // createTypedArrayList pairs with writeTypedList, so a null children list comes back null.
        // The liked flag travels as a byte, 1 for true.
        children = in.createTypedArrayList(CommentWrapper.CREATOR);
        currentUserLiked = in.readByte() != 0;
        collapsedCount = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(comment, flags);
        dest.writeParcelable(user, flags);
        dest.writeParcelable(repliedUser, flags);
        dest.writeTypedList(children);
        dest.writeByte((byte) (currentUserLiked ? 1 : 0));
        dest.writeInt(collapsedCount);
    }

    public static final Creator<CommentWrapper> CREATOR = new CommentWrapperCreator();

    public int getCollapsedCount() {
        return collapsedCount;
    }

    public CommentWrapper setCollapsedCount(int collapsedCount) {
        this.collapsedCount = collapsedCount;
        return this;
    }

    public UserInfo getUserInfo() {
        return user;
    }

    public UserInfo getReplyUserInfo() {
        return repliedUser;
    }

    public UserInfo getReplyToUser() {
        return repliedUser;
    }

    public boolean isPraised() {
        return currentUserLiked;
    }

    public void setLiked(boolean liked) {
        this.currentUserLiked = liked;
    }

    public List<CommentWrapper> getReplies() {
        return children;
    }

    public void setReplies(List<CommentWrapper> replies) {
        this.children = replies;
    }
}
