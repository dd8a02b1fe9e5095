package com.netease.mobidroid.pageview;

/**
 * An activity that wants its current fragment reported as the screen, instead of itself.
 */
public interface ActivityAutoTracker {
    boolean trackFragmentAsScreen();
}
