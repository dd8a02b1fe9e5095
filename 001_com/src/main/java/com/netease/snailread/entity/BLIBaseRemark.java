package com.netease.snailread.entity;

import android.os.Parcelable;

import com.netease.snailread.enumeration.BLIRemarkType;

/**
 * A remark on a book list item: text, an image, a book note, book content or the default
 * recommendation. type is the name the server uses ("Text", "Image", "BookNote", ...), remarkType
 * the kind the app switches on.
 */
public abstract class BLIBaseRemark implements Parcelable {

    protected String type;

    protected BLIRemarkType remarkType;

    public BLIBaseRemark() {
    }

    public String getType() {
        return type;
    }

    public abstract BLIRemarkType getRemarkType();

    /** The remark as the server takes it, or null when it cannot be written. */
    public abstract org.json.JSONObject toJson();
}
