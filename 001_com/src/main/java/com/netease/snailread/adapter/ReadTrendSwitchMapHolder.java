/*
 * Fills a table indexed by UpdatePayload ordinal once, when the class loads. Only
 * UPDATE_FOLLOWTYPE gets 1; every other entry stays 0 and matches no case. If the constant cannot
 * be resolved, the caught NoSuchFieldError leaves its entry at 0.
 */
package com.netease.snailread.adapter;

// Maps UpdateType ordinals to switch case numbers
class ReadTrendSwitchMapHolder {
    static final int[] $SwitchMap$com$netease$snailread$adapter$ReadTrendAdapter$UpdateType = new int[ReadTrendAdapter.UpdatePayload.values().length];

    static {
        try {
            $SwitchMap$com$netease$snailread$adapter$ReadTrendAdapter$UpdateType[ReadTrendAdapter.UpdatePayload.UPDATE_FOLLOWTYPE.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
    }
}
