/*
 * Handles the controls on the paper-book shooting screen: picking from the album, the shutter, a
 * flash toggle and tap-to-focus on the preview. The flash button switches between the "off" and
 * "auto" flash modes. The activity's focusing flag records which mode is on, and the button
 * drawable is swapped to match.
 */
package com.netease.snailread.activity;

import android.hardware.Camera;
import android.view.View;

import com.netease.snailread.R;
import com.netease.snailread.util.PhotoFileUtil;

class ShootPaperBookClickListener implements View.OnClickListener {
    final ShootPaperBookActivity activity;
    
    @Override
	public void onClick(final View view) {
        switch (view.getId()) {
            case R.id.btn_from_album:
                try {
					// 1000 is the request code that the picked image comes back under; if the
					// launch fails, the error is printed.
					activity.startActivityForResult(PhotoFileUtil.createPickIntent(), 1000);
				} catch (Exception e) {
					e.printStackTrace();
				} 
                break;
            case R.id.btn_camera:
                // Capture is asynchronous: no raw-image callback is given, and the JPEG arrives in
                // the activity's pictureCallback.
                activity.camera.takePicture(activity.shutterCallback, null, activity.pictureCallback);
                break;
            case R.id.btn_flash:
                // focusing being true means flash is currently "auto", so this branch turns flash
                // off and breaks before the code that turns it on.
                if (activity.focusing) {
                    final Camera.Parameters parameters = activity.camera.getParameters();
                    parameters.setFlashMode("off");
                    activity.camera.setParameters(parameters);
                    activity.focusing = false;
                    activity.flashButton.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.shoot_pager_camera_light_off));
                    break;
                }
                final Camera.Parameters flashParameters = activity.camera.getParameters();
                flashParameters.setFlashMode("auto");
                activity.camera.setParameters(flashParameters);
                activity.focusing = true;
                activity.flashButton.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.shoot_pager_camera_light_on));
                break;
            case R.id.camera:
                // A null callback starts a focus pass without reporting its result.
                activity.camera.autoFocus(null);
                break;
        }
    }
    
    ShootPaperBookClickListener(final ShootPaperBookActivity activity) {
        super();
        this.activity = activity;
    }
}
