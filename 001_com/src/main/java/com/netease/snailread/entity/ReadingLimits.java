/*
 * A static factory reads two limits from JSON. readingLimit defaults to 3 and maxBookListItem to
 * 100 when their keys are missing.
 */
package com.netease.snailread.entity;

import org.json.JSONObject;

public class ReadingLimits {

    public int readingLimit;
    public int maxBookListItem;

    public static ReadingLimits parse(final JSONObject json) {
        ReadingLimits readingLimits = new ReadingLimits();
        // With a null object both limits stay 0, not the JSON defaults of 3 and 100.
        if (json != null) {
            readingLimits.readingLimit = json.optInt("readingLimit", 3);
            readingLimits.maxBookListItem = json.optInt("maxBookListItem", 100);
        }
        return readingLimits;
    }

}
