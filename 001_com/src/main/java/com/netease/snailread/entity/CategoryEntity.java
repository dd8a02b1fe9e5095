/*
 * Holds one category and its child categories as a tree, and converts it to and from JSON and an
 * Android Parcel, recursing through children on every path.
 */
package com.netease.snailread.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.netease.snailread.util.JsonUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class CategoryEntity implements Parcelable {

    public String name;
    public int categoryId;
    public int parentCategoryId;
    public CategoryEntity[] children;

    public CategoryEntity() {
    }

    /**
     * The field order here (id, name, parent id, children) differs from the declarations but must
     * match writeToParcel; children are read recursively through CREATOR.
     */
    protected CategoryEntity(Parcel in) {
        categoryId = in.readInt();
        name = in.readString();
        parentCategoryId = in.readInt();
        children = in.createTypedArray(CREATOR);
    }

    /**
     * Never returns null: a null object yields an empty category with null name and children and
     * zero ids.
     */
    public static CategoryEntity fromJson(JSONObject json) {
        CategoryEntity category = new CategoryEntity();
        if (json != null) {
            category.name = JsonUtils.getString(json, "name");
            category.categoryId = json.optInt("categoryId");
            category.parentCategoryId = json.optInt("parentCategoryId");
            category.children = fromJsonArray(json.optJSONArray("children"));
        }
        return category;
    }

    public JSONObject toJson() {
        JSONObject json;
        try {
            json = new JSONObject();
            json.put("name", name);
            json.put("categoryId", categoryId);
            json.put("parentCategoryId", parentCategoryId);
            // children is always written, as an empty array when null, so toJson output never
            // omits that key.
            json.put("children", toJsonArray(children));
        } catch (Exception e) {
            json = null;
        }
        return json;
    }

    public static JSONArray toJsonArray(CategoryEntity[] categorys) {
        JSONArray jsonArray = new JSONArray();
        if (categorys != null) {
            try {
                // One failing child stops the loop; the children added before it are kept and
                // returned.
                for (CategoryEntity categoryEntity : categorys) {
                    jsonArray.put(categoryEntity.toJson());
                }
            } catch (Exception e) {

            }
        }
        return jsonArray;
    }

    /**
     * A null or empty array gives null, not an empty array, so a category written with no children
     * reads back with children null. Entries that are not objects become empty categories.
     */
    public static CategoryEntity[] fromJsonArray(JSONArray jsonArray) {
        CategoryEntity[] categorys = null;
        if (jsonArray != null) {
            int len = jsonArray.length();
            if (len > 0) {
                categorys = new CategoryEntity[len];
                for (int i = 0; i < len; i++) {
                    categorys[i] = CategoryEntity.fromJson(jsonArray.optJSONObject(i));
                }
            }
        }
        return categorys;
    }

    /**
     * 描述对象
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * 序列化
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(categoryId);
        dest.writeString(name);
        dest.writeInt(parentCategoryId);
        dest.writeTypedArray(children, flags);
    }

    /**
     * 对象的creator
     */
    public static final Creator<CategoryEntity> CREATOR = new CategoryEntityCreator();
}
