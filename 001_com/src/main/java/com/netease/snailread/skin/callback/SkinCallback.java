package com.netease.snailread.skin.callback;

public interface SkinCallback {
    /**
     * Shared no-op instance for callers that need no notification. It holds no state, so one
     * instance serves all.
     */
    Empty EMPTY = new Empty();

    void onStart();

    void onError(Exception e);

    void onSuccess();

    class Empty implements SkinCallback {

        @Override
        public void onStart() {

        }

        @Override
        public void onError(Exception e) {

        }

        @Override
        public void onSuccess() {

        }

    }
}
