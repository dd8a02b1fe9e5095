/*
 * Routes taps on AnswerEditActivity's popup menu. The first item starts camera capture, and the
 * second item picks images. The popup is dismissed after any tap, including taps on ids that match
 * neither case.
 */
package com.netease.snailread.activity;

import android.view.View;

import com.netease.snailread.R;
import com.netease.snailread.util.PhotoFileUtil;

class AnswerEditClickListener implements View.OnClickListener {
    final AnswerEditActivity activity;
    
    @Override
	public void onClick(final View view) {
        switch (view.getId()) {
            case R.id.ppw_three_one:
                // 4100 is the request code that the camera result comes back under in
                // onActivityResult.
                activity.startActivityForResult(PhotoFileUtil.createCameraIntent(), 4100);
                break;
            case R.id.ppw_three_two:
                try {
					// A failure while picking images is printed and swallowed, so the popup
					// dismissal below still runs.
					activity.pickImages();
				} catch (Exception e) {
					e.printStackTrace();
				} 
                break;
        }
        activity.popupMenu.dismiss();
    }
    
    AnswerEditClickListener(final AnswerEditActivity activity) {
        this.activity = activity;
    }
}
