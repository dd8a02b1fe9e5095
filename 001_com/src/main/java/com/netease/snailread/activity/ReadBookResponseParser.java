/*
 * Converts a network response to its JSON body for a SimpleCallback, yielding null when the
 * response is missing or not successful.
 */
package com.netease.snailread.activity;

import com.netease.net.base.SimpleCallback;
import com.netease.netparse.response.ResponseEntity;

class ReadBookResponseParser extends SimpleCallback<ResponseEntity, org.json.JSONObject>
{
    final ReadBookNewActivity activity;

    @Override
    public org.json.JSONObject convert(ResponseEntity responseEntity)
    {
        // A null entity and a failed one both produce null, so the receiver cannot tell them
        // apart.
        if(responseEntity != null && responseEntity.isSuccess())
            return responseEntity.getJson();
        else
            return null;
    }

    ReadBookResponseParser(ReadBookNewActivity readBookNewActivity)
    {
        super();
        activity = readBookNewActivity;
    }
}
