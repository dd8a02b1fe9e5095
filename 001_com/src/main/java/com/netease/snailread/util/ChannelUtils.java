package com.netease.snailread.util;

import android.content.Context;

/**
 * The distribution channel; see JsonUtils.getChannel.
 */
public class ChannelUtils {

    public static String getChannel(Context context) {
        return JsonUtils.getChannel(context);
    }
}
