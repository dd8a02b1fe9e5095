/*
 * Fills, in a static initializer, a table indexed by UpdatePayload ordinal. UPDATE_FOLLOWTYPE,
 * UPDATE_CLICK_COUNT, UPDATE_LIKED and UPDATE_BOOK_NAME get case numbers 1 to 4; any other
 * constant keeps 0, which matches no case. Each assignment has its own try, so one constant
 * failing with NoSuchFieldError leaves only its entry at 0 and the others are still filled.
 */
package com.netease.snailread.adapter;

// Maps UpdateType ordinals to switch case numbers
class ReadTrendUpdateSwitchMapHolder {
    /**
     * Sized from the enum's values, so every ordinal is a valid index.
     */
    static final int[] $SwitchMap$com$netease$snailread$adapter$ReadTrendAdapter$UpdateType = new int[ReadTrendAdapter.UpdatePayload.values().length];

    static {
        try {
            $SwitchMap$com$netease$snailread$adapter$ReadTrendAdapter$UpdateType[ReadTrendAdapter.UpdatePayload.UPDATE_FOLLOWTYPE.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$netease$snailread$adapter$ReadTrendAdapter$UpdateType[ReadTrendAdapter.UpdatePayload.UPDATE_CLICK_COUNT.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$netease$snailread$adapter$ReadTrendAdapter$UpdateType[ReadTrendAdapter.UpdatePayload.UPDATE_LIKED.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$netease$snailread$adapter$ReadTrendAdapter$UpdateType[ReadTrendAdapter.UpdatePayload.UPDATE_BOOK_NAME.ordinal()] = 4;
        } catch (NoSuchFieldError e) {
        }
    }
}
