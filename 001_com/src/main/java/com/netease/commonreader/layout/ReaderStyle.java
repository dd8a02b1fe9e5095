/*
 * Mutable set of reader display settings, with a field-by-field copy and a JSON string form.
 */
package com.netease.commonreader.layout;

import org.json.JSONObject;

public class ReaderStyle  {

    private float textSize;
    //行间距
    private int lineSpace;
    private boolean indent;
    private boolean flipVertical;

    private int fontFamily;

    private boolean underline;

    public float getTextSize() {
        return textSize;
    }

    public int getLineSpace() {
        return lineSpace;
    }

    public boolean isIndent() {
        return indent;
    }

    public boolean isFlipVertical() {
        return flipVertical;
    }

    public int getFontFamily() {
        return fontFamily;
    }

    public void setTextSize(float textSize) {
        this.textSize = textSize;
    }

    public void setLineSpace(int lineSpace) {
        this.lineSpace = lineSpace;
    }

    public void setIndent(boolean indent) {
        this.indent = indent;
    }

    public void setFlipVertical(boolean flipVertical) {
        this.flipVertical = flipVertical;
    }

    public void setFontFamily(int fontFamily) {
        this.fontFamily = fontFamily;
    }

    public boolean isUnderline() {
        return underline;
    }

    public void setUnderline(boolean underline) {
        this.underline = underline;
    }

    public ReaderStyle copy() {
        // All six fields are copied through the setters, so changing the copy leaves this style
        // unchanged.
        ReaderStyle copy = new ReaderStyle();
        copy.setFlipVertical(isFlipVertical());
        copy.setIndent(isIndent());
        copy.setLineSpace(getLineSpace());
        copy.setFontFamily(getFontFamily());
        copy.setTextSize(getTextSize());
        copy.setUnderline(isUnderline());
        return copy;
    }

    /**
     * Keys follow the getter names. Any exception while building the object is swallowed and null
     * is returned.
     */
    public String toJson() {
        String result = null;
        try {
            JSONObject jb = new JSONObject();
            jb.put("textSize", this.getTextSize());
            jb.put("lineSpace", this.getLineSpace());
            jb.put("flipVertical", this.isFlipVertical());
            jb.put("fontFamily", this.getFontFamily());
            jb.put("indent", this.isIndent());
            jb.put("underline", this.isUnderline());
            result = jb.toString();
        } catch (Exception e) {

        }
        return result;
    }
}
