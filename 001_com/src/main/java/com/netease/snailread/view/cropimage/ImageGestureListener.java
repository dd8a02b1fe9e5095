/*
 * Callback contract for a gesture's start, each update and its end.
 */
package com.netease.snailread.view.cropimage;

public interface ImageGestureListener {
    void onGestureStart();
    void onGestureUpdate();
    void onGestureEnd();
}
