/*
 * Parses a goods-list response made of a status code, a message and the "goods" array. Each
 * element becomes a ReadTimeGood, in array order. A null object is rejected with a
 * RuntimeException.
 */
package com.netease.snailread.entity;

import com.netease.snailread.util.JsonUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class GoodsResponse {

    private int code;
    private String msg;
    private List<ReadTimeGood> goods;

    public GoodsResponse(JSONObject jsonObject) {
        if (jsonObject == null) {
            throw new RuntimeException("jsonObject is not allowed to be null");
        }
        code = jsonObject.optInt("code");
        msg = jsonObject.optString("msg");
        goods = new ArrayList<>();
        JSONArray goodsObj =
                JsonUtils.getJsonArray(jsonObject, "goods");
        // A non-object element makes optJSONObject return null, and ReadTimeGood reads from its
        // argument without a null check, so such an element ends construction with a
        // NullPointerException.
        for (int i = 0; i < goodsObj.length(); i++) {
            goods.add(new ReadTimeGood(goodsObj.optJSONObject(i)));
        }
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public List<ReadTimeGood> getGoods() {
        return goods;
    }
}
