/*
 * Implements the camera shutter callback for ShootPaperBookActivity; onShutter is empty, so the
 * shutter moment triggers nothing here.
 */
package com.netease.snailread.activity;

import android.hardware.Camera;

class ShootShutterCallback implements Camera.ShutterCallback {
    final ShootPaperBookActivity activity;
    
    @Override
	public void onShutter() {
    }
    
    ShootShutterCallback(final ShootPaperBookActivity activity) {
        super();
        this.activity = activity;
    }
}
