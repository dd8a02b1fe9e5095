/*
 * Carries the content of one share request, and type selects which fields a channel reads. Type 1
 * uses title and text, 2 an image, 3 an image with text, and 4 webpageUrl, description and
 * thumbnail. For images both channels try the image Bitmap before imagePath. transaction is set by
 * WeiboChannel.sendToSession and reused as the Weibo request id, while WeChat builds its own id.
 */
package com.netease.wm.sharekit.model;

import android.graphics.Bitmap;

public class ShareInfo {
    /**
     * Empty until WeiboChannel.sendToSession fills it; WeChatChannel neither reads nor writes it.
     */
    private String transaction;

    private String title;
    private String text;
    private Bitmap image;
    private Bitmap thumbnail;
    private String imagePath;
    private String description;
    private String webpageUrl;

    // 分享类型：1 文本，2 纯图片，3 图片（含文字），4 网页链接
    private int type;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public Bitmap getImage() {
        return image;
    }

    public void setImage(Bitmap image) {
        this.image = image;
    }

    public Bitmap getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(Bitmap thumbnail) {
        this.thumbnail = thumbnail;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getWebpageUrl() {
        return webpageUrl;
    }

    public void setWebpageUrl(String webpageUrl) {
        this.webpageUrl = webpageUrl;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getTransaction() {return transaction;}

    public void setTransaction(String transaction) {this.transaction = transaction;}
}
