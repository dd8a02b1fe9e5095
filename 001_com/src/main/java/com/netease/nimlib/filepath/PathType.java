package com.netease.nimlib.filepath;

/**
 * SDK 存放文件的目录种类。
 */
public enum PathType {
    TYPE_LOG("log/"),
    TYPE_IMAGE("image/"),
    TYPE_AUDIO("audio/"),
    TYPE_VIDEO("video/"),
    TYPE_FILE("file/"),
    TYPE_THUMB_IMAGE("thumb/"),
    TYPE_TEMP("temp/");

    private final String storageDirectoryName;

    PathType(String storageDirectoryName) {
        this.storageDirectoryName = storageDirectoryName;
    }

    public String getStoragePath() {
        return storageDirectoryName;
    }
}
