/*
 * Parses a section's title, its more link and an array of book wrappers into public fields.
 */
package com.netease.snailread.entity;

import com.netease.snailread.util.JsonUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class BookSection {
    public String title;
    public String moreLink;
    public BookWrapper[] bookWrappers;

    public BookSection(JSONObject jsonObject) {
        if (jsonObject != null) {
            this.title = JsonUtils.getString(jsonObject, "title");
            this.moreLink = JsonUtils.getString(jsonObject, "moreLink");
            JSONArray jsonArray = jsonObject.optJSONArray("bookWrappers");
            // An absent or empty bookWrappers array leaves the field null. Otherwise the Java
            // array matches the JSON array's length, so 3 elements give a BookWrapper[3].
            if (jsonArray != null && jsonArray.length() > 0) {
                this.bookWrappers = new BookWrapper[jsonArray.length()];
                for (int i = 0; i < jsonArray.length(); i++) {
                    this.bookWrappers[i] = new BookWrapper(jsonArray.optJSONObject(i));
                }
            }
        }
    }
}
