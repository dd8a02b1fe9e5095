/*
 * Routes fragment resume, pause and user-visible-hint callbacks, for both platform and
 * support-library fragments, into ScreenTracker. Resume, or a true hint on a resumed fragment,
 * calls setCurrentFragment, which may emit a screen event; pause, or a false hint, calls
 * clearFragment. Each path first requires isFragmentVisible, which checks for a non-zero id, not
 * hidden, a true hint and, recursively, a visible parent. ScreenTracker.init must have run first,
 * since getInstance() is used here without a null check.
 */
package com.netease.mobidroid.pageview;

import android.app.Fragment;
import android.os.Build;

import com.netease.mobidroid.util.LogUtil2;

public class FragmentAgent {
    private static final String FRAGMENT_TAG = "DA.FragmentAgent";
    private static final String LIFECYCLE_TAG = "DA.FragmentLifeCycle";

    /**
     * A resumed fragment that fails the visibility test is not recorded here; a later
     * setUserVisibleHint(true) while it is resumed can still record it.
     */
    public static void onFragmentResume(Fragment fragment) {
        LogUtil2.error(LIFECYCLE_TAG, "onFragmentResume: " + fragment);

        if (isFragmentVisible(fragment)) {
            ScreenTracker.getInstance().setCurrentFragment(fragment);
        }
    }

    public static void onFragmentResume(android.support.v4.app.Fragment fragment) {
        LogUtil2.error(LIFECYCLE_TAG, "onFragmentResume: " + fragment);

        if (isFragmentVisible(fragment)) {
            ScreenTracker.getInstance().setCurrentFragment(fragment);
        }
    }

    /**
     * Takes Object so one entry point serves both fragment types; null or any other object falls
     * through both branches. Only a resumed fragment is acted on. The visibility test reads the
     * fragment's own getUserVisibleHint, so isVisibleToUser only chooses between setting and
     * clearing.
     */
    public static void setUserVisibleHint(Object fragment, boolean isVisibleToUser) {
        try {
            // Below ICE_CREAM_SANDWICH_MR1 a platform fragment fails here and, not being a support
            // fragment, also skips the else-if, so nothing happens.
            if ((fragment instanceof Fragment) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                if (((Fragment) fragment).isResumed()) {
                    if (isFragmentVisible((Fragment) fragment)) {
                        LogUtil2.debug(FRAGMENT_TAG,
                                "setFragmentUserVisibleHint: " + isVisibleToUser + " , isResumed: true @ " + fragment);

                        if (isVisibleToUser) {
                            ScreenTracker.getInstance().setCurrentFragment((Fragment) fragment);
                        } else {
                            ScreenTracker.getInstance().clearFragment((Fragment) fragment);
                        }
                    }
                } else {
                    LogUtil2.debug(FRAGMENT_TAG,
                            "setFragmentUserVisibleHint: " + isVisibleToUser + " , isResumed: false @ " + fragment);
                }
            } else if (fragment != null && fragment instanceof android.support.v4.app.Fragment) {
                if (((android.support.v4.app.Fragment) fragment).isResumed()) {
                    if (isFragmentVisible((android.support.v4.app.Fragment) fragment)) {
                        LogUtil2.debug(FRAGMENT_TAG,
                                "setFragmentUserVisibleHint: " + isVisibleToUser + " , isResumed: true @ " + fragment);
                        if (isVisibleToUser) {
                            ScreenTracker.getInstance().setCurrentFragment((android.support.v4.app.Fragment) fragment);
                        } else {
                            ScreenTracker.getInstance().clearFragment((android.support.v4.app.Fragment) fragment);
                        }
                    }
                } else {
                    LogUtil2.debug(FRAGMENT_TAG,
                            "setFragmentUserVisibleHint: " + isVisibleToUser + " , isResumed: false @ " + fragment);
                }
            }
        } catch (Throwable e) {
            // Any Throwable is logged at debug level and not rethrown, including a
            // NullPointerException from a tracker not yet initialised.
            LogUtil2.debug(FRAGMENT_TAG, e.getLocalizedMessage());
        }
    }

    /**
     * clearFragment also requires this to be the very fragment recorded as current, so pausing
     * some other fragment changes nothing.
     */
    public static void onFragmentPause(Fragment fragment) {
        LogUtil2.error(LIFECYCLE_TAG, "onFragmentPause: " + fragment);

        if (isFragmentVisible(fragment)) {
            ScreenTracker.getInstance().clearFragment(fragment);
        }
    }

    public static void onFragmentPause(android.support.v4.app.Fragment fragment) {
        LogUtil2.error(LIFECYCLE_TAG, "onFragmentPause: " + fragment);

        if (isFragmentVisible(fragment)) {
            ScreenTracker.getInstance().clearFragment(fragment);
        }
    }

    // Inverts the flag before passing it on to setUserVisibleHint.
    public static void updateUserVisibleHint(Object fragment, boolean isVisibleToUser) {
        setUserVisibleHint(fragment, !isVisibleToUser);
    }

    /**
     * The checks run in order and are skipped once ret is false, so only the first failure is
     * logged. Example: a fragment with an id, not hidden and hinted visible, whose parent is
     * hidden, returns false from the recursive parent call.
     */
    private static boolean isFragmentVisible(Fragment fragment) {
        boolean ret = true;

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
            ret = false;
        }

        // fragment with id is visible to user.
        if (ret && fragment.getId() == 0) {
            ret = false;
            LogUtil2.debug(FRAGMENT_TAG, "skip non-id fragment " + fragment);
        }

        // visible means not hidden.
        if (ret && fragment.isHidden()) {
            ret = false;
            LogUtil2.debug(FRAGMENT_TAG, "skip hidden fragment " + fragment);
        }

        // visible means userVisibleHint.
        if (ret && !fragment.getUserVisibleHint()) {
            ret = false;
            LogUtil2.debug(FRAGMENT_TAG, "skip !userVisibleHint fragment " + fragment);
        }

        // parent of a visible fragment should also be visible.
        if (ret) {
            // getParentFragment exists only from JELLY_BEAN_MR1; below that the parent is not
            // consulted, and passing the earlier checks is enough.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                Fragment parent = fragment.getParentFragment();
                if (parent != null) {
                    // Recurses up the parent chain, so every ancestor must pass all the same
                    // checks.
                    ret = isFragmentVisible(parent);
                }
            }
            if (!ret) {
                LogUtil2.debug(FRAGMENT_TAG, "skip !visible parent fragment " + fragment);
            }
        }

        return ret;
    }

    /**
     * Runs the same checks as the platform overload, with no SDK gate.
     */
    private static boolean isFragmentVisible(android.support.v4.app.Fragment fragment) {
        boolean ret = true;

        // fragment with id is visible to user.
        if (fragment.getId() == 0) {
            ret = false;
            LogUtil2.debug(FRAGMENT_TAG, "skip non-id fragment " + fragment);
        }

        // visible means not hidden.
        if (ret && fragment.isHidden()) {
            ret = false;
            LogUtil2.debug(FRAGMENT_TAG, "skip hidden fragment " + fragment);
        }

        // visible means userVisibleHint.
        if (ret && !fragment.getUserVisibleHint()) {
            ret = false;
            LogUtil2.debug(FRAGMENT_TAG, "skip !userVisibleHint fragment " + fragment);
        }

        // parent of a visible fragment should also be visible.
        if (ret) {
            android.support.v4.app.Fragment parent = fragment.getParentFragment();
            if (parent != null && !isFragmentVisible(parent)) {
                ret = false;
                LogUtil2.debug(FRAGMENT_TAG, "skip !visible parent fragment " + fragment);
            }
        }

        return ret;
    }
}
