/*
 * Parcelable creator for ActionLog: it rebuilds one record through the Parcel constructor, or
 * allocates an empty array.
 */
package com.netease.eventstatis.database;

import android.os.Parcel;
import android.os.Parcelable;

final class ActionLogCreator implements Parcelable.Creator<ActionLog> {

    @Override
    public ActionLog createFromParcel(Parcel source) {
        return new ActionLog(source);
    }

    @Override
    public ActionLog[] newArray(int size) {
        return new ActionLog[size];
    }

}
