package com.netease.snailread;

import android.content.Context;
import android.content.Intent;
import android.os.Process;

/**
 * Starts the app's launcher activity afresh in a new task and ends the current process, so the
 * app comes back as if opened anew.
 */
class AppRestarter {

    static void restart(Context context, String packageName) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent != null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            context.startActivity(intent);
        }
        Process.killProcess(Process.myPid());
    }
}
