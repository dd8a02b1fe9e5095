/*
 * Runs app-side cleanup when the crash reporter hands over an uncaught exception. It logs out of
 * the instant-messaging service, unbinds and shuts down push, and clears the keep-reading book.
 * For SQLite errors only, it also opens the crash info dialog and ends the process.
 */
package com.netease.snailread.misc;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteException;
import android.os.Process;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nis.bugrpt.user.IExceptionCallback;
import com.netease.snailread.activity.CrashInfoDialogActivity;
import com.netease.snailread.prefs.AppPreferences;
import com.netease.snailread.push.PushHelper;

final class CrashExceptionCallback implements IExceptionCallback {

    /**
     * The application context passed in by CrashReporter, used to build and start the dialog
     * intent.
     */
    final Context context;

    CrashExceptionCallback(Context appContext) {
        context = appContext;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable e) {
        // A failure in logout or push shutdown is swallowed, so the preference reset and the
        // SQLite handling below still run.
        try {
            NIMClient.getService(AuthService.class).logout();
            PushHelper.getInstance().unbindAccount();
            PushHelper.getInstance().shutdown();
        } catch (Exception ignored) {
        }
        AppPreferences.setBookKeepReading(null);
        if (e instanceof SQLiteException) {
            try {
                Intent intent = CrashInfoDialogActivity.createIntent(context, null, null);
                context.startActivity(intent);
            } catch (Exception ignored) {
            }
            // Runs even when starting the dialog failed, so an SQLite crash always ends with the
            // process killed and exited.
            Process.killProcess(Process.myPid());
            System.exit(0);
        }
    }

}
