/*
 * Maps HTML tag names to one-byte ids, with id 0 for any name missing from the fixed table.
 * Lookups cache each spelling they see, so the shared map grows with every new spelling of a tag
 * name.
 */
package com.netease.commonreader.css.style;

import java.util.HashMap;

public final class ElementTypes {

    /**
     * With capacity 256 and load factor 0.2, the map resizes only after about 51 entries. getTagId
     * keeps adding entries at run time.
     */
    private static final HashMap<String, Byte> TAG_IDS = new HashMap<String, Byte>(256, 0.2f);

    static {
        TAG_IDS.put("unknown", Byte.valueOf((byte) 0x00));

        TAG_IDS.put("html", Byte.valueOf((byte) 0x01));
        TAG_IDS.put("head", Byte.valueOf((byte) 0x02));
        TAG_IDS.put("body", Byte.valueOf((byte) 0x03));
        TAG_IDS.put("title", Byte.valueOf((byte) 0x04));
        TAG_IDS.put("p", Byte.valueOf((byte) 0x05)); // 分段
        TAG_IDS.put("h1", Byte.valueOf((byte) 0x06));
        TAG_IDS.put("h2", Byte.valueOf((byte) 0x07));
        TAG_IDS.put("h3", Byte.valueOf((byte) 0x08));
        TAG_IDS.put("h4", Byte.valueOf((byte) 0x09));
        TAG_IDS.put("h5", Byte.valueOf((byte) 0x0a));
        TAG_IDS.put("h6", Byte.valueOf((byte) 0x0b));
        TAG_IDS.put("a", Byte.valueOf((byte) 0x0c));
        TAG_IDS.put("b", Byte.valueOf((byte) 0x0d));
        TAG_IDS.put("i", Byte.valueOf((byte) 0x0e));
        TAG_IDS.put("br", Byte.valueOf((byte) 0x0f));

        TAG_IDS.put("strong", Byte.valueOf((byte) 0x10)); // 默认粗体
        TAG_IDS.put("img", Byte.valueOf((byte) 0x11));
        TAG_IDS.put("script", Byte.valueOf((byte) 0x12));

        TAG_IDS.put("ol", Byte.valueOf((byte) 0x13));
        TAG_IDS.put("ul", Byte.valueOf((byte) 0x14));
        TAG_IDS.put("li", Byte.valueOf((byte) 0x15));

        TAG_IDS.put("select", Byte.valueOf((byte) 0x16));
        // Id 0x17 is not assigned, so the ids are not contiguous.
        TAG_IDS.put("tr", Byte.valueOf((byte) 0x18));
        TAG_IDS.put("style", Byte.valueOf((byte) 0x19));
        TAG_IDS.put("s", Byte.valueOf((byte) 0x1a)); // 删除线

        TAG_IDS.put("sub", Byte.valueOf((byte) 0x1b)); //下标
        TAG_IDS.put("sup", Byte.valueOf((byte) 0x1c)); //上标

        TAG_IDS.put("pre", Byte.valueOf((byte) 0x1d)); // 原生控制符
        TAG_IDS.put("code", Byte.valueOf((byte) 0x1e)); // 源代码

        TAG_IDS.put("em", Byte.valueOf((byte) 0x1f)); // 默认斜体

        TAG_IDS.put("def", Byte.valueOf((byte) 0x20));
        TAG_IDS.put("cite", Byte.valueOf((byte) 0x21));

        // 分割符
        TAG_IDS.put("hr", Byte.valueOf((byte) 0x22));

        TAG_IDS.put("reference", Byte.valueOf((byte) 0x23));
        TAG_IDS.put("guide", Byte.valueOf((byte) 0x24));
    }
    /**
     * This must come after the static block, because static initializers run in textual order.
     * Placed above the block, the lookup would see an empty map and store null.
     */
    private static final Byte UNKNOWN_TAG = TAG_IDS.get("unknown");

    public static byte getTagId(String tagName) {
        Byte tagId = TAG_IDS.get(tagName); //这个要求标签是小写的。。
        if (tagId != null) {
            return tagId.byteValue();
        } else {
            // On a miss, both the lowercase and the original spelling are cached. "P" costs a
            // second lookup the first time, then resolves to 0x05 directly. Unknown names are
            // stored as 0. tagName must not be null: a null misses the map and toLowerCase throws.
            String lowerName = tagName.toLowerCase().intern();
            tagId = TAG_IDS.get(lowerName);
            if (tagId == null) {
                tagId = UNKNOWN_TAG;
                TAG_IDS.put(lowerName, tagId);
            }
            TAG_IDS.put(tagName, tagId);
            return tagId.byteValue();
        }
    }
}
