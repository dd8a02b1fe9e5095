/*
 * Fragments that ImageUrlBuilder appends; ORIGINAL_SIZE fills the unspecified dimension.
 */
package com.netease.imageurl;

class ImageUrlConstants {
    static final String BASE = "?imageView";
    static final String TAG_THUMBNAIL = "&thumbnail=";
    static final String IMAGE_SIZE_SPLIT = "";
    static final int ORIGINAL_SIZE = 0;
}
