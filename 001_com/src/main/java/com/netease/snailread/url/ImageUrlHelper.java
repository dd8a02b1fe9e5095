/*
 * Rewrites image URLs through Builder into resized forms. Each converter first calls isResizable
 * and returns the URL unchanged when it fails. A URL passes when it is non-empty, its extension is
 * not gif and Builder.isImageHost accepts it. Icon size and screen width are read from AppContext
 * on first use and cached in static fields. The get* methods at the end only delegate to the
 * matching to* methods.
 */
package com.netease.snailread.url;

import android.text.TextUtils;

import com.netease.common.AppContext;
import com.netease.image.Builder;
import com.netease.snailread.R;
import com.netease.snailread.util.FileUtil2;
import com.netease.snailread.util.ScreenUtils;

/**
 * ImageUrl转换 自定义一些背景图、图标等的ImageUrl转换.
 */
public class ImageUrlHelper {

    /**
     * Zero means not looked up yet, so a lookup that returns 0 is tried again on the next call.
     */
    private static int screenWidth;
    private static int iconSize;

    private static boolean isResizable(String url) {
        boolean result = false;
        // Any exception from the extension or host check counts as not resizable.
        try {
            if (!TextUtils.isEmpty(url) && !FileUtil2.getFileExtension(url).equalsIgnoreCase("gif")) {
                result = Builder.isImageHost(url);
            }
        } catch (Exception e) {
            // do nothing
        }
        return result;
    }

    /**
     * 转换为用户图标大小url
     */
    public static String toUserIconUrl(String url) {
        if (isResizable(url)) {
            if (iconSize == 0) {
                iconSize = AppContext.getContext().getResources().getDimensionPixelSize(R.dimen.list_user_icon_width_and_height);
            }
            // Icons are requested square, with both sides set to the dimension resource.
            url = Builder.newBuilder(url).size(iconSize, iconSize).build();
        }

        return url;
    }

    /**
     * 转换为屏幕宽度url
     */
    public static String toScreenWidthUrl(String url) {
        if (isResizable(url)) {
            if (screenWidth == 0) {
                screenWidth = ScreenUtils.getScreenWidth(AppContext.getContext());
            }
            url = Builder.newBuilder(url).width(screenWidth).build();
        }

        return url;
    }

    /**
     * 转换为指定size的图片
     */
    public static String toSizedUrl(String url, int size) {
        if (isResizable(url)) {
            // size sets only the width, and Builder works out the height.
            url = Builder.newBuilder(url).width(size).build();
        }
        return url;
    }

    /**
     * 转换为限定宽高的图片
     */
    public static String toBoundedUrl(String url, int boundWidth, int boundHeight) {
        // Example: (300, 200) sets both sides, (300, 0) sets width only, (0, 200) sets height
        // only, and (0, 0) returns the URL unchanged.
        if (isResizable(url) && (boundWidth > 0 || boundHeight > 0)) {
            if (boundWidth > 0 && boundHeight > 0) {
                url = Builder.newBuilder(url).size(boundWidth, boundHeight).build();
            } else if (boundWidth > 0) {
                url = Builder.newBuilder(url).width(boundWidth).build();
            } else {
                url = Builder.newBuilder(url).height(boundHeight).build();
            }
        }
        return url;
    }

    /** The forms the screens call: a picture at screen width, at a width, within bounds. */
    public static String getFullUrl(String url) {
        return toScreenWidthUrl(url);
    }

    public static String getResizedUrl(String url, int size) {
        return toSizedUrl(url, size);
    }

    public static String getSizedUrl(String url, int width, int height) {
        return toBoundedUrl(url, width, height);
    }
}
