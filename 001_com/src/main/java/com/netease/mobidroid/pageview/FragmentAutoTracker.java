package com.netease.mobidroid.pageview;

import java.util.Map;

/**
 * A screen (fragment or activity) that gives its own url, title and extra properties to the
 * automatic screen event.
 */
public interface FragmentAutoTracker {
    String getScreenUrl();

    String getScreenTitle();

    Map<String, String> getTrackProperties();
}
