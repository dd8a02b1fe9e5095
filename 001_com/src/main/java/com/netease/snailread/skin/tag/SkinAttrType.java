package com.netease.snailread.skin.tag;

import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.snailread.skin.SkinManager;
import com.netease.snailread.skin.SkinResources;

/**
 * The view attributes a skin tag can name ("skin:name:type[:source]"), each with how it sets the
 * named resource on a view.
 */
public enum SkinAttrType {
    /** A drawable, or else a colour, as the view's background. */
    BACKGROUND("background") {
        @Override
        public void apply(View view, String name, int source) {
            SkinResources res = SkinManager.getSkinResources();
            Drawable drawable = res.loadDrawable(name, source);
            if (drawable != null) {
                view.setBackground(drawable);
            } else {
                ColorStateList colors = res.loadColorStateList(name, source);
                if (colors != null) {
                    view.setBackgroundColor(colors.getDefaultColor());
                }
            }
        }
    },
    /** A colour (or colour list) as a text view's text colour. */
    TEXT_COLOR("textColor") {
        @Override
        public void apply(View view, String name, int source) {
            if (view instanceof TextView) {
                ColorStateList colors = SkinManager.getSkinResources().loadColorStateList(name, source);
                if (colors != null) {
                    ((TextView) view).setTextColor(colors);
                }
            }
        }
    },
    /** A drawable as an image view's image. */
    SRC("src") {
        @Override
        public void apply(View view, String name, int source) {
            if (view instanceof ImageView) {
                Drawable drawable = SkinManager.getSkinResources().loadDrawable(name, source);
                if (drawable != null) {
                    ((ImageView) view).setImageDrawable(drawable);
                }
            }
        }
    };

    private final String attrType;

    SkinAttrType(String attrType) {
        this.attrType = attrType;
    }

    public String getAttrType() {
        return attrType;
    }

    public abstract void apply(View view, String name, int source);
}
