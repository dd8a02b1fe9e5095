/*
 * Hosts a NotesFragment, which onCreate creates and places in its container with a replace
 * transaction, and lets that fragment decide whether back closes the screen. Callers open it
 * through launchForResult with their own request code.
 */
package com.netease.snailread.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.netease.snailread.R;
import com.netease.snailread.fragment.BaseFragment;
import com.netease.snailread.fragment.NotesFragment;

/**
 * 个人笔记
 */
public class UserNotesActivity extends BaseActivity {
    private BaseFragment notesFragment;

    public static void launchForResult(Activity activity, int requestCode) {
        activity.startActivityForResult(new Intent(activity, UserNotesActivity.class), requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setBaseLayoutEnabled(false);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_notes);
        notesFragment = new NotesFragment();
        getSupportFragmentManager().beginTransaction().replace(R.id.user_notes_container, notesFragment).commit();
    }

    @Override
    public void onBackPressed() {
        // Back gets the default handling only when there is no fragment or its shouldPreload
        // returns false; when it returns true, the press is ignored here.
        if (notesFragment == null || !notesFragment.shouldPreload()) {
            super.onBackPressed();
        }
    }

}
