/*
 * Provides the app-facing tracking API as a process-wide singleton. Almost every call becomes a
 * Message posted to a TrackingHandler running on one shared background HandlerThread, so events,
 * profile updates, timers, super properties and uploads are handled in call order off the caller's
 * thread. enableTracker must run first. It builds the handler, queues MSG_INIT ahead of all other
 * work and, on API 14+, registers lifecycle callbacks that drive session and foreground/background
 * messages. Event overloads funnel into enqueueEvent and profile calls go through PeopleImpl,
 * while a few getters and config setters act directly on the handler or DAConfig. Crash capture
 * and a WebView JavaScript bridge build on the same instance.
 */
package com.netease.mobidroid;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Application;
import android.app.Fragment;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.netease.mobidroid.pageview.FragmentAgent;
import com.netease.mobidroid.pageview.ScreenTracker;
import com.netease.mobidroid.util.LogUtil2;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public final class DATracker {
    /**
     * Created and started when the class loads, so one background looper exists before any tracker
     * is built, and every TrackingHandler in the process processes its messages on it.
     */
    private static final HandlerThread handlerThread = createHandlerThread(TrackingHandler.class
            .getSimpleName());

    /**
     * The single tracker for the process. It stays null until an enableTracker call receives a
     * non-null Activity or Context.
     */
    private static volatile DATracker instance = null;

    private static final String threadExceptionTag = "Thread Exception";

    /**
     * Holds the application context passed by enableTracker; getDeviceId and the WebView bridge
     * read it.
     */
    private Context context = null;

    /**
     * Stays null when appKey was null or empty. Many public methods below call it without a null
     * check, so they require a tracker enabled with a non-empty appKey.
     */
    private Handler handler;

    /**
     * Activity names collected by filterAutoTrackActivities; the set only grows and is returned
     * as-is by getDisabledActivity.
     */
    private final HashSet<String> disabledActivities = new HashSet<String>();

    /**
     * Assigned only on the same path that creates the handler, so getPeople returns null for a
     * tracker without an appKey.
     */
    People people;

    /**
     * Starts the thread before returning so that getLooper() in the constructor returns a live
     * looper rather than waiting on an unstarted thread.
     */
    static HandlerThread createHandlerThread(String name) {
        HandlerThread handlerThread = new HandlerThread(name,
                android.os.Process.THREAD_PRIORITY_BACKGROUND);
        handlerThread.start();
        return handlerThread;
    }

    /**
     * With a null context nothing is set; with an empty appKey only the context is kept. Only a
     * full set of arguments creates the handler, the lifecycle callbacks and the People
     * implementation.
     */
    private DATracker(Context context, String appKey, String channel, String host,
                      boolean autoUpload, boolean sendOnWifiOn) {
        if (context != null) {
            this.context = context;
            if (appKey != null && appKey.length() != 0) {
                // MSG_INIT is queued right after construction, before any caller can reach the
                // instance, so on the single-threaded looper it is processed before every later
                // message.
                this.handler = new TrackingHandler(context, appKey, channel, host, handlerThread.getLooper(),
                        autoUpload, sendOnWifiOn);
                // All work is posted to the tracking handler as messages identified by integer codes
                this.handler.sendMessage(this.handler.obtainMessage(TrackingHandler.MSG_INIT));
                // Activity lifecycle callbacks exist from API 14, so on older devices sessions are
                // not opened or closed automatically and the app must call resume and close
                // itself.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                    Application application = (Application) context
                            .getApplicationContext();
                    application
                            .registerActivityLifecycleCallbacks(new ActivityLifecycleTracker());
                    ScreenTracker.init(context);
                }
                this.people = new PeopleImpl();
            }
        }
    }

    private void notifyHandler() {
        handler.sendMessage(handler.obtainMessage(TrackingHandler.MSG_OPEN_SESSION));
    }

    /**
     * Counts started activities to decide when the whole app enters or leaves the foreground, and
     * maps each pause and resume to a session close and resume message.
     */
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    private class ActivityLifecycleTracker implements
            Application.ActivityLifecycleCallbacks {
        /**
         * Number of activities currently between onStart and onStop, shared by the two counting
         * callbacks below.
         */
        private Integer activityCount = 0;

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

        }

        @Override
        public void onActivityDestroyed(Activity activity) {

        }

        @Override
        public void onActivityPaused(Activity activity) {
            // Every activity pause closes the session, even when another activity of the same app
            // resumes straight after.
            close();
        }

        @Override
        public void onActivityResumed(Activity activity) {
            resume();
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity,
                                                Bundle outState) {

        }

        @Override
        public void onActivityStarted(Activity activity) {
            synchronized (activityCount) {
                activityCount++;
            }
            // Only the 0→1 transition sends MSG_APP_ACTIVE. When activity A opens B, B starts
            // before A stops, so the count goes 1→2→1 and no foreground or background message is
            // sent.
            if (activityCount == 1) {
                handler.sendMessage(handler.obtainMessage(TrackingHandler.MSG_APP_ACTIVE));
                LogUtil2.debug(this.getClass().getSimpleName(), "The app comes to the foreground");
            }
        }

        @Override
        public void onActivityStopped(Activity activity) {
            synchronized (activityCount) {
                activityCount--;
            }
            // Only reaching zero sends MSG_APP_BACKGROUND; for example, pressing Home with one
            // visible activity takes the count from 1 to 0.
            if (activityCount == 0) {
                handler.sendMessage(handler.obtainMessage(TrackingHandler.MSG_APP_BACKGROUND));
                LogUtil2.debug(this.getClass().getSimpleName(), "The app enters into the background");
            }
        }

    }

    /**
     * Same as the full overload with autoUpload on and Wi-Fi-only upload off.
     */
    public static DATracker enableTracker(Activity activity, String appKey, String channel, String host) {
        return enableTracker(activity, appKey, channel, host, true, false);
    }

    /**
     * Enable DATracker once and return its singleton instance.
     *
     * @param activity       Activity
     * @param channel        Channel string which can represent the channel you deploy the
     *                       app
     * @param autoUpload     Enable auto upload or not
     * @param sendOnWifiOnly Only upload the data on WIFI
     * @return DATracker Singleton object of DATracker
     */
    public static synchronized DATracker enableTracker(Activity activity,
                                                       String appKey, String channel, String host,
                                                       boolean autoUpload, boolean sendOnWifiOnly) {
        // Only the first successful call creates the tracker. Later calls ignore their arguments
        // and return the existing instance, even one built with an empty appKey and therefore no
        // handler. A null activity returns the current instance, which may be null.
        if (instance == null) {
            synchronized (DATracker.class) {
                if (instance == null && activity != null) {
                    // Passes the application context so that the long-lived singleton does not
                    // keep a reference to the Activity.
                    instance = new DATracker(activity.getApplicationContext(), appKey, channel, host, autoUpload, sendOnWifiOnly);
                }
            }
        }
        return instance;
    }

    /**
     * Context variant with autoUpload on and Wi-Fi-only upload off.
     */
    public static DATracker enableTracker(Context context, String appKey, String channel, String host) {
        return enableTracker(context, appKey, channel, host, true, false);
    }

    /**
     * Enable DATracker once and return its singleton instance.
     *
     * @param channel        Channel string which can represent the channel you deploy the
     *                       app
     * @param autoUpload     Enable auto upload or not
     * @param sendOnWifiOnly Only upload the data on WIFI
     * @return DATracker Singleton object of DATracker
     */
    public static synchronized DATracker enableTracker(Context context,
                                                       String appKey, String channel, String host,
                                                       boolean autoUpload, boolean sendOnWifiOnly) {
        if (instance == null) {
            synchronized (DATracker.class) {
                // Same creation rule as the Activity variant; a null context leaves the instance
                // unset.
                if (instance == null && context != null) {
                    instance = new DATracker(
                            context.getApplicationContext(), appKey, channel, host,
                            autoUpload, sendOnWifiOnly);
                }
            }
        }
        return instance;
    }


    /**
     * Get the current instance of DATracker
     *
     * @return DATracker object
     */
    public static synchronized DATracker getInstance() {
        // Logs rather than throwing, so callers get null and must check before use.
        if (instance == null) {
            LogUtil2.debug(
                    DATracker.class.getSimpleName(),
                    "DATracker is not enabled, please call enableTracker first");
        }
        return instance;
    }


    /**
     * Shared entry for all event tracking. An empty or null event id is logged and dropped. A
     * negative duration is clamped, so -5 becomes 0. When there is no handler the event is dropped
     * silently. Otherwise the arguments are wrapped in an EventRecord and queued as
     * MSG_TRACK_EVENT.
     */
    private void enqueueEvent(String type, String event, int duration, double lat, double lon, String category, String action, Map<String,String> properties, boolean sendNow) {
        if (event != null && event.length() != 0) {
            if (handler != null) {
                duration = duration < 0 ? 0 : duration;
                EventRecord eventRecord = new EventRecord(type, event, duration, lat, lon, category, action, properties, sendNow);
                handler.sendMessage(handler.obtainMessage(TrackingHandler.MSG_TRACK_EVENT, eventRecord));
            }
        } else {
            String errMsg = "Invalid event id";
            LogUtil2.debug(DATracker.class.getName(), errMsg);
        }
    }

    private void trackEventInternal(String event, int duration, double lat,
                                    double lon, String category, String action,
                                    Map<String, String> properties, boolean sendNow) {
        // Public event calls use type "e", which keeps them apart from the built-in events below.
        this.enqueueEvent("e", event, duration, lat, lon, category, action, properties, sendNow);
    }


    /**
     * Returns false for a null map so the caller sends nothing. It removes a null key in place,
     * which changes the caller's own map before the message is queued.
     */
    private boolean prepareProperties(Map<String, String> properties) {
        if (properties == null) {
            return false;
        } else if (properties.containsKey(null)) {
            // remove null key from properties
            properties.remove(null);
        }
        return true;
    }

    private void trackInternalEvent(String event, int duration, double lat,
                                    double lon, String category, String action,
                                    Map<String, String> properties, boolean sendNow) {
        // Built-in events such as da_except, da_crash, da_share and da_search use type "ie".
        this.enqueueEvent("ie", event, duration, lat, lon, category, action, properties, sendNow);
    }


    // The thread check is disabled: calls are accepted from any thread
    private boolean isMainThread() {
        return true;
    }

    /**
     * Get DeviceId.
     *
     * @return The phone's device id
     */
    public String getDeviceId() {
        return DeviceInfo2.getUdid(context);
    }


    /**
     * Queues a session close. The activity lifecycle tracker calls it on every pause, and apps
     * below API 14 must call it themselves.
     */
    public void close() {
        if (!this.isMainThread()) {
            LogUtil2.error(threadExceptionTag,
                    "close cannot be called outside main thread.");
            return;
        }
        if (handler != null) {
            handler.sendMessage(handler.obtainMessage(TrackingHandler.MSG_CLOSE_SESSION));
        }

    }

    /**
     * Older overloads taking category and action; the newer ones pass empty strings for both and
     * zero for latitude and longitude.
     */
    @Deprecated
    public void trackEvent(String event, String category, String action,
                           Map<String, String> properties) {
        trackEvent(event, 0, category, action, properties);
    }

    public void trackEvent(String event, Map<String, String> properties) {
        trackEventInternal(event, 0, 0, 0, "", "", properties, false);
    }

    public void trackEvent(String event, int duration,
                           Map<String, String> properties) {
        this.trackEventInternal(event, duration, 0, 0, "", "", properties, false);
    }

    @Deprecated
    public void trackEvent(String event, int duration, String category,
                           String action) {
        trackEvent(event, duration, category, action, null);
    }

    @Deprecated
    public void trackEvent(String event, int duration, String category,
                           String action, Map<String, String> properties) {
        trackEventInternal(event, duration, 0, 0, category, action, properties,
                false);
    }

    public void trackEvent(String event, double latitude, double longitude,
                           Map<String, String> properties) {
        trackEventInternal(event, 0, latitude, longitude, "", "", properties,
                false);
    }

    public void trackEvent(String event, int duration, double latitude,
                           double longitude, Map<String, String> properties) {
        this.trackEventInternal(event, duration, latitude, longitude, "", "", properties, false);
    }

    @Deprecated
    public void trackEvent(String event, int duration, double latitude,
                           double longitude, String category, String action,
                           Map<String, String> properties) {
        trackEventInternal(event, duration, latitude, longitude, category, action, properties, false);
    }

    public void trackEvent(String event, double latitude, double longitude) {
        this.trackEventInternal(event, 0, latitude, longitude, "", "", null, false);
    }


    public void trackEvent(String event, int duration) {
        this.trackEventInternal(event, duration, 0, 0, "", "", null, false);
    }

    /**
     * Enqueues the event with sendNow set.
     *
     * @deprecated
     **/
    @Deprecated
    public void trackEvent(String type, String event, int duration,
                           double latitude, double longitude, String category,
                           String action, Map<String, String> properties) {
        // It is the only public path that queues an event with sendNow set to true, and it passes
        // the caller's type string through instead of "e".
        this.enqueueEvent(type, event, duration, latitude, longitude, category, action, properties, true);
    }

    public void trackEvent(String type, String event, int duration,
                           double latitude, double longitude,
                           Map<String, String> properties) {
        // Lets the caller choose the event type; unlike the deprecated overload above, sendNow
        // stays false.
        this.enqueueEvent(type, event, duration, latitude, longitude, "", "", properties, false);
    }

    @Deprecated
    public void trackEvent(String event, String category, String action) {
        trackEvent(event, 0, category, action, null);
    }

    public void trackEvent(String event) {
        this.trackEventInternal(event, 0, 0, 0, "", "", null, false);
    }

    /**
     * @return all tracking events
     */
    public Map<String, EventTimer> currentTrackTimer() {
        // Reads the handler's timers directly on the calling thread instead of through a message.
        // A trackTimer call made just before may not appear until the looper has processed it.
        return ((TrackingHandler) handler).getEventTimers();
    }

    public void resume() {
        if (!this.isMainThread()) {
            LogUtil2.error(threadExceptionTag,
                    "resume cannot be called outside main thread.");
            return;
        }
        // Queues MSG_RESUME_SESSION; the lifecycle tracker calls this on every activity resume.
        if (handler != null) {
            handler.sendMessage(handler.obtainMessage(TrackingHandler.MSG_RESUME_SESSION));
        }

    }


    public void setAutoUploadOn(boolean auto) {
        // The boolean is boxed into Message.obj for the handler to read back.
        handler.sendMessage(handler.obtainMessage(TrackingHandler.MSG_SET_AUTO_UPLOAD, auto));
    }


    public void setLocation(double lat, double lon) {
        // Latitude and longitude travel together in one Pair2 because a Message carries a single
        // object.
        handler.sendMessage(handler
                .obtainMessage(TrackingHandler.MSG_LOCATION, new Pair2(lat, lon)));
    }

    /**
     * @param sendOnWifi true if only send data on Wifi
     */
    public void setSendOnWifiOn(boolean sendOnWifi) {
        handler.sendMessage(handler.obtainMessage(TrackingHandler.MSG_SET_WIFI_ONLY, sendOnWifi));
    }


    /**
     * set Upload bulked size.
     *
     * @param bulkSize bulk size
     */

    public void setFlushBulkSize(int bulkSize) {
        // Goes straight to the DAConfig singleton rather than through the handler, so it takes
        // effect without waiting behind queued messages.
        DAConfig.getInstance().setFlushBulkSize(bulkSize);
    }

    /**
     * @param flushInterval milliseconds
     */
    public void setFlushInterval(long flushInterval) {
        DAConfig.getInstance().setFlushInterval(flushInterval);
    }

    /**
     * @param enabled The DAConfig.LOG switch.
     */
    public void setDebugMode(boolean enabled) {
        DAConfig.getInstance().setLogEnabled(enabled);
    }

    /**
     * Set whether to enable page tracking
     *
     * @param enabled The page tracking switch.
     */
    public void enablePageTrack(boolean enabled) {
        DAConfig.getInstance().setDebugEnabled(enabled);
    }

    /**
     * Enable Campaign Feature
     */
    public void enableCampaign() {
        // Logged before the handler check, so the message appears even when the tracker has no
        // handler.
        LogUtil2.debug(DATracker.class.getSimpleName(),
                "Enable mobile campaign feature");
        if (handler != null) {
            handler.sendMessage(handler
                    .obtainMessage(TrackingHandler.MSG_ACTIVATE));
        }
    }

    /*package*/
    static final class Pair2<F, S> {
        public final F first;
        public final S second;

        public Pair2(F first, S second) {
            this.first = first;
            this.second = second;
        }
    }


    /**
     * User-profile operations. The implementation below turns each into a profile message on the
     * tracking handler.
     */
    public interface People {

        /**
         * Add some tags to one user
         *
         * @param name  The name of the property
         * @param value The value of the property
         */
        public void set(String name, String value);

        /**
         * Add a serial tags to one user
         *
         * @param properties one property object
         */
        public void set(Map<String, String> properties);

        /**
         * Add a tag to one new user, if the tag already exist, it will not
         * overwrite
         *
         * @param name  The name of the property
         * @param value The value of the property
         */
        public void setOnce(String name, String value);

        /**
         * Add a serial tags to one new user, if the tags list already exist,
         * they wont overwrite
         *
         * @param properties one property object
         */
        public void setOnce(Map<String, String> properties);

        /**
         * Specially set population attributes
         *
         * @param account   识别号
         * @param real_name 真实姓名
         * @param birthday  出生日期
         * @param gender    性别
         */
        public void setPopulationAttributes(String account, String real_name, Date birthday, int gender);


        /**
         * @param account 识别号
         * @return people 方便进行链式调用
         */
        public People setAccount(String account);

        /**
         * @param realName 真实姓名
         * @return people 方便进行链式调用
         */
        public People setRealName(String realName);

        /**
         * @param birthday 出生日期
         * @return people 方便进行链式调用
         */
        public People setBirthday(Date birthday);


        /**
         *
         * @param gender 性别
         * @return people 方便进行链式调用
         */
        public People setGender(int gender);

        /**
         *  设置地理信息
         * @param country 国家
         * @param region 地区
         * @param city 城市
         */
        public void setLocation(String country, String region, String city);

        /**
         * Remove one property
         *
         * @param property The property name
         */
        public void unset(String property);

        /**
         * Delete one user
         */
        public void deleteUser();

        /**
         * Track charge of user.
         */
        public void trackCharge(double amount);

        /**
         * @param amount     Charge amount
         * @param properties Charge properties
         */
        public void trackCharge(double amount, Map<String, String> properties);

        /**
         * Clean all transactions of user
         */
        public void clearCharges();
    }

    /**
     * Null when the tracker was enabled without a non-empty appKey.
     */
    public People getPeople() {
        return this.people;
    }

    /**
     * Each method builds its payload on the caller's thread and queues it. Invalid input, such as
     * a null name, value or property map, is dropped without an error.
     */
    private class PeopleImpl implements People {
        @SuppressWarnings("deprecation")
        @Override
        public void set(String name, String value) {
            if (name != null && value != null) {
                // Sent as a Pair2 rather than a map, so the handler receives a single property
                // under its own message code.
                handler.sendMessage(handler.obtainMessage(
                        TrackingHandler.MSG_PROFILE_SET_KV, new Pair2(name, value)));
            }
        }

        @Override
        public void set(Map<String, String> properties) {
            // Null maps are skipped by prepareProperties, which also removes a null key from the
            // map before it is queued.
            if (prepareProperties(properties)) {
                handler.sendMessage(handler.obtainMessage(
                        TrackingHandler.MSG_PROFILE_SET, properties));
            }
        }

        @SuppressWarnings("deprecation")
        @Override
        public void setOnce(String name, String value) {
            if (name != null && value != null) {
                handler.sendMessage(handler.obtainMessage(
                        TrackingHandler.MSG_PROFILE_SET_ONCE_KV, new Pair2(name, value)));
            }
        }

        @Override
        public void setOnce(Map<String, String> properties) {
            if (prepareProperties(properties)) {
                handler.sendMessage(handler.obtainMessage(
                        TrackingHandler.MSG_PROFILE_SET_ONCE, properties));
            }
        }

        @SuppressWarnings("deprecation")
        @Override
        public void setPopulationAttributes(String account, String real_name, Date birthday, int gender) {
            // All three objects must be non-null or nothing is sent. gender is an int and is
            // stored as given.
            if (account != null && real_name != null && birthday != null) {
                try {
                    JSONObject populationAttributes = new JSONObject();
                    populationAttributes.put("$account", account);
                    populationAttributes.put("$realName", real_name);
                    // Dates are written as year-month-day in the device's default time zone, so a
                    // Date on 5 March 1990 becomes "1990-03-05".
                    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
                    populationAttributes.put("$birthday", format.format(birthday));
                    populationAttributes.put("$gender", gender);
                    // All four attributes travel in one MSG_PROFILE_COMMON message, so the handler
                    // receives them together.
                    handler.sendMessage(handler.obtainMessage(TrackingHandler.MSG_PROFILE_COMMON, populationAttributes));
                } catch (JSONException e) {
                    LogUtil2.debug(PeopleImpl.class.getSimpleName(), "Exception happens when put a pair into JSONObject: " + e.getLocalizedMessage());
                }
            }
        }

        /**
         * Returns this even when account is null and nothing is sent, so a chain such as
         * setAccount(a).setRealName(b) keeps going.
         */
        @Override
        public People setAccount(String account) {
            if (account != null) {
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("$account", account);
                    handler.sendMessage(handler.obtainMessage(TrackingHandler.MSG_PROFILE_COMMON, jsonObject));
                } catch (JSONException e) {
                    LogUtil2.debug(PeopleImpl.class.getSimpleName(), "Exception happens when put a pair into JSONObject: " + e.getLocalizedMessage());
                }
            }
            return this;
        }

        @Override
        public People setRealName(String realName) {
            if (realName != null) {
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("$realName", realName);
                    handler.sendMessage(handler.obtainMessage(TrackingHandler.MSG_PROFILE_COMMON, jsonObject));
                } catch (JSONException e) {
                    LogUtil2.debug(PeopleImpl.class.getSimpleName(), "Exception happens when put a pair into JSONObject: " + e.getLocalizedMessage());
                }
            }
            return this;
        }

        @Override
        public People setBirthday(Date birthday) {
            // Uses the same yyyy-MM-dd format as setPopulationAttributes, so both paths store
            // birthdays in one shape.
            if (birthday != null) {
                try {
                    JSONObject jsonObject = new JSONObject();
                    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
                    jsonObject.put("$birthday", format.format(birthday));
                    handler.sendMessage(handler.obtainMessage(TrackingHandler.MSG_PROFILE_COMMON, jsonObject));
                } catch (JSONException e) {
                    LogUtil2.debug(PeopleImpl.class.getSimpleName(), "Exception happens when put a pair into JSONObject: " + e.getLocalizedMessage());
                }
            }
            return this;
        }

        @Override
        public People setGender(int gender) {
            // An int cannot be null, so unlike the other setters this one always queues a message.
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("$gender", gender);
                handler.sendMessage(handler.obtainMessage(TrackingHandler.MSG_PROFILE_COMMON, jsonObject));
            } catch (JSONException e) {
                LogUtil2.debug(PeopleImpl.class.getSimpleName(), "Exception happens when put a pair into JSONObject: " + e.getLocalizedMessage());
            }
            return this;
        }

        @Override
        public void setLocation(String country, String region, String city) {
            // All three parts are required; a null city, for example, sends nothing, including the
            // country and region.
            if (country != null && region != null && city != null) {
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("$country", country);
                    jsonObject.put("$region", region);
                    jsonObject.put("$city", city);
                    handler.sendMessage(handler.obtainMessage(TrackingHandler.MSG_PROFILE_COMMON, jsonObject));
                } catch (JSONException e) {
                    LogUtil2.debug(PeopleImpl.class.getSimpleName(), "Exception happens when put a pair into JSONObject: " + e.getLocalizedMessage());
                }
            }
        }

        @Override
        public void unset(String property) {
            if (property != null) {
                handler.sendMessage(handler.obtainMessage(
                        TrackingHandler.MSG_PROFILE_UNSET, property));
            }
        }

        @Override
        public void deleteUser() {
            // Queued like every other profile call, so it runs after any profile updates queued
            // before it.
            handler.sendMessage(handler.obtainMessage(TrackingHandler.MSG_PROFILE_DELETE));

        }

        @Override
        public void trackCharge(double amount) {
            // Passes an empty map rather than null, because prepareProperties returns false for
            // null and the charge would then be dropped.
            trackCharge(amount, new HashMap<String, String>());
        }

        @Override
        public void trackCharge(double amount, Map<String, String> properties) {
            // A null properties map drops the charge. Otherwise the amount is boxed and paired
            // with the map in one message.
            if (prepareProperties(properties)) {
                handler.sendMessage(handler.obtainMessage(
                        TrackingHandler.MSG_PROFILE_CHARGES, new Pair2(amount,
                                properties)));
            }
        }

        @Override
        public void clearCharges() {
            handler.sendMessage(handler
                    .obtainMessage(TrackingHandler.MSG_PROFILE_CHARGES_CLEAR));

        }
    }

    /**
     * Add user id
     *
     * @param userId user id
     */
    public void loginUser(String userId) {
        // userId is queued without a check, so a null value reaches the handler unchanged.
        handler.sendMessage(handler.obtainMessage(
                TrackingHandler.MSG_LOGIN, userId));
    }

    /**
     * Remove user id
     */
    public void logoutUser() {
        handler.sendMessage(handler.obtainMessage(TrackingHandler.MSG_LOGOUT));
    }

    public String getUserId() {
        // Reads the user id from the handler on the calling thread, so it returns null when there
        // is no handler and may not yet reflect a loginUser call still in the queue.
        TrackingHandler trackingHandler = (TrackingHandler) handler;
        if (trackingHandler == null) {
            return null;
        } else {
            return trackingHandler.getUserId();
        }
    }

    public void setCustomId(String customId) {
        handler.sendMessage(handler.obtainMessage(TrackingHandler.MSG_SET_CUSTOM_ID, customId));
    }

    /**
     * Measures a timed event across pauses. startTime marks the start of the current running span
     * and eventAccumulatedDuration holds the milliseconds of earlier spans.
     */
    public static class EventTimer {
        private final TimeUnit timeUnit;
        private long eventAccumulatedDuration;
        private long startTime;
        private long occurTime;

        EventTimer(TimeUnit timeUnit) {
            // occurTime records when the timer was created; no method here changes it afterwards.
            this.occurTime = System.currentTimeMillis();
            this.startTime = System.currentTimeMillis();
            this.timeUnit = timeUnit;
            this.eventAccumulatedDuration = 0;
        }

        long getElapsedTime() {
            // The sum is taken in milliseconds and then converted, with truncation. For example,
            // startTime 1000, accumulated 500 and now 3700 give 3200 ms, which is 3 in SECONDS.
            long elapsedTime = timeUnit.convert(System.currentTimeMillis()
                    - startTime + eventAccumulatedDuration, TimeUnit.MILLISECONDS);
            // A result below zero, such as after the clock is set back before startTime, is
            // reported as 0.
            return elapsedTime >= 0 ? elapsedTime : 0;
        }

        public long getEventAccumulatedDuration() {
            return eventAccumulatedDuration;
        }

        public void setEventAccumulatedDuration(long eventAccumulatedDuration) {
            this.eventAccumulatedDuration = eventAccumulatedDuration;
        }

        public long getOccurTime() {
            return occurTime;
        }

        public long getStartTime() {
            return startTime;
        }

        public void setStartTime(long startTime) {
            this.startTime = startTime;
        }

        @Override
        public String toString() {
            // Produces a quoted key followed by an object, not a complete JSON document, so it has
            // to be embedded inside an enclosing object.
            return "\"EventTimer\":{" + "\"timeUnit\":" + String.valueOf(timeUnit)
                    + ", \"occurTime\":" + occurTime
                    + ", \"startTime\":" + startTime
                    + ", \"eventAccumulatedDuration\":" + eventAccumulatedDuration
                    + "}";
        }
    }

    /**
     * Start a timer of some event, measured in milliseconds.
     *
     * @param event event name
     */
    public void trackTimer(String event) {
        trackTimer(event, TimeUnit.MILLISECONDS);
    }

    /**
     * Start a timer of some event.
     *
     * @param event    event name
     * @param timeUnit {@link java.util.concurrent.TimeUnit}
     */
    public void trackTimer(String event, TimeUnit timeUnit) {
        // A null event or unit sends nothing; the single-argument overload fixes the unit to
        // milliseconds.
        if (event != null && timeUnit != null) {
            handler.sendMessage(handler.obtainMessage(TrackingHandler.MSG_START_TIMER, new Pair2(event, timeUnit)));
        }
    }

    /**
     * Clear all currently timed events.
     */
    public void clearTimedEvents() {
        handler.sendMessage(handler.obtainMessage(TrackingHandler.MSG_CLEAR_TIMERS));
    }

    /**
     * Register super properties
     *
     * @param superProperties super properties
     */
    public void registerSuperProperties(Map<String, String> superProperties) {
        // Super properties travel as the caller's map, after prepareProperties has removed any
        // null key from it.
        if (prepareProperties(superProperties)) {
            handler.sendMessage(handler.obtainMessage(
                    TrackingHandler.MSG_REGISTER_SUPER, superProperties));
        }
    }

    /**
     * Unregister a super property
     *
     * @param superPropertyName super propertyName
     */
    public void unregisterSuperProperty(String superPropertyName) {
        // A null name is ignored, and no other validation is done here.
        if (superPropertyName != null) {
            handler.sendMessage(handler.obtainMessage(
                    TrackingHandler.MSG_UNREGISTER_SUPER, superPropertyName));
        }
    }

    /**
     * Register super properties at the first time.
     *
     * @param superProperties super properties
     */
    public void registerSuperPropertiesOnce(Map<String, String> superProperties) {
        // Same filtering as registerSuperProperties, but sent as MSG_REGISTER_SUPER_ONCE.
        if (prepareProperties(superProperties)) {
            handler.sendMessage(handler.obtainMessage(
                    TrackingHandler.MSG_REGISTER_SUPER_ONCE, superProperties));
        }
    }


    /**
     * Get the super properties registered at this time
     *
     * @return super properties
     */
    public Map<String, String> currentSuperProperties() {
        // Synchronous read from the handler, so properties registered just before may not be
        // included yet.
        return ((TrackingHandler) handler).getSuperProperties();
    }

    /**
     * Clear super properties
     */
    public void clearSuperProperties() {
        handler.sendMessage(handler
                .obtainMessage(TrackingHandler.MSG_CLEAR_SUPER));
    }

    public void upload() {
        handler.sendMessage(handler.obtainMessage(TrackingHandler.MSG_UPLOAD));
    }

    /**
     * track user exception
     */
    public void trackException(Exception exception) {
        // toString gives the class name plus message. getLocalizedMessage may be null, and that
        // null is stored as the reason. A null exception throws here, because this method has no
        // catch.
        Map<String, String> properties = new HashMap<String, String>();
        properties.put("name", exception.toString());
        properties.put("reason", exception.getLocalizedMessage());
        this.trackInternalEvent("da_except", 0, 0, 0, "", "", properties, false);
    }

    /**
     * Adds the full printed stack trace as "callstack". Any failure while building or queuing the
     * event is caught and only logged.
     */
    public void trackExceptionWithCallstack(Exception exception) {
        try {
            Map<String, String> properties = new HashMap<String, String>();
            properties.put("name", exception.toString());
            properties.put("reason", exception.getLocalizedMessage());

            StringWriter writer = new StringWriter();
            PrintWriter out = new PrintWriter(writer, true);
            exception.printStackTrace(out);
            out.flush();
            writer.flush();
            properties.put("callstack", writer.toString());
            this.trackInternalEvent("da_except", 0, 0, 0, "", "", properties, false);
        } catch (Throwable t) {
            String errMsg = "Error occured during track exception with callstack";
            LogUtil2.debug(DATracker.class.getName(), errMsg);
        }
    }

    /**
     * track application crashes
     */
    public static class UncaughtExceptionHandler implements Thread.UncaughtExceptionHandler {
        /**
         * Captures whatever default handler is installed when this object is constructed. Building
         * it before calling Thread.setDefaultUncaughtExceptionHandler keeps the previous handler
         * as the fallback.
         */
        private final Thread.UncaughtExceptionHandler defaultHandler = Thread.getDefaultUncaughtExceptionHandler();

        @Override
        public void uncaughtException(Thread thread, Throwable error) {
            try {
                Map<String, String> properties = new HashMap<String, String>();
                properties.put("name", error.toString());
                properties.put("threadId", String.valueOf(thread.getId()));
                properties.put("threadName", thread.getName());
                StringWriter writer = new StringWriter();
                PrintWriter out = new PrintWriter(writer, true);
                error.printStackTrace(out);
                out.flush();
                writer.flush();
                properties.put("callstack", writer.toString());

                // If the tracker was never enabled, getInstance returns null and the resulting
                // exception is caught below, so the crash still reaches the previous handler. The
                // event is only queued here, not uploaded.
                DATracker
                        .getInstance()
                        .trackInternalEvent("da_crash", 0, 0, 0, "", "", properties, false);
            } catch (Throwable t) {
                String errMsg = "Error occured during track uncaught exception";
                LogUtil2.debug(DATracker.class.getName(), errMsg);
            }
            // Passes the crash on to the previous handler. With none, the process is killed and
            // the VM exits with status 10.
            if (defaultHandler != null) {
                defaultHandler.uncaughtException(thread, error);
            } else {
                android.os.Process.killProcess(android.os.Process.myPid());
                System.exit(10);
            }
        }
    }

    public void trackComment(String content, String from) {
        // Null content or from values are stored as-is, since HashMap accepts null values.
        Map<String, String> properties = new HashMap<String, String>();
        properties.put("content", content);
        properties.put("from", from);
        this.trackInternalEvent("da_comment", 0, 0, 0, "", "", properties, false);
    }

    public void trackFavorite(String from) {
        Map<String, String> properties = new HashMap<String, String>();
        // Recorded as the built-in "da_favorite" event with only a "from" property.
        properties.put("from", from);
        this.trackInternalEvent("da_favorite", 0, 0, 0, "", "", properties, false);
    }

    public void trackShare(String content, String from, String to) {
        // Recorded as the built-in "da_share" event with content, from and to properties.
        Map<String, String> properties = new HashMap<String, String>();
        properties.put("content", content);
        properties.put("from", from);
        properties.put("to", to);
        this.trackInternalEvent("da_share", 0, 0, 0, "", "", properties, false);
    }

    public void trackSearch(String keyword, String place) {
        Map<String, String> properties = new HashMap<String, String>();
        properties.put("keyword", keyword);
        // The place argument is stored under the key "searchType".
        properties.put("searchType", place);
        this.trackInternalEvent("da_search", 0, 0, 0, "", "", properties, false);
    }

    public HashSet<String> getDisabledActivity() {
        // Returns the live set, so changes made by the caller affect the tracker's filter.
        return this.disabledActivities;
    }

    /**
     * set the list of activities to ignore for automatic tracking
     *
     * @param activityList list of activity names
     */
    public void filterAutoTrackActivities(HashSet<String> activityList) {
        // A null list is ignored and null names are skipped. Names are only added, and a repeated
        // name is stored once.
        if (activityList != null) {
            for (String activityName : activityList) {
                if (activityName != null) {
                    this.disabledActivities.add(activityName);
                }
            }
        }
    }

    public void trackScreen(String screenName) {
        // The screen name is queued without a null check.
        handler.sendMessage(handler.obtainMessage(TrackingHandler.MSG_SCREEN, screenName));
    }

    public void trackOnMissionBegan(String missionName) {
        // Begin, accomplished and failed calls are queued on the same looper, so they reach the
        // handler in call order.
        handler.sendMessage(handler.obtainMessage(TrackingHandler.MSG_MISSION_BEGIN, missionName));
    }

    public void trackOnMissionAccomplished(String missionName) {
        handler.sendMessage(handler.obtainMessage(TrackingHandler.MSG_MISSION_END, missionName));
    }

    public void trackOnMissionFailed(String missionName, String failedReason) {
        // The mission name and failure reason travel together in one Pair2.
        handler.sendMessage(handler.obtainMessage(TrackingHandler.MSG_MISSION_FAIL, new Pair2(missionName, failedReason)));
    }

    /**
     * Fragment callbacks call FragmentAgent directly on the caller's thread instead of queuing a
     * message. There are overloads for framework and support fragments.
     */
    public void onFragmentPause(Fragment fragment) {
        if (!this.isMainThread()) {
            LogUtil2.error(threadExceptionTag,
                    "onFragmentPause cannot be called outside main thread.");
            return;
        } else
            FragmentAgent.onFragmentPause(fragment);
    }

    public void onFragmentPause(android.support.v4.app.Fragment fragment) {
        if (!this.isMainThread()) {
            LogUtil2.error(threadExceptionTag,
                    "onFragmentPause cannot be called outside main thread.");
            return;
        } else
            FragmentAgent.onFragmentPause(fragment);
    }

    public void onFragmentResume(Fragment fragment) {
        if (!this.isMainThread()) {
            LogUtil2.error(threadExceptionTag,
                    "onFragmentResume cannot be called outside main thread.");
            return;
        } else
            FragmentAgent.onFragmentResume(fragment);
    }

    public void onFragmentResume(android.support.v4.app.Fragment fragment) {
        if (!this.isMainThread()) {
            LogUtil2.error(threadExceptionTag,
                    "onFragmentResume cannot be called outside main thread.");
            return;
        } else
            FragmentAgent.onFragmentResume(fragment);
    }

    public void onFragmentHiddenChanged(Object fragment, boolean hidden) {
        if (!this.isMainThread()) {
            LogUtil2.error(threadExceptionTag,
                    "onFragmentHiddenChanged cannot be called outside main thread.");
            return;
        } else
            FragmentAgent.updateUserVisibleHint(fragment, hidden);
    }

    public void setFragmentUserVisibleHint(Object fragment, boolean visible) {
        if (!this.isMainThread()) {
            LogUtil2.error(threadExceptionTag,
                    "setFragmentUserVisibleHint cannot be called outside main thread.");
            return;
        } else
            FragmentAgent.setUserVisibleHint(fragment, visible);
    }

    @SuppressLint({"SetJavaScriptEnabled", "addJavascriptInterface"})
    public void showUpWebView(WebView webview, boolean enableVerify) {
        showUpWebView(webview, enableVerify, null);
    }

    @SuppressLint({"SetJavaScriptEnabled", "addJavascriptInterface"})
    public void showUpWebView(WebView webview, boolean enableVerify,
                              JSONObject properties) {
        // From API 17, WebView exposes only methods annotated with @JavascriptInterface, which the
        // bridge relies on, so on older devices the call is logged and does nothing.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            LogUtil2.info(
                    DATracker.class.getSimpleName(),
                    "For applications targeted to API level JELLY_BEAN or below, this feature NOT SUPPORTED");
            return;
        }

        if (webview != null) {
            WebSettings settings = webview.getSettings();
            settings.setJavaScriptEnabled(true);
            // Turns on JavaScript for the view and registers the bridge under the name
            // "HubbleData_APP_JS_Bridge", the global that page scripts use to reach it.
            webview.addJavascriptInterface(
                    new WebViewJsBridge(context, properties), "HubbleData_APP_JS_Bridge");
        }
    }

}
