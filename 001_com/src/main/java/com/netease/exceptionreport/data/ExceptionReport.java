/*
 * Holds the fields of one exception report, filled through chained setters that each return the
 * same instance, and turns them into a JSON object string with toJson. The setters can be called
 * in any order and any number of times, and the last value wins. toJson reads the fields as they
 * are at call time. A string field never set stays null, and org.json's put drops a key whose
 * value is null, so that key is left out of the output.
 */
package com.netease.exceptionreport.data;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class ExceptionReport {
	private String appId;
	private String platform;
	private String version;
	private String channelId;
	private String deviceId;
	private String userId;
	private String osVersion;
	private String exceptionId;
	/**
	 * Timestamp in whatever unit the caller passes; it is written as a JSON number and stays 0
	 * when setTime is never called.
	 */
	private long time;
	private String title;
	private String callbackSymbols;
	private String deviceName;
	private String log;
	private String error;
	
	public ExceptionReport setAppId(String appId) {
		this.appId = appId;
		return this;
	}

	public ExceptionReport setCallbackSymbols(String callbackSymbols) {
		this.callbackSymbols = callbackSymbols;
		return this;
	}

	public ExceptionReport setChannelId(String channelId) {
		this.channelId = channelId;
		return this;
	}

	public ExceptionReport setDeviceId(String deviceId) {
		this.deviceId = deviceId;
		return this;
	}

	public ExceptionReport setDeviceName(String deviceName) {
		this.deviceName = deviceName;
		return this;
	}

	public ExceptionReport setError(String error) {
		this.error = error;
		return this;
	}

	public ExceptionReport setExceptionId(String exceptionId) {
		this.exceptionId = exceptionId;
		return this;
	}

	public ExceptionReport setLog(String log) {
		this.log = log;
		return this;
	}

	public ExceptionReport setOsVersion(String osVersion) {
		this.osVersion = osVersion;
		return this;
	}

	public ExceptionReport setPlatform(String platform) {
		this.platform = platform;
		return this;
	}

	public ExceptionReport setTime(long time) {
		this.time = time;
		return this;
	}

	public ExceptionReport setTitle(String title) {
		this.title = title;
		return this;
	}

	public ExceptionReport setUserId(String userId) {
		this.userId = userId;
		return this;
	}

	public ExceptionReport setVersion(String version) {
		this.version = version;
		return this;
	}

	public String toJson() {
		JSONObject obj = new JSONObject();
		
		try {
			obj.put("appId", appId);
			obj.put("platform", platform);
			obj.put("version", version);
			// channelId, userId and error are written only when non-null and non-empty, so an
			// empty string leaves the key out instead of sending an empty value. The other string
			// fields are written even when empty.
			if (!TextUtils.isEmpty(channelId)) {
				obj.put("channelId", channelId);
			}
			obj.put("deviceId", deviceId);
			if (!TextUtils.isEmpty(userId)) {
				obj.put("userId", userId);
			}
			obj.put("osVersion", osVersion);
			obj.put("exceptionId", exceptionId);
			obj.put("time", time);
			obj.put("title", title);
			obj.put("callbackSymbols", callbackSymbols);
			obj.put("deviceName", deviceName);
			obj.put("log", log);
			if (!TextUtils.isEmpty(error)) {
				obj.put("error", error);
			}
		} catch (JSONException e) {
			// If a put fails, the stack trace is printed and the keys added before it are still
			// returned in the JSON string.
			e.printStackTrace();
		}
		
		return obj.toString();
	}
}
