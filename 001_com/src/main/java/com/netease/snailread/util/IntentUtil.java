package com.netease.snailread.util;

import android.content.Context;
import android.content.Intent;

/**
 * The picture a picker or the camera handed back; see PhotoFileUtil.
 */
public class IntentUtil {

    /** The file path of the picked picture; without data, the camera's file. */
    public static String getImagePath(Context context, Intent data) {
        return PhotoFileUtil.getPathFromIntent(context, data);
    }
}
