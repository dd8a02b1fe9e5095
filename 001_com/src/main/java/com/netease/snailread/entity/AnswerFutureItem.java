package com.netease.snailread.entity;

import android.os.Parcel;

import org.json.JSONObject;

/**
 * An answer block of a kind this version does not know. Only the base fields are kept, so it
 * survives a parse and a write back without its own data.
 */
public class AnswerFutureItem extends AnswerItem {

    public static final Creator<AnswerFutureItem> CREATOR = new AnswerFutureItemCreator();

    public AnswerFutureItem(JSONObject jsonObject) {
        super(jsonObject);
    }

    protected AnswerFutureItem(Parcel in) {
        super(in);
    }
}
