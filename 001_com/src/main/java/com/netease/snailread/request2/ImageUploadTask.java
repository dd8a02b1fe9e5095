/*
 * Uploads one image to the server, or prepares several local images for upload, depending on the
 * type code each factory passes to the constructor. For type 2601, execute checks and prepares the
 * file, builds a multipart POST and hands it to notifyResult; onSuccess then reads the first
 * uploaded URL from the JSONObject response. Type 2602 sends no request: execute posts a map from
 * each original path to its prepared path straight away. The factories set imagePath and
 * imagePaths, and only execute reads them.
 */
package com.netease.snailread.request2;

import android.text.TextUtils;

import com.netease.http.core.FilePart;
import com.netease.http.core.Request;
import com.netease.http.core.RequestParams;
import com.netease.http.task.ResultTask;
import com.netease.snailread.bitmap.RequestBase;
import com.netease.snailread.bitmap.JsonObjectTask;
import com.netease.snailread.request.api.ApiRequest;
import com.netease.snailread.util.ImageUtil;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ImageUploadTask extends RequestBase {

    /**
     * Read only in the 2601 branch, where a null path posts status 0 and nothing is sent.
     */
    private String imagePath = null;
    private List<String> imagePaths = null;

    protected ImageUploadTask(int methodId) {
        super(methodId);
    }

    public static ImageUploadTask newUploadImageTask(String imagePath) {
        ImageUploadTask task = new ImageUploadTask(2601);
        task.imagePath = imagePath;
        return task;
    }

    public static ImageUploadTask newResolveImageUrlsTask(List<String> imagePaths) {
        ImageUploadTask task = new ImageUploadTask(2602);
        task.imagePaths = imagePaths;
        return task;
    }

    @Override
    public void execute() {
        Request request = null;
        switch (getType()) {
            case 2601:
                if (imagePath == null) {
                    postStatus(0, null);
                    return;
                }
                String uploadImagePath;
                // A GIF is sent unchanged, but only if ImageUtil accepts it for upload. Any other
                // image goes through prepareUpload, and an empty prepared path stops the upload.
                boolean isGif = ImageUtil.isGif(imagePath);
                if (isGif) {
                    if (!ImageUtil.isAcceptableUpload(imagePath)) {
                        postStatus(0, null);
                        return;
                    }
                    uploadImagePath = imagePath;
                } else {
                    uploadImagePath = ImageUtil.prepareUpload(imagePath);
                }
                if (TextUtils.isEmpty(uploadImagePath)) {
                    postStatus(0, null);
                    return;
                }
                request = ApiRequest.postRaw("/tool/uploadimg.json");
                RequestParams params = new RequestParams();
                // The GIF check sets both the content type and the file name of the part. A GIF is
                // sent as "up.gif" with "image/gif"; anything else is sent as "up.jpg" with
                // "image/jpeg".
                String contentType = isGif ? "image/gif" : "image/jpeg";
                String subfix = isGif ? "up.gif" : "up.jpg";
                params.addExtra(new FilePart("image", uploadImagePath, contentType, subfix));
                request.setParams(params);
                break;

            case 2602:
                // LinkedHashMap keeps the input order; a path listed twice keeps one entry holding
                // its last prepared value.
                Map<String, String> replaceMap = new LinkedHashMap<>();
                if (imagePaths != null) {
                    String uploadPath;
                    for (String path : imagePaths) {
                        uploadPath = ImageUtil.prepareUpload(path);
                        replaceMap.put(path, uploadPath);
                    }

                    postResult(0, replaceMap);
                } else {
                    postStatus(0, null);
                }
                break;
        }

        if (request != null) {
            notifyResult(request);
        }
    }

    @Override
    public void onSuccess(int statusCode, Object result) {
        if (result != null && result instanceof JSONObject) {
            JSONObject jsonObject = (JSONObject) result;

            switch (getType()) {
                case 2601:
                    try {
                        // Only the first entry of "imageUrls" is posted. A missing or empty array,
                        // or any exception while reading it, reports failure with code 0.
                        JSONArray array = jsonObject.optJSONArray("imageUrls");
                        if (array != null && array.length() > 0) {
                            String url = array.opt(0).toString();
                            postResult(0, url);
                        } else {
                            onFailure(0, null);
                        }
                    } catch (Exception e) {
                        onFailure(0, null);
                    }
                    break;
            }
        } else {
            onFailure(0, null);
        }
    }

    @Override
    public ResultTask newTask(Object result, int mode, int code) {
        return new JsonObjectTask(this, result, mode, code);
    }
}
