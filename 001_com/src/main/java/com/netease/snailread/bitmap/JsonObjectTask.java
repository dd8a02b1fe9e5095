package com.netease.snailread.bitmap;

import com.netease.http.task.HttpTask;
import com.netease.http.task.ResultTask;
import com.netease.snailread.util.JsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonObjectTask extends ResultTask {

	public JsonObjectTask(HttpTask owner, Object data, int mode, int code) {
		super(owner, data, mode, code);
	}

	@Override
	public void decodeResult() {
		super.decodeResult();
		if (getResult() != null && isSuccess()) {
			try {
				JSONObject json = new JSONObject((String) getResult());
				int resultCode = json.optInt("code");
				// A nonzero "code" turns the reply into an error. The "msg" text becomes the
				// result and the code becomes the status.
				if (resultCode != 0) {
					//服务器返回错误需要添加resultCode
					setResult(JsonUtils.getString(json, "msg"));
					setStatus(1, resultCode);
					return;
				}
				setResult(json);
			} catch (JSONException e) {
				setResult(null);
				setStatus(1, 0);
				return;
			}
		} else {
			// For codes 452 to 454 the body is still read for its "msg". If it cannot be parsed,
			// the status keeps that code and the result is null.
			switch (getCode()) {
			case 452:
			case 453:
			case 454:
				try {
					JSONObject json = new JSONObject((String) getResult());
					setResult(JsonUtils.getString(json, "msg"));
					setStatus(1, getCode());
				} catch (Exception e) {
					setResult(null);
					setStatus(1, getCode());
				}
				return;
			}
			setResult(null);
		}
	}
}
