/*
 * Models a table-of-contents node parsed from JSON, with its ids, title, content key, word count
 * and child chapters, which parseChildren builds recursively.
 */
package com.netease.snailread.entity;

import com.netease.snailread.util.JsonUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class Chapter {
    public String articleId;
    public String uuid;
    public String title;
    public String contentKey;
    public long wordCount;
    public Chapter[] children;
    /**
     * Set to 1 when the JSON "needPay" is true, otherwise 0, including when the key is missing.
     */
    private int needPay;      // 0或1


    public Chapter() {

    }

    public Chapter(JSONObject jsonObject) {
        if (jsonObject != null) {
            articleId = JsonUtils.getString(jsonObject, "articleId");
            uuid = JsonUtils.getString(jsonObject, "uuid");
            title = JsonUtils.getString(jsonObject, "title");
            contentKey = JsonUtils.getString(jsonObject, "contentKey");
            wordCount = jsonObject.optLong("wordCount");
            children = parseChildren(jsonObject.optJSONArray("children"));
            needPay = jsonObject.optBoolean("needPay", false) ? 1 : 0;
        }
    }

    /**
     * Returns null, not an empty array, for a null or empty array; e.g. three entries give a
     * length-3 array, and the recursion stops at chapters without children.
     */
    public static Chapter[] parseChildren(JSONArray childArray) {
        if (childArray != null) {
            int chapterLength = childArray.length();
            if (chapterLength > 0) {
                Chapter[] chapters = new Chapter[chapterLength];
                for (int i = 0; i < chapterLength; i++) {
                    chapters[i] = new Chapter(childArray.optJSONObject(i));
                }
                return chapters;
            }
        }
        return null;
    }

    public int isNeedPay() {
        return needPay;
    }
}
