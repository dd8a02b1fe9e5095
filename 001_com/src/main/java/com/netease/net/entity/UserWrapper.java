/*
 * Groups a user's identity, info and an integer state so they can be passed through a Parcel.
 */
package com.netease.net.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.netease.snailread.entity.UserIdentity;
import com.netease.snailread.entity.UserInfo;

public class UserWrapper implements Parcelable {

    /**
     * A wrapper built with the no-arg constructor keeps -2 until something else sets it.
     */
    private int state = -2;
    private UserIdentity identity;
    private UserInfo info;

    /**
     * Reads in the order writeToParcel writes: identity, info, then state; changing one side alone
     * corrupts every field after it.
     */
    protected UserWrapper(Parcel in) {
        this.identity = in.readParcelable(UserIdentity.class.getClassLoader());
        this.info = in.readParcelable(UserInfo.class.getClassLoader());
        this.state = in.readInt();
    }

    public UserWrapper() {
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.identity, flags);
        dest.writeParcelable(this.info, flags);
        dest.writeInt(state);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<UserWrapper> CREATOR = new UserWrapperCreator();
}
