/*
 * One skin attribute read from a view tag. It holds the resource name, the attribute type and a
 * source bitmask, and apply hands all three to the type's own apply.
 */
package com.netease.snailread.skin.tag;

import android.view.View;

/**
 * 皮肤属性，数据来源于view对应的tag
 */
public class SkinAttr {

    public String name; // 资源name
    public SkinAttrType type; // 皮肤属性类型
    public int source; // 资源来源位：1 app，2 plugin，3 两者

    public SkinAttr(SkinAttrType type, String name, String source) {
        this.name = name;
        this.type = type;
        this.source = parseSource(source);
    }

    /**
     * 应用属性
     *
     * @param view view
     */
    public void apply(View view) {
        type.apply(view, name, source);
    }

    /**
     * Maps the text to bits: "app" gives 1, "plugin" gives 2, and null or any other text gives 3,
     * meaning both.
     */
    private int parseSource(String source) {
        int src = 3;
        if (source != null) {
            switch (source) {
                case "app":
                    src = 1;
                    break;
                case "plugin":
                    src = 2;
                    break;
            }
        }
        return src;
    }

    /**
     * Bit tests on the mask: source 3 passes both checks, 1 passes only the app check and 2 only
     * the plugin check.
     */
    public static boolean isAppSource(int source) {
        return (source & 1) != 0;
    }

    public static boolean isPluginSource(int source) {
        return (source & 2) != 0;
    }
}
