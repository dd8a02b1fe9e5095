/*
 * Runs one HTTP request through an HttpStack with a cache in front. initRequest loads any cached
 * entry or stored response file into an HttpResponse2. connect asks that response whether to
 * revalidate or fetch, runs the request, and on the streaming path writes the body straight into
 * the cache. Otherwise getBody later reads the body into memory, and close caches that copy.
 * disconnect sets the volatile closed flag, which the execute steps and read loops check, so it
 * can stop a request in progress on another thread.
 */
package com.netease.http.core;

import android.text.TextUtils;

import com.netease.cache.SdCardException;
import com.netease.http.cache.CacheEntry;
import com.netease.http.cache.CacheException;
import com.netease.http.cache.CacheManager;
import com.netease.http.proxy.ProxyException;
import com.netease.http.stream.CountingInputStream;
import com.netease.snailread.util.DeviceNetworkUtil;
import com.netease.common.AppContext;
import com.netease.common.Logger;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.zip.GZIPInputStream;

public class HttpConnection implements HttpResponse3 {

	Request request;
	HttpStack transport;
	HttpConnection2 stream = null;
	HttpResponse2 response = new HttpResponse2();
	volatile boolean closed;
	int pendingCode = -1;
	/**
	 * Status from the last executeRequest, -1 when nothing was sent; hasBody reports true only
	 * when it is positive.
	 */
	int lastStatus = 0;
	InputStream inputStream;
	byte[] body;

	public HttpConnection(HttpStack transport) {
		this.transport = transport;
	}

	public static HttpResponse3 createConnection(HttpStack transport, Request request) {
		HttpConnection conn = new HttpConnection(transport);
		conn.initRequest(request);
		return conn;
	}

	@Override
	public boolean isConnected() {
		return closed;
	}

	public void initRequest(Request request) {
		this.request = request;
		request.buildUrl();
		// Only signed requests consult the cache here: verbose ones reuse a stored response file,
		// and others a cache entry with expiry data, which getCacheState later inspects.
		if (request.isSigned()) {
			if (request.isVerbose()) {
				response.setNetResponse(CacheManager.getHttpEntry(request.getCacheKey(), false));
			} else {
				CacheEntry cacheEntry = CacheManager.loadCacheEntry(null, request.getCacheKey());
				response.setCacheEntry(cacheEntry);
			}
		}
	}

	private void cleanup() {
	}

	/**
	 * Rejects a missing stream or a closed connection up front. A NullPointerException is retried
	 * once unless the connection is closed. If disconnect ran meanwhile, the finally block turns
	 * any outcome into an IOException, discarding the response.
	 */
	private StackResponse executeStream(HttpConnection2 stream) throws Exception {
		if (stream == null) {
			throw new Exception();
		}
		if (closed) {
			throw new IOException("Http closed");
		}
		try {
			return transport.execute(stream);
		} catch (NullPointerException e) {
			if (closed) {
				cleanup();
				throw e;
			} else {
				return transport.execute(stream);
			}
		} catch (Exception e) {
			if (!closed) {
			}
			throw e;
		} finally {
			if (closed) {
				cleanup();
				throw new IOException("close after execute");
			}
		}
	}

	private int executeRequest() throws Exception {
		if (stream != null) {
			stream.release();
			stream = null;
		}
		int statusCode = -1;
		int cacheState = response.getCacheState();
		// Urgent requests send nothing: an expired cache entry is dropped, and both the returned
		// status and lastStatus are -1.
		if (request.isUrgent()) {
			if (cacheState == 2 || cacheState == 1) {
				response.setCacheEntry((CacheEntry) null);
			}
			lastStatus = -1;
		} else {
			try {
				switch (cacheState) {
				// Revalidation: on 304 the cached entry is kept, and its headers are refreshed
				// when the key is hashed. On 200 the cache is rewritten from the live body when
				// allowed, and the entry is then dropped. Any other status except 401 drops the
				// entry.
				case 1:
					stream = transport.newConnection(request, response);
					response.setResult(executeStream(stream));
					statusCode = response.getStatusCode();
					if (statusCode == 304) {
						if (request.isKeyHashed()) {
							CacheManager.updateCache(request, response.getHeaders(), response.getCacheEntry(), null, 0,
									false, this, statusCode);
						}
						// Clearing the result makes getStatusCode report 200 from the kept entry
						// and makes the body come from the cache file.
						response.setResult((StackResponse) null);
					} else if (statusCode != 200) {
						if (statusCode != 401) {
							response.setCacheEntry((CacheEntry) null);
						}
					} else {
						if (rejectHtmlResponse()) {
							return 405;
						}
						if (request.isKeyHashed() && request.isNoBody()) {
							CacheManager.updateCache(request, response.getHeaders(), response.getCacheEntry(),
									wrapProgressStream(), (int) getContentLength(), true, this, statusCode);
						}
						response.setCacheEntry((CacheEntry) null);
					}
					break;
				case 2:
					stream = transport.newConnection(request, response);
					response.setResult(executeStream(stream));
					statusCode = response.getStatusCode();
					if (statusCode == 200 || statusCode == 206) {
						if (rejectHtmlResponse()) {
							return 405;
						}
						if (request.isKeyHashed() && request.isNoBody()) {
							deleteStaleCache();
							CacheEntry cache = CacheManager.cacheResponse(request, response.getHeaders(),
									wrapProgressStream(), (int) getContentLength(), this, statusCode);
							// Non-verbose requests store the new entry by key; verbose ones point
							// the response at the written file instead, which getStream then
							// prefers.
							if (!request.isVerbose()) {
								CacheManager.saveEntry(request.getCacheKey(), cache);
							} else if (cache != null) {
								response.setNetResponse(cache.getFile());
							}
						}
					} else if (statusCode != 401) {
						response.setCacheEntry((CacheEntry) null);
					}
					break;
				}
				lastStatus = statusCode;
			} catch (IOException e) {
				if (stream != null) {
					stream.release();
				}
				throw e;
			} catch (Exception e) {
				if (stream != null) {
					stream.release();
				}
				throw e;
			}
			shouldRetry();
			// For a 401, a streamed request gets the header returned by buildParams, and the
			// connection is dropped so that connect can run once more.
			if (statusCode == 401) {
				HashMap<String, String> headers = response.getRequestHeaders();
				HttpHeader dateHeader = request.buildParams(headers);
				if (request.isStreamed() && dateHeader != null) {
					request.addHeader(dateHeader.getName(), dateHeader.getValue());
				}
				if (stream != null) {
					stream.release();
					stream = null;
				}
			}
		}
		return statusCode;
	}

	/**
	 * Checks only skip-cache requests whose Content-Type starts with text/htm. A body declaring 1
	 * to 2047 bytes is read line by line into a buffer. In every matching case the connection is
	 * released, the result cleared, and executeRequest reports 405 without changing lastStatus.
	 */
	private boolean rejectHtmlResponse() {
		if (request.isSkipCache()) {
			String contentType = response.getContentType();
			if (!TextUtils.isEmpty(contentType) && contentType.startsWith("text/htm")) {
				StringBuffer buffer = new StringBuffer();
				long size = response.getContentLength();
				if (size > 0 && size < 2048) {
					InputStream inStream = response.getStream();
					if (inStream != null) {
						BufferedReader reader = new BufferedReader(new InputStreamReader(inStream));
						try {
							String line = null;
							while ((line = reader.readLine()) != null) {
								buffer.append(line);
							}
						} catch (Exception e) {
						}
					}
				}
				stream.release();
				response.setResult((StackResponse) null);
				return true;
			}
		}
		return false;
	}

	@Override
	public int connect() throws Exception {
		try {
			// With policy bits 2 and 4 both set, a request on the EWirelessNET or EWirelessWAP
			// types fails at once with ProxyException, before any cache work.
			if ((request.getErrorPolicy() & 2) != 0) {
				if ((request.getErrorPolicy() & 4) != 0) {
					DeviceNetworkUtil.WirelessType wifi = DeviceNetworkUtil.getWirelessType(AppContext.getContext());
					if (wifi == DeviceNetworkUtil.WirelessType.EWirelessNET
							|| wifi == DeviceNetworkUtil.WirelessType.EWirelessWAP) {
						throw new ProxyException();
					}
				}
			}

			int statusCode = executeRequest();

			if (statusCode == 401) {
				if (request.isStreamed())
					statusCode = executeRequest();
			}
			if (statusCode == 401) {
				response.setCacheEntry((CacheEntry) null);
			} else if (statusCode == 403) {
				String msg = response.getResult().getHeader("X-Error");
				if (msg != null) {
					Logger.warn("403 X-Error", "" + msg);
				}
			} else if (statusCode == 404) {
				// Disconnecting sets closed, so the finally block below throws IOException instead
				// of returning the 404.
				disconnect();
			}
			if (response == null) {
				return -1;
			}
			// The status is read through HttpResponse2. After a 304 or a rejected HTML reply it is
			// 200 when cached data remains and -1 otherwise, never 304 or 405.
			return response.getStatusCode();

		} catch (Exception ex) {
			ex.printStackTrace();
			throw ex;
		} catch (Error error) {
			throw new Exception(error.getMessage());
		} finally {
			// If disconnect ran at any point, resources are released again and the call ends with
			// IOException, overriding a return or an earlier exception.
			if (closed) {
				disconnect();
				throw new IOException("http execute closed");
			}
		}
	}

	@Override
	public void close() {
		// Caches the in-memory body. This is skipped when closed, when nothing was read or
		// received, for unhashed keys, and for no-body requests, whose body was already cached
		// while streaming.
		if (closed || body == null || response.getResult() == null || !request.isKeyHashed() || request.isNoBody()) {
			return;
		}
		try {
			if (response.getCacheEntry() != null) {
				if (response.getStatusCode() == 200) {
					CacheManager.updateCache(request, response.getHeaders(), response.getCacheEntry(),
							new ByteArrayInputStream(body), body.length, true, null, 200);
				}
			} else {
				CacheEntry cache = CacheManager.cacheResponse(request, response.getHeaders(), new ByteArrayInputStream(
						body), body.length, null, 200);
				if (!request.isVerbose()) {
					CacheManager.saveEntry(request.getCacheKey(), cache);
				} else if (cache != null) {
					response.setNetResponse(cache.getFile());
				}
			}
		} catch (CacheException e) {
			e.printStackTrace();
		} catch (SdCardException e) {
			e.printStackTrace();
		}
	}

	private boolean shouldRetry() {
		return false;
	}

	@Override
	public int getStatusCode() {
		return response != null ? response.getStatusCode() : -1;
	}

	@Override
	public void disconnect() throws IOException {
		closed = true;
		if (stream != null) {
			stream.release();
			stream = null;
		}
		if (inputStream != null) {
			try {
				inputStream.close();
				inputStream = null;
			} catch (Exception e) {
			}
		}
		cleanup();
		body = null;
		if (response != null) {
			response.setCacheEntry((CacheEntry) null);
			response.setResult((StackResponse) null);
		}
	}

	public byte[] getBodyBytes() throws IOException {
		if (body == null) {
			body = readFullBody();
		}
		return body;
	}

	private InputStream getInputStream() {
		if (inputStream == null)
			inputStream = response.getStream();
		return inputStream;
	}

	private InputStream wrapProgressStream() throws IOException {
		InputStream srcInStream = getInputStream();
		if (srcInStream == null || closed) {
			throw new IOException("closed");
		}
		CountingInputStream inputStream = new CountingInputStream(srcInStream);
		// When the request has a cache entry, it becomes the progress listener and first gets the
		// bytes on disk and the expected total: 1000 cached bytes plus a Content-Length of 4000
		// report 1000 of 5000.
		if (response.getResult() != null) {
			if (request.getCacheEntry() != null) {
				inputStream.setListener(request.getCacheEntry());
				long fileLen = getCachedFileLength();
				request.getCacheEntry().onProgress((byte) 5,
						fileLen,
						getContentLength() + fileLen);
			}
		}
		return inputStream;
	}

	private byte[] readFullBody() throws IOException {
		CountingInputStream inputStream = null;
		try {
			InputStream srcInStream = getInputStream();
			if (srcInStream == null || closed) {
				throw new IOException("closed");
			}
			inputStream = new CountingInputStream(srcInStream);
			if (response.getResult() != null) {
				inputStream.setListener(request.getCacheEntry());
			}
			ByteArrayOutputStream bais = new ByteArrayOutputStream();
			// A length above Integer.MAX_VALUE wraps negative in this cast and is then read as
			// unknown length.
			int contentLength = (int) response.getContentLength();
			// A positive Content-Length is read exactly. Otherwise reading goes on until end of
			// stream, until closed, or until reads return nothing for 30000 ms after the last
			// data.
			if (contentLength > 0) {
				copyStream(inputStream, bais, contentLength);
			} else {
				long dataTimeout = System.currentTimeMillis();
				long timeout = 30000;
				byte buffer[] = new byte[4096];
				int pos = 0;
				while (!closed) {
					int numRead = inputStream.read(buffer, pos, buffer.length - pos);
					long t = System.currentTimeMillis();
					if (numRead < 0) {
						break;
					}
					if (numRead == 0) {
						if (t - dataTimeout > timeout) {
							break;
						} else {
							continue;
						}
					}
					dataTimeout = t;
					pos += numRead;
					if (pos == buffer.length) {
						bais.write(buffer, 0, buffer.length);
						pos = 0;
					}
				}
				if (pos > 0)
					bais.write(buffer, 0, pos);

				if (closed) {
					throw new IOException("Http readData close flg is set");
				}
			}
			return bais.toByteArray();
		} finally {
			if (inputStream != null)
				try {
					inputStream.close();
				} catch (Exception e) {
				}
		}
	}

	/**
	 * Each read asks for at most the free buffer space and the bytes still owed, so exactly len
	 * bytes are copied: a len of 5000 takes one full 4096-byte chunk, then 904 bytes. End of
	 * stream before that throws IOException. A set closed flag stops the loop, flushes what was
	 * read, then throws.
	 */
	private void copyStream(InputStream inStream, OutputStream outStream, int len) throws IOException {
		int dataLen = 0;
		byte data[] = new byte[4096];

		int bufLen = 0;
		while (dataLen < len) {
			if (closed) {
				break;
			}
			int recLen = inStream.read(data, bufLen, Math.min(data.length - bufLen, len - dataLen));

			if (recLen == -1) {
				throw new IOException("http readData from stream num mismatch");
			}
			bufLen += recLen;
			dataLen += recLen;
			if (bufLen == data.length) {
				outStream.write(data, 0, data.length);
				bufLen = 0;
			}
		}

		if (bufLen > 0) {
			outStream.write(data, 0, bufLen);
		}

		if (closed) {
			throw new IOException("http readData from stream close flg is set");
		}
	}

	public String getContentEncoding() {
		return response != null ? response.getContentEncoding() : null;
	}

	@Override
	public String getContentType() {
		return response != null ? response.getContentType() : null;
	}

	@Override
	public long getContentLength() {
		return response != null ? response.getContentLength() : -1;
	}

	@Override
	public boolean hasBody() {
		// False for urgent requests and cache-only answers, where lastStatus is -1; a rejected
		// HTML reply leaves the previous value.
		return lastStatus > 0;
	}

	public long getCachedFileLength() {
		long fileLen = 0;
		if (request.isDiskCacheOnly()) {
			com.netease.cache.CacheEntry cacheEntry = CacheManager.getHttpEntry(request.getCacheKey(), true);
			if (cacheEntry != null) {
				if (cacheEntry.exists()) {
					fileLen = cacheEntry.getFile().length();
				}
			}
		}
		return fileLen;
	}

	private void deleteStaleCache() {
		// For disk-cache-only requests the existing file is deleted, unless the reply carries
		// Accept-Ranges: bytes, in which case it is kept.
		if (request.isDiskCacheOnly()) {
			String acceptRanges = response.getResult().getHeader("Accept-Ranges");
			boolean isPartial = acceptRanges != null && acceptRanges.equals("bytes");
			if (!isPartial) {
				com.netease.cache.CacheEntry cacheEntry = CacheManager.getHttpEntry(request.getCacheKey(), true);
				if (cacheEntry != null) {
					if (cacheEntry.exists()) {
						cacheEntry.getFile().delete();
					}
				}
			}
		}
	}

	@Override
	public Object getBody() throws IOException {
		String encoding = getContentEncoding();
		// A gzip body is still buffered whole first; GZIPInputStream reads its header at
		// construction, so a non-gzip body throws IOException here. Any other encoding returns the
		// raw byte array, so callers must check the returned type.
		if (encoding != null && "gzip".equals(encoding)) {
			byte[] data = getBodyBytes();
			if (data != null) {
				return new GZIPInputStream(new CountingInputStream(new ByteArrayInputStream(data)));
			} else {
				return null;
			}
		}
		return getBodyBytes();
	}
}
