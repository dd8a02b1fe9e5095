/*
 * Stores a label's text and colour. The colour is kept as a hex string with a default, and its
 * parsed int is cached. Only the text and the hex string travel through the Parcel and count in
 * equals and hashCode; getColor rebuilds the int when it is needed.
 */
package com.netease.snailread.entity;

import android.graphics.Color;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

public class Label implements Parcelable {

    private String text;
    private String colorHex = "#C2B282";
    private int color; // colorHex 的解析结果

    public Label() {
    }

    public Label(Parcel in) {
        text = in.readString();
        // color is not parcelled, so it starts at 0 and getColor parses it again from colorHex.
        colorHex = in.readString();
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        if (TextUtils.isEmpty(text)) {
            this.text = "";
        } else {
            this.text = text;
        }
    }

    public String getColorHex() {
        return colorHex;
    }

    public void setColorHex(String colorHex) {
        // Blank input is ignored, and a string that Color.parseColor rejects keeps the previous
        // hex and colour.
        if (!TextUtils.isEmpty(colorHex)) {
            try {
                int clr = Color.parseColor(colorHex);
                this.colorHex = colorHex;
                color = clr;
            } catch (IllegalArgumentException ex) {
                ex.printStackTrace();
            }
        }
    }

    /** Parses colorHex now, so that getColor has the colour ready. */
    public void init() {
        getColor();
    }

    public int getColor() {
        // 0 means not parsed yet, so a colour that parses to 0, such as "#00000000", is parsed
        // again on each call.
        if (color == 0) {
            if (colorHex != null && colorHex.length() > 1) {
                try {
                    int clr = Color.parseColor(colorHex);
                    color = clr;
                } catch (IllegalArgumentException ex) {
                    ex.printStackTrace();
                }
            }
        }
        return color;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(text);
        dest.writeString(colorHex);
    }

    public static final Parcelable.Creator<Label> CREATOR = new LabelCreator();

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Label label = (Label) o;

        if (text != null ? !text.equals(label.text) : label.text != null) return false;
        // Hex strings compare as text, so "#c2b282" and "#C2B282" make unequal labels even though
        // both give the same colour.
        return colorHex != null ? colorHex.equals(label.colorHex) : label.colorHex == null;
    }

    @Override
    public int hashCode() {
        int result = text != null ? text.hashCode() : 0;
        result = 31 * result + (colorHex != null ? colorHex.hashCode() : 0);
        return result;
    }
}
