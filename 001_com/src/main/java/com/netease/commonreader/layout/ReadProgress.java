/*
 * Reading position taken from an annotation and written as JSON. The constructor copies the
 * annotation's start and end offsets as paragraph positions, its paragraph ids, percent, chapter
 * and section, and sets both plain positions to zero. A null annotation leaves every field at its
 * default.
 */
package com.netease.commonreader.layout;

import org.json.JSONObject;

public class ReadProgress {

    private int startPosition;

    private int endPosition;

    private String startParagraphId;

    private String endParagraphId;

    private int startParagraphPosition;

    private int endParagraphPosition;

    private float percent;

    private String chapterId;
    private String sectionId;

    public ReadProgress() {

    }

    public ReadProgress(Annotation2 annotation) {
        if (annotation != null) {
            this.startParagraphPosition = annotation.startOffset;
            this.endParagraphPosition = annotation.endOffset;
            this.startParagraphId = annotation.startParagraphId;
            this.endParagraphId = annotation.endParagraphId;
            this.percent = annotation.percent;
            this.startPosition = 0;
            this.endPosition = 0;
            this.chapterId = annotation.chapterId;
            this.sectionId = annotation.sectionId;
        }
    }

    public String getChapterId() {
        return chapterId;
    }

    /**
     * Writes 0 for both positions and leaves out chapterId and sectionId; if building fails, the
     * error is printed and null is returned, which toJsonString passes on.
     */
    public JSONObject toJsonObject() {
        JSONObject jb = null;
        try {
            jb = new JSONObject();
            jb.put("startPosition", 0);
            jb.put("endPosition", 0);
            jb.put("startParagraphId", this.startParagraphId);
            jb.put("endParagraphId", this.endParagraphId);
            jb.put("startParagraphPosition", this.startParagraphPosition);
            jb.put("endParagraphPosition", this.endParagraphPosition);
            jb.put("percent", this.percent);

        } catch (Exception e) {
            e.printStackTrace();
            jb = null;
        }
        return jb;
    }

    public String toJsonString() {
        JSONObject jsonObject = toJsonObject();
        return jsonObject != null ? jsonObject.toString() : null;
    }

}
