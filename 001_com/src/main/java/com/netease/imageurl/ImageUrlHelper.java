/*
 * Appends thumbnail parameters to image URLs whose host contains one of two configured host
 * strings, and leaves other URLs as they are. newBuilder checks the URL once, and the resize calls
 * append fragments from ImageUrlConstants. build returns the original URL when the builder is
 * invalid or when nothing was appended after the base query.
 */
package com.netease.imageurl;

import android.text.TextUtils;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * 为图片 URL 拼接缩放参数
 */

public class ImageUrlHelper {
    /**
     * 图片服务的域名
     */
    private static String imageHostA = "";
    private static String imageHostB = "";

    /**
     * 是否是图片服务的域名
     */
    public static boolean isImageHost(String url) {
        try {
            // The lower-cased host is tested for containing either configured host; a malformed
            // URL prints its stack trace and yields false.
            String host = new URL(url).getHost().toLowerCase();
            return host.contains(imageHostA) || host.contains(imageHostB);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        return false;
    }

    public static ImageUrlBuilder newBuilder(String url) {
        return new ImageUrlBuilder(url);
    }

    public final static class ImageUrlBuilder {
        private String originalUrl;
        // 最终结果
        private StringBuilder urlBuilder = new StringBuilder();
        /**
         * Set only in the constructor; when false, every resize call is skipped and build returns
         * originalUrl.
         */
        private boolean valid;


        private ImageUrlBuilder(String url) {
            originalUrl = url;
            if (!TextUtils.isEmpty(url) && ImageUrlHelper.isImageHost(url)) {
                valid = true;
            } else {
                valid = false;
            }
            //初始化, 添加默认参数
            if (valid) {
                urlBuilder.append(url);
                // Keeps the base query from being added twice when the URL already carries it.
                if (!url.contains(ImageUrlConstants.BASE)) {
                    urlBuilder.append(ImageUrlConstants.BASE);
                }
            }
        }

        /**
         * 按指定宽高缩放图片
         */
        public ImageUrlBuilder resize(int width, int height) {
            if (valid && width > 0 && height > 0) {
                // e.g. resize(200, 100) appends TAG_THUMBNAIL, 200, IMAGE_SIZE_SPLIT and 100; a
                // zero or negative size adds nothing, and repeated calls append more thumbnail
                // parameters.
                urlBuilder.append(ImageUrlConstants.TAG_THUMBNAIL).append(width).append(ImageUrlConstants.IMAGE_SIZE_SPLIT).append(height);
            }
            return this;
        }

        public ImageUrlBuilder resizeWidth(int width) {
            if (valid && width > 0) {
                // The height slot is filled with ORIGINAL_SIZE.
                urlBuilder.append(ImageUrlConstants.TAG_THUMBNAIL).append(width).append(ImageUrlConstants.IMAGE_SIZE_SPLIT).append(ImageUrlConstants.ORIGINAL_SIZE);
            }
            return this;
        }

        public ImageUrlBuilder resizeHeight(int height) {
            if (valid && height > 0) {
                urlBuilder.append(ImageUrlConstants.TAG_THUMBNAIL).append(ImageUrlConstants.ORIGINAL_SIZE).append(ImageUrlConstants.IMAGE_SIZE_SPLIT).append(height);
            }
            return this;
        }

        public String build() {
            String retUrl;
            if (!valid) {//已无效，返回原URL
                retUrl = originalUrl;
            } else {
                String builtResult = urlBuilder.toString();
                // indexOf finds the first base query; if it sits at the very end, e.g.
                // "a.jpg?imageView" with no resize, the unchanged original URL is returned
                // instead.
                if (builtResult.indexOf(ImageUrlConstants.BASE) == builtResult.length() - ImageUrlConstants.BASE.length()) {//以BASE结尾代表不需要处理
                    retUrl = originalUrl;
                } else {
                    retUrl = builtResult;
                }
            }
            return retUrl;
        }
    }
}
