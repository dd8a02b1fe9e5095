/*
 * Receives the reading-stats response for ReadBookNewActivity. onSuccess casts the payload to a
 * JSONObject, and onStatsJson stores totalReadTimes and coins for the current session token
 * through AccountDao. The read time also updates the activity's progress level.
 */
package com.netease.snailread.activity;

import com.netease.http.core2.ErrorInfo;
import com.netease.http.core2.ResultCallback2;
import com.netease.snailread.bitmap.UserSession;
import com.netease.snailread.database.AccountDao;

import org.json.JSONObject;

class ReadBookStatsListener implements ResultCallback2 {

    final ReadBookNewActivity activity;

    ReadBookStatsListener(ReadBookNewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(Object payload) {
        onStatsJson((JSONObject) payload);
    }

    @Override
    public void onError(Object error) {
        handleError((ErrorInfo) error);
    }

    public void onStatsJson(JSONObject json) {
        if (json == null) {
            return;
        }

        // Each key is handled only when it is present, so a response carrying just coins leaves
        // the stored read time untouched. optLong falls back to 0 only when the value cannot be
        // read as a number.
        if (json.has("totalReadTimes")) {
            long totalReadTimes = json.optLong("totalReadTimes", 0);
            AccountDao.setTotalReadTime(UserSession.getInstance().getToken(), totalReadTimes);
            activity.updateProgressLevel(totalReadTimes);
        }

        if (json.has("coins")) {
            long coins = json.optLong("coins", 0);
            AccountDao.setSanilCoin(UserSession.getInstance().getToken(), (float) coins);
        }
    }

    public void handleError(ErrorInfo errorInfo) {
    }
}
