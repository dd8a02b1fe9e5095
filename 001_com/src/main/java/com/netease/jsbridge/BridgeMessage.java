/*
 * Carries one bridge message between native code and the page's script, in either direction, and
 * converts it to and from JSON. A request names a handler and data and may carry a callbackId for
 * the reply; a reply carries responseId and responseData instead. FetchQueueCallback reads lists
 * of these, and JsResponseCallback and BridgeWebView build and send them.
 */
package com.netease.jsbridge;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class BridgeMessage {

	private String handlerName;
	private String data;

	private String callbackId;
	private String responseData;
	private String responseId;

	public String getResponseId() {
		return responseId;
	}

	public void setResponseId(final String responseId) {
		this.responseId = responseId;
	}

	public String getResponseData() {
		return responseData;
	}

	public void setResponseData(final String responseData) {
		this.responseData = responseData;
	}

	public String getCallbackId() {
		return callbackId;
	}

	public void setCallbackId(final String callbackId) {
		this.callbackId = callbackId;
	}

	public String getData() {
		return data;
	}

	public void setData(final String data) {
		this.data = data;
	}

	public String getHandlerName() {
		return handlerName;
	}

	public void setHandlerName(final String handlerName) {
		this.handlerName = handlerName;
	}

	public String toJson() {
		String result = null;
		final JSONObject jsonObject = new JSONObject();
		try {
			// JSONObject.put drops a key whose value is null, so unset fields are left out of the
			// JSON rather than written as null.
			jsonObject.put("callbackId", getCallbackId());
			jsonObject.put("data", getData());
			jsonObject.put("handlerName", getHandlerName());
			jsonObject.put("responseData", getResponseData());
			jsonObject.put("responseId", getResponseId());
			result = jsonObject.toString();
		} catch (final JSONException e) {
			e.printStackTrace();
		}
		// Returns null if building the JSON throws.
		return result;
	}

	public static List<BridgeMessage> parseMessages(final String messageJson) {
		final List<BridgeMessage> ret = new ArrayList<BridgeMessage>();
		JSONArray jsonArray = null;
		try {
			// Input must be a JSON array of objects; a missing key leaves that field null, and a
			// parse error stops the loop, returning the messages read so far, or an empty list if
			// the array itself is invalid.
			jsonArray = new JSONArray(messageJson);
			JSONObject jsonObject = null;
			for (int i = 0; i < jsonArray.length(); i++) {
				final BridgeMessage m = new BridgeMessage();
				jsonObject = jsonArray.getJSONObject(i);
				m.setHandlerName(jsonObject.has("handlerName") ? jsonObject.getString("handlerName") : null);
				m.setCallbackId(jsonObject.has("callbackId") ? jsonObject.getString("callbackId") : null);
				m.setResponseData(jsonObject.has("responseData") ? jsonObject.getString("responseData") : null);
				m.setResponseId(jsonObject.has("responseId") ? jsonObject.getString("responseId") : null);
				m.setData(jsonObject.has("data") ? jsonObject.getString("data") : null);
				ret.add(m);
			}
		} catch (final JSONException e) {
			e.printStackTrace();
		}
		return ret;
	}

}
