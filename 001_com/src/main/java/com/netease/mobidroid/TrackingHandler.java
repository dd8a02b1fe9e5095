/*
 * Runs on a Looper and turns each incoming message into a stored analytics record: sessions,
 * events, user identity, super properties, profile updates, event timers and location. Each record
 * is built as a JSON string by EventJson and written through the MetricsStore singleton. saveEvent
 * is the shared path: it attaches a pending timer, merged properties, the last location, the
 * session id and the user id, then calls scheduleUpload. upload batches pending events into a
 * metrics row inside a database transaction and passes the JSON to an UploadHandler on a static
 * worker thread. The uploading flag stays set until a MSG_DELETE_UPLOADED or MSG_RESET_UPLOADING
 * message clears it. loadState, run for MSG_INIT, gives the store its app key and restores the
 * stored user id and super properties, so messages handled before it see the empty defaults.
 */
package com.netease.mobidroid;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.netease.mobidroid.util.LogUtil2;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

public class TrackingHandler extends Handler {

    /**
     * Profile, super-property and custom-id message codes; handleMessage dispatches on these
     * together with the codes below, and any other value only reaches the default log branch.
     */
    public static final int MSG_CLEAR_SUPER = 26;
    public static final int MSG_PROFILE_SET = 28;
    public static final int MSG_PROFILE_SET_KV = 29;
    public static final int MSG_PROFILE_SET_ONCE = 30;
    public static final int MSG_PROFILE_SET_ONCE_KV = 31;
    public static final int MSG_PROFILE_UNSET = 32;
    public static final int MSG_PROFILE_DELETE = 33;
    public static final int MSG_PROFILE_CHARGES = 34;
    public static final int MSG_PROFILE_CHARGES_CLEAR = 35;
    public static final int MSG_PROFILE_COMMON = 36;
    public static final int MSG_SET_CUSTOM_ID = 40;


    /**
     * Core message codes. Each case in handleMessage casts Message.obj to the type its method
     * expects, so senders must attach exactly that type.
     */
    public static final int MSG_INIT = 0;
    public static final int MSG_OPEN_SESSION = 1;
    public static final int MSG_CLOSE_SESSION = 2;
    public static final int MSG_UPLOAD = 3;
    public static final int MSG_TRACK_EVENT = 4;
    public static final int MSG_RESUME_SESSION = 5;
    public static final int MSG_DELETE_UPLOADED = 6;
    public static final int MSG_RESET_UPLOADING = 7;
    public static final int MSG_ACTIVATE = 8;
    public static final int MSG_MARK_ACTIVATED = 9;
    public static final int MSG_LOGIN = 10;
    public static final int MSG_LOGOUT = 11;
    public static final int MSG_MISSION_BEGIN = 12;
    public static final int MSG_MISSION_END = 13;
    public static final int MSG_MISSION_FAIL = 14;
    public static final int MSG_SET_AUTO_UPLOAD = 15;
    public static final int MSG_SET_WIFI_ONLY = 16;
    public static final int MSG_LOCATION = 17;
    public static final int MSG_SCREEN = 18;
    public static final int MSG_START_TIMER = 19;
    public static final int MSG_APP_ACTIVE = 20;
    public static final int MSG_APP_BACKGROUND = 21;
    public static final int MSG_CLEAR_TIMERS = 22;
    public static final int MSG_REGISTER_SUPER = 23;
    public static final int MSG_REGISTER_SUPER_ONCE = 24;
    public static final int MSG_UNREGISTER_SUPER = 25;

    public static final String TAG = TrackingHandler.class.getSimpleName();

    /**
     * Read by upload-triggering paths (resumeSession, resumeTimers) and changed through
     * MSG_SET_AUTO_UPLOAD; the short constructor sets it to true.
     */
    boolean autoUpload;
    boolean uploadOnWifiOnly;

    /**
     * Written by LastLocationListener and seeded by startLocationUpdates; saveEvent falls back to
     * it when an event's coordinates are both 0. It may be null if no provider ever had a fix.
     */
    Location lastLocation = null;

    private String userId;
    private String lastScreenName;
    /**
     * Upper-case random UUID assigned in openSession; it stays null until the first session is
     * opened and is then stamped on every event.
     */
    private String sessionId;
    /**
     * Epoch seconds, not milliseconds, as are lastActiveTime and the close time.
     */
    private long sessionStartTime;
    /**
     * Set to the close time in closeSession. It starts at 0, so a resume before any close always
     * opens a new session.
     */
    private long lastActiveTime;
    private String appKey;
    private String appChannel;
    private String appVersion;
    private String customId;
    private boolean sessionOpened;

    private Context context;
    /**
     * True from the start of upload preparation until a delete, reset or failure path clears it;
     * upload refuses to start while it is true.
     */
    private boolean uploading;
    private Handler uploadHandler;
    private LocationManager locationManager = null;
    /**
     * Epoch milliseconds of the last time scheduleUpload posted a delayed MSG_UPLOAD.
     */
    private long lastUploadTime = 0;
    /**
     * Listener tied to this handler's lastLocation; the same instance is registered and removed so
     * removeUpdates matches it.
     */
    private LocationListener locationListener = new LastLocationListener(this);

    /**
     * Pending timers keyed by event id, guarded by locking the map itself. A timer is consumed by
     * the next saveEvent for that id.
     */
    private final Map<String, DATracker.EventTimer> eventTimers;
    /**
     * Properties added to every "e" event, guarded by locking the map and persisted as JSON after
     * each change.
     */
    private final Map<String, String> superProperties;

    /**
     * A single static worker thread shared by every TrackingHandler instance; each instance builds
     * its own UploadHandler on this thread's looper.
     */
    private static final HandlerThread workerThread = DATracker.createHandlerThread(UploadHandler.class.getSimpleName());

    public TrackingHandler(Context context, String appKey, String appChannel, String appVersion, Looper looper) {
        // Defaults to automatic uploads on any network.
        this(context, appKey, appChannel, appVersion, looper, true, false);
    }

    public TrackingHandler(Context context, String appKey, String appChannel, String appVersion, Looper looper, boolean autoUpload, boolean uploadOnWifiOnly) {
        super(looper);
        this.context = context;
        this.appKey = appKey;
        this.appChannel = appChannel;
        this.appVersion = appVersion;
        this.autoUpload = autoUpload;
        this.uploadOnWifiOnly = uploadOnWifiOnly;
        this.userId = "";
        this.lastScreenName = "";
        this.sessionOpened = false;
        this.uploading = false;
        // Upload work is posted to this handler so network sending runs on the worker thread, not
        // on this handler's looper.
        this.uploadHandler = new UploadHandler(this, workerThread.getLooper());
        eventTimers = new HashMap<String, DATracker.EventTimer>();
        superProperties = new HashMap<String, String>();
    }

    /**
     * Every profile operation becomes an internal "ie" event named da_user_profile, with the
     * serialized profile under the single property $userProfile. checkOpen is false, so profiles
     * are stored even with no open session.
     */
    private void sendProfileJson(JSONObject profile) throws JSONException {
        Map<String, String> values = new HashMap<String, String>();
        values.put("$userProfile", profile.toString());
        saveEvent("ie", "da_user_profile",
                0, 0.0, 0.0, "", "", values, false);
    }

    /**
     * Handles MSG_INIT. The app key is set on the store first so that the activation event saved
     * next, and every later write, use it.
     */
    void loadState() {
        LogUtil2.debug(TAG, "Initializing ...");

        MetricsStore db = MetricsStore.getInstance(context);
        db.setAppKey(appKey);
        // This runs before the stored user id is read, so the da_activate event carries whatever
        // userId the handler already holds, initially "".
        sendAppActivation();

        String userId = db.getUserId();
        // A stored literal "null" is treated the same as no value, and userId keeps its ""
        // default.
        if(userId != null && !"null".equals(userId)) {
            this.userId = userId;
            LogUtil2.debug(TAG, "read userId from db: " + userId);
        }

        String requestString = db.loadSuperProperties();
        // Restores persisted super properties into the existing map, so events saved after
        // MSG_INIT get them.
        EventJson.parseJsonToMap(requestString, superProperties);
        LogUtil2.debug(TAG, "read SuperProperties from db: " + EventJson.toJson(superProperties));
    }

    /**
     * Builds a profile_charges record from the caller's extra fields plus $amount and $time. The
     * time here is in milliseconds, unlike the second-based session times.
     */
    public void trackCharges(double price, Map<String, String> extra) throws JSONException {
        JSONObject profile = new JSONObject(extra);
        profile.put("$type", "profile_charges");
        profile.put("$amount", price);
        profile.put("$time", System.currentTimeMillis());

        sendProfileJson(profile);
    }

    void setLastActiveTime(long time) {
        lastActiveTime = time;
    }

    void setWifiOnly(Boolean wifiOnly) {
        uploadOnWifiOnly = wifiOnly;
    }

    /**
     * Always records a da_u_login event. A da_u_signup event carrying the old and new ids follows
     * only when the id changed; for example, going from "" to "u1" saves both, while logging in as
     * "u1" again saves only the login.
     */
    void login(String userId) {
        String oldId = this.userId;
        // Null or empty ids become "", which keeps userId non-null so the equals call below cannot
        // fail.
        if(TextUtils.isEmpty(userId)) {
            userId = "";
        }

        this.userId = userId;
        MetricsStore.getInstance(context).saveUserId(userId);
        saveEvent("ie", "da_u_login",
                0, 0.0, 0.0, "", "", null,
                false);

        if(!oldId.equals(userId)) {
            Map<String, String> profile = new HashMap<String, String>();
            profile.put("oldUserId", oldId);
            profile.put("newUserId", userId);
            saveEvent("ie", "da_u_signup",
                    0, 0.0, 0.0, "", "", profile,
                    false);
        }
    }

    /**
     * Public-event entry point; type "e" is the only type that receives super properties in
     * saveEvent.
     */
    void trackEvent(String eventId, int duration, double lat, double lon, String simpleLabel, String fields,
                    Map<String, String> properties, boolean checkOpen) {
        saveEvent("e", eventId, duration, lat, lon, simpleLabel, fields, properties, checkOpen);
    }

    void failMission(String id, String reason) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("missionId", id);
        map.put("reason", reason);
        saveEvent("ie", "da_f_mission",
                0, 0.0, 0.0, "", "", map,
                false);
    }

    /**
     * Shared path for every stored event. It consumes any timer for the id, merges properties,
     * fills in missing coordinates, builds the JSON with the current session and user id, inserts
     * it, then checks upload triggers. When checkOpen is true, nothing is recorded unless a
     * session is open.
     */
    void saveEvent(String type, String eventId, int duration, double lat, double lon, String simpleLabel,
                   String fields, Map<String, String> properties, boolean checkOpen) {
        if(checkOpen && !isSessionOpened()) {
            LogUtil2.debug(TAG, "Session is not opened, abort");
            return;
        }

        DATracker.EventTimer timer = null;
        // The timer is removed even when the caller passes its own duration, so a timer never
        // applies to more than one event.
        if(eventId != null) {
            synchronized (eventTimers) {
                timer = eventTimers.get(eventId);
                eventTimers.remove(eventId);
            }
        }

        long eventTime = System.currentTimeMillis();
        // Only a duration of 0 lets the timer supply both the elapsed time and its occur time. Any
        // nonzero duration keeps the caller's value and the current time.
        if(duration == 0 && timer != null) {
            duration = (int) (timer.getElapsedTime());
            eventTime = timer.getOccurTime();
        }

        Map<String, String> parties = new HashMap<String, String>();
        // Caller properties go in first with flag true; super properties follow with flag false.
        EventJson.mergeProperties(properties, parties, true);
        // Internal "ie" events (screens, logins, missions, profiles) never get super properties.
        if(type.equals("e")){
            synchronized (superProperties) {
                EventJson.mergeProperties(superProperties, parties, false);
            }
        }

        // Coordinates are replaced only when both are exactly 0; an event at, say, (0, 12.5) keeps
        // its values.
        if(lat == 0 && lon == 0 && lastLocation != null) {
            lat = lastLocation.getLatitude();
            lon = lastLocation.getLongitude();
        }

        String eventJson = EventJson.buildEventJson(type, eventId, sessionId, eventTime, duration,
                userId, lat, lon, simpleLabel, fields, parties);

        MetricsStore.getInstance(context).insertEvent(eventJson);
        LogUtil2.debug(TAG, "Event is saved to db:\n" + eventJson);

        // Every successful save may trigger an immediate upload or post a delayed one.
        scheduleUpload();
    }

    void setProfileProperty(String propertyName, String propertyValue, String type) throws JSONException {
        JSONObject identities = new JSONObject();
        identities.put("$type", type);
        identities.put(propertyName, propertyValue);

        sendProfileJson(identities);
    }

    /**
     * Starting a timer for an id that already has one replaces it, so the earlier start time is
     * lost.
     */
    public void startTimer(String eventId, TimeUnit appAccumulateUnit) {
        synchronized (eventTimers) {
            eventTimers.put(eventId, new DATracker.EventTimer(appAccumulateUnit));
            LogUtil2.debug(TAG, String.format("trackTimer is called fot event with id = %s.", eventId));
        }
    }

    /**
     * Adds or overwrites entries, then persists the whole map. A null key is replaced by "null",
     * and a null value is stored as "null". A null map changes and saves nothing.
     */
    public void registerSuperProperties(Map<String, String> superProperties) {
        synchronized (this.superProperties) {
            if(superProperties != null) {
                for(String key: superProperties.keySet()) {
                    if(key == null) {
                        key = "null";
                    }
                    String val = superProperties.get(key);
                    if(val == null) {
                        val = "null";
                    }
                    this.superProperties.put(key, val);
                }

                // Persisting inside the lock keeps the stored JSON consistent with the map at that
                // moment.
                String superJson = EventJson.toJson(this.superProperties);
                MetricsStore.getInstance(context).saveSuperProperties(superJson);
                LogUtil2.debug(TAG, "SuperProperties are registered: " + superJson);
            }
        }
    }

    /**
     * Wraps a property map with the given $type (profile_set or profile_set_once from
     * handleMessage) and stores it as a profile event.
     */
    void sendProfile(Map<String, String> properties, String type) throws JSONException {
        JSONObject profile = new JSONObject(properties);
        profile.put("$type", type);

        sendProfileJson(profile);
    }

    /**
     * Adds $type to the caller's JSONObject in place before storing it.
     */
    void sendCommonProfile(JSONObject profile) throws JSONException {
        profile.put("$type", "profile_common");
        LogUtil2.debug(TAG, "ProfileSuperProperties are updated: " + profile.toString());
        sendProfileJson(profile);
    }

    void setSessionOpened(boolean isOpen) {
        sessionOpened = isOpen;
    }

    /**
     * Opens a new session unless one is already open. It first moves any queued close event into
     * the event table, then, in one transaction, records the start time, assigns a new session id
     * and inserts the open-session event.
     */
    void openSession() {
        LogUtil2.debug(TAG, "Begin to open session");

        if(isSessionOpened()) {
            LogUtil2.debug(TAG, "Session is already opened, abort");
            return;
        }

        MetricsStore db = MetricsStore.getInstance(context);

        long dbSize = db.getDatabaseSize();
        // Above a store size of 500000, only a da_db_full event is written and the session flag is
        // left false, so events that check for a session are dropped.
        if(dbSize > 500000) {
            LogUtil2.debug(TAG, "Database is over size, abort open");
            // saveEvent is called with checkOpen false here, so the flag is not consulted by it;
            // it is reset to false right after.
            setSessionOpened(true);
            saveEvent("ie", "da_db_full",
                    0, 0.0, 0.0, "", "", null,
                    false);
            setSessionOpened(false);
            return;
        }

        // A close event queued by closeSession is only written to the event table when the next
        // real session opens. resumeSession discards it when it reopens the old session instead.
        String closeEventJson = db.getQueuedCloseEvent();
        if(closeEventJson != null) {
            // If the insert fails, the close event goes back into the queue so it is not lost.
            if(!db.insertEvent(closeEventJson)) {
                LogUtil2.debug(TAG, "Failed to save the queued close session event to db, restore it to queue");
                db.queueCloseEvent(closeEventJson);
            }
            LogUtil2.debug(TAG, "Queued close session event is saved to db");
        }
        // The start time, session number read and open event are grouped in one transaction. If
        // anything throws, endTransaction rolls back and the session flag stays false.
        db.beginTransaction();
        try {
            long lastCloseTime = db.getLastCloseTime();
            sessionStartTime = System.currentTimeMillis() / 1000;
            db.saveSessionStartTime(sessionStartTime);

            long sessionNum = db.getSessionNumber();
            sessionId = UUID.randomUUID().toString().toUpperCase();

            long duration = 0;
            // The gap since the previous close; for example, a close at 1000 s and a start at 1300
            // s gives 300. With no recorded close (0 or less), the gap is 0.
            if(lastCloseTime > 0) {
                duration = sessionStartTime - lastCloseTime;
            }
            String openEventJson = EventJson.buildOpenSessionJson(sessionId, userId,
                    sessionStartTime, sessionNum, duration, 0, 0);

            LogUtil2.debug(TAG, "Open session event is generated as: \n" + openEventJson);
            db.insertEvent(openEventJson);
            db.setTransactionSuccessful();
            // The flag is set only after the transaction is marked successful.
            setSessionOpened(true);

            LogUtil2.debug(TAG, "Finish openning session");
        } finally {
            db.endTransaction();
        }
    }

    void setAutoUpload(Boolean isAuto) {
        autoUpload = isAuto;
    }

    /**
     * Mission start, end and failure are all internal "ie" events keyed by missionId, recorded
     * whether or not a session is open.
     */
    void beginMission(String id) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("missionId", id);
        saveEvent("ie", "da_s_mission",
                0, 0.0, 0.0, "", "", map,
                false);
    }

    /**
     * Like registerSuperProperties, but existing keys keep their values. For example, existing
     * {a:1} and input {a:2, b:3} give {a:1, b:3}. The map is persisted even when nothing was
     * added.
     */
    public void registerSuperPropertiesOnce(Map<String, String> superProperties) {
        synchronized (this.superProperties) {
            if(superProperties != null) {
                for(String key: superProperties.keySet()) {
                    if(key == null) {
                        key = "null";
                    }
                    if(!this.superProperties.containsKey(key)){
                        String val = superProperties.get(key);
                        if(val == null) {
                            val = "null";
                        }
                        this.superProperties.put(key, val);
                    }
                }

                String superJson = EventJson.toJson(this.superProperties);
                MetricsStore.getInstance(context).saveSuperProperties(superJson);
                LogUtil2.debug(TAG, "SuperProperties are registered Once: " + superJson);
            }
        }
    }

    void setUploading(boolean isUploading) {
        this.uploading = isUploading;
    }

    /**
     * Called when the app comes back. It decides between a new session and continuing the previous
     * one, based on the time since lastActiveTime.
     */
    void resumeSession() {
        LogUtil2.debug(TAG, "Begin to resume session");

        if(isSessionOpened()) {
            LogUtil2.debug(TAG, "Session is already opened, abort");
            return;
        }

        // Returning within 60 seconds of the last close reopens the previous session.
        long current = System.currentTimeMillis() / 1000;
        // In seconds. With lastActiveTime 1000, a resume at 1045 reopens the old session (45 ≤
        // 60), while a resume at 1061 opens a new one. A new session can also upload right away
        // when autoUpload is on.
        if(current - lastActiveTime > 60) {
            LogUtil2.debug(TAG, "Resume decides to open a new session");
            openSession();
            if(autoUpload) {
                upload();
            }
        } else {
            // Reuses the previous sessionId and sessionStartTime without writing an open event.
            setSessionOpened(true);
            // Queuing null clears the pending close event, so the reopened session has no close
            // recorded for it.
            MetricsStore.getInstance(context).queueCloseEvent(null);
            LogUtil2.debug(TAG, "Resume decides to reopen the session, queued closed session event is removed.");
        }
    }

    void endMission(String id) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("missionId", id);
        saveEvent("ie", "da_c_mission",
                0, 0.0, 0.0, "", "", map,
                false);
    }

    /**
     * Builds the close event but only queues it in the store rather than inserting it, so a quick
     * resume can cancel it. The session flag is cleared whether or not queuing succeeded.
     */
    void closeSession() {
        LogUtil2.debug(TAG, "Begin to close session");

        if(!isSessionOpened()) {
            LogUtil2.debug(TAG, "Session is not opened, abort");
            return;
        }

        long now = System.currentTimeMillis() / 1000;
        // This timestamp is the reference for resumeSession's 60-second window.
        lastActiveTime = now;
        String json = EventJson.buildCloseSessionJson(sessionId, sessionStartTime, now, userId, 0, 0);

        LogUtil2.debug(TAG, "Close session event is generated as:\n" + json);
        boolean res = MetricsStore.getInstance(context).queueCloseEvent(json);

        if(res) {
            LogUtil2.debug(TAG, "Close session is queued to db");
            LogUtil2.debug(TAG, "Finish closing session");
        } else {
            LogUtil2.debug(TAG, "Failed to close session");
        }

        setSessionOpened(false);
    }

    /**
     * Two independent triggers. When count-based upload is enabled and the stored event count
     * exceeds the threshold, it uploads now. When time-based upload is enabled, it posts a delayed
     * MSG_UPLOAD.
     */
    void scheduleUpload() {
        long eventCount = MetricsStore.getInstance(context).getEventCount();
        if(DAConfig.getInstance().isUploadByCountEnabled()
                && eventCount > DAConfig.getInstance().getUploadCountThreshold()) {
            upload();
        }

        if(DAConfig.getInstance().isUploadByTimeEnabled()) {
            long interval = DAConfig.getInstance().getUploadInterval();
            long now = System.currentTimeMillis();
            // At most one delayed upload is posted per interval. With a 30000 ms interval, an
            // event at 0 s posts one, an event at 10 s posts none, and an event at 31 s posts
            // another. lastUploadTime starts at 0, so the first event always posts.
            if(now - lastUploadTime >= interval) {
                sendMessageDelayed(obtainMessage(MSG_UPLOAD), interval);
                lastUploadTime = now;
                LogUtil2.debug(TAG, String.format("call upload() after %d ms", interval));
            }
        }
    }

    /**
     * Every operation is serialized on this handler's looper. Any Throwable, including a
     * ClassCastException from a wrongly typed obj, is caught and logged, so it never leaves the
     * loop.
     */
    @Override
    public void handleMessage(Message inputMessage) {
        super.handleMessage(inputMessage);

        try {
            switch (inputMessage.what) {
                case MSG_INIT:
                    loadState();
                    break;
                case MSG_SCREEN:
                    // The previous screen name is recorded alongside the new one before
                    // lastScreenName is advanced; the first screen pairs with "".
                    final String screen = (String)inputMessage.obj;
                    Map<String, String> map = new HashMap<String, String>();
                    map.put("screenName", screen);
                    map.put("lastScreenName", lastScreenName);
                    lastScreenName = screen;
                    saveEvent("ie", "da_screen",
                        0, 0.0, 0.0, "", "", map,
                        false);
                    break;
                case MSG_LOCATION:
                    // Expects a Pair2 of latitude and longitude. Passing 0 for both would make
                    // saveEvent substitute the last known location.
                    final DATracker.Pair2<Double, Double> location = (DATracker.Pair2<Double, Double>)inputMessage.obj;
                    saveEvent("ie", "da_location",
                        0, location.first, location.second, "", "", null,
                        false);
                    break;
                case MSG_SET_AUTO_UPLOAD:
                    final Boolean isAuto = (Boolean)inputMessage.obj;
                    setAutoUpload(isAuto);
                    LogUtil2.debug(TAG, "Set auto upload on as " + isAuto);
                    break;
                case MSG_SET_WIFI_ONLY:
                    final Boolean wifiOnly = (Boolean)inputMessage.obj;
                    setWifiOnly(wifiOnly);
                    LogUtil2.debug(TAG, "Set send on wifi on as " + wifiOnly);
                    break;
                case MSG_OPEN_SESSION:
                    openSession();
                    break;
                case MSG_CLOSE_SESSION:
                    closeSession();
                    break;
                case MSG_SET_CUSTOM_ID:
                    setCustomId((String)inputMessage.obj);
                    LogUtil2.debug(TAG, "Set custom id as " + inputMessage.obj);
                    break;
                case MSG_RESUME_SESSION:
                    resumeSession();
                    break;
                case MSG_UPLOAD:
                    upload();
                    break;
                // Clearing the uploading flag here is what allows the next upload once the store
                // has deleted the sent data.
                case MSG_DELETE_UPLOADED: {
                        MetricsStore db = MetricsStore.getInstance(context);
                        db.deleteUploadedData();

                        LogUtil2.debug(TAG, "Uploaded data is deleted from db");
                        setUploading(false);
                    }
                    break;
                // Clears the uploading flag without deleting anything, so the marked events remain
                // in the store.
                case MSG_RESET_UPLOADING:
                    setUploading(false);
                    break;
                case MSG_ACTIVATE:
                    sendActivation();
                    break;
                // Completes the flow started by sendActivation; only this message marks the store
                // as activated.
                case MSG_MARK_ACTIVATED: {
                        MetricsStore db = MetricsStore.getInstance(context);
                        db.markActivated();

                        LogUtil2.debug(TAG, "Mark app as activated");
                    }
                    break;
                case MSG_TRACK_EVENT: {
                        EventRecord er = (EventRecord)inputMessage.obj;
                        String eventType = er.getType();
                        String eventId = er.getEventId();
                        // Unboxing these Integer and Double values throws on null, and the outer
                        // catch would then drop the event, so EventRecord must supply all three.
                        Integer eventDuration = er.getDuration();
                        Double latitude = er.getLatitude();
                        Double longitude = er.getLongitude();
                        String simpleLabel = er.getSimpleLabel();
                        String fields = er.getFields();
                        Map<String, String> props = er.getProperties();
                        boolean sessionChecked = er.isSessionChecked();

                        saveEvent(eventType, eventId, eventDuration, latitude, longitude,
                                simpleLabel, fields, props, sessionChecked);
                    }
                    break;
                case MSG_LOGIN:{
                        final String userId = (String)inputMessage.obj;
                        login(userId);
                        LogUtil2.debug(TAG, "Login as " + userId);
                    }
                    break;
                case MSG_LOGOUT:
                    logout();
                    LogUtil2.debug(TAG, "Login out");
                    break;
                case MSG_MISSION_BEGIN:{
                        final String missionId = (String)inputMessage.obj;
                        beginMission(missionId);
                        LogUtil2.info(TAG, "Mission " + missionId + " began");
                    }
                    break;
                case MSG_MISSION_END:{
                        final String missionId = (String)inputMessage.obj;
                        endMission(missionId);
                        LogUtil2.info(TAG, "Mission " + missionId + " accomplished");
                    }
                    break;
                case MSG_MISSION_FAIL:{
                        final DATracker.Pair2<String, String> pair = (DATracker.Pair2<String, String>)inputMessage.obj;
                        final String missionId = pair.first;
                        final String reason = pair.second;
                        failMission(missionId, reason);
                        LogUtil2.info(TAG, "Mission " + missionId + " failed");
                    }
                    break;
                case MSG_START_TIMER: {
                        final DATracker.Pair2<String, TimeUnit> tracker = (DATracker.Pair2<String, TimeUnit>)inputMessage.obj;
                        startTimer(tracker.first, tracker.second);
                    }
                    break;
                case MSG_APP_ACTIVE:
                    resumeTimers();
                    break;
                case MSG_APP_BACKGROUND:
                    pauseTimers();
                    break;
                case MSG_CLEAR_TIMERS:
                    clearTimers();
                    break;
                case MSG_REGISTER_SUPER: {
                    final Map<String, String> props = (Map<String, String>)inputMessage.obj;
                    registerSuperProperties(props);
                    break;
                }
                case MSG_REGISTER_SUPER_ONCE: {
                    final Map<String, String> props = (Map<String, String>)inputMessage.obj;
                    registerSuperPropertiesOnce(props);
                    break;
                }
                case MSG_UNREGISTER_SUPER: {
                    final String prop = (String)inputMessage.obj;
                    unregisterSuperProperty(prop);
                    break;
                }
                case MSG_CLEAR_SUPER:
                    clearSuperProperties();
                    break;
                case MSG_PROFILE_SET: {
                    final Map<String, String> props = (Map<String, String>)inputMessage.obj;
                    sendProfile(props, "profile_set");
                    break;
                }
                case MSG_PROFILE_SET_KV: {
                    final DATracker.Pair2<String, String> pair = (DATracker.Pair2<String, String>)inputMessage.obj;
                    final String k = pair.first;
                    final String v = pair.second;
                    setProfileProperty(k, v, "profile_set");
                    break;
                }
                case MSG_PROFILE_SET_ONCE: {
                    final Map<String, String> props = (Map<String, String>)inputMessage.obj;
                    sendProfile(props, "profile_set_once");
                    break;
                }
                case MSG_PROFILE_SET_ONCE_KV: {
                    final DATracker.Pair2<String, String> pair = (DATracker.Pair2<String, String>)inputMessage.obj;
                    final String k = pair.first;
                    final String v = pair.second;
                    setProfileProperty(k, v, "profile_set_once");
                    break;
                }
                case MSG_PROFILE_UNSET: {
                    final String k = (String) inputMessage.obj;
                    unsetProfile(k);
                    break;
                }
                case MSG_PROFILE_DELETE:
                    deleteProfile();
                    break;
                case MSG_PROFILE_COMMON:
                    sendCommonProfile((JSONObject) inputMessage.obj);
                    break;
                case MSG_PROFILE_CHARGES: {
                    final DATracker.Pair2<Double, Map<String, String>> pair = (DATracker.Pair2<Double, Map<String, String>>) inputMessage.obj;
                    // Unboxes the price, so a null first element is caught and logged, and the
                    // charge is not stored.
                    final double price = pair.first;
                    final Map<String, String> extra = pair.second;
                    trackCharges(price, extra);
                    break;
                }
                case MSG_PROFILE_CHARGES_CLEAR: {
                    clearProfileCharges();
                    break;
                }
                default:
                    LogUtil2.debug(TrackingHandler.class.getName(), String.format("Can't handle this message：%d", inputMessage.what));
                    break;
            }
        } catch (Throwable t) {
            LogUtil2.debug(TAG, "Exception occurs, name: " + t.toString() + " reason: " + t.getLocalizedMessage());
        }
    }

    boolean isUploading() {
        return uploading;
    }

    /**
     * Skips if already activated or if the activation info is null or empty; otherwise it posts
     * the info to the upload handler with code 1. Nothing is marked here; that waits for
     * MSG_MARK_ACTIVATED.
     */
    void sendActivation() {
        MetricsStore db = MetricsStore.getInstance(context);
        if(db.isActivated()) {
            LogUtil2.debug(TAG, "This App has already been activated, abort");
            return;
        }

        String activation = EventJson.buildActivationInfo(context, appKey, appChannel, appVersion);
        LogUtil2.debug(TAG, "Generate campaign info as " + activation);

        if(activation == null || activation.length() == 0) {
            LogUtil2.debug(TAG, "Campaign info is invalid, abort");
            return;
        }

        // Code 1 carries the activation string, while upload() uses code 0 with a Pair2;
        // UploadHandler's handling decides what each code does.
        Message msg = uploadHandler.obtainMessage(1, activation);

        if(uploadHandler.sendMessage(msg)) {
            LogUtil2.debug(TAG, "Sending activation message ...");
        } else {
            LogUtil2.debug(TAG, "Failed to start sending activation message");
        }
    }

    /**
     * Unlike sendActivation, this stores the activation info locally as a da_activate event and
     * marks the store immediately, so it runs at most once per stored flag.
     */
    void sendAppActivation() {
        MetricsStore db = MetricsStore.getInstance(context);
        if(db.isAppActivated()) {
            LogUtil2.debug(TAG, "This App has already been app_activated, abort");
            return;
        }

        String appActivation = EventJson.buildActivationInfo(context, appKey, appChannel, appVersion);
        LogUtil2.debug(TAG, "Generate app activation info as " + appActivation);

        if(appActivation == null || appActivation.length() == 0) {
            LogUtil2.debug(TAG, "app activation info is invalid, abort");
            return;
        }
        Map<String, String> properties = new HashMap<String, String>();
        EventJson.parseJsonToMap(appActivation, properties);
        // The activation JSON is flattened into properties; checkOpen is false because loadState
        // runs before any session opens.
        saveEvent("ie", "da_activate", 0, 0.0, 0.0, "", "", properties, false);
        MetricsStore.getInstance(context).markAppActivated();
        LogUtil2.debug(TAG, "Mark app as app_activated");
    }

    public String getAppKey(){
        return appKey;
    }

    /**
     * Guard order: it skips when an upload is in progress, when wifi-only is on and the network
     * type is not "wifi", and when no events are uploadable. Only then does it package events in a
     * transaction and post the result.
     */
    void upload() {
        LogUtil2.debug(TAG, "Begin to upload");

        if(isUploading()) {
            LogUtil2.debug(TAG, "Uploading is already in progress, abort");
            return;
        }

        // Compared against the exact string "wifi" returned by DeviceInfo2.
        if(uploadOnWifiOnly) {
            String connectType = DeviceInfo2.getNetworkType(context);
            if(!connectType.equals("wifi")) {
                LogUtil2.debug(TAG, "Cancel uploading because wifi is not on, abort");
                return;
            }
        }

        MetricsStore db = MetricsStore.getInstance(context);

        if(db.getUploadableEventCount() <= 0) {
            LogUtil2.debug(TAG, "No marked for uploading events exists, abort");
            return;
        }

        boolean prepared = false;
        // The upload number increase, metrics row and event marking commit together. On any
        // failure the transaction ends without success, so none of them persist.
        db.beginTransaction();
        try {
            // Set before any work so a re-entrant trigger is rejected even while preparation is
            // under way.
            setUploading(true);
            long uploadNumber = db.increaseUploadNumber();
            LogUtil2.debug(TAG, "Upload number is increased to " + Long.toString(uploadNumber));

            long metricsId = db.saveMetrics(EventJson.buildMetricsJson(uploadNumber, db.getPendingEvents(),
                    System.currentTimeMillis() / 1000, appKey, appChannel, appVersion,
                    customId, context), uploadNumber);
            boolean succeed = true;
            // saveMetrics returns -1 on failure, which skips marking and takes the rollback path.
            if(metricsId == -1) {
                LogUtil2.debug(TAG, "Failed to save metrics to db");
                succeed = false;
            }

            LogUtil2.debug(TAG, "Save metrics to db with metrics id: " + Long.toString(metricsId));

            if(succeed) {
                // Marking links the pending events to this metrics id.
                succeed = db.markEvents(metricsId);
                LogUtil2.debug(TAG, "Mark events with metrics id " + Long.toString(metricsId));
            }

            // The early return still runs the finally block, which ends the transaction and clears
            // the flag again.
            if(succeed) {
                db.setTransactionSuccessful();
                prepared = true;
            } else {
                LogUtil2.debug(TAG, "Failed to prepare uploading, rollback");
                setUploading(false);
                return;
            }
        } finally {
            db.endTransaction();
            if(!prepared) {
                setUploading(false);
            }
        }

        // Read after the commit, so it reflects the metrics saved above.
        String uploadJson = db.getUploadJson();
        LogUtil2.debug(TAG,  "Generate json string for uploading:\n" + uploadJson);

        // Code 0 with a Pair2 of JSON payload and destination URL. From here the uploading flag
        // stays true until a MSG_DELETE_UPLOADED or MSG_RESET_UPLOADING message arrives.
        Message msg = uploadHandler.obtainMessage(0,
                new DATracker.Pair2<String, String>(uploadJson, "http://collector.example/receiver"));
        if(uploadHandler.sendMessage(msg)) {
            LogUtil2.debug(TAG, "Finish preparing, launch real uploading ...");
        } else {
            LogUtil2.debug(TAG, "Failed to launch real uploading, abort");
            // If the message could not be queued, nothing clears the flag later, so it is cleared
            // here.
            setUploading(false);
        }
    }

    void setCustomId(String customId) {
        this.customId = customId;
    }

    boolean isSessionOpened() {
        return sessionOpened;
    }

    public String getUserId() {
        return userId;
    }

    /**
     * The logout event is saved before userId is cleared, so it still carries the departing user's
     * id.
     */
    void logout() {
        saveEvent("ie", "da_u_logout",
                0, 0.0, 0.0, "", "", null,
                false);

        userId = "";
        MetricsStore.getInstance(context).saveUserId(userId);
    }

    public void clearTimers() {
        synchronized (eventTimers) {
            eventTimers.clear();
            LogUtil2.debug(TAG, "all TrackTimers are cleared.");
        }
    }

    /**
     * Returns the same map instance that this handler mutates and locks.
     */
    public Map<String, DATracker.EventTimer> getEventTimers() {
        synchronized (eventTimers) {
            return eventTimers;
        }
    }

    /**
     * Called when the app goes to the background. It folds the running interval into each timer's
     * accumulated duration and restarts its start time. For example, start 1000, accumulated 200
     * and now 1500 give 700. It then stops location updates.
     */
    protected void pauseTimers() {
        synchronized (eventTimers) {
            try {
                for(Map.Entry<String, DATracker.EventTimer> entry : eventTimers.entrySet()) {
                    if(entry != null) {
                        DATracker.EventTimer eventTimer = entry.getValue();
                        if(eventTimer != null) {
                            // now + accumulated - start: the accumulated total plus the time since
                            // the timer last (re)started.
                            long duration = System.currentTimeMillis() + eventTimer.getEventAccumulatedDuration()
                                    - eventTimer.getStartTime();
                            eventTimer.setEventAccumulatedDuration(duration);
                            eventTimer.setStartTime(System.currentTimeMillis());
                            LogUtil2.debug(TAG, String.format("EventTimer: eventId = %s, eventAccumulatedDuration = %d",
                                    entry.getKey(), duration));
                        }
                    }
                }
            } catch (Exception e) {
                LogUtil2.debug(getClass().getSimpleName(), "appEnterBackground error:" + e.getMessage());
            }
        }

        stopLocationUpdates();
    }

    /**
     * Called when the app becomes active. Resetting each start time to now means the span spent in
     * the background is not part of now minus startTime. It then restarts location updates and
     * uploads if autoUpload is on.
     */
    protected void resumeTimers() {
        synchronized (eventTimers) {
            try {
                for(Map.Entry<String, DATracker.EventTimer> entry : eventTimers.entrySet()) {
                    if(entry != null) {
                        DATracker.EventTimer eventTimer = entry.getValue();
                        if(eventTimer != null) {
                            eventTimer.setStartTime(System.currentTimeMillis());
                        }
                    }
                }
            } catch (Exception e) {
                LogUtil2.debug(getClass().getSimpleName(), "appBecomeActive error:" + e.getMessage());
            }
        }

        // Location updates are registered from this handler's thread, so listener callbacks are
        // delivered on its looper.
        startLocationUpdates();

        if(autoUpload) {
            upload();
        }
    }

    /**
     * Clears the map and persists an empty JSON object, so super properties stay empty after the
     * next loadState.
     */
    public void clearSuperProperties() {
        synchronized (superProperties) {
            this.superProperties.clear();
            MetricsStore.getInstance(context).saveSuperProperties("{}");
            LogUtil2.debug(TAG, "SuperProperties are cleared: {}");
        }
    }

    /**
     * Saves only when the key was present; an unknown name causes no store write.
     */
    public void unregisterSuperProperty(String propertyName) {
            synchronized (superProperties) {
                if (this.superProperties.containsKey(propertyName)) {
                    this.superProperties.remove(propertyName);
                    String superJson = EventJson.toJson(this.superProperties);
                    MetricsStore.getInstance(context).saveSuperProperties(superJson);
                    LogUtil2.debug(TAG, String.format("%s in SuperProperties is unregistered: %s ", propertyName, superJson));
                }
            }
    }

    /**
     * Returns the live map after logging its contents.
     */
    public Map<String, String> getSuperProperties() {
        synchronized (superProperties) {
            LogUtil2.debug(TAG, "Current SuperProperties are " + EventJson.toJson(superProperties));
            return superProperties;
        }
    }

    public void startLocationUpdates() {
        // checkPermission returns 0 for a granted permission. The method returns early only when
        // both coarse and fine location are denied; either one is enough to continue.
        if ((context.getPackageManager().checkPermission(
                    "android.permission.ACCESS_COARSE_LOCATION", context.getPackageName())
                    != 0) && context.getPackageManager().checkPermission(
                    "android.permission.ACCESS_FINE_LOCATION", context.getPackageName())
                    != 0) {
            return;
        }

        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (locationManager != null) {
            List<String> enabledProviders = locationManager.getProviders(true);

            // GPS is preferred over network. Only one provider is registered, and lastLocation is
            // seeded from its last known fix, which may be null.
            if (enabledProviders.contains(LocationManager.GPS_PROVIDER)) {
                lastLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                // Updates at most every 15000 ms and 10 m for GPS. The network branch below asks
                // for 1000 ms and 10 m.
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 15000L,
                        10.0F, locationListener);
                LogUtil2.debug(TAG, "Location service is provided by gps");

            } else if (enabledProviders.contains(LocationManager.NETWORK_PROVIDER)) {
                lastLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 1000L,
                        10.0F, locationListener);
                LogUtil2.debug(TAG, "Location service is provided by network");
            }
        }
    }

    /**
     * Uses the same permission test as startLocationUpdates. Nothing is removed if
     * startLocationUpdates never obtained a LocationManager.
     */
    public void stopLocationUpdates() {
        if((context.getPackageManager().checkPermission(
                        "android.permission.ACCESS_COARSE_LOCATION", context.getPackageName())
                        != 0) && context.getPackageManager().checkPermission(
                        "android.permission.ACCESS_FINE_LOCATION", context.getPackageName())
                        != 0) {
            return;
        }

        if(locationManager != null) {
            locationManager.removeUpdates(locationListener);
            LogUtil2.debug(TAG, "Location service is stoped.");
        }
    }

    /**
     * A profile_delete record has no fields beyond its $type.
     */
    void deleteProfile() throws JSONException {
        JSONObject profile = new JSONObject();
        profile.put("$type", "profile_delete");
        sendProfileJson(profile);
    }

    /**
     * Sends the property name with an empty string value under profile_unset.
     */
    void unsetProfile(String propertyName) throws JSONException {
        JSONObject profile = new JSONObject();
        profile.put("$type", "profile_unset");
        profile.put(propertyName, "");
        sendProfileJson(profile);
    }

    /**
     * A profile_charges_clear record has only its $type.
     */
    public void clearProfileCharges() throws JSONException {
        JSONObject profile = new JSONObject();
        profile .put("$type", "profile_charges_clear");
        sendProfileJson(profile);
    }
}
