/*
 * Handles three payment requests chosen by type code: 1500 fetches goods, 1501 posts a form to get
 * payment parameters, and 1502 fetches a list from a given or default path. onSuccess checks for a
 * JSON reply and hands it to one handler per type; each handler posts its payload when the reply
 * code is 0 and otherwise calls onFailure with the code and message.
 */
package com.netease.snailread.request2;

import com.netease.http.core.HttpHeader;
import com.netease.http.core.Request;
import com.netease.snailread.bitmap.RequestBase;
import com.netease.snailread.request.api.ApiRequest;
import com.netease.snailread.entity.GoodsResponse;
import com.netease.snailread.util.JsonUtils;

import java.util.ArrayList;
import java.util.List;

public class PayRequest extends RequestBase {

    /**
     * goodId, money and payMethod are sent as form fields for type 1501 only.
     */
    private long goodId;
    private int money;
    private String payMethod;
    /**
     * Path for type 1502; a null value is replaced by the default list path when execute runs.
     */
    private String listUrl;

    protected PayRequest(int type) {
        super(type);
    }

    public static PayRequest forItems() {
        return new PayRequest(1500);
    }

    public static PayRequest forParams(long goodId, int money, String payMethod) {
        PayRequest request = new PayRequest(1501);
        request.goodId = goodId;
        request.money = money;
        request.payMethod = payMethod;
        return request;
    }

    /**
     * A null url is allowed and falls back to the default list path.
     */
    public static PayRequest forList(String url) {
        PayRequest request = new PayRequest(1502);
        request.listUrl = url;
        return request;
    }

    @Override
    public void execute() {
        Request request = null;
        switch (getType()) {
            case 1500:
                request = ApiRequest.get("/pay/item.json");
                break;
            case 1501:
                request = ApiRequest.postForm("/pay/params.json");
                // HttpHeader objects serve here only as name-value pairs for the form body.
                List<HttpHeader> params = new ArrayList<HttpHeader>();
                params.add(new HttpHeader("goodId", String.valueOf(goodId)));
                params.add(new HttpHeader("money", String.valueOf(money)));
                params.add(new HttpHeader("payMethod", payMethod));
                request.setBody(JsonUtils.toFormBody(params));
                break;
            case 1502:
                // The default is written back into the field, so a second execute uses the same
                // path.
                if (listUrl == null) {
                    listUrl = "/pay/list.json";
                }
                request = ApiRequest.get(listUrl);
                break;
        }
        if (request != null) {
            notifyResult(request);
        }
    }

    @Override
    protected void onSuccess(int status, Object result) {
        // A non-JSON reply is reported as failure with code 0 before any handler runs.
        if (result == null || !(result instanceof org.json.JSONObject)) {
            onFailure(0, null);
        } else {
            switch (getType()) {
                case 1500:
                    onItemResult((org.json.JSONObject) result);
                    break;
                case 1501:
                    onParamsResult((org.json.JSONObject) result);
                    break;
                case 1502:
                    onListResult((org.json.JSONObject) result);
                    break;
            }
        }
    }

    @Override
    protected void onFailure(int statusCode, Object result) {
        super.onFailure(statusCode, result);
    }

    private void onListResult(org.json.JSONObject result) {
        // optInt returns 0 when "code" is missing, so a reply without a code counts as success
        // here.
        int code = result.optInt("code");
        if (code == 0) {
            postResult(0, result);
        } else {
            String msg = result.optString("msg");
            onFailure(code, msg);
        }
    }

    private void onParamsResult(org.json.JSONObject result) {
        int code = result.optInt("code");
        if (code == 0) {
            // Posts the raw "params" value, whatever JSON type it has, or null if it is absent.
            postResult(0, result.opt("params"));
        } else {
            String msg = result.optString("msg");
            onFailure(code, msg);
        }
    }

    private void onItemResult(org.json.JSONObject result) {
        // GoodsResponse parses the code, message and goods from the reply; only code 0 posts the
        // goods.
        GoodsResponse response = new GoodsResponse(result);
        if (response.getCode() != 0) {
            onFailure(response.getCode(), response.getMsg());
        } else {
            postResult(0, response.getGoods());
        }
    }
}
