/*
 * Parses one feed recommendation from JSON (the recommend record, its author, like state, comment
 * count and follow state), and fromJson picks a subclass by the recommend's resource type.
 * Instances travel between components as Parcels, and copy and getContent reuse the JSON path,
 * toJson then fromJson. The type field is not written to JSON; each constructor sets it, 1 here
 * and a subclass value after super returns, while Parcels carry it explicitly.
 */
package com.netease.snailread.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.netease.snailread.entity.readtrend.AnswerRecommendWrapper;
import com.netease.snailread.entity.readtrend.BannerRecommendWrapper;
import com.netease.snailread.entity.readtrend.BookGroupRecommendWrapper;
import com.netease.snailread.entity.readtrend.BookReviewRecommendWrapper;
import com.netease.snailread.entity.readtrend.LoginRecommendWrapper;
import com.netease.snailread.entity.readtrend.UnsupportWrapper;
import com.netease.snailread.entity.readtrend.UserGroupRecommendWrapper;
import com.netease.snailread.recommend.RecommendKeyed;

import org.json.JSONObject;

public class RecommendWrapper implements Parcelable, RecommendKeyed {
    private Recommend recommend;
    private UserInfo user;
    private boolean currentUserLiked;
    private int commentCount;
    // type为填充内容，方便使用
    protected int type;
    private int followType;      // 关注状态

    protected RecommendWrapper(JSONObject jsonObject) {
        parseFromJson(jsonObject);
    }

    /**
     * Sets type to 1 before the null check, so even a null reply yields a plain entry of type 1; a
     * subclass constructor overwrites type after calling super, as UserRecommendWrapper does with
     * 6.
     */
    private void parseFromJson(JSONObject jsonObject) {
        type = 1;
        if (jsonObject == null) {
            return;
        }
        // Both nested objects are built even when their keys are missing, passing null to their
        // constructors; for UserInfo that leaves every field at its default.
        recommend = new Recommend(jsonObject.optJSONObject("recommend"));
        user = new UserInfo(jsonObject.optJSONObject("user"));
        currentUserLiked = jsonObject.optBoolean("currentUserLiked");
        commentCount = jsonObject.optInt("commentCount");
        followType = jsonObject.optInt("followType");
    }

    /**
     * Any exception while filling the object makes this return null; with a null reply or after
     * setUser(null), recommend or user is null, so toJson returns null and getContent gives an
     * empty string.
     */
    public JSONObject toJson() {
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject();
            jsonObject.put("recommend", recommend.toJson());
            jsonObject.put("user", user.toJson());
            jsonObject.put("currentUserLiked", currentUserLiked);
            jsonObject.put("commentCount", commentCount);
            jsonObject.put("followType", followType);
        } catch (Exception e) {
            jsonObject = null;
        }
        return jsonObject;
    }

    public Recommend getRecommend() {
        return recommend;
    }

    public UserInfo getUser() {
        return user;
    }

    public void setUser(UserInfo user) {
        this.user = user;
    }

    public boolean isCurrentUserLiked() {
        return currentUserLiked;
    }

    public void setCurrentUserLiked(boolean currentUserLiked) {
        this.currentUserLiked = currentUserLiked;
    }

    public int getType() {
        return type;
    }

    public String getUserImageUrl() {
        return user != null ? user.getImageUrl() : null;
    }

    public String getUserNickName() {
        return user != null ? user.getNickName() : null;
    }

    public boolean isUserAuth() {
        return user != null ? user.isAuthUser() : false;
    }

    public String getRecommendTitle() {
        return recommend != null ? recommend.getRecommend() : null;
    }

    public int getRecommendCount() {
        return recommend != null ? recommend.getLikeCount() : 0;
    }

    public int getCommentCount() {
        return commentCount;
    }

    public void addCommentCount(int delta) {
        commentCount += delta;
    }

    public long getRecommendTime() {
        return recommend != null ? recommend.getCreateTime() : 0;
    }

    public int getFollowType() {
        return followType;
    }

    public void setFollowType(int followType) {
        this.followType = followType;
    }

    /**
     * Chooses the subclass from the recommend's resourceType: e.g. "User" builds
     * UserRecommendWrapper (type 6), "Text" the base class (type 1), and a null or unlisted type
     * falls through to UnsupportWrapper. Each branch passes the whole reply, so every subclass
     * parses the shared fields again through super. Returns null only for a null reply.
     */
    public static RecommendWrapper fromJson(JSONObject jsonObject) {
        RecommendWrapper recommendWrapper = null;
        if(jsonObject == null){
            return null;
        }
        Recommend recommend = new Recommend(jsonObject.optJSONObject("recommend"));
        if(recommend != null){
            String resourceType = recommend.getResourceType();
            switch (resourceType == null ? "" : resourceType){
                case "Banner":
                    recommendWrapper = new BannerRecommendWrapper(jsonObject);
                    break;
                case "Book":
                    recommendWrapper = new BookRecommendWrapper(jsonObject);
                    break;
                case "BookNote":
                    recommendWrapper = new BookNoteRecommendWrapper(jsonObject);
                    break;
                case "BookReview":
                    recommendWrapper = new BookReviewRecommendWrapper(jsonObject);
                    break;
                case "BookList":
                    recommendWrapper = new BookListRecommendWrapper(jsonObject);
                    break;
                case "User":
                    recommendWrapper = new UserRecommendWrapper(jsonObject);
                    break;
                case "Image":
                    recommendWrapper = new ImageRecommendWrapper(jsonObject);
                    break;
                case "Text":
                    recommendWrapper = new RecommendWrapper(jsonObject);
                    break;
                case "BookGroup":
                    recommendWrapper = new BookGroupRecommendWrapper(jsonObject);
                    break;
                case "UserGroup":
                    recommendWrapper = new UserGroupRecommendWrapper(jsonObject);
                    break;
                case "LoginGuide":
                    recommendWrapper = new LoginRecommendWrapper(jsonObject);
                    break;
                case "Answer":
                    recommendWrapper = new AnswerRecommendWrapper(jsonObject);
                    break;
                case "BannerGroup":
                    recommendWrapper = new BannerGroupRecommendWrapper(jsonObject);
                    break;
                default:
                    recommendWrapper = new UnsupportWrapper(jsonObject);
                    break;
            }
        }
        return recommendWrapper;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; changing one without the other
     * shifts every later value. type comes from the Parcel, so a subclass keeps its own type
     * across the trip.
     */
    protected RecommendWrapper(Parcel in) {
        recommend = in.readParcelable(Recommend.class.getClassLoader());
        user = in.readParcelable(UserInfo.class.getClassLoader());
        // Any nonzero int counts as liked, matching the 1 or 0 that writeToParcel writes.
        currentUserLiked = in.readInt() == 0 ? false : true;
        commentCount = in.readInt();
        type = in.readInt();
        followType = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(recommend, flags);
        dest.writeParcelable(user, flags);
        dest.writeInt(currentUserLiked ? 1 : 0);
        dest.writeInt(commentCount);
        dest.writeInt(type);
        dest.writeInt(followType);
    }

    public static final Creator<RecommendWrapper> CREATOR = new RecommendWrapperCreator();

    @Override
    public String getKey() {
        // Uses the runtime class name, so each subclass gets its own key and, for example, user
        // entries never share a key with plain text entries.
        return this.getClass().getName();
    }

    @Override
    public String getLabel() {
        // The recommend id converted to text, e.g. 42 becomes "42"; empty when there is no
        // recommend record.
        return recommend != null ? recommend.getRecommendId() + "" : "";
    }

    @Override
    public String getContent() {
        // The serialized JSON text, or an empty string when toJson returns null.
        JSONObject jsonObject = toJson();
        return jsonObject != null ? jsonObject.toString() : "";
    }

    /**
     * Copies by round-tripping through JSON, so fromJson picks the copy's subclass and type again
     * from the resource type; the result is null when toJson returns null.
     */
    public RecommendWrapper copy() {
        return RecommendWrapper.fromJson(toJson());
    }

    /** The feed item itself. */
    public Recommend getFeed() {
        return recommend;
    }
}
