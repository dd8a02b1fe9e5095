/*
 * Holds a word translation parsed from JSON: the translation, a pronunciation value, the content,
 * a more link, and UK and US pronunciations. toString prints the fields it reads one per line.
 */
package com.netease.snailread.entity;

import com.netease.snailread.util.JsonUtils;

import org.json.JSONObject;

/**
 * 单词翻译
 */
public class WordTranslation {

    /**
     * 翻译
     */
    private String translate;

    private String pinyin;

    private String content;

    private String phonetic;

    /**
     * 更多连接
     */
    private String moreLink;

    /**
     * uk phone
     */
    private String ukPhone;

    /**
     * us phone
     */
    private String usPhone;

    public WordTranslation(JSONObject json) {
        super();
        this.translate = JsonUtils.getString(json, "translate");
        // The pinyin field is filled from the "phone" key, not from a key named pinyin.
        pinyin = JsonUtils.getString(json, "phone");
        content = JsonUtils.getString(json, "content");
        // The JSON keys use an underscore or run-together lowercase names: more_link, ukphone and
        // usphone map to the camel-case fields.
        moreLink = JsonUtils.getString(json, "more_link");

        ukPhone = JsonUtils.getString(json, "ukphone");
        usPhone = JsonUtils.getString(json, "usphone");
    }

    public String getTranslate() {
        return translate;
    }

    public String getPinyin() {
        return pinyin;
    }

    public String getContent() {
        return content;
    }

    public String getPhonetic() {
        return phonetic;
    }

    public String getMoreLink() {
        return moreLink;
    }

    public String getUkPhone() {
        return ukPhone;
    }

    public String getUsPhone() {
        return usPhone;
    }

    @Override
    public String toString() {
        // Builds "label:value\n" lines in a fixed order. A null field is appended as the text
        // null, so it prints as, for example, "pinyin:null".
        StringBuffer sf = new StringBuffer();
        sf.append("translate:").append(translate).append("\n");
        sf.append("pinyin:").append(pinyin).append("\n");
        sf.append("content:").append(content).append("\n");
        sf.append("more_link:").append(moreLink).append("\n");
        sf.append("ukphone:").append(ukPhone).append("\n");
        sf.append("usphone:").append(usPhone).append("\n");
        return sf.toString();
    }
}
