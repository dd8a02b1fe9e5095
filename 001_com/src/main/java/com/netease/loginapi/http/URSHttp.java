/*
 * Builds HTTP clients: the static async() and sync() factories return builders whose want or
 * wantString call records the expected result type and then creates the comms object. A static
 * HttpConfig with UTF-8, a version header, 10-second read and connect timeouts and a RequestSigner
 * is set on every comms object these builders create. The async builder starts from the protocol
 * chosen by NEConfig, a DefaultPretask and an optional process-wide default builder, and can then
 * take progress and interval from a URSAPIBuilder.
 */
package com.netease.loginapi.http;

import com.netease.loginapi.NEConfig;
import com.netease.loginapi.expose.MethodReserved;
import com.netease.loginapi.expose.Progress;
import com.netease.loginapi.expose.URSAPI;
import com.netease.loginapi.expose.URSAPIBuilder;
import com.netease.loginapi.http.impl.AsyncHttpCommsImpl;
import com.netease.loginapi.http.impl.HttpCommsImpl;
import com.netease.loginapi.http.reader.LibraryResponseReader;
import com.netease.loginapi.http.security.RequestSigner;
import com.netease.loginapi.impl.task.DefaultPretask;
import com.netease.loginapi.library.CompatMessage;
import com.netease.loginapi.library.LibraryResult;
import com.netease.loginapi.util.Commons;
import com.netease.urs.android.http.Compressor;
import com.netease.urs.android.http.Header;
import com.netease.urs.android.http.HttpConfig;
import com.netease.urs.android.http.message.BasicHttpHeader;
import com.netease.urs.android.http.utils.parameter.ParameterSerializer;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class URSHttp implements MethodReserved {

	static {
		// Runs at class load, before any builder here is used, so parameter serialization converts
		// values through DefaultParameterSetup.
		ParameterSerializer.setValueConverter(new DefaultParameterSetup());
	}

	private static HttpConfig defaultConfig;

	static {
		// Both timeouts are 10 seconds converted to milliseconds, 10000 each.
		defaultConfig = new HttpConfig().setCharset("utf-8").addHeader("yd-version", "2.1.1")
				.setReadTimeout((int) TimeUnit.SECONDS.toMillis(10L))
				.setConnectTimeout((int) TimeUnit.SECONDS.toMillis(10L))
				.setRequestSigner(new RequestSigner());
	}

	public static AsyncCommsBuilder async() {
		return new AsyncCommsBuilder();
	}

	/**
	 * ursapiId becomes the builder's from value.
	 */
	public static AsyncCommsBuilder async(int ursapiId, AsyncHttpComms.AsyncCommsCallback callback) {
		return new AsyncCommsBuilder(ursapiId, callback);
	}

	public static AsyncCommsBuilder async(URSAPI ursapi, AsyncHttpComms.AsyncCommsCallback callback) {
		return new AsyncCommsBuilder(ursapi, callback);
	}

	public static AsyncCommsBuilder async(AsyncHttpComms.AsyncCommsCallback callback) {
		return new AsyncCommsBuilder(callback);
	}

	public static SyncCommsBuilder sync() {
		return new SyncCommsBuilder();
	}

	/**
	 * 异步请求的构造工具，默认连接建立和读数据的超时都为10秒钟
	 */
	public static class AsyncCommsBuilder extends HttpCommsBuilder {

		/**
		 * Static and shared by every builder; once set, each AsyncCommsBuilder constructed
		 * afterwards copies its tag, from, callback, parallel flag, URL builder, protocol, accept
		 * codes and reader in applyDefaults.
		 */
		private static AsyncCommsBuilder defaultBuilder;

		public static void setDefaultAsyncCommsBuilder(AsyncCommsBuilder builder) {
			defaultBuilder = builder;
		}

		private URLBuilder urlBuilder;

		private AsyncHttpComms.AsyncCommsCallback callback;

		private boolean parallel;

		private String httpProtocol;

		private boolean compatInformDisabled;

		private HashSet<HttpPretask> pretasks;

		private URSAPIBuilder ursapiBuilder;

		private Object tag;

		private int minInterval;

		private Progress progress;

		/**
		 * Order matters: protocol and DefaultPretask are set first, then applyDefaults may
		 * overwrite the protocol; the constructors that call this() assign from and callback
		 * afterwards, so their arguments win over the defaults.
		 */
		public AsyncCommsBuilder() {
			this.httpProtocol = (NEConfig.https() ? "https" : "http");
			// Pretasks are deduplicated by their equals and hashCode; the default builder's
			// pretasks are not copied.
			this.pretasks = new HashSet(3);

			this.pretasks.add(new DefaultPretask());

			applyDefaults();
		}

		public AsyncCommsBuilder(int urs, AsyncHttpComms.AsyncCommsCallback callback) {
			this();
			this.from = urs;
			this.callback = callback;
		}

		public AsyncCommsBuilder(URSAPI ursapi, AsyncHttpComms.AsyncCommsCallback callback) {
			this();
			this.from = ursapi.code;
			this.callback = callback;
		}

		public AsyncCommsBuilder(AsyncHttpComms.AsyncCommsCallback callback) {
			this();
			this.callback = callback;
		}

		private void applyBuilder(URSAPIBuilder builder) {
			// Only progress and minInterval are copied; a null builder leaves both unchanged.
			if (builder != null) {
				this.progress = builder.getProgress();
				setMinInterval(builder.getMinInterval());
			}
		}

		private void applyDefaults() {
			if (defaultBuilder != null) {
				this.tag = defaultBuilder.tag;
				this.from = defaultBuilder.from;
				this.callback = defaultBuilder.callback;
				this.parallel = defaultBuilder.parallel;
				this.urlBuilder = defaultBuilder.urlBuilder;
				this.httpProtocol = defaultBuilder.httpProtocol;

				// The accept-code array is assigned by reference, so it is shared with the default
				// builder rather than copied.
				setAcceptCode(defaultBuilder.getAcceptCode());
				setResponseReader(defaultBuilder.getReader());
			}
		}

		protected AsyncHttpComms buildComms() {
			// Each call wraps a new HttpCommsImpl, configured with the shared defaultConfig, in an
			// AsyncHttpCommsImpl that also receives this builder.
			HttpComms comms = new HttpCommsImpl(this);
			if (URSHttp.defaultConfig != null) {
				comms.setHttpConfig(URSHttp.defaultConfig);
			}
			return new AsyncHttpCommsImpl(comms, this);
		}

		public AsyncCommsBuilder addPretask(HttpPretask condition) {
			this.pretasks.add(condition);
			return this;
		}

		@Deprecated
		public AsyncCommsBuilder clearConditions() {
			return clearPretasks();
		}

		public AsyncCommsBuilder clearPretasks() {
			if (this.pretasks != null) {
				this.pretasks.clear();
			}
			return this;
		}

		@Override
		public Object clone() throws CloneNotSupportedException {
			// HttpCommsBuilder does not override clone, so this is Object.clone: a shallow copy
			// that shares the pretask set, header list and accept-code array with this builder.
			return super.clone();
		}

		@Override
		protected Object create() {
			// Called by want and wantString after the result class has been recorded.
			return buildComms();
		}

		public AsyncCommsBuilder disableCompatInform() {
			this.compatInformDisabled = true;
			return this;
		}

		public AsyncHttpComms.AsyncCommsCallback getCallback() {
			return this.callback;
		}

		@Override
		public int getFrom() {
			return this.from;
		}

		public String getHttpProtocal() {
			return this.httpProtocol;
		}

		public int getMinInterval() {
			return this.minInterval;
		}

		public HashSet<HttpPretask> getPretasks() {
			return this.pretasks;
		}

		public Progress getProgress() {
			return this.progress;
		}

		public Object getTag() {
			return this.tag;
		}

		public URLBuilder getURLBuilder() {
			return this.urlBuilder;
		}

		public URSAPIBuilder getURSAPIBuilder() {
			return this.ursapiBuilder;
		}

		public boolean isCompatInformDisabled() {
			return this.compatInformDisabled;
		}

		public boolean isParallel() {
			return this.parallel;
		}

		public AsyncCommsBuilder parallel() {
			this.parallel = true;
			return this;
		}

		public AsyncCommsBuilder setCallback(AsyncHttpComms.AsyncCommsCallback callback) {
			this.callback = callback;
			return this;
		}

		public AsyncCommsBuilder setFrom(int from) {
			this.from = from;
			return this;
		}

		public AsyncCommsBuilder setHttpProtocal(String protocol) {
			// Anything other than exactly "http" or "https", including null or "HTTPS", is ignored
			// and the current protocol kept.
			if (("http".equals(protocol)) || ("https".equals(protocol))) {
				this.httpProtocol = protocol;
			}
			return this;
		}

		public AsyncCommsBuilder setMinInterval(int minInterval) {
			this.minInterval = minInterval;
			return this;
		}

		public AsyncCommsBuilder setProgress(Progress progress) {
			this.progress = progress;
			return this;
		}

		public AsyncCommsBuilder setTag(Object tag) {
			this.tag = tag;
			return this;
		}

		public AsyncCommsBuilder setURLBuilder(URLBuilder urlBuilder) {
			this.urlBuilder = urlBuilder;
			return this;
		}

		public AsyncCommsBuilder setURSAPIBuilder(URSAPIBuilder ursapiBuilder) {
			this.ursapiBuilder = ursapiBuilder;
			// Progress and minInterval are copied now, so later changes to them in the
			// URSAPIBuilder are not seen by this builder.
			applyBuilder(ursapiBuilder);
			return this;
		}
	}

	public static abstract class HttpCommsBuilder<T, Self> implements MethodReserved, Cloneable {

		/**
		 * -1 until a caller, a constructor or the default builder supplies an id.
		 */
		protected int from = -1;

		protected Class<?> resultClass;

		private Compressor compress;

		/**
		 * Accepted HTTP status codes default to 201 and 200.
		 */
		private int[] acceptCodes = { 201, 200 };

		private List<Header> headers = new ArrayList(5);

		private ResponseReader reader;

		private CompatMessage compatMessage;

		public HttpCommsBuilder<T, Self> addHeader(String name, String value) {
			BasicHttpHeader header = new BasicHttpHeader(name, value);

			// A header already in the list, as judged by BasicHttpHeader's equals, is not added
			// again.
			if (!this.headers.contains(header)) {
				this.headers.add(header);
			}

			return this;
		}

		protected abstract T create();

		public Self enableCompress(Compressor compress) {
			this.compress = compress;
			return (Self) this;
		}

		public int[] getAcceptCode() {
			return this.acceptCodes;
		}

		public CompatMessage getCompatMessage() {
			return this.compatMessage;
		}

		public Compressor getCompress() {
			return this.compress;
		}

		public int getFrom() {
			return this.from;
		}

		public List<Header> getHeaders() {
			return this.headers;
		}

		public ResponseReader getReader() {
			return this.reader;
		}

		public Class<?> getResultClass() {
			return this.resultClass;
		}

		public Self setAcceptCode(int... codes) {
			// The varargs array is stored as given; calling with no arguments stores an empty
			// array.
			this.acceptCodes = codes;
			return (Self) this;
		}

		public Self setCompatMessage(CompatMessage sender) {
			this.compatMessage = sender;
			return (Self) this;
		}

		public Self setResponseReader(ResponseReader reader) {
			this.reader = reader;
			return (Self) this;
		}

		/** 设置返回的对象类型 */
		public T want(Class<?> clazz) {
			this.resultClass = clazz;

			// For a result class that Commons.classInstanceOf reports as a LibraryResult type, the
			// reader is replaced with a LibraryResponseReader, overriding any reader set earlier
			// or copied from defaults.
			if (Commons.classInstanceOf(clazz, LibraryResult.class)) {
				setResponseReader(new LibraryResponseReader());
			}

			return create();
		}

		/** 设置返回String类型 */
		public T wantString() {
			// Unlike want, leaves the current reader as it is.
			this.resultClass = String.class;
			return create();
		}
	}

	public static class SyncCommsBuilder extends URSHttp.HttpCommsBuilder<HttpComms, SyncCommsBuilder> {

		@Override
		public HttpComms create() {
			// Returns the synchronous client directly, with the shared defaultConfig applied.
			HttpComms comms = new HttpCommsImpl(this);
			if (URSHttp.defaultConfig != null) {
				comms.setHttpConfig(URSHttp.defaultConfig);
			}
			return comms;
		}
	}

}
