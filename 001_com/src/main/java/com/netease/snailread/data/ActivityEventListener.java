package com.netease.snailread.data;

import com.netease.snailread.callback.ResponseCallback;

/**
 * The answers a screen hears through DataManager: a ResponseCallback that overrides the replies it
 * cares for.
 */
public class ActivityEventListener extends ResponseCallback {
}
