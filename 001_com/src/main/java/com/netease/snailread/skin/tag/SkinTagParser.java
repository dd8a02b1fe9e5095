/*
 * Scans an activity's view tree for skin tags and turns each tagged view into a SkinView. For each
 * view it reads the tag stored under skin_tag_id, or falls back to the plain tag. A string tag is
 * split into "skin:" segments and parsed into SkinAttr objects. When at least one attribute
 * parses, the plain tag is moved into the skin_tag_id slot, so later scans read it from there and
 * the plain tag is left free.
 */
package com.netease.snailread.skin.tag;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.netease.snailread.R;

import java.util.ArrayList;
import java.util.List;

public class SkinTagParser {
    /**
     * Linear search over SkinAttrType.values() by its attribute-type string. It returns null when
     * nothing matches, which makes the caller drop that segment.
     */
    private static SkinAttrType findAttrType(String attrType) {
        SkinAttrType at = null;
        for (SkinAttrType i : SkinAttrType.values()) {
            if (i.getAttrType().equals(attrType)) {
                at = i;
                break;
            }
        }
        return at;
    }

    public static List<SkinView> collectActivityViews(Activity activity) {
        ArrayList<SkinView> views = new ArrayList<>();
        // Starts from the content frame, so only views inside it are scanned, and the cast assumes
        // that frame is a ViewGroup.
        ViewGroup rootView = (ViewGroup) activity.findViewById(android.R.id.content);
        collectViews(rootView, views);
        return views;
    }

    /**
     * Depth-first, pre-order walk: a parent's SkinView is added before those of its children,
     * which then follow in child index order.
     */
    public static void collectViews(View view, List<SkinView> views) {
        SkinView skinView = createSkinView(view);
        if (skinView != null) {
            views.add(skinView);
        }
        if (view instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup)view;
            int childNums = viewGroup.getChildCount();
            for (int i = 0; i < childNums; i++) {
                collectViews(viewGroup.getChildAt(i), views);
            }
        }
    }
    /**
     * Returns null when the view has no tag, when the tag is not a String, or when no segment
     * parses into a known attribute.
     */
    public static SkinView createSkinView(View view) {
        SkinView skinView;
        Object tag = view.getTag(R.id.skin_tag_id);
        if (tag == null) {
            tag = view.getTag(); // 未设置时回退到普通tag
        }
        if (tag == null) {
            skinView = null;
        } else {
            if (!(tag instanceof String)) {
                skinView = null;
            } else {
                List<SkinAttr> attrs = parseSkinTag((String)tag);
                if (!attrs.isEmpty()) {
                    // The tag is moved only after parsing succeeds, so views whose tags are not
                    // skin tags keep their plain tag untouched.
                    stashTag(view);
                    skinView = new SkinView(view, attrs);
                } else {
                    skinView = null;
                }
            }
        }
        return skinView;
    }

    private static void stashTag(View view) { // 将tag保存到新的R.id中
        // When the skin slot is already filled, as on a second scan of the same view, nothing is
        // moved and the plain tag is left as it is.
        if (view.getTag(R.id.skin_tag_id) == null) {
            view.setTag(R.id.skin_tag_id, view.getTag());
            view.setTag(null);
        }
    }

    private static List<SkinAttr> parseSkinTag(String tag) {
        List<SkinAttr> attrs = new ArrayList<>();
        if (!TextUtils.isEmpty(tag)) {
            // 使用|分割多个属性
            String[] segments = tag.split("[|]");

            // Segments come from a regex character class, since a bare | means alternation.
            // "skin:a:t1|skin:b:t2:plugin" gives two segments, and segments without the "skin:"
            // prefix are skipped.
            for (String segment: segments) {
                if (segment.startsWith("skin:")) {
                    // 格式为 skin:资源名:属性类型[:资源来源]，来源缺省为app
                    String[] attrValues = segment.split(":");
                    // String.split drops trailing empty pieces, so "skin:a:t:" yields three parts
                    // and is read with the default source "app".
                    int length = attrValues.length;
                    // "skin:name:type" has three parts and "skin:name:type:plugin" has four.
                    // Something like "skin:name", with two parts, is ignored.
                    if (length == 3 || length == 4) {
                        String attrName = attrValues[1];
                        String attrType = attrValues[2];
                        String source = "app";
                        if (length == 4) {
                            source = attrValues[3];
                        }
                        // A type string that matches no SkinAttrType is dropped without an error,
                        // so one bad segment does not reject the rest of the tag.
                        SkinAttrType type = findAttrType(attrType);
                        if (type != null) {
                            attrs.add(new SkinAttr(type, attrName, source));
                        }
                    }
                }
            }
        }
        return attrs;
    }
}
