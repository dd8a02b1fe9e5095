/*
 * Sends user feedback as a POST to /feedback/add.json with text fields, an optional JPEG image
 * and, unless excluded, the app's zipped log file. The factories only store values. execute builds
 * the RequestParams, adding each text field only when it is non-empty, and hands the request to
 * notifyResult. onSuccess treats any response that is not a JSONObject as a failure and otherwise
 * posts the status code with no data.
 */
package com.netease.snailread.request2;

import android.text.TextUtils;

import com.netease.http.cache.CacheManager;
import com.netease.logging.Logger;
import com.netease.http.core.FilePart;
import com.netease.http.core.Request;
import com.netease.http.core.RequestParams;
import com.netease.snailread.bitmap.RequestBase;
import com.netease.snailread.request.api.ApiRequest;

import org.json.JSONObject;

import java.io.File;

public class FeedbackTask extends RequestBase{

    /**
     * Sent as the "type" parameter on every request, even when all other fields are absent.
     */
    private int feedbackType;
    private String contactInfo;
    private String content;
    private String remark;
    private String imagePath;
    private String resourceId;
    private String resourceType;
    /**
     * Set only by createFeedbackWithoutLog; when true, the log zip is never attached.
     */
    private boolean excludeLog=false;

    private FeedbackTask(int requestType){
        super(requestType);
    }



    /**
     * Same as the full factory, with no resource id or resource type.
     */
    public static FeedbackTask createFeedback(int type, String contactInfo, String content, String remark, String imagePath){
        return createFeedback(type,contactInfo,content,remark,imagePath,null,null);
    }

    public static FeedbackTask createFeedback(int type, String contactInfo, String content, String remark, String imagePath,String resourceId,String resourceType){
        // Every feedback task uses request type 102.
        FeedbackTask task = new FeedbackTask(102);
        task.contactInfo=contactInfo;
        task.content=content;
        task.imagePath=imagePath;
        task.feedbackType=type;
        task.remark=remark;
        task.resourceId=resourceId;
        task.resourceType=resourceType;
        return task;
    }

    /**
     * 需要实现反馈内容但不需要附带log的场景
     */
    public static FeedbackTask createFeedbackWithoutLog(int type, String content,String resourceId,String resourceType){
        FeedbackTask task = createFeedback(type,null,content,null,null,resourceId,resourceType);
        task.excludeLog=true;
        return task;
    }

    @Override
    public void execute() {
        Request request = ApiRequest.postRaw("/feedback/add.json");

        // File parts, meaning the image and the log zip, are attached only when the SD card is
        // writable; text fields are sent either way.
        boolean isSDCardEnable= CacheManager.isSdCardWritable();
        RequestParams params = new RequestParams();
        params.addParam("type", String.valueOf(feedbackType));

        if(!TextUtils.isEmpty(contactInfo)){
            params.addParam("contactInfo",contactInfo);
        }

        if(!TextUtils.isEmpty(content)){
            params.addParam("content",content);
        }

        if(!TextUtils.isEmpty(remark)){
            params.addParam("remark",remark);
        }

        if(!TextUtils.isEmpty(imagePath) && !imagePath.equals("") && isSDCardEnable){
            //attach image file
            FilePart filePart = new FilePart("image",imagePath,"image/jpeg","image");
            params.addExtra(filePart);
        }

        if(!TextUtils.isEmpty(resourceId)){
            params.addParam("resourceId",resourceId);
        }

        if(!TextUtils.isEmpty(resourceType)){
            params.addParam("resourceType",resourceType);
        }

        if(!excludeLog && isSDCardEnable) {
            File zip = null;
            // The log zip is attached only if the Logger reports it and the file still exists.
            // Otherwise only a log line is written and the request goes out without it.
            if (Logger.hasLogFile("snailread_log.zip")) {
                zip = Logger.getLogFile("snailread_log.zip");
                Logger.log("createPostLogReqeust upload=", zip.toString());
            } else {
                Logger.log("createPostLogReqeust()", "zip fail");
            }
            if (zip != null && zip.exists()) {
                // The part is named "log" and is uploaded under the file name anz_log.zip,
                // whatever the local file is called.
                FilePart logZipPart = new FilePart("log",zip.getAbsolutePath(),"application/zip","anz_log.zip");
                params.addExtra(logZipPart);
            }
        }

        request.setParams(params);

        notifyResult(request);
    }

    @Override
    protected void onSuccess(int statusCode, Object result) {
        // A null or non-JSONObject result goes to onFailure with code 0.
        if(result==null || result instanceof JSONObject==false){
            onFailure(0,null);
            return;
        }

        postResult(statusCode,null);
    }
}
