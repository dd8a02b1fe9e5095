/*
 * Any click on the view this is attached to calls SubjectBookActivity.loadSubject.
 */
package com.netease.snailread.activity;

import android.view.View;

class SubjectBookClickListener implements View.OnClickListener {
    final SubjectBookActivity activity;
    
    @Override
	public void onClick(final View view) {
        activity.loadSubject();
    }
    
    SubjectBookClickListener(final SubjectBookActivity activity) {
        super();
        this.activity = activity;
    }
}
