package com.netease.nim.uikit.common.util.file;

/**
 * 文件名处理。
 */
public class FileUtil {
    /**
     * 扩展名（不带点），没有扩展名时为空串
     */
    public static String getExtensionName(String filename) {
        if (filename != null && filename.length() > 0) {
            int dot = filename.lastIndexOf('.');
            if (dot > -1 && dot < filename.length() - 1) {
                return filename.substring(dot + 1);
            }
        }
        return "";
    }
}
