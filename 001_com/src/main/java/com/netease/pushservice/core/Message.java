/*
 * Pairs a topic with a JSON payload and bases identity on the payload's msgId and user fields.
 * equals and hashCode read the same two keys, each treating an absent user as "", so equal
 * messages share a hash.
 */
package com.netease.pushservice.core;

import com.netease.pushservice.utils.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class Message {
	private static final String LOGTAG = LogUtil.makeLogTag(Message.class);

	/**
	 * The payload whose msgId and user keys decide equality and the hash; the topic plays no part
	 * in either.
	 */
	private JSONObject msg;

	private String  topic;

	public Message(String topic, JSONObject msg) {
		this.topic = topic;
		this.msg = msg;
	}

	protected String getTopic() {
		return topic;
	}

	protected void setTopic(String topic) {
		this.topic = topic;
	}

	protected JSONObject getMsg() {
		return msg;
	}

	protected void setMsg(JSONObject msg) {
		this.msg = msg;
	}

	/**
	 * Equal only when both msgId and user match, with an absent user counting as "". Topic is
	 * ignored. If reading msgId throws JSONException, the result is false.
	 */
	public boolean equals(Object object) {
		boolean isEqual = false;
		if (object instanceof Message) {

			JSONObject currentObjectJson = ((Message) object).getMsg();
			JSONObject jsonMsg = getMsg();
			String msgId = "";
			String user = "";
			String currentObjectUser = "";
			String currentObjectMsgId = "";

			try {
				// getString throws JSONException when msgId is absent, so a message without one
				// equals nothing, not even itself.
				msgId = jsonMsg.getString("msgId");
				if (jsonMsg.has("user")) {
					user = jsonMsg.getString("user");
				}
				currentObjectMsgId = currentObjectJson.getString("msgId");
				if (currentObjectJson.has("user")) {
					currentObjectUser = currentObjectJson.getString("user");
				}

				if (msgId.equals(currentObjectMsgId)) {
					if (user.equals(currentObjectUser)) {
						isEqual = true;
					}
				}
			} catch (JSONException e) {
				LogUtil.e(LOGTAG, "transform to json failed --> exception ", e);
			}
		}

		return isEqual;
	}

	@Override
	public int hashCode() {
		JSONObject jsonMsg = getMsg();
		// A message with no payload hashes to 0.
		if (jsonMsg == null) {
			return 0;
		}
		// For msgId "a" and no user, the hash is 31 * 97 + "".hashCode() = 3007 + 0 = 3007.
		return 31 * jsonMsg.optString("msgId").hashCode() + jsonMsg.optString("user").hashCode();
	}

}
