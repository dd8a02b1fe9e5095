/*
 * Decodes a successful string result into a JSONArray. A parse failure nulls the result and sets
 * status (1, 0), and an absent or failed result simply becomes null.
 */
package com.netease.snailread.bitmap;

import com.netease.http.task.HttpTask;
import com.netease.http.task.ResultTask;

import org.json.JSONArray;
import org.json.JSONException;

public class JsonArrayTask extends ResultTask {

	public JsonArrayTask(HttpTask owner, Object data, int mode, int code) {
		super(owner, data, mode, code);
	}

	@Override
	public void decodeResult() {
		super.decodeResult();
		if (getResult() != null && isSuccess()) {
			try {
				JSONArray json = new JSONArray((String) getResult());
				setResult(json);
			} catch (JSONException e) {
				setResult(null);
				setStatus(1, 0);
			}
		} else {
			setResult(null);
		}
	}
}
