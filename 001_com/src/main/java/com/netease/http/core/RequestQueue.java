/*
 * Runs HTTP requests on worker threads that block on a shared priority queue. A worker takes a
 * request, may merge it with an identical running request keyed by full URL plus path, opens a
 * response through a lazily created HttpStack shared by all workers, and reports through the
 * request's listener. Urgent enqueues may add one short-lived extra worker when every worker is
 * busy, and negative internal status values steer retry, requeue and failure delivery.
 */
package com.netease.http.core;

import com.netease.cache.SdCardException;
import com.netease.common.AppContext;
import com.netease.common.Logger;
import com.netease.http.cache.CacheException;
import com.netease.http.okhttp.OkHttpEngine;
import com.netease.http.proxy.ProxyException;
import com.netease.snailread.util.DeviceNetworkUtil;
import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Vector;

public class RequestQueue {
	/**
	 * Low byte of a priority value; bits above it, such as 0x100, are queue placement flags.
	 */
	private static final int PRIORITY_MASK = 0xFF;

	private int threadCount = 4;
	private int threadPriority;
	private static int extraThreads = 1;
	boolean stopped = false;
	long lastConnectTime;
	static int counter = 0;
	HttpStack httpStack;
	LinkedList<Worker> workers;
	PriorityRequestQueue<Request> requestQueue;
	/**
	 * Merge groups keyed by full URL plus path; each list starts with the request actually
	 * executed, then those that joined.
	 */
	HashMap<String, Vector<Request>> pendingByKey;

	public RequestQueue(int threads, int priority) {
		threadCount = threads;
		threadPriority = priority;

		// initialize request queue
		requestQueue = new PriorityRequestQueue<Request>();
		pendingByKey = new HashMap<String, Vector<Request>>();

		// initialize workers
		workers = new LinkedList<Worker>();
		// Workers start at once and block in take; Thread.setPriority rejects values outside 1 to
		// 10.
		for (int i = 0; i < threadCount; i++) {
			Worker worker = new Worker();
			worker.setPriority(threadPriority);
			workers.add(worker);
			worker.start();
		}
	}

	public RequestQueue() {
		this(4, 3);
	}

	public RequestQueue(int priority) {
		this(4, priority);
	}

	private HttpStack createHttpStack() {
		return new OkHttpEngine();
	}

	/**
	 * Takes all pending requests with the same key. The records will be removed
	 * from the pending map.
	 * 
	 * @param request
	 *            Source request containing the key.
	 * @return A list of requests with the same key.
	 */
	public Vector<Request> takeDuplicates(Request request) {
		Vector<Request> dups = null;
		if (request != null && request.isMergeable()) {
			synchronized (pendingByKey) {
				// Removing the key means later requests with the same key start a new group
				// instead of joining this finished one.
				dups = pendingByKey.remove(request.getFullUrl() + request.getPath());
			}
		}

		return dups;
	}

	/**
	 * Requeues all requests in the list
	 * 
	 * @param requests
	 */
	protected void requeue(Vector<Request> requests) {
		if (requests != null && requests.size() > 0) {
			for (Request request : requests) {
				// Each goes to the tail of its band unless its stored priority carries the 0x100
				// bit.
				requestQueue.put(request, request.getPriority());
			}
		}
	}

	/**
	 * Detects if there is any thread/worker idle currently.
	 * 
	 * @return true if there is a thread/worker idle.
	 */
	private boolean hasIdleWorker() {
		synchronized (workers) {
			for (Worker worker : workers) {
				if (!worker.isBusy()) {
					return true;
				}
			}
		}

		return false;
	}

	/**
	 * Spawns a temporary worker when all workers are busy, at most one beyond the
	 * regular workers and only after enough time has passed since the last
	 * connection.
	 */
	private void maybeSpawnWorker() {
		// With the defaults of 4 threads and 1 extra, spawning happens only when exactly 4 workers
		// exist and all are busy; the fifth blocks further spawns until it exits.
		if (workers.size() >= threadCount && workers.size() < (threadCount + extraThreads) && !hasIdleWorker()) {
			DeviceNetworkUtil.WirelessType wirelessType = DeviceNetworkUtil.getWirelessType(AppContext.getContext());
			boolean shouldCreatNewWorker;
			if (wirelessType == DeviceNetworkUtil.WirelessType.EWirelessNET || wirelessType == DeviceNetworkUtil.WirelessType.EWirelessWAP) {
				// 使用2g或者wap网络的话，至少间隔8秒才创建新的worker
				shouldCreatNewWorker = (System.currentTimeMillis() - lastConnectTime >= 8000);
			} else {
				// 其他情况，至少间隔2秒才创建新的worker
				shouldCreatNewWorker = (System.currentTimeMillis() - lastConnectTime >= 2000);
			}

			if (shouldCreatNewWorker) {
				// The temporary worker takes whatever is at the head of the queue, not necessarily
				// the request that triggered it.
				Worker worker = new TransientWorker();
				synchronized (workers) {
					workers.add(worker);
				}
				worker.start();
			}
		}
	}

	/**
	 * A temporary worker thread that handles a single request and then exits.
	 */
	class TransientWorker extends Worker {
		@Override
		@SuppressWarnings("unchecked")
		public void run() {
			Request request = requestQueue.take();
			if (!stopped && !quit) {
				if (request != null) {
					// urgent priority
					if ((request.getPriority() & PRIORITY_MASK) == 4) {
						processRequest(request);
					} else {
						processRequest(request);
					}
				}
			}
			synchronized (workers) {
				workers.remove(this);
			}
		}
	}

	/**
	 * A regular worker to handle actual requests.
	 */
	class Worker extends Thread {
		private Request current;
		private boolean busy;
		/**
		 * Reset per request; when true, an exception in executeRequest yields -3 so the group is
		 * requeued.
		 */
		private boolean aborted;
		protected boolean quit = false;
		private HttpResponse3 response;

		/**
		 * Detects if the worker is handling a task
		 * 
		 * @return true if worker is busy
		 */
		protected boolean isBusy() {
			return busy;
		}

		protected void closeResponse() {
			if (response != null) {
				try {
					response.disconnect();
				} catch (Exception e) {
					onError(e);
				}
				response = null;
			}
		}

		@Override
		@SuppressWarnings("unchecked")
		public void run() {
			while (!stopped && !quit) {
				Request request = requestQueue.take();
				if (request != null) {
					// urgent priority
					if ((request.getPriority() & PRIORITY_MASK) == 4) {
						processRequest(request);
					} else {
						processRequest(request);
					}
				}
			}
		}

		protected void processRequest(Request request) {
			if (request == null) {
				return;
			}

			if (httpStack == null) {
				httpStack = createHttpStack();
			}

			busy = true;
			aborted = false;
			current = request;

			// if request is mergeable, it may get merged with
			// an enqueued request.
			if (request.isMergeable()) {
				synchronized (pendingByKey) {
					Vector<Request> dups = pendingByKey.get(request.getFullUrl() + request.getPath());
					// An identical request is already running: this one joins its group and is
					// answered when that one delivers, without its own connection.
					if (dups != null) {
						// append current request to the pending list
						dups.add(request);
						busy = false;
						current = null;
						return;
					} else {
						// add current request to the pending list.
						Vector<Request> list = new Vector<Request>();
						list.add(request);
						pendingByKey.put(request.getFullUrl() + request.getPath(), list);
					}
				}
			}

			try {
				int status = -1;
				int retryCount = 0;
				// With the bound at 1 the request is executed at most once; a -1 result raises
				// retryCount to 1 and leads to the 10003 failure below.
				while (!stopped && retryCount < 1 && !request.isCancelled()) {
					status = executeRequest(request);
					if (status != -1) {
						break;
					} else {
						retryCount++;
					}
				}

				busy = false;
				// -3 means an abort mid-transfer: the whole group, including this request which
				// heads its own list, goes back on the queue.
				if (status == -3) {
					Vector<Request> dups = takeDuplicates(request);
					requeue(dups);

					current = null;
					return;
				}
				current = null;

				// Stopped or cancelled requests are reported with 10005, which requeues any joined
				// requests instead of failing them.
				if (shouldAbort(request)) {
					deliverFailure(request, 10005, null);
					return;
				}

				if (retryCount >= 1) {
					deliverFailure(request, 10003, null);
				}
			} catch (Exception e) {
				busy = false;
				onError(e);
				if (!request.isCancelled()) {
					deliverFailure(request, 10007, null);
				} else {
					deliverFailure(request, 10005, null);
				}
			}
		}

		private HttpResponse3 openResponse(Request request) throws Exception {
			if (httpStack == null) {
				HttpStack stack = createHttpStack();
				if (stack != null) {
					httpStack = stack;
				}
			}
			response = HttpConnection.createConnection(httpStack, request);
			lastConnectTime = System.currentTimeMillis();
			try {
				response.connect();
			} catch (SdCardException e) {
				// rethrow only when the error policy asks for exceptions
				if ((request.getErrorPolicy() & 1) != 0) {
					throw e;
				}
			} catch (CacheException e) {
				if ((request.getErrorPolicy() & 1) != 0) {
					throw e;
				}
			} catch (Exception e) {
				// Any other failure discards the response and, unless the request was cancelled,
				// shuts down the shared stack so the next request builds a new one, then rethrows.
				onError(e);
				if (response != null) {
					response.disconnect();
				}
				response = null;
				if (!request.isCancelled()) {
					closeStack();
				}
				throw e;
			}

			return response;
		}

		/**
		 * Returns the HTTP status after delivering, -1 for a retryable attempt with nothing
		 * delivered, -2 when a failure was already delivered, and -3 on abort.
		 */
		private int executeRequest(Request request) {
			int status = -1;
			try {
				// 开始连接时间
				long startTime = System.currentTimeMillis();
				HttpResponse3 response = null;

				try {
					// 断网异常的拦截在这里做
					response = openResponse(request);
				} catch (NullPointerException e) {
					// retry once after a short pause
					Thread.sleep(300L);
					response = openResponse(request);
				}
				status = response.getStatusCode();

				if (shouldAbort(request)) {
					return status;
				}

				// Only 200, 201 and 206 succeed; a 404 delivers failure 404 with its body and
				// returns 404.
				if (status != 200 && status != 201 && status != 206) {
					// -1 from the response has no body to read; it is reported and turned into -2
					// so processRequest does not report it again.
					if (status == -1) {
						deliverFailure(request, status, null);
						status = -2;
					} else {
						Object body = response.getBody();
						deliverFailure(request, status, body);
					}
				} else {
					// a WML content type counts as a failed attempt
					String contentType = response.getContentType();
					if (contentType != null && contentType.indexOf("vnd.wap.wml") >= 0) {
						status = -1;
						return status;
					}

					long contentLength = response.getContentLength();
					if (!shouldAbort(request)) {
						Object body = null;
						// A declared length of 0 or a no-body request skips reading, so the
						// listener gets a null body.
						if (contentLength != 0 && !request.isNoBody()) {
							body = response.getBody();
						}

						deliverSuccess(request, response.hasBody() ? status : 0, body);
						response.close();
					}
				}
			} catch (SdCardException e) {
				status = -2;
				Logger.d("HttpE", " dHR FileCreate is:" + e.toString() + " " + request.getFullUrl());
				deliverFailure(request, 10014, null);
			} catch (HttpException2 e) {
				status = -2;
				Logger.d("HttpE", " dHR WithoutNet is:" + e.toString() + " " + request.getFullUrl());
				deliverFailure(request, 10002, null);
			}
			catch (ProxyException e) {
				status = -2;
				Logger.d("HttpE", " dHR NoWifiNet is:" + e.toString() + " " + request.getFullUrl());
				deliverFailure(request, 10013, null);
			}
			catch (CacheException e) {
				status = -2;
				Logger.d("HttpE", " dHR SpaceAlarm is:" + e.toString() + " " + request.getFullUrl());
				deliverFailure(request, 10011, null);
			}
			catch (IOException e) {
				Logger.d("HttpE", " dHR ioexception is:" + e.toString() + " " + request.getFullUrl());
				if (aborted) {
					status = -3;
					return status;
				} else {
					status = -1;
				}

			}
			catch (IllegalStateException e) {
				closeStack();
				Logger.d("HttpE", " dHR IllegalStateException is:" + e.toString() + " " + request.getFullUrl());

				if (aborted) {
					status = -3;
					return status;
				} else {
					deliverFailure(request, 10009, null);
					status = -2;
				}

			} catch (Exception e) {
				Logger.d("HttpE", " dHR exception is:" + e.toString() + " " + request.getFullUrl());
				if (aborted) {
					status = -3;
					return status;
				} else {
					deliverFailure(request, 10009, null);
					status = -2;
				}
			} finally {
				// Runs on every path, including the early returns, so the worker never keeps a
				// response open between requests.
				closeResponse();
			}
			return status;
		}

		private void deliverSuccess(Request request, int status, Object body) {
			current = null;
			if (!stopped) {
				// Taking the group ends merging for this key; a list of one is just this request,
				// so it is reported alone.
				Vector<Request> duplicates = takeDuplicates(request);
				if (duplicates != null && duplicates.size() > 1) {
					if (request.getListener() != null)
						request.getListener().onError(duplicates, status, body);
				} else {
					if (request.getListener() != null)
						request.getListener().onError(request, status, body);
				}
			}
		}

		private void deliverFailure(Request request, int status, Object body) {
			current = null;
			if (!stopped) {
				// On 10005 only this request is reported; it is removed from its group and the
				// rest are requeued to run on their own.
				if (10005 == status) {
					Vector<Request> duplicates = takeDuplicates(request);
					if (duplicates != null) {
						duplicates.remove(request);
						requeue(duplicates);
					}
					if (request.getListener() != null) {
						request.getListener().onComplete(request, status, body);
					}
				} else {
					Vector<Request> duplicates = takeDuplicates(request);
					if (request.getListener() != null) {
						// Otherwise every request in the group, which includes this one, gets the
						// same status and body.
						if (request.isMergeable() && duplicates != null && duplicates.size() > 0) {
							request.getListener().onComplete(duplicates, status, body);
						} else {
							request.getListener().onComplete(request, status, body);
						}
					}
				}
			}
		}
	}

	public void enqueue(Request request, int priority) {
		requestQueue.put(request, priority);
		// Example: 0x104 goes to the head of the urgent band and may spawn a temporary worker;
		// 0x004 may also spawn but goes to the tail.
		if ((priority & PRIORITY_MASK) == 4) {
			maybeSpawnWorker();
		}
	}

	private boolean shouldAbort(Request request) {
		return stopped || request.isCancelled();
	}

	private void onError(Exception e) {
	}

	public void closeStack() {
		// Cleared before shutdown so the next worker to check it creates a fresh stack.
		HttpStack stack = httpStack;
		httpStack = null;
		try {
			if (stack != null) {
				stack.shutdown();
			}
		} catch (Exception e) {
			onError(e);
		}
	}

	public static void resetCache() {
		OkHttpEngine.initLibrary();
	}

	public void shutdown() {
		stopped = true;
		try {
			closeStack();
			for (Worker worker : workers) {
				try {
					worker.interrupt();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			workers.clear();
			pendingByKey.clear();
			// Clearing notifies the queue's lock, waking workers blocked in take; they get null
			// and see stopped.
			requestQueue.clear();
			requestQueue.notifyWaiters();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
