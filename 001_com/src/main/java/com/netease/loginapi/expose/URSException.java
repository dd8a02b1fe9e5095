/*
 * Runtime exception carrying a type (runtime, IO or business) and a numeric code, kept in two
 * separate fields. from maps common network, encoding, JSON, certificate, server-response and
 * parameter failures onto such pairs and returns an existing URSException unchanged; the of*
 * factories build one directly from a type, code and message. URSCodeSpec can pack a type and code
 * into one int by putting the type in the top three bits.
 */
package com.netease.loginapi.expose;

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
 * URS接口异常，运行时异常，表示一个接口返回的错误，或者在进行和服务器交互时的异常
 *
 * @see RuntimeException
 */
public class URSException extends RuntimeException {

	/** 指示这是一个{@link RuntimeException}，默认的请求异常返回此类型 */
	public static final int RUNTIME_EXCEPTION = 0x1 << 29;
	/**
	 * 指示这是一个IO请求异常，常见错误包括{@link java.net.MalformedURLException},
	 * {@link java.io.UnsupportedEncodingException}
	 */
	public static final int IO_EXCEPTION = 0x2 << 29;
	/**
	 * 指示这是一个业务异常
	 */
	public static final int BUSINESS_EXCEPTION = 0x3 << 29;

	private int code;

	private int codeType;

	private Object exposedErrorResponse;

	private Object tag;

	public URSException(int type, int code, String detailMessage) {
		super(detailMessage);
		this.codeType = type;
		this.code = code;
	}

	public URSException(int type, int spec, Throwable e) {
		super(e);
		this.codeType = type;
		this.code = spec;
	}

	/**
	 * Example: codeSpecToString(IO_EXCEPTION, 1002) gives "CodeSpec: IO_EXCEPTION 1002"; an
	 * unknown type yields an empty description.
	 */
	public static String codeSpecToString(int type, int spec) {
		return new StringBuilder("CodeSpec: ").append(typeDescription(type)).append(" ").append(spec).toString();
	}

	/**
	 * 将外部异常转换为URS异常以便于用户处理
	 *
	 * @param e
	 */
	public static URSException from(Throwable e) {
		int spec;
		int type;
		// Tests run top to bottom and the first match decides; the numbered codes 1001 to 1007 are
		// paired with IO_EXCEPTION and the RuntimeCode values with RUNTIME_EXCEPTION.
		if ((e instanceof MalformedURLException) || (e instanceof InvalidRequestException)) {
			spec = 1001;
			type = IO_EXCEPTION;
		} else if ((e instanceof UnsupportedEncodingException)) {
			spec = 1002;
			type = IO_EXCEPTION;
		} else if ((e instanceof SocketException)) {
			// ConnectException is a subclass of SocketException, so it must be checked inside this
			// branch: refused connections get 2004, every other socket error 2005.
			if ((e instanceof ConnectException)) {
				spec = RuntimeCode.CONNECT_REFUSED;
				type = RUNTIME_EXCEPTION;
			} else {
				spec = RuntimeCode.CONNECT_ABORT;
				type = RUNTIME_EXCEPTION;
			}

		} else if ((e instanceof SocketTimeoutException)) {
			spec = RuntimeCode.CONNECT_TIMEOUT;
			type = RUNTIME_EXCEPTION;
		} else if ((e instanceof JsonException)) {
			spec = 1004;
			type = IO_EXCEPTION;
		} else if ((e instanceof HttpsCertificateException)) {
			spec = RuntimeCode.HTTPS_CERTIFICATE_ERROR;
			type = RUNTIME_EXCEPTION;
		} else if ((e instanceof ServerResponseException)) {
			spec = 1006;
			type = IO_EXCEPTION;
		} else if ((e instanceof ParamCheckException)) {
			spec = 1007;
			type = IO_EXCEPTION;
		} else if ((e instanceof URSException)) {
			// Already a URSException, so it is returned as is, keeping its type, code, tag and
			// error response.
			return (URSException) e;
		} else {
			// Everything unmatched, including a null argument (instanceof is false for null),
			// becomes INNER_ERROR -1 of runtime type.
			spec = RuntimeCode.INNER_ERROR;
			type = RUNTIME_EXCEPTION;
		}

		return new URSException(type, spec, e);
	}

	public static URSException ofBisuness(int spec, String detailMessage) {
		return new URSException(BUSINESS_EXCEPTION, spec, detailMessage);
	}

	public static URSException ofIO(int spec, String detailMessage) {
		return new URSException(IO_EXCEPTION, spec, detailMessage);
	}

	public static URSException ofRuntime(int spec, String detailMessage) {
		return new URSException(RUNTIME_EXCEPTION, spec, detailMessage);
	}

	public static void throwError(Throwable e) throws URSException {
		// Never returns normally; the mapped exception is always thrown.
		throw from(e);
	}

	public static String typeDescription(int type) {
		// Compares exactly, so a packed code spec must go through URSCodeSpec.getType first; any
		// other value maps to an empty string.
		return type == RUNTIME_EXCEPTION ? "RUNTIME_EXCEPTION" : type == IO_EXCEPTION ? "IO_EXCEPTION"
				: type == BUSINESS_EXCEPTION ? "BUSINESS_EXCEPTION" : "";
	}

	public int getCode() {
		return this.code;
	}

	/**
	 * 返回格式化的服务器错误信息返回对象，默认为空
	 */
	public Object getExposedErrorResponse() {
		return this.exposedErrorResponse;
	}

	@Override
	public String getLocalizedMessage() {
		// Returns an empty string instead of null, so callers can append the message without a
		// check.
		return super.getLocalizedMessage() == null ? "" : super.getLocalizedMessage();
	}

	@Override
	public String getMessage() {
		return super.getMessage() == null ? "" : super.getMessage();
	}

	public Object getTag() {
		return tag;
	}

	public int getType() {
		return this.codeType;
	}

	/**
	 * 设置在{@link #getExposedErrorResponse()}中的服务器错误信息对象
	 *
	 * @param errorResponse
	 * @see #getExposedErrorResponse()
	 */
	public void setExposedErrorResponse(Object errorResponse) {
		this.exposedErrorResponse = errorResponse;
	}

	/**
	 * 为异常设置一个标识
	 *
	 * @param tag
	 */
	public URSException setTag(Object tag) {
		this.tag = tag;
		return this;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		// Example: ofBisuness(5, "bad").setTag("x") prints "[CodeSpec: BUSINESS_EXCEPTION 5]bad
		// Tag:x".
		sb.append("[").append(codeSpecToString(getType(), getCode())).append("]").append(getMessage());
		if (tag != null) {
			sb.append(" Tag:" + tag);
		}
		return sb.toString();
	}

	/**
	 * URS异常错误码规范
	 */
	public static class URSCodeSpec {

		private static final int TYPE_SHIFT = 29;

		/** 代码类型的掩码，包括RUNTIME_EXCEPTION, IO_EXCEPTION, BUSINESS_EXCEPTION */
		private static final int TYPE_MASK = 0x7 << TYPE_SHIFT;

		public static int getCode(int codeSpec) {
			// Clears the top three bits, leaving the low 29-bit code.
			return codeSpec & ~(TYPE_MASK);
		}

		public static int getType(int codeSpec) {
			return codeSpec & TYPE_MASK;
		}

		public static int makeCode(int type, int code) {
			// Example: makeCode(IO_EXCEPTION, 1001) sets bit 30 on 1001, giving 1073742825; any
			// bits of code above bit 28 are dropped.
			return (code & ~TYPE_MASK) | (type & TYPE_MASK);
		}
	}

}
