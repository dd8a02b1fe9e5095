package com.netease.snailread.skin.callback;

public interface SkinApplyListener {
    /**
     * Called after a skin has been applied. The flag's value is chosen by the caller.
     */
    void onApplied(boolean isAppSkin);
}
