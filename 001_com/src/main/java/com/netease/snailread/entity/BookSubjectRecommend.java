/*
 * Holds one user's recommendation of a book subject: user id, uuid, nickname, avatar address,
 * recommendation text and a verified flag. It can be read from JSON or a parcel. The
 * get*Name/Avatar/Text methods at the end are aliases for the plain getters.
 */
package com.netease.snailread.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.netease.snailread.util.JsonUtils;

import org.json.JSONObject;

public class BookSubjectRecommend implements Parcelable {

    /**
     * Stored as an int and read with optInt, so a JSON id beyond the int range does not arrive
     * intact.
     */
    private int userId;
    private String uuid;
    private String nickname;
    private String avatarUrl;
    private String recommend;
    private boolean verified;

    /**
     * Missing keys read as 0 or false through the opt* calls, and a null object leaves every field
     * at its default.
     */
    public BookSubjectRecommend(JSONObject o) {
        if (o != null) {
            try {
                userId = o.optInt("userId");
                uuid = JsonUtils.getString(o, "uuid");
                nickname = JsonUtils.getString(o, "nickname");
                avatarUrl = JsonUtils.getString(o, "avatarUrl");
                recommend = JsonUtils.getString(o, "recommend");
                verified = o.optBoolean("verified");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The parcel order differs from the field order: uuid is read last, after verified. It must
     * stay in step with writeToParcel, which writes uuid last too.
     */
    public BookSubjectRecommend(Parcel in) {
        userId = in.readInt();
        nickname = in.readString();
        avatarUrl = in.readString();
        recommend = in.readString();
        // Any byte other than 1 reads as false, and writeToParcel only writes 0 or 1.
        verified = in.readByte() == 1 ? true : false;
        uuid = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(userId);
        dest.writeString(nickname);
        dest.writeString(avatarUrl);
        dest.writeString(recommend);
        dest.writeByte((byte) (verified ? 1 : 0));
        dest.writeString(uuid);
    }

    public String getNickname() {
        return nickname;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public String getRecommend() {
        return recommend;
    }

    public String getUuid() {
        return uuid;
    }

    @Override
    public String toString() {
        return "BookSubjectRecommend{" +
                "mUserID=" + userId +
                ", mUUID=" + uuid + "', " +
                "mNickName='" + nickname + '\'' +
                ", mAvatarUrl='" + avatarUrl + '\'' +
                ", mRecommend='" + recommend + '\'' +
                ", mIsVerified=" + verified +
                '}';
    }

    public static final Creator<BookSubjectRecommend> CREATOR = new BookSubjectRecommendCreator();

    /**
     * The three methods below return the same values as getNickname, getAvatarUrl and
     * getRecommend. They share those fields, and none of them computes anything.
     */
    public String getUserName() {
        return getNickname();
    }

    public String getUserAvatar() {
        return getAvatarUrl();
    }

    public String getRecommendText() {
        return getRecommend();
    }
}
