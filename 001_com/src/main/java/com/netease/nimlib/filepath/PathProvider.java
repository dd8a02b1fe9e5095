package com.netease.nimlib.filepath;

import android.text.TextUtils;

import com.netease.nimlib.SdkRuntime;

import java.io.File;

/**
 * SDK 的存储目录：SDKOptions.sdkStorageRootPath（没有时为应用的 files/nim）下按 PathType 分目录。
 */
public final class PathProvider {
    private static final PathProvider instance = new PathProvider();

    private String rootPath;

    public static PathProvider getInstance() {
        return instance;
    }

    public void init(String root) {
        rootPath = root;
    }

    private String getRoot() {
        if (TextUtils.isEmpty(rootPath) && SdkRuntime.getContext() != null) {
            rootPath = new File(SdkRuntime.getContext().getFilesDir(), "nim").getAbsolutePath();
        }
        if (TextUtils.isEmpty(rootPath)) {
            return null;
        }
        return rootPath.endsWith("/") ? rootPath : rootPath + "/";
    }

    /**
     * 目录路径，目录不存在时建立
     */
    public String getPath(PathType type) {
        String root = getRoot();
        if (root == null) {
            return null;
        }
        File dir = new File(root + type.getStoragePath());
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath() + "/";
    }

    public String resolvePath(String key, PathType type) {
        String dir = getPath(type);
        if (dir == null || TextUtils.isEmpty(key)) {
            return null;
        }
        return dir + key;
    }

    public String resolveCustomPath(String key, PathType type) {
        return resolvePath(key, type);
    }
}
