/*
 * Hands the response entity back unchanged, for callers that want the raw response instead of a
 * converted value; create() just builds a new instance.
 */
package com.netease.snailread.converter;

import com.netease.net.base.SimpleCallback;
import com.netease.netparse.response.ResponseEntity;

public class PassThroughConverter extends SimpleCallback<ResponseEntity, ResponseEntity> {

    @Override
    public ResponseEntity convert(ResponseEntity entity) {
        return entity;
    }

    public static PassThroughConverter create() {
        return new PassThroughConverter();
    }
}
