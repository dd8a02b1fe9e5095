/*
 * Holds a parsed navigation link: the route name taken from the URI, the URI itself, and a numeric
 * type derived from the route name. parse builds instances from strings, setPath keeps type in
 * step with path, and the query accessors read parameters straight from the stored URI.
 */
package com.netease.snailread.push;

import android.net.Uri;
import android.text.TextUtils;

public class SchemeLink {
    private int type;
    private String path;
    private Uri uri;

    private SchemeLink() {}

    public SchemeLink(String path, Uri uri) {
        setPath(path);
        setUri(uri);
    }

    public static SchemeLink parse(String uriStr) {
        SchemeLink link = null;
        if (!TextUtils.isEmpty(uriStr)) {
            try {
                Uri uri = Uri.parse(uriStr.trim());
                String scheme = uri.getScheme();
                if (scheme.equalsIgnoreCase("nesnailreader") || scheme.equalsIgnoreCase("http")
                    || scheme.equalsIgnoreCase("https")) {
                    String path = uri.getHost();
                    if (path.endsWith("reader.example")) {
                        path = uri.getQueryParameter("path");
                    }
                    if (TextUtils.isEmpty(path)) {
                        path = uri.getPath();
                    }
                    if (!TextUtils.isEmpty(path) && path.startsWith("/")) {
                        path = path.substring(1);
                    }
                    link = new SchemeLink(path, uri);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return link;
    }

    /**
     * Recomputes from path whenever the cached value is 0, so an unknown route name is looked up
     * again on each call and keeps returning 0.
     */
    public int getType() {
        if (type == 0) {
            type = typeFromName(path);
        }
        return type;
    }

    public String getPath() {
        return path;
    }

    /**
     * Setting the path always resets type, so the two stay consistent.
     */
    public void setPath(String path) {
        this.path = path;
        this.type = typeFromName(path);
    }

    public Uri getUri() {
        return uri;
    }

    public void setUri(Uri uri) {
        this.uri = uri;
    }

    /**
     * Returns null when the key or URI is null or the parameter is absent.
     */
    public String getQueryParam(String key) {
        String value = null;
        if (key != null && uri != null) {
            value = uri.getQueryParameter(key);
        }
        return value;
    }

    /**
     * Android's parser treats a present value as false only when it is "false" or "0", ignoring
     * case. Any other present value is true, and an absent key gives defaultValue.
     */
    public boolean getBooleanQueryParam(String key, boolean defaultValue) {
        boolean value = defaultValue;
        if (key != null && uri != null) {
            value = uri.getBooleanQueryParameter(key, defaultValue);
        }
        return value;
    }

    /**
     * Matching is exact and case-sensitive, so updateClient needs its capital C; names not listed
     * map to 0.
     */
    private int typeFromName(String name) {
        int type = 0;
        // 当有新增类型必须在此添加映射
        switch (name) {
            case "bookdetail":
                type = 1;
                break;
            case "bookcontent":
                type = 2;
                break;
            case "webview":
                type = 3;
                break;
            case "messagenotify":
                type = 4;
                break;
            case "messagecomment":
                type = 5;
                break;
            case "userinfo":
                type = 6;
                break;
            case "booklist":
                type = 7;
                break;
            case "newbookreview":
                type = 8;
                break;
            case "bookrank":
                type = 9;
                break;
            case "privatemsg":
                type = 10;
                break;
            case "bookreview":
                type = 11;
                break;
            case "share":
                type = 12;
                break;
            case "updateClient":
                type = 13;
                break;
            case "question":
                type = 14;
                break;
            case "login":
                type = 15;
                break;
            case "bookstore":
                type = 16;
                break;
            case "questionlist":
                type = 17;
                break;
            case "messageanswer":
                type = 18;
                break;
            case "messagelist":
                type = 19;
                break;
            case "feedback":
                type = 20;
                break;
            case "followlist":
                type = 21;
                break;
            case "setting":
                type = 22;
                break;
            case "subject":
                type = 23;
                break;
            case "bookexchange":
                type = 24;
                break;
            default:
                break;
        }
        return type;
    }
}
