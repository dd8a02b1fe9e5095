/*
 * Shows a single alert dialog with a title and message taken from extras, falling back to the app
 * name and a default prompt. Closing or cancelling the dialog finishes the activity, and
 * destroying it ends the whole process.
 */
package com.netease.snailread.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Process;

import com.netease.snailread.R;

public class CrashInfoDialogActivity extends Activity {

	private static final String INTENT_TITLE = "intent_title";
	private static final String INTENT_CONTENT = "intent_content";

	private String title;
	private String content;

	public static Intent createIntent(Context context, String title, String content) {
		Intent intent = new Intent();
		intent.setClass(context, CrashInfoDialogActivity.class);
		// NEW_TASK lets the intent be started from a non-Activity context, such as an application
		// context.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra(INTENT_TITLE, title);
		intent.putExtra(INTENT_CONTENT, content);
		return intent;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Zero animations on entry here and in finish make the dialog appear and vanish without
		// transitions.
		overridePendingTransition(0, 0);
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		title = intent.getStringExtra(INTENT_TITLE);
		content = intent.getStringExtra(INTENT_CONTENT);
		if (title == null) {
			title = getString(R.string.app_name);
		}
		if (content == null) {
			content = getString(R.string.activity_crash_prompt_uninstall_old);
		}
		showDialog();
	}

	private void showDialog() {
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(this, R.style.MyCrashDialogStyle)
				.setTitle(title)
				.setMessage(content)
				.setCancelable(true)
				.setIcon(R.drawable.crash_ic_warning)
				.setOnCancelListener(new DialogInterface.OnCancelListener() {

					@Override
					public void onCancel(DialogInterface dialog) {
						finish();
					}
				})
				.setPositiveButton(R.string.activity_crash_close, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				});
		alertDialog.show();
	}

	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(0, 0);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Kills this process and exits, so dismissing the dialog ends the app rather than
		// returning to an earlier screen.
		Process.killProcess(Process.myPid());
		System.exit(0);
	}

}
