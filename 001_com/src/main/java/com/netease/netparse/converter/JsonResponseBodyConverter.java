/*
 * Converts an HTTP body into a ResponseEntity: parses it as a JSON object, creates an instance of
 * the target type, then fills code, message and data using the keys that subclass names.
 */
package com.netease.netparse.converter;

import com.netease.netparse.response.ResponseEntity;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import java.io.IOException;
import java.lang.reflect.Type;

import retrofit2.Converter;

final class JsonResponseBodyConverter implements Converter<ResponseBody, ResponseEntity> {

    private final Type type;

    public JsonResponseBodyConverter(Type type) {
        this.type = type;
    }

    @Override
    public ResponseEntity convert(ResponseBody value) throws IOException {
        return parse(value);
    }

    public ResponseEntity parse(ResponseBody body) throws IOException {
        ResponseEntity responseEntity;
        try {
            // The body is read fully into a string; a body that is not a JSON object throws and is
            // reported below.
            JSONObject json = new JSONObject(body.string());
            responseEntity = ResponseEntity.create(type);
            responseEntity.setCode(json.optInt(responseEntity.getCodeKey()));
            responseEntity.setMsg(json.optString(responseEntity.getMsgKey()));
            String dataKey = responseEntity.getDataKey();
            // With CodeMsgResponse, {"code":0,"msg":"ok"} gives code 0, msg "ok", and the whole
            // object as json, since its data key is null.
            if (dataKey != null) {
                // optJSONObject returns null when the key is missing or not an object, so getJson
                // can be null.
                responseEntity.setJson(json.optJSONObject(dataKey));
            } else {
                responseEntity.setJson(json);
            }
        } catch (Exception e) {
            // Every failure, including the one from ResponseEntity.create, becomes an unchecked
            // exception carrying only the message.
            throw new RuntimeException("NormalJsonResponseBodyConverter JSONObject parse Exception:" + e.getMessage());
        } finally {
            // Closes the body whether parsing succeeded or failed.
            body.close();
        }
        return responseEntity;
    }
}
