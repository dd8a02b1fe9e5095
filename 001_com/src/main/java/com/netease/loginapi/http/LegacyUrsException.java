/*
 * Older exception carrying a single numeric code in the 1000 range and its own copy of the
 * message. from maps common failures to those codes in the same order as URSException.from,
 * returns an existing instance unchanged and falls back to UNKNOWN_ERROR; toString shows code,
 * message and tag.
 */
package com.netease.loginapi.http;

import com.netease.loginapi.library.exception.ParamCheckException;
import com.netease.loginapi.library.exception.ServerResponseException;
import com.netease.loginapi.util.json.JsonException;
import com.netease.urs.android.http.HttpsCertificateException;
import com.netease.urs.android.http.InvalidRequestException;

import java.io.UnsupportedEncodingException;
import java.net.ConnectException;
import java.net.MalformedURLException;
import java.net.SocketException;
import java.net.SocketTimeoutException;

/**
 * 外层使用的异常表示对象
 */
@Deprecated
public class LegacyUrsException extends RuntimeException {

	/** 未知错误 */
	public static final int UNKNOWN_ERROR = 1000;

	/** 参数错误，代表请求数据 */
	public static final int INVALID_REQUEST = 1001;

	public static final int UNSUPPORTED_ENCODING = 1002;

	public static final int RESERVED_CODE_1003 = 1003;

	/** JSON解析错误 */
	public static final int JSON_ERROR = 1004;

	/** HTTPS相关错误，包括证书问题 */
	public static final int HTTP_ERROR = 1005;

	public static final int COMPAT_ERROR = 1006;

	/** 参数错误，代表设定参数时的错误 */
	public static final int PARAM_ERROR = 1007;

	public static final int SOCKET_TIMEOUT = 1010;

	/** 连接失败 */
	public static final int CONNECT_REFUSED = 1011;

	public static final int STATUS_CODE_INVALID = 1012;

	public static final int SOCKET_ERROR = 1019;

	public static final int RESERVED_CODE_1020 = 1020;

	public static final int RESERVED_CODE_1021 = 1021;

	public static final int RESERVED_CODE_1022 = 1022;

	public static final int RESERVED_CODE_1023 = 1023;

	/**
	 * 默认的错误类型，表示一般性错误或未处理的错误类型
	 */
	private static final int DEFAULT_CODE = 1000;

	private static final long serialVersionUID = -3473070155529137010L;

	private int code;

	private String message;

	private Object tag;

	public LegacyUrsException(int code, String msg) {
		super(msg);
		this.code = code;
		this.message = msg;
	}

	public LegacyUrsException(int code, Throwable cause) {
		super(cause);
		this.code = code;
		// cause must be non-null here, since getMessage is called on it; a null cause reaching
		// from would land here through the UNKNOWN_ERROR fallback and throw NullPointerException.
		this.message = cause.getMessage();
	}

	public static LegacyUrsException from(Throwable cause) {
		if ((cause instanceof MalformedURLException) || (cause instanceof InvalidRequestException))
			return new LegacyUrsException(INVALID_REQUEST, cause);
		if ((cause instanceof UnsupportedEncodingException))
			return new LegacyUrsException(UNSUPPORTED_ENCODING, cause);
		if ((cause instanceof SocketException)) {
			// ConnectException is a subclass of SocketException, so it is tested first inside this
			// branch: refused connections get 1011, all other socket errors 1019.
			if ((cause instanceof ConnectException))
				return new LegacyUrsException(CONNECT_REFUSED, cause);
			return new LegacyUrsException(SOCKET_ERROR, cause);
		}
		if ((cause instanceof SocketTimeoutException))
			return new LegacyUrsException(SOCKET_TIMEOUT, cause);
		// JSON errors use the message-only constructor, so the parse exception is not attached as
		// the cause.
		if ((cause instanceof JsonException))
			return new LegacyUrsException(JSON_ERROR, cause.getMessage());
		if ((cause instanceof HttpsCertificateException))
			return new LegacyUrsException(HTTP_ERROR, cause);
		if ((cause instanceof ServerResponseException))
			return new LegacyUrsException(COMPAT_ERROR, cause);
		if ((cause instanceof ParamCheckException)) {
			return new LegacyUrsException(PARAM_ERROR, cause);
		}
		// Already this type, so it is returned unchanged with its code and tag.
		if ((cause instanceof LegacyUrsException)) {
			return ((LegacyUrsException) cause);
		}
		return new LegacyUrsException(UNKNOWN_ERROR, cause);
	}

	public static void throwError(Throwable cause) throws LegacyUrsException {
		throw from(cause);
	}

	public int getCode() {
		return this.code;
	}

	public LegacyUrsException setTag(Object tag) {
		this.tag = tag;
		return this;
	}

	@Deprecated
	public String getErrorMessage() {
		return this.message;
	}

	public Object getTag() {
		return tag;
	}

	@Override
	public String toString() {
		// Example: code 1004, message "bad json" and tag "x" give "[1004]:bad json Tag:x"; a null
		// message prints as "null".
		String result = "[" + getCode() + "]:" + this.message;
		if (tag != null) {
			result += " Tag:" + tag;
		}
		return result;
	}
}
