/*
 * Tracks which activity and fragment form the current screen, holding both weakly, and sends a
 * "pv" / "da_screen" event through DATracker when that screen changes. Activity lifecycle
 * callbacks registered on the Application keep the activity current, while FragmentAgent drives
 * setCurrentFragment and clearFragment. Each activity resume drops the fragment and tracks the
 * activity itself, unless it is an ActivityAutoTracker that opts into fragment screens; in that
 * case the event comes when one of its fragments is set current.
 */
package com.netease.mobidroid.pageview;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Application;
import android.app.Fragment;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.netease.mobidroid.DATracker;
import com.netease.mobidroid.DAConfig;
import com.netease.mobidroid.EventJson;
import com.netease.mobidroid.util.LogUtil2;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
public class ScreenTracker implements Application.ActivityLifecycleCallbacks {

    public static final String TAG = ScreenTracker.class.getSimpleName();

    private WeakReference<Activity> activityRef;
    /**
     * Raw type: the referent is either a platform or a support-library fragment, read back as
     * Object.
     */
    private WeakReference fragmentRef;
    /**
     * Last URL from a FragmentAutoTracker screen, sent as $referrer on the next one; it is
     * reassigned on every such screen, even to an empty URL.
     */
    private String referrerUrl;
    /**
     * Null until init; getInstance never creates it.
     */
    private static ScreenTracker instance;

    /**
     * Both refs start with null referents, so the getters return null rather than throw before
     * anything is recorded.
     */
    private ScreenTracker(Context context) {
        Application application = (Application) context.getApplicationContext();
        activityRef = new WeakReference<Activity>(null);
        fragmentRef = new WeakReference(null);
        application.registerActivityLifecycleCallbacks(this);
    }

    public static ScreenTracker getInstance() {
        return instance;
    }

    public static void init(Context context) {
        instance = new ScreenTracker(context);
    }

    private boolean isFragmentOfActivity(Activity activity, Object fragment) {
        return belongsToActivity(fragment, activity);
    }

    /**
     * False while no activity is current, so fragment events are ignored until an activity is
     * created or resumed.
     */
    private boolean isFragmentOfCurrentActivity(Object fragment) {
        final Activity activity = getCurrentActivity();
        return activity != null && isFragmentOfActivity(activity, fragment);
    }

    /**
     * Compares getActivity() by identity; a fragment of another activity, one whose getActivity()
     * is null, or a non-fragment object gives false.
     */
    private boolean belongsToActivity(Object fragment, Activity activity) {
        if (fragment == null) {
            return false;
        }

        return ((fragment instanceof Fragment && ((Fragment) fragment).getActivity() == activity)
                || (fragment instanceof android.support.v4.app.Fragment
                && ((android.support.v4.app.Fragment) fragment).getActivity() == activity));
    }

    /**
     * Returns without sending when the activity's canonical name is in DATracker's disabled list,
     * and sends only when DAConfig reports debug enabled.
     */
    private void trackScreen(Activity activity) {
        if (activity == null) {
            return;
        }

        java.util.Collection<String> disabledActivityList = DATracker.getInstance().getDisabledActivity();
        for (String item : disabledActivityList) {
            if (item.equals(activity.getClass().getCanonicalName())) {
                return;
            }
        }

        if (DAConfig.getInstance().isDebugEnabled()) {
            Map<String, String> properties = new HashMap<String, String>();
            String activityName = activity.getClass().getCanonicalName();
            properties.put("$screenTitle", activity.getTitle().toString());
            Object fragment = getCurrentFragment();
            String fragmentName;
            Object target = activity;
            if (fragment != null) {
                // With a current fragment, the event is kept only if the activity opts into
                // fragment screens; the name then becomes, for example,
                // com.a.MainActivity/com.a.HomeFragment, and the fragment becomes the target.
                // Otherwise the whole event is dropped.
                if ((activity instanceof ActivityAutoTracker) && ((ActivityAutoTracker) activity).trackFragmentAsScreen()) {
                    fragmentName = fragment.getClass().getCanonicalName();
                    activityName = activityName + "/" + fragmentName;
                } else {
                    LogUtil2.debug(TAG, String.format("Discards Fragment Screen: %s. Its activity does not enable it.", fragment));
                    return;
                }
                target = fragment;
            }

            properties.put("$screenName", activityName);

            // Whichever target implements FragmentAutoTracker supplies the URL, the title and
            // extra properties. Example: consecutive screens with URLs "a" then "b" give the
            // second event $referrer "a" and $url "b".
            if (target instanceof FragmentAutoTracker) {
                FragmentAutoTracker fragmentAutoTracker = (FragmentAutoTracker) target;
                String screenUrl = fragmentAutoTracker.getScreenUrl();
                String screenName = fragmentAutoTracker.getScreenTitle();
                Map<String, String> pros = fragmentAutoTracker.getTrackProperties();
                if (pros != null) {
                    EventJson.mergeProperties(pros, properties, true);
                }

                String referrer = referrerUrl;
                if (!TextUtils.isEmpty(referrer)) {
                    properties.put("$referrer", referrer);
                }

                if (!TextUtils.isEmpty(screenUrl)) {
                    properties.put("$url", screenUrl);
                }

                referrerUrl = screenUrl;
                // Runs after the activity title was stored, so a non-empty screen title replaces
                // it.
                if (!TextUtils.isEmpty(screenName)) {
                    properties.put("$screenTitle", screenName);
                }
            }

            DATracker.getInstance().trackEvent("pv", "da_screen", 0, 0.0, 0.0, properties);
        }
    }

    /**
     * Null is ignored, so the last known activity stays current.
     */
    public void setCurrentActivity(Activity activity) {
        if (activity != null) {
            activityRef = new WeakReference<Activity>(activity);
        }
    }

    /**
     * Only a fragment of the current activity is recorded, and recording it emits a screen event
     * at once.
     */
    public void setCurrentFragment(Fragment fragment) {
        if (isFragmentOfCurrentActivity(fragment)) {
            fragmentRef = new WeakReference(fragment);
            trackScreen(getCurrentActivity());
        }
    }

    public void setCurrentFragment(android.support.v4.app.Fragment fragment) {
        if (isFragmentOfCurrentActivity(fragment)) {
            fragmentRef = new WeakReference(fragment);
            trackScreen(getCurrentActivity());
        }
    }

    public Object getCurrentFragment() {
        return fragmentRef.get();
    }

    /**
     * Clears only when this exact object is the recorded fragment, so an older fragment pausing
     * cannot drop a newer one; clear() empties the existing reference in place.
     */
    public void clearFragment(Fragment fragment) {
        if (isFragmentOfCurrentActivity(fragment)) {
            final Object currentFragment = getCurrentFragment();
            if (fragment == currentFragment) {
                fragmentRef.clear();
            }
        }
    }

    public void clearFragment(android.support.v4.app.Fragment fragment) {
        if (isFragmentOfCurrentActivity(fragment)) {
            final Object currentFragment = getCurrentFragment();
            if (fragment == currentFragment) {
                fragmentRef.clear();
            }
        }
    }

    public Activity getCurrentActivity() {
        return activityRef.get();
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {
        LogUtil2.debug("DA.AppState", "onActivityCreated " + activity.toString());
        setCurrentActivity(activity);
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        LogUtil2.debug("DA.AppState", "onActivityDestroyed " + activity.toString());
    }

    @Override
    public void onActivityPaused(Activity activity) {
        LogUtil2.debug("DA.AppState", "onActivityPaused " + activity.toString());
    }

    @Override
    public void onActivityResumed(Activity activity) {
        // The old fragment is dropped before trackScreen so the event describes this activity
        // alone. A leftover fragment would make trackScreen discard the event, since this path
        // runs only for activities that have not opted into fragment screens.
        LogUtil2.debug("DA.AppState", "onActivityResumed " + activity.toString());
        setCurrentActivity(activity);
        fragmentRef.clear();
        if (!(activity instanceof ActivityAutoTracker) || !((ActivityAutoTracker) activity).trackFragmentAsScreen()) {
            trackScreen(activity);
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
        LogUtil2.debug("DA.AppState", "onActivitySaveInstanceState " + activity.toString());
    }

    @Override
    public void onActivityStarted(Activity activity) {
        LogUtil2.debug("DA.AppState", "onActivityStarted " + activity.toString());
    }

    @Override
    public void onActivityStopped(Activity activity) {
        LogUtil2.debug("DA.AppState", "onActivityStopped " + activity.toString());
    }
}
