/*
 * After each autofocus pass, whatever the success flag says, sets the camera's focus mode to
 * "auto" and applies the parameters. It then calls cancelAutoFocus, which ends the focus cycle
 * that just ran.
 */
package com.netease.snailread.activity;

import android.hardware.Camera;

class ShootAutoFocusCallback implements Camera.AutoFocusCallback {
    final ShootPaperBookActivity activity;
    
    @Override
	public void onAutoFocus(final boolean success, final Camera camera) {
        final Camera.Parameters parameters = activity.camera.getParameters();
        parameters.setFocusMode("auto");
        activity.camera.setParameters(parameters);
        activity.camera.cancelAutoFocus();
    }
    
    ShootAutoFocusCallback(final ShootPaperBookActivity activity) {
        super();
        this.activity = activity;
    }
}
