/*
 * Runs as an Android service that keeps one MQTT connection to a push broker and relays traffic
 * between the broker and components of this app's package, using broadcasts in one direction and a
 * bound IMessageService binder in the other. onCreate picks the host and builds the client. Every
 * start intent, including the alarms the service schedules for itself, goes through prepareStart,
 * which chooses connect, heart beat, timeout, reconnect, ack or uninstall handling by intent
 * extras. Incoming publishes are filtered in publishArrived and rebroadcast per domain, and
 * outgoing requests go through the synchronized send. Per-domain resume state in reconnectMap is
 * replayed as reconnect2 after each successful connect.
 */
package com.netease.pushservice.core;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.RemoteException;
import android.provider.Settings;
import android.util.Log;

import com.ibm.mqtt.IMqttClient;
import com.ibm.mqtt.MqttClient;
import com.ibm.mqtt.MqttException;
import com.ibm.mqtt.MqttNotConnectedException;
import com.ibm.mqtt.MqttPersistenceException;
import com.ibm.mqtt.MqttSimpleCallback;
import com.netease.pushservice.utils.DeviceInfo;
import com.netease.pushservice.utils.FileUtil;
import com.netease.pushservice.utils.LogUtil;
import com.netease.pushservice.utils.Utils;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements MqttSimpleCallback so the client built in init reports publishArrived and
 * connectionLost to this same instance; init registers the service as the handler before any
 * connect happens.
 */
public class NetEasePushMessageService_V1 extends Service implements
        MqttSimpleCallback {
    // this is the log tag
    static final String         LOGTAG      = LogUtil
                                                    .makeLogTag(NetEasePushMessageService_V1.class);

    /**
     * Per-domain states kept in serviceMap, ordered so that register can accept CONNECTED and
     * REGISTER_FAILED with one range check; REGISTERED lies above that range and DISCONNECTED
     * below it.
     */
    private static final int    REGISTERED  = 3;
    private static final int    REGISTER_FAILED = 2;
    private static final int    CONNECTED   = 1;
    private static final int    DISCONNECTED= 0;

    /**
     * Static, so the value outlives a recreated service object. It starts at 60000 ms, is set to
     * 120000 on Wi-Fi or 60000 on other networks, is doubled by sendHeartBeat and goes back to
     * 60000 in doConnectionLostWork.
     */
    private static long          heart_beat_interval = 1000 * 60;

    private String              clientId;
    private String              host;
    private int                 port;
    private String              sdkKey;
    String                      sdkVersion;
    String                      uuid;
    /**
     * Timestamps of the last element of the latest specify, attachment or broadcast batch, handed
     * to setReconnectData and announced to apps on the domain's _S7 action.
     */
    private long                lastReceivedSpecifyTime;
    private long                lastReceivedAttachmentTime;
    private long                lastReceivedBroadcastTime;

    /**
     * Static Hashtable from domain to one of the four state constants. getStatus fills it lazily,
     * registerack sets REGISTERED or REGISTER_FAILED, and doConnectionLostWork clears it so every
     * domain is evaluated again after a loss.
     */
    static Hashtable<String, Integer> serviceMap  = new Hashtable<String, Integer>();

    /**
     * Domains waiting for an uninstall message; loaded from uninstall.dat on connect and set back
     * to null once sendUninstallMessage has published them.
     */
    private Set<String>         uninstallSet;

    private PowerManager.WakeLock  wakeLock    = null;

    /**
     * Opens the specify gate for every domain. tryToConnect closes it on each connect and reopens
     * it at once when reconnectMap exists, and publishArrived opens it after the third refused
     * specify message, counted in refuseTimes.
     */
    private boolean             canReceiveMessage;
    private int                 refuseTimes;
    /**
     * retry counts reconnect alarms since the last successful connect and picks the back-off step
     * in tryToReconnect; heartbeat_times counts beats sent at the current interval.
     */
    private int                 retry;
    private int                 heartbeat_times;
    private boolean             isStarted;
    private boolean             isStopped;
    /**
     * Set to true before a reconnect starts from a heart-beat timeout, a lost connection or a
     * network change, and checked so those paths skip starting another while it is true;
     * tryToConnect and doConnectionLostWork set it back to false.
     */
    private boolean             isReconnected;
    /**
     * isPrepared lets onCreate skip its own prepareStart call when one already ran;
     * android_version holds the major release number that decides which start intents are handled.
     */
    private boolean             isPrepared;
    private int                 android_version;

    private NetworkConnectionIntentReceiver  netReceiver;
    private ServiceStartReceiver             startReceiver;
    private SharedPreferences                sharedPrefs;
    private int 				waitTime;

    // is used to cache the received message,
    // and duplicated message will be threw away
    private ConcurrentLinkedQueue<Message> messageQueue =
            new ConcurrentLinkedQueue<Message>();

    /**
     * reconnectMap stays null until setReconnectData or transformDataToReconnectMap creates it,
     * and tryToConnect treats null as a reason to ask the apps for their data. availableDomains
     * lists the domains whose specify messages pass the gate and is null until a reconnect2_ack or
     * bindAccount fills it.
     */
    Map<String, ReconnectData>  reconnectMap       = null;
    List<String>                availableDomains   = null;

    /**
     * Created by init; set to null by disconnectFromBroker or a failed creation, and several paths
     * (start, send, sendHeartBeat, tryToConnect) end the service when they find it null.
     */
    IMqttClient client;

    /**
     * Users of one hard-coded domain that had a non-empty signature in the replayed reconnect
     * data; a reconnect2_ack compares its failed users against this list and then clears it.
     */
    private List<String>        reconnectUsers     = new ArrayList<String>();

    /**
     * Server addresses used to check the default host and to replace it; loaded by saveLocalIP and
     * possibly replaced by HttpGetResult.
     */
    private String[] storeIPs;

    @Override
    public void onCreate() {

        // Broker host, port, SDK version and key come from private preferences, each falling back
        // to a built-in default when its key is absent.
        sharedPrefs = getSharedPreferences("NetEasePushService", MODE_PRIVATE);

        host = sharedPrefs.getString("NETEASE_POMELO_HOST", "mq.example");
        port = sharedPrefs.getInt("NETEASE_POMELO_PORT", 6002);
        sdkVersion = sharedPrefs.getString("NETEASE_SDK_VERSION", "0.1.0");
        sdkKey = sharedPrefs.getString("NETEASE_SDK_KEY", "error");

        // load local ips first, then get public ip from net
        saveLocalIP();

        // generate the client id
        generateClientId();

        // get uuid
        uuid = Utils.generateUUID(this);

        // Only the default host is checked. HttpGetResult runs on its own thread and returns
        // either the default name or one of the stored server addresses. future.get blocks until
        // the task ends, so the loop normally runs once; it repeats only when get is interrupted
        // first, and after an ExecutionException host keeps its previous value.
        if(host.equals("mq.example")){
            HttpGetResult result = new HttpGetResult();
            FutureTask future = new FutureTask(result);
            new Thread(future).start();
            while(!future.isDone()){
                try {
                    host = (String) future.get();
                } catch (InterruptedException e) {
                    LogUtil.e(LOGTAG, "Http get request thread failed --> iterrupted exception", e);
                } catch (ExecutionException e) {
                    LogUtil.e(LOGTAG, "Http get request thread failed --> excution exception", e);
                }
            }
        }

        // initialize the mqtt client
        init(host, port);

        // Takes the major number of the release string, so "4.4.2" gives 4; a release string that
        // does not start with digits falls back to 5 and is handled like a newer device.
        try{
            android_version = Integer.parseInt(Build.VERSION.RELEASE.split("\\.")[0]);
        }catch(Exception e){
            android_version = 5;
        }

        // Below major release 4 the start callbacks only forward intents that carry specific
        // extras, so a plain start or a sticky restart would never connect; calling prepareStart
        // here with a null intent makes it use getIntent and reach the normal start branch.
        if(android_version < 4 && !isPrepared){
            prepareStart(null, 1);
        }
    }

    @Override
    public void onStart(Intent intent, int startId) {
        // Same filter as onStartCommand: from release 4 on every intent is handled, below it only
        // the service's own alarm extras and the app command extras.
        LogUtil.d(LOGTAG, "onStart()...");

        // for 4.0 version device
        if(android_version >= 4 || (intent != null
                && (intent.hasExtra("pomelo_uninstall")
                        || intent.hasExtra("pomelo_ack_message")
                        || intent.hasExtra("pomelo_reconnect_message")
                        || intent.hasExtra("com.netease.pomelo.cancle_bind_G7")
                        || intent.hasExtra("com.netease.pomelo.heartbeat_G7")
                        || intent.hasExtra("com.netease.pomelo.heartbeat.timeout_G7")
                        || intent.hasExtra("com.netease.pomelo.reconnect_G7")))) {
            // make sure the service has been started, if not then prepare to start.
            prepareStart(intent, startId);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        LogUtil.d(LOGTAG, "onStartCommand()...");

        // Same filter as onStart; on older devices a null or plain intent is left to the
        // prepareStart call made in onCreate.
        if(android_version >= 4 || (intent != null
                && (intent.hasExtra("pomelo_uninstall")
                        || intent.hasExtra("pomelo_ack_message")
                        || intent.hasExtra("pomelo_reconnect_message")
                        || intent.hasExtra("com.netease.pomelo.cancle_bind_G7")
                        || intent.hasExtra("com.netease.pomelo.heartbeat_G7")
                        || intent.hasExtra("com.netease.pomelo.heartbeat.timeout_G7")
                        || intent.hasExtra("com.netease.pomelo.reconnect_G7"))))
            try {
                // Exceptions from prepareStart are logged here instead of escaping the system
                // callback.
                prepareStart(intent, startId);
            } catch (Exception e) {
                LogUtil.e(LOGTAG, "prepare start failed", e);
            }

        // START_STICKY has the system recreate the service after it is killed and deliver a null
        // intent, which is why prepareStart substitutes getIntent.
        return START_STICKY;
    }

    private void prepareStart(Intent intent, int startId){
        LogUtil.d(LOGTAG, "prepareStart()...");

        // Marks that a start was processed so onCreate will not call prepareStart a second time.
        isPrepared = true;

        // if intent is null, then not first start this service
        if (intent == null)
            intent = getIntent();

        // register the start service action receiver
        if (startReceiver == null) {
            LogUtil.i(LOGTAG, "register start service listener.");
            // Registered before anything else so this instance hears the start broadcast that
            // start() sends, including the one sent by another copy of the service.
            startReceiver = new ServiceStartReceiver();
            registerReceiver(startReceiver, new IntentFilter("com.netease.pomelo.startservice_G7"));
        }

        // set log level
        if(intent.hasExtra("logLevel")){
            // The log level comes from the start intent and defaults to Log.DEBUG when the extra
            // holds no int.
            LogUtil.setLevel(intent.getIntExtra("logLevel", Log.DEBUG));
        }

        // if there is another larger version service, then stop self
        if(intent.hasExtra("pomelo_has_service") && !isStarted){
            // Only a copy that has not started yet shuts itself down here; one already started
            // keeps running. onDestroy is called directly to unregister receivers and drop the
            // client before stopSelf.
            LogUtil.d(LOGTAG, "device has another larger version service, no need this service");
            onDestroy();
            stopSelf();
        }else{
            // The uninstall step runs apart from the chain below: the domain is dropped from
            // reconnectMap and appended to uninstall.dat, and the uninstall message itself waits
            // for the next successful tryToConnect, which reads that file.
            if(intent.hasExtra("pomelo_uninstall")){
                // prepare to send uninstall message if receive uninstall broadcast
                LogUtil.d(LOGTAG, "receive uninstall message");
                String domain = intent.getStringExtra("pomelo_uninstall");
                setReconnectData(domain, MessageType.uninstall, null, null);

                // write uninstall data to an .dat file
                FileUtil.writeValue("uninstall.dat", domain);
            }

            // Acks come from an app after it has handled specify messages; ackMessage deduplicates
            // them, acknowledges them to the server and records the newest timestamp.
            if(intent.hasExtra("pomelo_ack_domain") && intent.hasExtra("pomelo_ack_message")){
                LogUtil.d(LOGTAG, "receive ack message extra");
                ackMessage(intent.getStringExtra("pomelo_ack_domain"), intent.getStringExtra("pomelo_ack_message"));
            }else if(intent.hasExtra("pomelo_reconnect_message")
                    && intent.hasExtra("pomelo_reconnect_domain")){
                // Reply to the reconnect broadcast sent by tryToConnect: the app's saved data is
                // merged into reconnectMap for that domain and the raw message is forwarded as a
                // reconnect2 request.
                LogUtil.d(LOGTAG, "receive reconnect message");
                transformDataToReconnectMap(intent.getStringExtra("pomelo_reconnect_domain"),
                        intent.getStringExtra("pomelo_reconnect_message"));
                send(MessageType.reconnect2, null, intent.getStringExtra("pomelo_reconnect_message"));
            }else if(intent.hasExtra("com.netease.pomelo.cancle_bind_G7")){
                LogUtil.d(LOGTAG, "receive cancel bind message");
                String value = intent.getStringExtra("com.netease.pomelo.cancle_bind_G7");
                // The value has the form "domain:user", so "a.com:u1" gives domain a.com and user
                // u1; storing a bind with an empty signature keeps the user in reconnectMap, with
                // time "0" if new, but with no signature.
                if(value.contains(":") && value.split(":").length >= 2){
                    setReconnectData(value.split(":")[0], MessageType.bind, value.split(":")[1], "");
                }
            }else if(intent.hasExtra("com.netease.pomelo.heartbeat_G7")){
                // the following is to operate each receiver transaction
                // first check if the action has extra
                LogUtil.d(LOGTAG, "Heartbeat receiver is running...");
                // Fired by the alarm with request code 0; the ping is sent from a worker thread
                // because send talks to the network.
                HeartBeatThread heartBeatThread = new HeartBeatThread();
                new Thread(heartBeatThread).start();
            }else if(intent.hasExtra("com.netease.pomelo.heartbeat.timeout_G7")){
                LogUtil.d(LOGTAG, "Heartbeat timeout task is running...");
                // Fired by the alarm with request code 1 when no pong cancelled it within 20 s:
                // the worker thread resets the session while tryToReconnect schedules the
                // reconnect alarm.
                HeartBeatTimeOutThread heartBeatTimeOutThread = new HeartBeatTimeOutThread();
                new Thread(heartBeatTimeOutThread).start();

                // if it is not start reconnect, then disconnect and try to reconnect
                if(!isReconnected){
                    LogUtil.d(LOGTAG, "heart beat is timeout and try to reconnect");
                    isReconnected = true;
                    tryToReconnect();
                }
            }else if(intent.hasExtra("com.netease.pomelo.reconnect_G7")){
                LogUtil.d(LOGTAG, "Reconnect time receiver is running...");
                // Fired by the alarm with request code 2; retry is raised first so that, if this
                // attempt fails, the next tryToReconnect waits longer.
                retry ++;
                if(!isConnected()){
                    ReconnectThread reconnectThread = new ReconnectThread();
                    new Thread(reconnectThread).start();
                }
            }else{
                // Any other intent is a start request. After a stop by ServiceStartReceiver,
                // onCreate runs again to rebuild preferences, host and client before connecting;
                // otherwise the first start connects only when Utils.getServiceVersion returns 1
                // or less, and isStarted blocks later duplicate connects.
                if(isStopped){
                    onCreate();
                    connect(intent, startId);
                }else if(!isStarted){
                    if(Utils.getServiceVersion(this) <= 1){
                        connect(intent, startId);
                        this.isStarted = true;
                    }
                }
            }
        }
    }

    /**
     * Returns the domain's state and creates an entry on first use. An unknown domain is stored as
     * CONNECTED or DISCONNECTED by the client's state, and a stored DISCONNECTED is raised to
     * CONNECTED when the client is now connected. Other stored states are returned as they are and
     * nothing is lowered here; doConnectionLostWork clears the whole map instead.
     */
    final Integer getStatus(String domain){
        LogUtil.d(LOGTAG, "getStatus()...");

        Integer ret = DISCONNECTED;

        if(serviceMap.containsKey(domain)){
            ret = serviceMap.get(domain);
            if(ret == DISCONNECTED && isConnected()){
                ret = CONNECTED;
                serviceMap.put(domain, ret);
            }
        }else{
        	if(isConnected())
        		ret = CONNECTED;
            serviceMap.put(domain, ret);
        }

        return ret;
    }

    /**
     * Uses the same action as setAlarm and cancelAlarm, so a null start intent is treated as a
     * plain start request with no extras.
     */
    public static Intent getIntent(){
        LogUtil.d(LOGTAG, "getIntent()...");

        return new Intent("netease.pomelo.push.dl.new.messageservice_V1");
    }

    /*
     * (non-Javadoc)
     *
     * @see com.ibm.mqtt.MqttSimpleCallback#connectionLost()
     */
    @Override
    public void connectionLost() throws Exception {
        LogUtil.d(LOGTAG, "connectionLost()...");

        // Called by the MQTT client. Without a network the loss is only reported and
        // NetworkConnectionIntentReceiver waits for the network; with a network but no connection
        // the session is reset, reported, and a reconnect is scheduled unless another path already
        // started one.
        if (!isNetworkOpened()) {
            LogUtil.i(LOGTAG, "network is not available now, service will wait.");
            broadcastSystemInfo(MessageType.service_disconnect, 500);
        } else if (!isConnected()) {
            doConnectionLostWork();

            // if mqtt is connection lost, not network error, service try to reconnect
            broadcastSystemInfo(MessageType.service_disconnect, 510);

            if (!isReconnected){
                LogUtil.d(LOGTAG, "connection is lost and try to reconnect");
                isReconnected = true;
                tryToReconnect();
            }
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see com.ibm.mqtt.MqttSimpleCallback#publishArrived(java.lang.String,
     * byte[], int, boolean)
     */
    @Override
    public void publishArrived(String topic, byte[] payload, int qos,
                               boolean retained) {
        LogUtil.d(LOGTAG, "publishArrived()...");

        // The payload bytes are decoded with the platform default charset.
        String message = new String(payload);

        LogUtil.d(LOGTAG, "topic : " + topic + " message: " + message);

        // if the topic has no "/" information, then it is system information,
        // MessageType should get from topic itself
        if (!topic.contains("/")) {
            // System messages carry the bare type name as topic, so the topic must match a
            // MessageType constant name exactly.
            MessageType messageType = MessageType.valueOf(topic);
            switch (messageType) {
                case uninstallack:
                    LogUtil.d(LOGTAG, "it is a uninstallack message.");
                    // when receive uninstall message, it will delete data from local dat file
                    FileUtil.deleteFile("uninstall.dat");
                    break;

                // Reply to reconnect2. The domain list is collected first so specify messages for
                // those domains pass the gate; code 400 then marks failed users, given as
                // "domain:user" pairs.
                case reconnect2_ack:
                    getDomains(message);
                    if(isSuccess(message, 400)){
                        String failedUsers = "";
                        Map<String, List<String>> users = getFailedUsers(message);
                        Iterator<String> domains = users.keySet().iterator();
                        while(domains.hasNext()){
                            String domain = domains.next();
                            if(users.containsKey(domain)){
                                // For the one hard-coded domain, failed users that also appear in
                                // reconnectUsers are joined with ';' into one string for a single
                                // failedUsers broadcast, and reconnectUsers is cleared afterwards.
                                if(domain.equals("note.youdao.com")){
                                    List<String> values = users.get(domain);
                                    for(int i = 0; i < values.size(); i ++){
                                        if(reconnectUsers.contains(values.get(i))){
                                            failedUsers += values.get(i);
                                            if(i != values.size() - 1) failedUsers += ";";
                                        }
                                    }

                                    reconnectUsers.clear();
                                }

                                // Every failed user is unbound locally, and the app is told on the
                                // domain's _S7 action so it can bind again.
                                List<String> domainUsers = users.get(domain);
                                for(String domainUser : domainUsers){
                                    setReconnectData(domain, MessageType.cancel_bindack,
                                            domainUser, null);
                                    // broadcast cancel_bind to user for giving them
                                    // change to bind again
                                    broadcastServiceMessage(domain,
                                            MessageType.cancel_bindack.toString(),
                                            domain + ":" + domainUser, "_S7");
                                }
                            }
                        }

                        if(!failedUsers.equals(""))
                            broadcastServiceMessage("note.youdao.com", "failedUsers", failedUsers, "_G7");
                    }
                    break;

                case pong:
                    // when receive pong message, cancel the ping message timeout alarm
                    LogUtil.d(LOGTAG, "it is a heartbeat ack message");
                    // Cancelling request code 1 removes the 20 s timeout alarm that sendHeartBeat
                    // set before the ping.
                    cancelAlarm("com.netease.pomelo.heartbeat.timeout_G7", 1);
                    break;

                default:
                    break;
            }
        } else {
            // resolve the message's information
            String s[] = topic.split("/");

            // Domain topics have the form "domain/type", such as "a.com/specify"; any other number
            // of parts is logged and dropped.
            if (s.length != 2) {
                LogUtil.i(LOGTAG, "message arrived is missing information.");
            } else {
                String domain = s[0];
                String type = s[1];

                LogUtil.d(LOGTAG, "domain: " + domain + " type: " + type);

                MessageType messageType = MessageType.valueOf(type);
                LogUtil.d(LOGTAG, "it is a " + messageType + " message.");

                JSONArray array = null;

                // the message is system information or specify, attachment, broadcast
                switch (messageType) {
                // Both acks count as successful only with code 200. A registerack updates
                // serviceMap; a successful cancel_bindack also removes the user from reconnectMap
                // and notifies the app. With no break, both cases fall through to
                // broadcastReceivedMessage with the raw message, whether or not they succeeded.
                case cancel_bindack:
                case registerack:
                    if(isSuccess(message, 200)){
                        if(messageType == MessageType.registerack){
                            // if register is succeed, set the domain and state to the map
                            serviceMap.put(domain, REGISTERED);
                        }else if(messageType == MessageType.cancel_bindack){
                            String user = extractUser(message);
                            setReconnectData(domain, MessageType.cancel_bindack, user, null);
                            // broadcast the cancel_bindack message
                            broadcastServiceMessage(domain, MessageType.cancel_bindack.toString(),
                                    domain + ":" + user, "_S7");
                        }
                    }else{
                        if(messageType == MessageType.registerack)
                            serviceMap.put(domain, REGISTER_FAILED);
                    }
                case reportInfoack:
                case bindack:
                    broadcastReceivedMessage(messageType, domain, topic, message);
                    break;

                // Attachment and broadcast messages are accepted and cached for duplicate checks.
                // Specify messages must first pass the domain gate and are not cached here,
                // because ackMessage caches them when the app acknowledges.
                case specify:
                case attachment:
                case broadcast:
                    // specify or attachment, broadcast need add into message queue
                    if (messageType != MessageType.specify){
                        array = addReceivedMessageToStore(topic, message, false);
                    }
                    else{
                        // receive specify message firstly, but when do not know if
                        // domain has been registered this specify user's
                        // permission, drop the specify message
                        // if still can't get the domains, but has try 3 times
                        // then can receive this message
                        List<String> verifiedDomains = availableDomains;
                        // Refusal example: with no verified domains and the gate closed, the first
                        // three specify messages are dropped and the third opens the gate, so the
                        // fourth and later ones are accepted for any domain. The return skips the
                        // broadcast entirely.
                        if(canReceiveMessage || (verifiedDomains != null && verifiedDomains.contains(domain))){
                            array = addReceivedMessageToStore(topic, message, true);
                        }else{
                            LogUtil.d(LOGTAG, "domain is not verified, cannot receive message.");
                            refuseTimes ++;
                            if(refuseTimes == 3) canReceiveMessage = true;
                            return;
                        }
                    }

                    // An empty array means every message in the batch was already in messageQueue
                    // or the payload did not parse.
                    if (array.length() == 0)
                        // if the message is duplicated, don't broadcast it
                        break;

                    broadcastReceivedMessage(messageType, domain, topic, array.toString());

                    break;

                default:
                    LogUtil.i(LOGTAG, "the message is error format.");
                    break;
                }
            }
        }
    }

    /**
     * True only when the JSON "code" equals the expected value; an unparsable message or a missing
     * code leaves code at 0, which fails for any nonzero expected value.
     */
    private boolean isSuccess(String message, int success_code){
        LogUtil.d(LOGTAG, "isSuccess()...");

        boolean result = false;

        int code = 0;

        try {
            JSONObject json = new JSONObject(message);
            code = json.getInt("code");
        } catch (JSONException e) {
            LogUtil.d(LOGTAG, "get message code failed --> JSON exception", e);
        }

        if(code == success_code)
            result = true;

        return result;
    }

    /**
     * Appends the comma-separated "domains" field to availableDomains, so "a.com,b.com" adds two
     * entries. A copy-on-write list is used because the list is read and appended from different
     * threads, including binder calls in bindAccount.
     */
    private void getDomains(String message){
        LogUtil.d(LOGTAG, "getDomains()...");

        if(availableDomains == null)
            availableDomains = new CopyOnWriteArrayList<String>();

        JSONObject json;

        try {
            json = new JSONObject(message);
            String domain = json.getString("domains");
            if(domain != null && !domain.equals("")){
            	if(!domain.contains(","))
            		availableDomains.add(domain);
            	else{
            		String domains[] = domain.split(",");
                    for(String s : domains){
                        availableDomains.add(s);
                    }
            	}
            }
        } catch (JSONException e) {
            LogUtil.e(LOGTAG, "get message domains failed --> JSON exception", e);
        }
    }

    /**
     * Groups the ';'-separated "users" field by domain: "a.com:u1;a.com:u2;b.com:u3" becomes a.com
     * with [u1, u2] and b.com with [u3]. A JSON error returns whatever was grouped before it,
     * possibly an empty map.
     */
    private Map<String, List<String>> getFailedUsers(String message){
        LogUtil.d(LOGTAG, "getFailedUsers()...");

        Map<String, List<String>> users = new HashMap<String, List<String>>();

        JSONObject json;

        try {
            json = new JSONObject(message);
            String failedUsers = json.getString("users");
            if(failedUsers != null && !failedUsers.equals("")){
                String[] userArray = failedUsers.split(";");
                for(String user : userArray){
                    String domain = user.split(":")[0];
                    String domainUser = user.split(":")[1];
                    List<String> domainUsers;
                    if(!users.containsKey(domain))
                        domainUsers = new ArrayList<String>();
                    else
                        domainUsers = users.get(domain);

                    domainUsers.add(domainUser);
                    users.put(domain, domainUsers);
                }
            }
        } catch (JSONException e) {
            LogUtil.e(LOGTAG, "get message domains failed --> JSON exception", e);
        }

        return users;
    }

    /**
     * Returns the ack's "user" field, or null when the message is not JSON or lacks that field.
     */
    private String extractUser(String message){
        LogUtil.d(LOGTAG, "extractUser()...");

        String user = null;
        JSONObject json = null;

        try {
            json = new JSONObject(message);
            user = json.getString("user");
        } catch (JSONException e) {
            LogUtil.d(LOGTAG, "get message user failed --> JSON exception", e);
        }

        return user;
    }

    private void init(String host, int port) {
        String brokerHostPort = "tcp://" + host + "@" + port;
        try {
            client = MqttClient.createMqttClient(brokerHostPort, null);
            client.registerSimpleHandler(this);
        } catch (MqttException e) {
            client = null;
            LogUtil.e(LOGTAG, "create client failed --> mqtt exception", e);
        }
    }

    /**
     * Runs start on a thread named ServiceConnection, since start may block in the network
     * connect; the intent and startId are only passed through.
     */
    private void connect(final Intent intent, final int startId) {
        LogUtil.d(LOGTAG, "connect()...");
        LogUtil.d(LOGTAG, "client is connect to host: " + host + ", port: " + port);
        new Thread(new Runnable() {
            public void run() {
                start(intent, startId);
            }
        }, "ServiceConnection").start();
    }

    /**
     * Synchronized on the service, the same monitor send uses, so a connect and a publish do not
     * overlap. The start broadcast goes out before connecting so other copies listening through
     * ServiceStartReceiver can stop. The network receiver is registered even when the connect is
     * skipped for lack of network, so a later network change starts it.
     */
    synchronized void start(Intent intent, int startId) {
        LogUtil.d(LOGTAG, "start()...");

        if(client == null){
            LogUtil.i(LOGTAG, "client is null, stop service.");
            onDestroy();
            stopSelf();
        }else{
            // send service started message to ui thread
            broadcastServiceAction("com.netease.pomelo.startservice_G7");

            if (isNetworkOpened())
                tryToConnect();

            // register the network change listener
            if (netReceiver == null) {
                LogUtil.i(LOGTAG, "register network listener.");
                netReceiver = new NetworkConnectionIntentReceiver();
                registerReceiver(netReceiver, new IntentFilter(
                        ConnectivityManager.CONNECTIVITY_ACTION));
            }
        }
    }

    /**
     * Sends a broadcast with only an action and no package, so matching receivers in other apps
     * can hear it too.
     */
    private void broadcastServiceAction(String action){
        LogUtil.d(LOGTAG, "broadcastServiceAction()...");

        Intent intent = new Intent();
        intent.setAction(action);
        sendBroadcast(intent);
    }

    /**
     * The topic is the bare type name when domain is null, otherwise Utils.transformTopic builds
     * it. Publishes at QoS 1 without retain while holding the wake lock. Each failure kind is
     * reported to apps by broadcastSystemInfo with its own code, and nothing is retried here.
     */
    synchronized void send(MessageType messageType, String domain, String message) {

        LogUtil.d(LOGTAG, "send()...");

        String topic;
        if(domain == null)
            topic = messageType.toString();
        else
            topic = Utils.transformTopic(messageType, domain);
        LogUtil.d(LOGTAG, "send topic: " + topic
                + " domain: " + domain + " message : " + message);

        try {
            if(client == null){
                onDestroy();
                return;
            }
            acquireWakeLock();
            client.publish(topic, message.getBytes(), 1, false);
        } catch (MqttNotConnectedException e) {
            LogUtil.e(LOGTAG, "send message failed --> connection is broken ", e);
            broadcastSystemInfo(MessageType.service_send_failed, 530);
        } catch (MqttPersistenceException e) {
            LogUtil.e(LOGTAG, "send message failed --> persistence exception ", e);
            broadcastSystemInfo(MessageType.service_send_failed, 540);
        } catch (IllegalArgumentException e) {
            LogUtil.e(LOGTAG, "send message failed --> illegalArgument exception ", e);
            broadcastSystemInfo(MessageType.service_send_failed, 550);
        } catch (MqttException e) {
            LogUtil.e(LOGTAG, "send message failed --> mqtt exception ", e);
            broadcastSystemInfo(MessageType.service_send_failed, 560);
        }finally{
            releaseWakeLock();
        }
    }

    /**
     * Acks go unchanged to the action domain + "/sys_G7". A message batch is parsed as a JSON
     * array, and its last element's timestamp becomes the domain's latest broadcast or attachment
     * time, announced on the domain's _S7 action; specify times are recorded in ackMessage
     * instead. The batch then goes out through broadcastMessage, which does nothing if parsing
     * failed.
     */
    final void broadcastReceivedMessage(MessageType type, String domain,
                                         String topic, String message) {
        LogUtil.d(LOGTAG, "broadcastReceivedMessage()...");

        switch (type) {
            case registerack:
            case cancel_bindack:
            case bindack:
            case reportInfoack:
                broadcastServiceMessage(domain + "/" + "sys", topic, message, "_G7");
                break;

            case specify:
            case attachment:
            case broadcast:
                JSONArray array = null;
                try {
                    array = new JSONArray(message);
                    JSONObject json = array.getJSONObject(array.length() - 1);
                    if(type == MessageType.broadcast){
                        lastReceivedBroadcastTime = json.getLong("timestamp");

                        setReconnectData(domain, MessageType.broadcast,
                                null, String.valueOf(lastReceivedBroadcastTime));

                        // broadcast a message to client to notify them the timestamp changed
                        // when new broadcast message has been received
                        broadcastServiceMessage(domain, MessageType.broadcast.toString(),
                                String.valueOf(lastReceivedBroadcastTime), "_S7");
                    }else if(type == MessageType.attachment){
                        lastReceivedAttachmentTime = json.getLong("timestamp");

                        setReconnectData(domain, MessageType.attachment,
                                null, String.valueOf(lastReceivedAttachmentTime));

                        // broadcast a message to client to notify them the timestamp changed
                        // when new attachment message has been received
                        broadcastServiceMessage(domain, MessageType.attachment.toString(),
                                String.valueOf(lastReceivedAttachmentTime), "_S7");
                    }
                } catch (JSONException e) {
                    LogUtil.e(LOGTAG, "new JSONObject failed --> JSON exception ", e);
                }

                broadcastMessage(domain, topic, array);

                break;

            default:
                LogUtil.e(LOGTAG, "broadcast message is error format --> Message is error.");
                break;
        }
    }

    // broadcasts the messages in chunks of at most 50
    private void broadcastMessage(String domain, String topic, JSONArray array){
        if(array != null){
            if(array.length() <= 50)
                broadcastServiceMessage(domain, topic, array.toString(), "_G7");
            else{
                int round = array.length();
                // Example: 120 messages give rounds at i = 0, 50 and 100, sending 50, 50 and 20
                // messages; the i + j check stops the last chunk at the end of the array.
                for(int i = 0; i < round; i += 50){
                    JSONArray arr = new JSONArray();
                    for(int j = 0; j < 50; j ++){
                        if(i + j < round){
                            try {
                                arr.put(array.get(i + j));
                            } catch (JSONException e) {
                                LogUtil.e(LOGTAG, "get message failed --> JSON exception.", e);
                            }
                        }
                    }
                    broadcastServiceMessage(domain, topic, arr.toString(), "_G7");
                }
            }
        }
    }

    /**
     * Connected only when a client exists and reports a live connection.
     */
    protected boolean isConnected() {
        LogUtil.d(LOGTAG, "isConnected()...");

        // if mqtt client is null, means isn't connected
        return (client != null && client.isConnected());
    }

    /**
     * Requires an active network that is both available and connected; any Throwable while reading
     * it counts as no network.
     */
    private boolean isNetworkOpened(){
        LogUtil.d(LOGTAG, "isNetworkOpened()...");

        boolean networkOpened = false;
        try {

            ConnectivityManager mTelephonyConnectManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);

            if (mTelephonyConnectManager.getActiveNetworkInfo() != null
                    && mTelephonyConnectManager.getActiveNetworkInfo()
                    .isAvailable()
                    && mTelephonyConnectManager.getActiveNetworkInfo()
                    .isConnected()) {
                networkOpened = true;
                LogUtil.d(LOGTAG, "network is available.");
            } else {
                networkOpened = false;
                LogUtil.d(LOGTAG, "network is unavailable.");
            }

        } catch (Throwable ignored) {
        }

        return networkOpened;
    }

    /**
     * Connects the existing client with clientId and a verify message, then resets the session:
     * the specify gate is closed and availableDomains cleared, the first heart beat is scheduled,
     * and retry and isReconnected are reset. Returns true after a successful connect, false when
     * the client is missing or connect throws.
     */
    final boolean tryToConnect(){
        LogUtil.d(LOGTAG, "tryToConnect()...");

        try {
            // send verify message to opposite system
            String verifyMessage = Utils.transformJSONData(MessageType.verify, null, null,
                    sdkKey, String.valueOf(6002));

            // A null client ends the service instead of connecting.
            if(client == null){
                onDestroy();
                stopSelf();
                return false;
            }

            acquireWakeLock();

            // set service can't receive specify message firstly, should
            // wait for domains verify
            canReceiveMessage = false;
            availableDomains = null;
            client.connect(clientId, false, (short) 32767,
                    MessageType.verify.toString(), 1, verifyMessage, false);

            // schedule the next heart beat
            setAlarm("com.netease.pomelo.heartbeat_G7", 0, heart_beat_interval);
            isReconnected = false;
            retry = 0;

            // With no saved data the apps are asked by broadcast to send theirs, which comes back
            // to prepareStart as a reconnect message; with saved data the gate opens at once and
            // reconnect2 is sent directly.
            if (reconnectMap == null) {
                // no reconnect data yet, ask the clients for it by broadcast
                broadcastServiceMessage("com.netease.pomelo.pushservice.reconnect",
                        MessageType.reconnect.toString(), "", "_S7");
            } else {
                // set can receive message
                canReceiveMessage = true;

                // build the reconnect data from the cached map
                String message = getReconnectData();

                // send reconnect2 message to the server
                send(MessageType.reconnect2, null, message);
            }

            // Pending uninstalls survive restarts in uninstall.dat and are sent on every
            // successful connect until an uninstallack deletes the file.
            if (FileUtil.dataFileExists("uninstall.dat")) {
                // load uninstall data from file
                uninstallSet = FileUtil.getValues("uninstall.dat");
                sendUninstallMessage();
            }

            // broadcast connection is succeed
            broadcastSystemInfo(MessageType.service_connect, 200);

        } catch (MqttException e) {
            // On failure the session is reset and a reconnect alarm is scheduled;
            // doConnectionLostWork sets isReconnected back to false before that.
            LogUtil.e(LOGTAG, "connect to the server failed --> mqtt exception ", e);
            broadcastSystemInfo(MessageType.service_connect_failed, 520);
            doConnectionLostWork();
            // there is not network when it tried to connect,
            // it should try to reconnect in a while
            tryToReconnect();
            return false;
        } finally{
            releaseWakeLock();
        }

        return true;
    }

    // method to reconnect to the server
    private void tryToReconnect(){
        // Schedules the reconnect alarm, request code 2, instead of reconnecting directly. The
        // delay comes from Utils.randomWaitTime with 30000 ms on the first attempt and retry ×
        // 60000 ms for retries 1 to 5, so retry 3 passes 180000; from retry 6 on it is a fixed
        // 300000 ms.
        LogUtil.d(LOGTAG, "tryToReconnect()...");

        if (retry == 0){
            waitTime = Utils.randomWaitTime(30000);
            LogUtil.d(LOGTAG, "first time to reconnect and sleep " + waitTime + "ms");
        }
        else{
            LogUtil.d(LOGTAG, "now it has retried " + retry + " times to connect to the server");
            if (retry <= 5)
                waitTime = Utils.randomWaitTime(retry * 60 * 1000);
            if (retry > 5)
                waitTime = 300000;
            LogUtil.d(LOGTAG, "now wait " + waitTime + "ms");
        }

        setAlarm("com.netease.pomelo.reconnect_G7", 2, waitTime);
    }

    /**
     * Generates the client id used for the current session. The client
     * id is generated only once - the initial invocation of this method
     * generates the client id and it remains the same throughout the session.
     */
    private void generateClientId() {
        // Example: a 13-digit millisecond time followed by a 16-character Android id makes 29
        // characters, cut to the first 22, so the time and 9 characters of the id remain.
        LogUtil.d(LOGTAG, "generateClientId()...");

        // we generate the client id only the first time this method is called
        if (clientId == null) {
            // prepare a unique seed for client id by concatenating the current
            // time (ms)
            // and android id
            String timestamp = "" + (new Date()).getTime();
            String android_id = Settings.System.getString(getContentResolver(),
                    Settings.System.ANDROID_ID);
            clientId = timestamp + android_id;

            if (clientId.length() > 22)
                clientId = clientId.substring(0, 22);

            LogUtil.i(LOGTAG, "client id is: " + clientId);
        }

    }

    /**
     * Adds the received messages into the message queue and returns the ones
     * that are not duplicated
     */
    private JSONArray addReceivedMessageToStore(String topic, String message, boolean specify) {

        // Each array element becomes a Message keyed with its topic, and contains relies on
        // Message equality to find a duplicate. The queue drops its head whenever it holds more
        // than 100 entries, so it never grows past 101. A parse error returns the new messages
        // found before it.
        LogUtil.d(LOGTAG, "addReceivedMessageToStore()...");

        JSONArray array = new JSONArray();

        try {
            JSONArray jsonArray = new JSONArray(message);

            for(int i = 0; i < jsonArray.length(); i ++){
                JSONObject json = jsonArray.getJSONObject(i);
                Message msg = new Message(topic, json);

                boolean isDuplicate = messageQueue.contains(msg);

                if(isDuplicate)
                    LogUtil.d(LOGTAG, "message is duplicated and will be threw away.");

                if(messageQueue.size() > 100)
                    messageQueue.poll();

                if(!isDuplicate){
                    if(!specify){
                        LogUtil.d(LOGTAG, "it is not a specify message, so add into cache queue.");
                        messageQueue.add(msg);
                    }
                    // Specify messages are returned as new without being cached, so a repeated
                    // specify is only caught once ackMessage has cached the first copy.
                    array.put(msg.getMsg());
                    LogUtil.i(LOGTAG, "add message to cache queue and prepare to broadcast. Right now the queue size is " + messageQueue.size());
                }
            }

        } catch (JSONException e) {
            LogUtil.e(LOGTAG, "new JSONArray failed -->" +
                    " JSON exception", e);
        }

        return array;
    }

    /**
     * Disconnects from the message broker.
     */
    private void disconnectFromBroker() {
        // Receivers are unregistered in their own try so a failed unregister does not stop the
        // disconnect. The finally block drops the client and clears isStarted and isPrepared
        // whether or not disconnect threw, so a later connect needs onCreate, through init, to
        // create a new client.
        LogUtil.d(LOGTAG, "disconnectFromBroker()...");

        try {
            if (netReceiver != null) {
                LogUtil.i(LOGTAG, "unregister NetworkConnectionIntentReceiver.");
                unregisterReceiver(netReceiver);
                netReceiver = null;
            }

            if (startReceiver != null) {
                LogUtil.i(LOGTAG, "unregister ServiceStartReceiver.");
                unregisterReceiver(startReceiver);
                startReceiver = null;
            }
        } catch (Exception e) {
            LogUtil.e(LOGTAG, "unregister failed", e);
        }

        try {
            if (client != null) {
                LogUtil.i(LOGTAG, "disconnect from server.");
                client.disconnect();
            }
        } catch (MqttPersistenceException e) {
            LogUtil.e(LOGTAG, "disconnect failed --> persistence exception", e);
        } finally {
            client = null;
            isStarted = false;
            isPrepared = false;
        }
    }

    /**
     * Sending uninstall information to broker.
     */
    private void sendUninstallMessage() {
        // Domains leave serviceMap before sending so their state is recomputed; uninstallSet is
        // cleared after the send whatever its outcome, while the file copy stays until an
        // uninstallack arrives.
        LogUtil.d(LOGTAG, "sendUninstallMessage()...");

        if (uninstallSet != null && uninstallSet.size() > 0) {
            String uninstallMessage = Utils.transformJSONData(
                    MessageType.uninstall, null, uninstallSet, uuid);

            // remove uninstall domains from service cache
            // when receive uninstallack from server, uninstall data will delete from file
            for (String domain : uninstallSet) {
                serviceMap.remove(domain);
            }

            send(MessageType.uninstall, null, uninstallMessage);
            uninstallSet = null;
        }
    }

    /**
     * The action is the target string plus a suffix: "_G7" is used for messages, acks and system
     * info, "_S7" for timestamp, unbind and reconnect notices. setPackage limits delivery to this
     * app's package, and FLAG_INCLUDE_STOPPED_PACKAGES lets it reach a package in the stopped
     * state.
     */
    private void broadcastServiceMessage(String domain, String topic, String message, String ex) {
        LogUtil.d(LOGTAG, "broadcastServiceMessage()...");

        Intent intent = new Intent();
        intent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        intent.setAction(domain + ex);
        intent.setPackage(getPackageName());
        intent.putExtra("topic", topic);
        intent.putExtra("message", message);
        sendBroadcast(intent);
    }

    /**
     * Reports a service event on a fixed action ending in "_G7", with the type name as topic and a
     * payload built by Utils.transformJSONData from the numeric code, such as 200 after a
     * successful connect.
     */
    private void broadcastSystemInfo(MessageType type, int code){
        LogUtil.d(LOGTAG, "broadcastSystemInfo()...");

        String messages = Utils.transformJSONData(type, null, null, String.valueOf(code));
        broadcastServiceMessage("com.netease.pushservice.core.NetEasePushMessageService_V",
                type.toString(), messages, "_G7");
    }

    /**
     * Resets everything tied to the live session: heart-beat count and interval, all domain
     * states, the reconnect guard, and both heart-beat alarms. The reconnect alarm is left alone
     * so a scheduled retry still fires. The client object is kept for tryToConnect to reuse; only
     * its connection is closed, on a separate thread with the wake lock held.
     */
    final void doConnectionLostWork(){
        LogUtil.d(LOGTAG, "doConnectionLostWork()...");

        heartbeat_times = 0;
        heart_beat_interval = 1000 * 60l;
        serviceMap.clear();
        isReconnected = false;
        // cancel all the alarm relative to the client
        cancelAlarm("com.netease.pomelo.heartbeat.timeout_G7", 1);
        cancelAlarm("com.netease.pomelo.heartbeat_G7", 0);

        // disconnect to the server, terminate the connect and let the thread disappear
        new Thread(new Runnable(){
            @Override
            public void run() {
                try {
                    if(client != null){
                        acquireWakeLock();
                        client.disconnect();
                    }
                } catch (MqttPersistenceException e) {
                    LogUtil.e(LOGTAG, "disconnect failed --> persistence exception", e);
                }finally{
                    releaseWakeLock();
                }
            }

        }).start();

        LogUtil.i(LOGTAG, "reset heart beat and now the heart beat interval is " + heart_beat_interval + "ms");
    }

    /**
     * Loads the stored server addresses separated by '&', so "a&b" gives two entries; when none
     * are stored, one built-in address is written to local_ip.dat and used.
     */
    private void saveLocalIP(){
        LogUtil.d(LOGTAG, "saveLocalIP()...");

        String ips = FileUtil.getProperty("local_ip.dat", "serverIP");
        if(ips != null){
            if(ips.indexOf("&") != -1){
                storeIPs = ips.split("&");
            }else{
                storeIPs = new String[1];
                storeIPs[0] = ips;
            }
        }else{
            FileUtil.writeProperty("local_ip.dat", "serverIP", "203.0.113.10");
            storeIPs = new String[1];
            storeIPs[0] = "203.0.113.10";
        }
    }

    /**
     * Resolves the name and returns true when any resolved address text equals any stored address;
     * an unresolvable name returns false. The DNS lookup is why it runs inside HttpGetResult on a
     * worker thread.
     */
    private boolean checkDomain(String domain){
        LogUtil.d(LOGTAG, "checkDomain()...");

        boolean result = false;

        InetAddress[] ipAddr = null;
        try{
            ipAddr = InetAddress.getAllByName(domain);
        }catch(UnknownHostException e){
            LogUtil.e(LOGTAG, "get ip address error");
        }
        if(ipAddr != null && storeIPs != null){
            for(String ip : storeIPs){
                int length = ipAddr.length;
                for(int i = 0; i < length; i ++){
                    if(ip.equals(ipAddr[i].getHostAddress())) return true;
                }
            }
        }

        return result;
    }

    /**
     * The app's batch is checked against messageQueue under the domain's specify topic and cached
     * there, so a batch acked before returns an empty array and nothing is sent. For a new batch
     * the user and optional lastTime come from its last element.
     */
    private void ackMessage(String domain, String message){
        LogUtil.d(LOGTAG, "ackMessage()...");

        LogUtil.d(LOGTAG, "receive ack message : " + message);

        try {
            JSONArray arr = addReceivedMessageToStore(domain + "/" + MessageType.specify.toString(), message, false);
            if(arr.length() == 0)
                LogUtil.d(LOGTAG, "ack message is duplicated");
            else{
                String user = null;
                String lastTime = null;

                JSONObject json = arr.getJSONObject(arr.length() - 1);

                user = json.getString("user");
                if(json.has("lastTime"))
                    lastTime = json.getString("lastTime");

                String lastSpecifyTime = null;
                if(reconnectMap != null){
                    ReconnectData data = reconnectMap.get(domain);
                    if(data != null){
                        lastSpecifyTime = data.getUsers().get(user);
                        // The stored time is forwarded only when it is older than lastTime: stored
                        // "100" with lastTime "150" passes "100", stored "200" passes null, and
                        // either value being null also passes null.
                        if(lastTime == null || lastSpecifyTime == null
                                || Long.parseLong(lastSpecifyTime) >= Long.parseLong(lastTime))
                            lastSpecifyTime = null;
                    }
                }

                // The ack thread starts before setReconnectData below, so it uses the time read
                // above rather than this batch's. setReconnectData keeps the new time only for a
                // user it already knows and only if the time is newer.
                AckThread ackThread = new AckThread(domain, arr, lastSpecifyTime);
                ackThread.start();

                // If the last element has no timestamp, the JSONException skips the recording and
                // the notice, though the ack thread has already started.
                lastReceivedSpecifyTime = json.getLong("timestamp");
                setReconnectData(domain, MessageType.specify, user,
                        String.valueOf(lastReceivedSpecifyTime));

                // broadcast a message to client to notify them the timestamp changed
                // when new specify message has been received
                broadcastServiceMessage(domain, MessageType.specify.toString(),
                        domain + ":" + user + "/" + String.valueOf(lastReceivedSpecifyTime), "_S7");

                LogUtil.i(LOGTAG, "last received specify message timestamp: " + lastReceivedSpecifyTime);
            }
        } catch (JSONException e) {
            LogUtil.e(LOGTAG, "ack message is error format.", e);
        }
    }
    /*
     * (non-Javadoc)
     *
     * @see android.app.Service#onDestroy()
     */
    @Override
    public void onDestroy() {
        LogUtil.d(LOGTAG, "onDestroy()...");

        // disconnectFromBroker nulls the client first, so the background disconnect in
        // doConnectionLostWork finds no client and what remains is the reset of state and alarms.
        // Several shutdown paths call this method directly as well as the system.
        disconnectFromBroker();
        doConnectionLostWork();
    }

    // picks a server address when the host does not resolve to one of the stored ips
    private class HttpGetResult implements Callable<String>{

        String result = "mq.example";

        /**
         * When the host resolves to a stored address the default name is kept. Otherwise the
         * address list is fetched over HTTP, its "publicIps" array replaces storeIPs and is saved
         * joined with '&', and one entry is picked by Utils.getRandomNum. If the fetch gives no
         * addresses, the previous storeIPs are used for the pick.
         */
        public String call() throws Exception {

            LogUtil.d(LOGTAG, "begin future task...");
            boolean isPublicIP = checkDomain(host);
            String ips = "";

            if(!isPublicIP){
                LogUtil.d(LOGTAG, "domain cannot be mapped to local ips");
                String obj = Utils.getHttpResponse("http://resolver.example/dns/publicIps?domain=mq.example");
                if(!obj.equals("") && obj != null){
                    JSONObject json;
                    try {
                        json = new JSONObject(obj);
                        JSONArray array = json.getJSONArray("publicIps");

                        if(array.length() != 0)
                            storeIPs = new String[array.length()];

                        for(int i = 0; i < array.length(); i ++){
                            storeIPs[i] = array.getString(i);
                            ips += array.getString(i);
                            if(i != array.length() - 1) ips += "&";
                        }
                    } catch (JSONException e) {
                        LogUtil.e(LOGTAG, "public ips parse error --> JSON exception");
                    }

                    if(!ips.equals(""))
                        FileUtil.writeProperty("local_ip.dat", "serverIP", ips);
                }

                if(storeIPs.length != 0){
                    int random = Utils.getRandomNum(storeIPs.length);
                    result = storeIPs[random];
                }
            }

            return result;
        }

    }

    /*
     * (non-Javadoc)
     *
     * @see android.app.Service#onBind(android.content.Intent)
     */
    @Override
    public IBinder onBind(Intent intent) {

        LogUtil.d(LOGTAG, "onBind()...");

        // Apps bind to reach mBinder, the IMessageService implementation defined at the end of the
        // class.
        return mBinder;
    }

    /*
     * (non-Javadoc)
     *
     * @see android.app.Service#onUnBind(android.content.Intent)
     */
    @Override
    public boolean onUnbind(Intent intent) {
        LogUtil.d(LOGTAG, "onUnBind()...");

        // Returning false means onRebind is not called when clients bind again.
        return false;
    }


    /**
     * This private class receives the service started broadcast and stops this
     * service if a larger version service exists
     */
    private class ServiceStartReceiver extends BroadcastReceiver{

        private final String LOGTAG = LogUtil.makeLogTag(ServiceStartReceiver.class);

        @Override
        public void onReceive(Context context, Intent intent) {

            LogUtil.d(LOGTAG, "ServiceStartReceiver onReceive()...");

            // if exists another large version service, just stop this service
            if(Utils.hasLargerVersionService(context)){
                // Every copy of the service sends the start broadcast from start(), so each
                // running copy checks here whether a higher version exists and stops; isStopped
                // makes a later plain start request rerun onCreate before connecting.
                LogUtil.d(LOGTAG, "there is larger version service in device then stop self");
                stopSelf();
                onDestroy();
                isStopped = true;
            }
        }

    }

    /**
     * This private class can receive message from network changes and wait for
     * connection to the server, then send some information in special order to
     * the server
     */
    class NetworkConnectionIntentReceiver extends BroadcastReceiver {

        final String LOGTAG = LogUtil.makeLogTag(NetworkConnectionIntentReceiver.class);

        private NetworkConnectionIntentReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {

            LogUtil.d(LOGTAG, "NetworkConnectionIntentReceiver onReceive()...");

            ConnectivityManager mConnectManager = (ConnectivityManager) context
                    .getSystemService(CONNECTIVITY_SERVICE);

            // activeInfo is read once to choose the heart-beat interval, while the availability
            // checks go through isNetworkOpened.
            NetworkInfo activeInfo = mConnectManager.getActiveNetworkInfo();

            // Losing the network resets the session and reports it without scheduling a reconnect;
            // the next connectivity change that brings a network starts the connect.
            if (!isNetworkOpened()) {
                doConnectionLostWork();
                LogUtil.i(LOGTAG, "network is not available now, service will wait.");
                broadcastSystemInfo(MessageType.service_disconnect, 500);
            } else if (isNetworkOpened() && !isConnected()) {
                LogUtil.d(LOGTAG, "network is ok and try to connect to the server.");

                // if network changed, set different heart beat interval
                if(activeInfo != null && activeInfo.isConnected()){
                    // Wi-Fi gets a 120000 ms heart beat and other networks 60000 ms; sendHeartBeat
                    // may double it later.
                    if(activeInfo.getType() == ConnectivityManager.TYPE_WIFI){
                        heart_beat_interval = 1000 * 60l * 2;
                        LogUtil.d(LOGTAG, "wifi network is connected and set heart beat is " + heart_beat_interval + "ms");
                    }else{
                        heart_beat_interval = 1000 * 60l;
                        LogUtil.d(LOGTAG, "mobile network is connected and set heart beat is " + heart_beat_interval + "ms");
                    }
                }

                if (!isReconnected) {
                    LogUtil.d(LOGTAG, "network is changed and try to connect");
                    isReconnected = true;
                    // Connects on a new thread because the receiver runs on the main thread and
                    // the connect blocks.
                    new Thread(new Runnable(){

                        @Override
                        public void run() {
                            LogUtil.i(LOGTAG, "try to connect.");
                            tryToConnect();
                        }

                    }).start();
                }
            }
        }
    }

    /**
     * Merges one event into the domain's ReconnectData and stores it back. For bind the fourth
     * argument is the signature, stored under the user, and a new user starts at specify time "0".
     * Broadcast and attachment times only move forward. A specify time is kept only for a user
     * already present and newer than the stored one. cancel_bindack removes the user from both
     * maps; uninstall removes the whole domain.
     */
    final void setReconnectData(String domain, MessageType messageType, String user, String timestamp){
        LogUtil.d(LOGTAG, "setReconnectData()...");

        if(reconnectMap == null)
            reconnectMap = new HashMap<String, ReconnectData>();

        ReconnectData reconnectData;

        if(reconnectMap.containsKey(domain)) reconnectData = reconnectMap.get(domain);
        else reconnectData = new ReconnectData();

        if(messageType == MessageType.uninstall){
            if(reconnectMap.containsKey(domain)) reconnectMap.remove(domain);
        }else{
            Map<String, String> users;
            Map<String, String> signatures;
            switch(messageType){
            case bind:
                signatures = reconnectData.getSignatures();
                signatures.put(user, timestamp);
                reconnectData.setSignatures(signatures);
                if(!reconnectData.getUsers().containsKey(user))
                    reconnectData.getUsers().put(user, "0");
                break;

            case broadcast:
                // Both timestamps must parse as long; stored "100" with new "90" keeps 100.
                if(Long.parseLong(timestamp) > Long.parseLong(reconnectData.getBroadcast()))
                    reconnectData.setBroadcast(timestamp);
                break;

            case attachment:
                if(Long.parseLong(timestamp) > Long.parseLong(reconnectData.getAttachment()))
                    reconnectData.setAttachment(timestamp);
                break;

            case specify:
                users = reconnectData.getUsers();
                if(users.get(user) != null && Long.parseLong(timestamp) > Long.parseLong(users.get(user))){
                    users.put(user, timestamp);
                    reconnectData.setUsers(users);
                }
                break;

            case cancel_bindack:
                signatures = reconnectData.getSignatures();
                if(signatures.containsKey(user))
                    signatures.remove(user);
                users = reconnectData.getUsers();
                if(users.containsKey(user))
                    users.remove(user);
                reconnectData.setUsers(users);
                reconnectData.setSignatures(signatures);
                break;
            }
            reconnectMap.put(domain, reconnectData);
        }
    }

    /**
     * Flattens reconnectMap into the reconnect2 payload. Users become "domain:user:time:signature"
     * entries and broadcast and attachment times "domain:time" entries, each list joined by ';'
     * with the trailing separator cut. Example: a.com with u1 at 5 signed s1 and u2 at 0 unsigned
     * gives "a.com:u1:5:s1;a.com:u2:0:". Needs a non-null reconnectMap, which tryToConnect checks
     * before calling.
     */
    private String getReconnectData(){
        LogUtil.d(LOGTAG, "getReconnectData()...");

        String usersValue = "";
        String attachmentValue = "";
        String broadcastValue = "";

        Iterator<String> iterator = reconnectMap.keySet().iterator();
        while(iterator.hasNext()){
            String domain = iterator.next();
            if(reconnectMap.containsKey(domain)){
                ReconnectData reconnectData = reconnectMap.get(domain);
                Map<String, String> users = reconnectData.getUsers();
                Map<String, String> signatures = reconnectData.getSignatures();
                Iterator<String> iter = users.keySet().iterator();
                while(iter.hasNext()){
                    String user = iter.next();
                    String specifyTimeStamp = users.get(user) == null ? "0" : users.get(user);
                    String signature = signatures.get(user) == null ? "" : signatures.get(user);
                    // Signed users of the hard-coded domain are remembered in reconnectUsers for
                    // the later reconnect2_ack comparison.
                    if(domain.equals("note.youdao.com")){
                        if(!signature.equals("") && signature != null && !reconnectUsers.contains(user))
                            reconnectUsers.add(user);
                    }
                    usersValue += domain + ":" + user + ":" + specifyTimeStamp + ":" + signature + ";";
                }
                broadcastValue += domain + ":" + reconnectData.getBroadcast() + ";";
                attachmentValue += domain + ":" + reconnectData.getAttachment() + ";";;
            }else{
                LogUtil.d(LOGTAG, domain + " reconnect map is null.");
            }
        }

        if(!usersValue.equals("")) usersValue = usersValue.substring(0, usersValue.length() - 1);
        if(!broadcastValue.equals("")) broadcastValue = broadcastValue.substring(0, broadcastValue.length() - 1);
        if(!attachmentValue.equals("")) attachmentValue = attachmentValue.substring(0, attachmentValue.length() - 1);
        // Network type and IP address come from DeviceInfo and travel with the resume data.
        String networkValue = DeviceInfo.getNetworkType(getApplicationContext());
        String ipValue = DeviceInfo.getIp(getApplicationContext());

        return Utils.transformJSONData(MessageType.reconnect2, null, null, uuid, broadcastValue, attachmentValue,
                usersValue, networkValue, ipValue);
    }

    /**
     * Parses an app's saved state for one domain, the reverse of getReconnectData: the domain
     * prefix is stripped, so "a.com:100" under broadcast stores "100", and a user entry
     * "a.com:u1:5:s1" stores time 5 and signature s1 for u1.
     */
    private void transformDataToReconnectMap(String domain, String data){
        LogUtil.d(LOGTAG, "transformDataToReconnectMap()...");

        if(reconnectMap == null)
            reconnectMap = new HashMap<String, ReconnectData>();

        ReconnectData reconnectData;

        if(reconnectMap.containsKey(domain)) reconnectData = reconnectMap.get(domain);
        else reconnectData = new ReconnectData();


        JSONObject json;
        try {
            json = new JSONObject(data);

            if(json.has("broadcast")){
                String broadcastValue = json.getString("broadcast");
                if(broadcastValue.contains(domain + ":")){
                    broadcastValue = broadcastValue.replace(domain + ":", "");
                    reconnectData.setBroadcast(broadcastValue);
                }
            }

            if(json.has("attachment")){
                String attachmentValue = json.getString("attachment");
                if(attachmentValue.contains(domain + ":")){
                    attachmentValue = attachmentValue.replace(domain + ":", "");
                    reconnectData.setAttachment(attachmentValue);
                }
            }

            if(json.has("users")){
                String usersValue = json.getString("users");

                String[] userStr;
                if(usersValue.contains(";")) userStr = usersValue.split(";");
                else userStr = new String[]{usersValue};

                for(String str : userStr){
                    if(str.contains(domain + ":")) str = str.replace(domain + ":", "");
                    String[] user = null;
                    if(str.contains(":")) user = str.split(":");

                    // Only entries that split into exactly three parts are accepted; the first
                    // other entry returns early and skips the final put, though a ReconnectData
                    // already in the map keeps the entries added before that point, since it is
                    // the same object.
                    if(user != null && user.length == 3){
                        reconnectData.getUsers().put(user[0], user[1]);
                        reconnectData.getSignatures().put(user[0], user[2]);
                        if(domain.equals("note.youdao.com")){
                            if(user[2] != null && !user[2].equals("") && !reconnectUsers.contains(user[0]))
                                reconnectUsers.add(user[0]);
                        }
                    }else{
                        LogUtil.d(LOGTAG, "reconnect data is error format.");
                        return;
                    }
                }
            }

        } catch (JSONException e) {
            LogUtil.e(LOGTAG, "transform data failed --> JSON exception", e);
        }

        reconnectMap.put(domain, reconnectData);
    }

    /**
     * Schedules a one-shot alarm that restarts this service with an intent carrying the given
     * boolean extra, which prepareStart dispatches on. Request codes 0, 1 and 2 keep heart beat,
     * heart-beat timeout and reconnect apart, because PendingIntent matching ignores extras and
     * the action is the same. RTC alarms do not wake the device; they fire when it next wakes.
     */
    private void setAlarm(String extra, int requestCode, long interval) {
        LogUtil.d(LOGTAG, "setAlarm()...");

        AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent("netease.pomelo.push.dl.new.messageservice_V1");
        intent.putExtra(extra, true);
        PendingIntent pi = PendingIntent.getService(this, requestCode, intent, PendingIntent.FLAG_ONE_SHOT);
        am.set(AlarmManager.RTC, System.currentTimeMillis() + interval, pi);
    }

    /**
     * Rebuilds a PendingIntent equal to the one setAlarm made, with the same action and request
     * code, so AlarmManager.cancel removes that alarm.
     */
    private void cancelAlarm(String extra, int requestCode) {
        LogUtil.d(LOGTAG, "cancelAlarm()...");

        AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent("netease.pomelo.push.dl.new.messageservice_V1");
        intent.putExtra(extra, true);
        PendingIntent pi = PendingIntent.getService(this, requestCode, intent,
                PendingIntent.FLAG_ONE_SHOT);
        am.cancel(pi);
    }

    /**
     * Runs tryToConnect off the main thread for the reconnect alarm; a failure inside it schedules
     * the next alarm.
     */
    private class ReconnectThread implements Runnable{

        @Override
        public void run() {
            LogUtil.i(LOGTAG, retry + " round of connection loss --> trying to reconnnect.");
            tryToConnect();
        }

    }

    private class HeartBeatThread implements Runnable{

        @Override
        public void run() {
            // invoke the sendHeartBeat method to send ping message
            sendHeartBeat();
        }

    }

    /**
     * The 20000 ms timeout alarm is armed before the ping goes out so a quick pong still finds it
     * to cancel. Every sixth beat doubles the interval, capped at 600000 ms: from 60000, beats 1
     * to 5 raise heartbeat_times to 5, beat 6 doubles to 120000 and resets the count, and later
     * steps give 240000, 480000 and then 600000.
     */
    final void sendHeartBeat(){
        LogUtil.d(LOGTAG, "sendHeartBeat()...");

        LogUtil.d(LOGTAG, "send heat beat message to server.");

        if(client == null)
            onDestroy();
        else{
            setAlarm("com.netease.pomelo.heartbeat.timeout_G7", 1, 1000 * 20l);

            // send ping message to server and start ping time out task
            send(MessageType.ping, null, "{}");

            // wait 20 second to check if receive ping message ack from
            // server, if no ack, then disconnect and try to reconnect

            // after 5 rounds double the interval, at most 10 min
            if(heartbeat_times >= 5){
                heart_beat_interval *= 2;
                if(heart_beat_interval > 1000 * 60 * 10l)
                    heart_beat_interval = 1000 * 60 * 10l;
                LogUtil.i(LOGTAG, "heart beat interval is now: " + heart_beat_interval + "ms");
                heartbeat_times = 0;
            }else{
                heartbeat_times ++;
            }

            setAlarm("com.netease.pomelo.heartbeat_G7", 0, heart_beat_interval);
            LogUtil.d(LOGTAG, "heat beat has sent " + heartbeat_times
                    + " round normally, heartbeat interval is now: " + heart_beat_interval + "ms");
        }
    }

    /**
     * Resets the session from a worker thread; doConnectionLostWork then closes the connection on
     * yet another thread.
     */
    private class HeartBeatTimeOutThread implements Runnable{

        @Override
        public void run() {
            LogUtil.i(LOGTAG, "heart beat time out and disconnect to the server.");
            doConnectionLostWork();
        }
    }

    /**
     * Acknowledges one deduplicated batch to the server on the domain's topic, off the caller's
     * thread.
     */
    private class AckThread extends Thread{

        private final String LOGTAG = LogUtil.makeLogTag(AckThread.class);
        private String domain;
        private JSONArray messages;
        private String lastReceiveTime;

        public AckThread(String domain, JSONArray messages, String lastReceiveTime){
            this.domain = domain;
            this.messages = messages;
            this.lastReceiveTime = lastReceiveTime;
        }

        @Override
        public void run() {
            LogUtil.d(LOGTAG, "AckThread run()...");

            String ackMessage = null;
            Set<String> set = new HashSet<String>();
            String types = "";
            String userName = null;

            if(this.messages == null){
                LogUtil.d(LOGTAG, "ack message is null.");
            }else{
                // Distinct msgIds go into a set and types are joined in order by ';', with an
                // empty slot for an item without a type, so types A, none, C give "A;;C". The user
                // name sent is the one from the last item that parsed.
                for(int i = 0; i < this.messages.length(); i ++){
                    try {
                        JSONObject item = messages.getJSONObject(i);
                        userName = item.getString("user");
                        set.add(item.getString("msgId"));
                        if(item.has("type"))
                            types += item.getString("type");
                        if(i != this.messages.length() - 1) types += ";";
                    } catch (JSONException e) {
                        LogUtil.e(LOGTAG, "resolve specify message failed --> JSON exception ", e);
                    }
                }
                LogUtil.i(LOGTAG, "ack user:" + userName);
                ackMessage = Utils.transformJSONData(MessageType.ack, null, set, userName, types, this.lastReceiveTime);

                // send ack message to the server
                send(MessageType.ack, this.domain, ackMessage);
            }
        }
    }

    /**
     * One partial wake lock is shared by all callers: acquiring while one is held does nothing,
     * and the first releaseWakeLock ends it for every caller. A failure to create or acquire it is
     * only logged.
     */
    final void acquireWakeLock() {
        LogUtil.d(LOGTAG, "acquireWakeLock()...");

        if (wakeLock == null) {
            LogUtil.d(LOGTAG, "Acquiring wake lock...");
            try {
                PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
                wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, getClass().getCanonicalName());
                wakeLock.acquire();
            } catch (Throwable e) {
                LogUtil.e(LOGTAG, "Acquiring wake lock fail...");
            }
        }

    }

    /**
     * Releases only a held lock and then forgets it, so the next acquire creates a new one.
     */
    final void releaseWakeLock() {
        LogUtil.d(LOGTAG, "releaseWakeLock()...");

        try {
            if (wakeLock != null && wakeLock.isHeld()) {
                wakeLock.release();
                wakeLock = null;
            }
        } catch (Throwable ignored) {
        }
    }

    /**
     * Binder methods run on binder threads and share state with the MQTT callbacks; each request
     * first reads the domain's state through getStatus.
     */
    private IMessageService.Stub mBinder = new IMessageService.Stub(){

        @Override
        public void register(String msgId, String domain, String token,
                             String clientKey, Map map) throws RemoteException {

            LogUtil.d(LOGTAG, "register()...");

            // when service has connected to server then send register message
            Integer serviceStatus = getStatus(domain);
            // Register is sent only in CONNECTED or REGISTER_FAILED, so a failed registration can
            // be retried. Otherwise a registerack with code 530 when not connected, or 440 when
            // already registered, is broadcast to the app in the same way as a server reply.
            if(serviceStatus >= CONNECTED && serviceStatus <= REGISTER_FAILED){
                String registerMessage = Utils.transformJSONData(MessageType.register,
                        map, null, uuid, Build.MODEL, Build.VERSION.RELEASE, sdkVersion, clientKey, token, msgId);

                // send register message
                send(MessageType.register, domain, registerMessage);
                LogUtil.i(LOGTAG, "send register message, domain is " + domain);
            }else{
                JSONObject json = new JSONObject();
                if(serviceStatus == DISCONNECTED){
                    LogUtil.i(LOGTAG, "service is not connected.");
                    try {
                        json.put("msgId", msgId);
                        json.put("code", 530);
                    } catch (JSONException e) {
                        LogUtil.e(LOGTAG, "send register request put json error");
                    }
                }else{
                    try {
                        json.put("msgId", msgId);
                        json.put("code", 440);
                    } catch (JSONException e) {
                        LogUtil.e(LOGTAG, "send register request put json error");
                    }
                    LogUtil.i(LOGTAG, domain + " has registered before.");
                }

                // send service error information
                broadcastReceivedMessage(MessageType.registerack, domain,
                        domain + "/" + MessageType.registerack, json.toString());
            }
        }

        @Override
        public boolean isRegistered(String domain) throws RemoteException {
            LogUtil.d(LOGTAG, "isRegistered()...");
            // Reads serviceMap directly instead of through getStatus, so an unknown domain reports
            // false without creating an entry.
            Integer status = serviceMap.get(domain);
            boolean result = status != null && status.intValue() == REGISTERED ? true : false;
            if(result) LogUtil.i(LOGTAG, domain + " is registered before.");
            else LogUtil.i(LOGTAG, domain + " is not registered before.");
            return result;
        }

        @Override
        public void bindAccount(String msgId, String clientKey, String domain,
                                String token, String username, String signature, String packageName,
                                String serviceVersion, boolean debug, Map map) throws RemoteException {
            LogUtil.d(LOGTAG, "bindAccount()...");

            Integer serviceStatus = getStatus(domain);
            if(serviceStatus == DISCONNECTED){
                LogUtil.i(LOGTAG, "service is not connected.");

                JSONObject json = new JSONObject();
                try {
                    json.put("msgId", msgId);
                    json.put("code", 530);
                } catch (JSONException e) {
                    LogUtil.e(LOGTAG, "send bind account request put json error");
                }

                // send service error information --> service is not connected
                broadcastReceivedMessage(MessageType.bindack, domain,
                        domain + "/" + MessageType.bindack, json.toString());
            }else{

                // The user's stored specify time, or "0" if unknown, goes into the bind message.
                // Adding the domain to availableDomains opens the specify gate for it before any
                // server reply arrives.
                String specifyTimeStamp = "0";
                // check if it has binding the same account before
                if(reconnectMap != null && reconnectMap.containsKey(domain)){
                    ReconnectData reconnectData = reconnectMap.get(domain);
                    Map<String, String> users = reconnectData.getUsers();
                    if(users != null){
                        if(users.containsKey(clientKey))
                            specifyTimeStamp = users.get(clientKey);
                    }
                }

                if(availableDomains == null)
                    availableDomains = new CopyOnWriteArrayList<String>();
                availableDomains.add(domain);

                setReconnectData(domain, MessageType.bind, clientKey, signature);
                String bindMessage = null;

                // A registered domain sends reg_bind with a debug flag; an unregistered one sends
                // bind with device model, release and SDK version added.
                if(isRegistered(domain)){
                    LogUtil.i(LOGTAG, domain + " is registered and is binding account: " + clientKey);

                    // if it is debug mode, package name can be anything, but application context should be right
                    String debugFlag;
                    if(debug){
                        debugFlag = "yes";
                    }else{
                        debugFlag = "no";
                    }

                    bindMessage = Utils.transformJSONData(MessageType.reg_bind,
                            map, null, debugFlag, clientKey, uuid, specifyTimeStamp, msgId, signature, token, packageName, serviceVersion);

                    // send reg_bind message
                    send(MessageType.reg_bind, domain, bindMessage);

                    LogUtil.i(LOGTAG, "send a reg_bind message and domain is " + domain + " account is " + clientKey);
                }else{

                    LogUtil.i(LOGTAG, domain + " is unregister and is binding account: " + clientKey);

                    bindMessage = Utils.transformJSONData(MessageType.bind,
                            map, null, uuid, Build.MODEL, Build.VERSION.RELEASE, sdkVersion, username,
                            token, msgId, clientKey, specifyTimeStamp, signature, packageName, serviceVersion);

                    // send bind message
                    send(MessageType.bind, domain, bindMessage);

                    LogUtil.i(LOGTAG, "send a bind message and domain is " + domain + " account is " + clientKey);
                }
            }
        }

        @Override
        public void cancelBind(String msgId, String domain, String clientKey) throws RemoteException {
            LogUtil.d(LOGTAG, "cancelBind()...");

            Integer serviceStatus = getStatus(domain);
            if(serviceStatus == DISCONNECTED){
                LogUtil.i(LOGTAG, "service is not connected.");

                JSONObject json = new JSONObject();
                try {
                    json.put("msgId", msgId);
                    json.put("code", 530);
                } catch (JSONException e) {
                    LogUtil.e(LOGTAG, "send cancel bind request put json error");
                }

                // send service error information --> service is not connected
                broadcastReceivedMessage(MessageType.cancel_bindack, domain,
                        domain + "/" + MessageType.cancel_bindack, json.toString());
            }else{
                // Local bind data is left as it is here; the user is removed only when a
                // successful cancel_bindack arrives in publishArrived.
                String cancelBindMessage = Utils.transformJSONData(MessageType.cancel_bind,
                        null, null, clientKey, msgId, uuid);

                // send cancel bind message
                send(MessageType.cancel_bind, domain, cancelBindMessage.toString());

                LogUtil.i(LOGTAG, "send a cancel_bind message and domain is " + domain + " account is " + clientKey);
            }
        }

        @Override
        public void sendMessage(String msgId, String domain, Map map) throws RemoteException {
            LogUtil.d(LOGTAG, "sendMessage()...");

            Integer serviceStatus = getStatus(domain);
            if(serviceStatus == DISCONNECTED){
                LogUtil.i(LOGTAG, "service is not connected.");

                JSONObject json = new JSONObject();
                try {
                    json.put("msgId", msgId);
                    json.put("code", 530);
                } catch (JSONException e) {
                    LogUtil.e(LOGTAG, "send ordinary request put json error");
                }

                // send service error information --> service is not connected
                broadcastReceivedMessage(MessageType.ordinaryack, domain,
                        domain + "/" + MessageType.ordinaryack, json.toString());
            }else{
                // Builds the ordinary payload from the map, msgId, domain and uuid and sends it
                // without waiting for a reply.
                String ordinaryMessage = Utils.transformJSONData(MessageType.ordinary,
                        map, null, msgId, domain, uuid);

                // send ordinary message
                send(MessageType.ordinary, domain, ordinaryMessage.toString());

                LogUtil.i(LOGTAG, "send an ordinary message and domain is " + domain);
            }
        }

        @Override
        public void reportInfo(String msgId, String domain, Map map)
                throws RemoteException {

            LogUtil.d(LOGTAG, "reportInfo()...");

            Integer serviceStatus = getStatus(domain);
            if(serviceStatus == DISCONNECTED){
                LogUtil.i(LOGTAG, "service is not connected.");

                JSONObject json = new JSONObject();
                try {
                    json.put("msgId", msgId);
                    json.put("code", 530);
                } catch (JSONException e) {
                    LogUtil.e(LOGTAG, "send report info request put json error");
                }

                // send service error information --> service is not connected
                broadcastReceivedMessage(MessageType.reportInfoack, domain,
                        domain + "/" + MessageType.reportInfoack, json.toString());
            }else{
                // Same shape as sendMessage with the reportInfo type; a reportInfoack from the
                // server is forwarded by publishArrived to the domain's sys action.
                String reportInfoMessage = Utils.transformJSONData(MessageType.reportInfo,
                        map, null, msgId, domain, uuid);

                // send report information message
                send(MessageType.reportInfo, domain, reportInfoMessage.toString());

                LogUtil.i(LOGTAG, "send an report information message and domain is " + domain);
            }
        }

        @Override
        public boolean isConnected() throws RemoteException {
            LogUtil.d(LOGTAG, "isConnected()...");
            // Same test as the service's own isConnected, offered to bound apps.
            return client != null && client.isConnected();
        }

    };

}
