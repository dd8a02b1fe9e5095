package com.netease.pushservice.core;

import com.netease.pushservice.utils.LogUtil;

import org.json.b_2;
import org.json.c_2;

public class Message {
	private static final String LOGTAG = LogUtil.makeLogTag(Message.class);

	private c_2 msg;

	private String  topic;

	public Message(String topic, c_2 msg) {
		this.topic = topic;
		this.msg = msg;
	}

	protected String getTopic() {
		return topic;
	}

	protected void setTopic(String topic) {
		this.topic = topic;
	}

	protected c_2 getMsg() {
		return msg;
	}

	protected void setMsg(c_2 msg) {
		this.msg = msg;
	}

	/**
	 * Equal only when both msgId and user match, with an absent user counting as "". Topic is
	 * ignored. If reading msgId throws b_2, the result is false.
	 */
	public boolean equals(Object object) {
		boolean isEqual = false;
		if (object instanceof Message) {

			c_2 currentObjectJson = ((Message) object).getMsg();
			c_2 jsonMsg = getMsg();
			String msgId = "";
			String user = "";
			String currentObjectUser = "";
			String currentObjectMsgId = "";

			try {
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
			} catch (b_2 e) {
				LogUtil.e(LOGTAG, "transform to json failed --> exception ", e);
			}
		}

		return isEqual;
	}

}
