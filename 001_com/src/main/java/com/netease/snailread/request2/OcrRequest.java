/*
 * Uploads one image file to the OCR endpoint as a multipart part named "image" with type
 * image/jpeg, then posts the "text" string read from the JSON reply. Type 1301 is the only type
 * handled; execute sends nothing for any other.
 */
package com.netease.snailread.request2;

import com.netease.http.core.FilePart;
import com.netease.http.core.Request;
import com.netease.http.core.RequestParams;
import com.netease.snailread.bitmap.RequestBase;
import com.netease.snailread.request.api.ApiRequest;
import com.netease.snailread.util.JsonUtils;

public class OcrRequest extends RequestBase {

    /**
     * Local file path handed to FilePart for upload.
     */
    private String imagePath;

    protected OcrRequest(int what) {
        super(what);
    }

    public static OcrRequest forImage(String imagePath) {
        OcrRequest request = new OcrRequest(1301);
        request.imagePath = imagePath;
        return request;
    }

    @Override
    public void execute() {
        Request request = null;
        switch (getType()) {
            case 1301:
                request = ApiRequest.postRaw("/tool/ocr.json");
                RequestParams requestParams = new RequestParams();
                // The file goes in as an extra part of the request params, not as the request
                // body.
                requestParams.addExtra(new FilePart("image", imagePath, "image/jpeg", "image"));
                request.setParams(requestParams);
                break;
        }
        if (request != null) {
            notifyResult(request);
        }
    }

    @Override
    protected void onSuccess(int status, Object result) {
        // Any JSONObject reply counts as success and the server status is passed through; a
        // non-JSON reply is reported as failure with code 0.
        if (result == null || !(result instanceof org.json.JSONObject)) {
            onFailure(0, null);
        } else {
            String text = JsonUtils.optString((org.json.JSONObject) result, "text");
            postResult(status, text);
        }
    }
}
