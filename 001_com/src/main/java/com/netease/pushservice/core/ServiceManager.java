/*
 * Singleton that links app code to a separately running message service reached through a bound
 * IMessageService. init must run first: it creates the config and sets isInited, and startService,
 * getProperty and processHandler return early without it. startService either starts the service
 * by intent and binds when a SERVICE_CONNECT broadcast arrives, or binds at once when an installed
 * version is found. The request methods each create a msgId, register a broadcast receiver for the
 * reply and call the service through processHandler. processHandler calls at once when connected,
 * or queues a handler that runs on the next bind or connect. Handlers are kept per Context; the
 * ServiceConnection fires and clears the bind and unbind maps, while receivers stay until
 * removeEventHandler.
 */
package com.netease.pushservice.core;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.netease.pushservice.event.Event;
import com.netease.pushservice.event.EventHandler;
import com.netease.pushservice.event.EventType;
import com.netease.pushservice.receiver.SystemMessageReceiver;
import com.netease.pushservice.utils.ConfigManager;
import com.netease.pushservice.utils.FileUtil;
import com.netease.pushservice.utils.LogUtil;
import com.netease.pushservice.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ServiceManager {

	static final String LOGTAG = LogUtil.makeLogTag(ServiceManager.class);

	private static ServiceManager serviceManager;

	/**
	 * Remote proxy set in onServiceConnected and cleared on disconnect; processHandler checks it
	 * to choose between calling now and deferring.
	 */
	IMessageService service;

	/**
	 * True only after a disconnect; processHandler rebinds an unbound service only when this is
	 * set.
	 */
	boolean isServiceLost;

	private ConfigManager config;

	/**
	 * Version suffix that bindService puts in the action name. It starts at 1, and hasService or
	 * checkService replaces it with the version Utils reports.
	 */
	private int serviceVersion = 1;

	/**
	 * Handlers waiting for the next onServiceConnected; each runs once because the map is cleared
	 * after dispatch.
	 */
	Map<Context, List<EventHandler>> serviceBindMap;

	Map<Context, List<EventHandler>> serviceUnBindMap;

	/**
	 * Every receiver registered for a Context, so removeEventHandler can unregister them together.
	 */
	private Map<Context, List<SystemMessageReceiver>> receiverMap;

	/**
	 * Last level set through setLoggerLevel or setDebugModel.
	 */
	static int level;

	private boolean isInited;

	private ServiceManager() {
		LogUtil.d(LOGTAG, "ServiceManager()...");
		serviceBindMap = new HashMap<Context, List<EventHandler>>();
		serviceUnBindMap = new HashMap<Context, List<EventHandler>>();
		receiverMap = new HashMap<Context, List<SystemMessageReceiver>>();
	}

	public static ServiceManager getInstance() {
		LogUtil.d(LOGTAG, "getInstance()...");
		if (serviceManager == null)
			serviceManager = new ServiceManager();
		return serviceManager;
	}

	/**
	 * 
	 * @param context
	 *            Application context
	 */
	public void init(Context context) {
		LogUtil.d(LOGTAG, "init()...");
		// init configuration manager
		config = new ConfigManager(context);
		isInited = true;
	}

	/**
	 * 
	 * @param context
	 *            Application context
	 */
	public void init(String hostname, int port, Context context) {
		LogUtil.d(LOGTAG, "init()...");
		// init configuration manager
		config = new ConfigManager(hostname, port, context);
		isInited = true;
	}

	public void startService(final Context context) {
		LogUtil.d(LOGTAG, "startService()...");
		if (!isInited) {
			LogUtil.i(LOGTAG, "service manager is not inited.");
			return;
		}
		if (!hasService(context)) {
			LogUtil.d(LOGTAG, "start service directly");
			// Registered before the start intent is sent, so a connect broadcast that arrives soon
			// after startup still leads to bindService.
			addBindServiceListener(context);
			LogUtil.i(LOGTAG, "startService() --> Create a new service.");
			new Thread(new Runnable() {

				@Override
				public void run() {
					// The action name embeds the version; version 3 gives
					// "netease.pomelo.push.dl.new.messageservice_V3".
					int serviceVersion = Utils.getServiceVersion(context);
					String action = "";
					Intent intent = new Intent();
					action = "netease.pomelo.push.dl.new.messageservice_V" + serviceVersion;
					intent.setAction(action);
					// Targets the package that Utils reports, falling back to this app's own
					// package.
					if (Utils.getPackageName(context) != null) {
						intent.setPackage(Utils.getPackageName(context));
					} else {
						intent.setPackage(context.getPackageName());
					}

					// Start failures are only logged; the caller gets no signal, and the
					// SERVICE_CONNECT listener then never fires.
					try {
						context.startService(intent);
					} catch (SecurityException e) {
						LogUtil.e(LOGTAG, "start service error because of security Exception.");
					} catch (java.lang.Exception e) {
						LogUtil.e(LOGTAG, "start service error.");
					}

				}
			}).start();

		} else {
			LogUtil.d(LOGTAG, "bind service directly");
			bindService(context);
		}

	}

	private void addBindServiceListener(final Context context) {
		LogUtil.d(LOGTAG, "addBindServiceListener()...");
		addEventHandler(context, EventType.SERVICE_CONNECT, new EventHandler() {

			@Override
			public void processEvent(Event event) {
				bindService(context);

			}
		});
	}

	/**
	 * Uses the cached serviceVersion, not a fresh lookup, so hasService or checkService must run
	 * first to keep it current. Binding through the application context ties the connection to the
	 * app rather than the caller, and results arrive in connection.
	 */
	final void bindService(Context context) {
		LogUtil.d(LOGTAG, "bindService()...");
		String action = "netease.pomelo.push.dl.new.messageservice_V" + serviceVersion;
		Intent intent = new Intent();
		intent.setAction(action);
		if (Utils.getPackageName(context) != null) {
			intent.setPackage(Utils.getPackageName(context));
		} else {
			intent.setPackage(context.getPackageName());
		}
		LogUtil.d(LOGTAG, "bind service is : " + action);
		context.getApplicationContext().bindService(intent, connection, Context.BIND_AUTO_CREATE);
	}

	public String getProperty(String key) {
		LogUtil.d(LOGTAG, "getProperty()...");
		if (!isInited) {
			LogUtil.i(LOGTAG, "service manager is not inited.");
			return null;
		}
		return config.getProperty(key);
	}

	/**
	 * Returns false when Utils reports a version below 1, such as 0 or -1. Otherwise it stores
	 * that version in serviceVersion as a side effect, which the next bindService relies on.
	 */
	private boolean hasService(Context context) {
		LogUtil.d(LOGTAG, "hasService()...");
		boolean isHaveService = true;
		int serviceVersion = Utils.getServiceVersion(context);
		if (serviceVersion < 1) {
			LogUtil.d(LOGTAG, "try to start new service");
			isHaveService = false;
		} else {
			LogUtil.d(LOGTAG, "no need to start new service");
			this.serviceVersion = serviceVersion;
		}
		return isHaveService;
	}

	/**
	 * Copies the reported version into the cache even when it is below 1.
	 */
	private void checkService(Context context) {
		LogUtil.d(LOGTAG, "checkService()...");
		int serviceVersion = Utils.getServiceVersion(context);
		if (this.serviceVersion != serviceVersion) {
			this.serviceVersion = serviceVersion;
		}
	}

	/**
	 * 
	 * @param logLevel
	 *            Report INFO、WARN、ERROR、DEBUG. Debug > INFO > WARN > Error
	 */
	public static void setLoggerLevel(int logLevel) {
		LogUtil.setLevel(logLevel);
		level = logLevel;
	}

	/**
	 * Passing false changes nothing, so it never lowers an earlier level.
	 */
	public static void setDebugModel(boolean isDebug) {
		int logLevel;
		if (isDebug) {
			logLevel = Log.DEBUG;
			LogUtil.setLevel(logLevel);
			level = logLevel;
		}
	}

	/**
	 * Android's unbindService throws IllegalArgumentException when the connection is not bound. An
	 * explicit unbind does not call onServiceDisconnected, so service keeps its last value.
	 */
	public void unboundService(final Context context) {
		LogUtil.d(LOGTAG, "unboundService()...");
		context.getApplicationContext().unbindService(connection);
	}

	/**
	 * With isType true the filter uses one fixed action for event-type broadcasts. Otherwise it
	 * uses a domain action, so domain "d" gives "d/sys_G7".
	 */
	private void registerReceiver(Context context, SystemMessageReceiver receiver, boolean isType) {
		LogUtil.d(LOGTAG, "registerReceiver()...");
		IntentFilter filter = new IntentFilter();
		if (isType) {
			filter.addAction("com.netease.pushservice.core.NetEasePushMessageService_V_G7");
		} else {
			filter.addAction(getDomain() + "/sys_G7");
		}
		if (receiver != null) {
			context.registerReceiver(receiver, filter);
		}

	}

	public String getDomain() {
		LogUtil.d(LOGTAG, "getDomain()...");
		return getProperty("NETEASE_DOMAIN");
	}

	private ServiceConnection connection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName name, IBinder binder) {
			LogUtil.i(LOGTAG, "onServiceConnected() --> Service is binded successfully.");
			// Wraps the binder in the generated IMessageService proxy.
			service = IMessageService.Stub.asInterface(binder);
			isServiceLost = false;
			// Runs every queued bind handler and then empties the map, so a deferred request is
			// sent at most once per bind.
			Utils.processEvent(serviceBindMap, EventType.SERVICE_BIND);
			serviceBindMap.clear();
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			LogUtil.i(LOGTAG, "onServiceDisconnected() --> Service is disconnect.");
			service = null;
			isServiceLost = true;
			Utils.processEvent(serviceUnBindMap, EventType.SERVICE_UNBOUND);
			serviceUnBindMap.clear();
		}

	};

	/**
	 * SERVICE_BIND and SERVICE_UNBOUND handlers go into the in-memory maps fired by connection.
	 * The connect and failure types each become a broadcast receiver keyed on the type's string,
	 * and any other type is only logged. Any exception is logged and dropped.
	 */
	public void addEventHandler(Context context, EventType type, EventHandler handler) {
		LogUtil.d(LOGTAG, "addEventHandler()...");
		try {
			switch (type) {
			case SERVICE_BIND:
				Utils.addEvent(serviceBindMap, context, handler);
				break;

			case SERVICE_UNBOUND:
				Utils.addEvent(serviceUnBindMap, context, handler);
				break;

			case SERVICE_CONNECT:
			case SERVICE_DISCONNECT:
			case SERVICE_CONNECT_FAILED:
			case SERVICE_SEND_FAILED:
			case SERVICE_HEARTBEAT_FAILED:
				generateReceiver(context, handler, true, type.toString());
				break;
			default:
				LogUtil.d(LOGTAG, "there is no such event type.");
			}
		} catch (Exception e) {
			LogUtil.e(LOGTAG, "error occurs when addEventHandler...");
		}

	}

	/**
	 * A new receiver is created and registered on every call with no check for duplicates, so
	 * adding the same handler twice registers two receivers.
	 */
	private void generateReceiver(Context context, EventHandler handler, boolean isType,
			String value) {
		LogUtil.d(LOGTAG, "generateReceiver()...");

		SystemMessageReceiver receiver = new SystemMessageReceiver();
		receiver.setHandler(handler);
		if (!isType)
			receiver.setId(value);
		else {
			receiver.setType(value);
		}

		registerReceiver(context, receiver, isType);
		List<SystemMessageReceiver> list;
		// Gets or creates the Context's list, then stores it back under the same key.
		if (!receiverMap.containsKey(context)) {
			list = new ArrayList<SystemMessageReceiver>();
		} else {
			list = receiverMap.get(context);
		}
		list.add(receiver);
		receiverMap.put(context, list);
	}

	/**
	 * Unregisters all receivers for this Context and drops its pending bind and unbind handlers;
	 * entries for other Contexts stay.
	 */
	public void removeEventHandler(Context context) {
		LogUtil.d(LOGTAG, "removeEventHandler()...");
		List<SystemMessageReceiver> list = receiverMap.get(context);
		if (list != null) {
			for (SystemMessageReceiver receiver : list) {
				context.unregisterReceiver(receiver);
			}
			receiverMap.remove(context);
		}
		serviceBindMap.remove(context);
		serviceUnBindMap.remove(context);
	}

	public void register(final Context context, final String domain, String code,
			String extensionCode, final Map<String, String> extensionInfo, final EventHandler handler) {
		LogUtil.d(LOGTAG, "register()...");
		// Records the domain in register_domain.dat under this app's package name before the
		// request is sent.
		FileUtil.writeProperty("register_domain.dat", getPackageName(context), domain);
		final String msgId = Utils.generateMsgId(MessageType.register);

		try {
			// Passes msgId, domain, code and extensionCode, which rpcInvoke maps to the four text
			// arguments of register.
			processHandler(context, handler, EventType.REGISTER, extensionInfo, false, msgId,
					domain, code, extensionCode);
		} catch (RemoteException e) {
			LogUtil.e(LOGTAG, "register failed --> remote exception");
		}
	}

	public void bindAccount(final Context context, final String accountId, final String accountType,
			final String appKey, final String code, final String signature,
			final String extensionCode, final String extraInfo, final boolean isLogined,
			final Map<String, String> extensionInfo, final EventHandler handler) {
		LogUtil.d(LOGTAG, "bindAccount()...");
		// The signature is stored per account; account type "t" and id "42" give the key
		// "com.netase.pomelo.signature_G7t:42".
		config.setProperty("com.netase.pomelo.signature_G7" + accountType + ":" + accountId,
				signature);
		// Seeds the timestamp with "0" only when ConfigManager answers "value not exist."; an
		// existing timestamp is kept.
		if (config.getProperty("com.netase.pomelo.timestamp_G7" + accountType + ":" + accountId)
				.equals("value not exist.")) {
			config.setProperty("com.netase.pomelo.timestamp_G7" + accountType + ":" + accountId, "0");
		}
		FileUtil.writeProperty("register_domain.dat", getPackageName(context), accountType);
		final String msgId = Utils.generateMsgId(MessageType.bind);

		try {
			// parameters[0..7] are msgId, accountId, accountType, appKey, code, signature,
			// extensionCode and extraInfo, in the order rpcInvoke reads them.
			processHandler(context, handler, EventType.BIND_ACCOUNT, extensionInfo, isLogined, msgId,
					accountId, accountType, appKey, code, signature, extensionCode, extraInfo);
		} catch (RemoteException e) {
			LogUtil.e(LOGTAG, "bind failed --> remote exception");
		}
	}

	public void cancelBind(final Context context, final String accountId,
			final String accountType, final EventHandler handler) {
		LogUtil.d(LOGTAG, "cancelBind()...");
		config.setProperty("com.netase.pomelo.signature_G7" + accountType + ":" + accountId, "");
		// The cancel is delivered twice: once by a start intent, whether or not the service is
		// bound, and once through the RPC path below.
		sendCancleBindToService(context, accountId, accountType);
		final String msgId = Utils.generateMsgId(MessageType.cancel_bind);

		try {
			processHandler(context, handler, EventType.CANCEL_BIND_ACCOUNT, null, false, msgId,
					accountId, accountType);
		} catch (RemoteException e) {
			LogUtil.e(LOGTAG, "cancel bind account failed --> remote exception");
		}
	}

	public void sendMessage(Context context, final String message,
			final Map<String, String> extensionInfo, final EventHandler handler) {
		LogUtil.d(LOGTAG, "sendMessage()...");

		final String msgId = Utils.generateMsgId(MessageType.ordinary);

		try {
			processHandler(context, handler, EventType.SEND_MESSAGE, extensionInfo, false, msgId, message);
		} catch (RemoteException e) {
			LogUtil.e(LOGTAG, "send ordinary message failed --> remote exception");
		}
	}

	public void reportInfo(Context context, final String information,
			final Map<String, String> extensionInfo, final EventHandler handler) {
		LogUtil.d(LOGTAG, "reportInfo()...");
		final String msgId = Utils.generateMsgId(MessageType.reportInfo);

		try {
			processHandler(context, handler, EventType.REPORT_INFORMATION, extensionInfo, false, msgId,
					information);
		} catch (RemoteException e) {
			LogUtil.e(LOGTAG, "report information failed --> remote exception");
		}
	}

	/**
	 * The ack goes by a start intent carrying two extras, not over the binding. A null or empty
	 * topic or msgId only logs an error.
	 */
	public void ackMessage(Context context, String topic, String msgId) {
		int serviceVersion = Utils.getServiceVersion(context);
		String action = "";
		Intent intent = new Intent();
		action = "netease.pomelo.push.dl.new.messageservice_V" + serviceVersion;
		intent.setAction(action);
		if (topic != null && !topic.equals("") && msgId != null && !msgId.equals("")) {
			intent.putExtra("pomelo_ack_domain", topic);
			intent.putExtra("pomelo_ack_message", msgId);

			if (Utils.getPackageName(context) != null) {
				intent.setPackage(Utils.getPackageName(context));
			} else {
				intent.setPackage(context.getPackageName());
			}

			try {
				context.startService(intent);
			} catch (SecurityException e) {
				LogUtil.e(LOGTAG, "start service error because of security Exception.");
			} catch (java.lang.Exception e) {
				LogUtil.e(LOGTAG, "start service error.");
			}
		} else {
			LogUtil.e(LOGTAG, "ack message parameter is error.");
		}

	}

	/**
	 * Invokes the request right away when the service is connected, otherwise
	 * defers it until the service is bound or connected.
	 */
	private void processHandler(final Context context, final EventHandler handler,
			final EventType type, final Map<String, String> extensionInfo, final boolean isLogined,
			final String... parameters) throws RemoteException {
		LogUtil.d(LOGTAG, "processHandler()...");
		if (!isInited) {
			LogUtil.i(LOGTAG, "service manager is not inited.");
			return;
		}

		// Every type except OFFLINE_MESSAGE registers a receiver tagged with parameters[0], the
		// msgId. This happens before the service check, so the receiver exists even when the call
		// is deferred.
		if (type != EventType.OFFLINE_MESSAGE)
			generateReceiver(context, handler, false, parameters[0]);

		// When bound but not connected, the request is deferred in one of two ways. If the
		// reported version is 1 or more and the cached version is not 1, it waits on SERVICE_BIND
		// and rebinds. Otherwise it waits on a SERVICE_CONNECT broadcast without rebinding.
		if (service != null && service.isConnected()) {
			rpcInvoke(type, extensionInfo, isLogined, parameters);
		} else {
			if (service != null) {
				// hasService refreshes the cached version, so reported version 2 gives true with 2
				// != 1, and the bindService below uses version 2.
				if (hasService(context) && serviceVersion != 1) {
					addEventHandler(context, EventType.SERVICE_BIND, new EventHandler() {

						@Override
						public void processEvent(Event event) {
							try {
								rpcInvoke(type, extensionInfo, isLogined, parameters);
							} catch (RemoteException e) {
								LogUtil.d(LOGTAG, "rpc invoke failed --> remote exception");
							}
						}
					});
					bindService(context);
					return;
				} else {
					addEventHandler(context, EventType.SERVICE_CONNECT, new EventHandler() {

						@Override
						public void processEvent(Event event) {
							try {
								rpcInvoke(type, extensionInfo, isLogined, parameters);
							} catch (RemoteException e) {
								LogUtil.d(LOGTAG, "rpc invoke failed --> remote exception");
							}
						}
					});
					return;
				}
			}

			// Reached only when service is null. Without a lost connection nothing rebinds here,
			// so the handler waits for a bind that startService started.
			addEventHandler(context, EventType.SERVICE_BIND, new EventHandler() {

				@Override
				public void processEvent(Event event) {
					try {
						rpcInvoke(type, extensionInfo, isLogined, parameters);
					} catch (RemoteException e) {
						LogUtil.d(LOGTAG, "rpc invoke failed --> remote exception");
					}
				}
			});
			if (isServiceLost) {
				// Refreshes the version before rebinding, so the action name matches what is
				// installed now.
				checkService(context);
				bindService(context);
			}
		}
	}

	/**
	 * parameters[0] is the msgId in every call from this class, and the other indices follow each
	 * caller's order. Types not listed do nothing. Every exception in the try, RemoteException
	 * included, is caught and logged, so none reaches the caller.
	 */
	final void rpcInvoke(EventType type, Map<String, String> extensionInfo, boolean isLogined,
			String... parameters) throws RemoteException {
		LogUtil.d(LOGTAG, "rpcInvoke()...");
		// A deferred SERVICE_CONNECT handler can run while service is null; the request is then
		// dropped without a log entry.
		if (service != null) {
			try {
				switch (type) {
				case REGISTER:
					service.register(parameters[0], parameters[1], parameters[2], parameters[3],
							extensionInfo);
					break;
				case BIND_ACCOUNT:
					service.bindAccount(parameters[0], parameters[1], parameters[2], parameters[3],
							parameters[4], parameters[5], parameters[6], parameters[7], isLogined,
							extensionInfo);
					break;
				case CANCEL_BIND_ACCOUNT:
					service.cancelBind(parameters[0], parameters[1], parameters[2]);
					break;
				case SEND_MESSAGE:
					service.sendMessage(parameters[0], parameters[1], extensionInfo);
					break;
				case REPORT_INFORMATION:
					service.reportInfo(parameters[0], parameters[1], extensionInfo);
					break;
				}
			} catch (Exception e) {
				LogUtil.e(LOGTAG, "rpc invoke failed --> exception", e);
			}
		}
	}

	/**
	 * Reads this app's own PackageInfo and returns its packageName.
	 */
	private String getPackageName(Context context) {
		PackageInfo packageInfo = null;
		PackageManager packageManager = context.getPackageManager();
		try {
			packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			LogUtil.e(LOGTAG, "get package name failed --> package name not found exception", e);
		}
		LogUtil.i(LOGTAG, packageInfo.packageName);
		return packageInfo.packageName;
	}

	private void sendCancleBindToService(Context context, String accountId, String accountType) {
		int serviceVersion = Utils.getServiceVersion(context);
		String action = "";
		Intent intent = new Intent();
		action = "netease.pomelo.push.dl.new.messageservice_V" + serviceVersion;
		intent.setAction(action);
		if (Utils.getPackageName(context) != null) {
			intent.setPackage(Utils.getPackageName(context));
		} else {
			intent.setPackage(context.getPackageName());
		}

		// The extra holds "accountId:accountType", so account "42" of type "t" sends "42:t".
		intent.putExtra("com.netease.pomelo.cancle_bind_G7", accountId + ":" + accountType);

		try {
			context.startService(intent);
		} catch (SecurityException e) {
			LogUtil.e(LOGTAG, "start service error because of security Exception.");
		} catch (java.lang.Exception e) {
			LogUtil.e(LOGTAG, "start service error.");
		}
	}

}
