/*
 * Specialises a recommendation as the image kind. It sets type 2, reads a list of image URLs from
 * the imageUrls array inside the recommend's attachInfo JSON string, and carries that list through
 * the Parcel after the parent's fields.
 */
package com.netease.snailread.entity;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class ImageRecommendWrapper extends RecommendWrapper {

    private List<String> imageUrls;

    public ImageRecommendWrapper(JSONObject json) {
        super(json);
        // 图片推荐类型
        type = 2;

        Recommend recommend = getRecommend();
        // Any of these leaves imageUrls null: a missing or blank attachInfo, malformed JSON, or a
        // missing or empty array.
        if (recommend != null && !TextUtils.isEmpty(recommend.getAttachInfo())) {
            try {
                JSONObject attachInfoObj = new JSONObject(recommend.getAttachInfo());
                JSONArray imageUrlsArray = attachInfoObj.optJSONArray("imageUrls");
                if (imageUrlsArray != null && imageUrlsArray.length() > 0) {
                    imageUrls = new ArrayList<>();
                    for (int i = 0; i < imageUrlsArray.length(); i++) {
                        try {
                            imageUrls.add(imageUrlsArray.optString(i));
                        } catch (Exception e) {

                        }
                    }
                }
            } catch (Exception e) {

            }
        }
    }

    public List<String> getImageUrls() {
        return imageUrls;
    }

    public static final Parcelable.Creator<ImageRecommendWrapper> CREATOR = new ImageRecommendCreator();

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeStringList(imageUrls);
    }

    protected ImageRecommendWrapper(Parcel in) {
        super(in);
        // A list is always allocated before reading, so imageUrls is non-null after unparcelling
        // even if it was null before. super runs first on both the write and the read side.
        imageUrls = new ArrayList<>();
        in.readStringList(imageUrls);
    }
}
