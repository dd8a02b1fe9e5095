/*
 * Completes the reading-statistics request for the end-of-book screen. On success it stores the
 * total read time and coin balance under the current session token and copies the coins to the
 * activity. On error it defers to the base handler.
 */
package com.netease.snailread.activity;

import com.netease.http.core2.ErrorInfo;
import com.netease.net.base.ResponseErrorHandler;
import com.netease.net.entity.records.ReadStatistics;
import com.netease.snailread.bitmap.UserSession;
import com.netease.snailread.database.AccountDao;

class BookEndReadingSettingCallback extends ResponseErrorHandler {
    final BookEndActivity activity;

    BookEndReadingSettingCallback(BookEndActivity bookEndActivity) {
        super();
        activity = bookEndActivity;
    }

    @Override
    public void onError(Object error) {
        handleError((ErrorInfo) error);
    }

    @Override
    public void onSuccess(Object result) {
        applyReadingSettings((ReadStatistics) result);
    }

    public void applyReadingSettings(ReadStatistics statistics) {
        AccountDao.setTotalReadTime(UserSession.getInstance().getToken(), statistics.totalReadTimes);
        // The coins are cast to float for storage, while the activity keeps the value as it came
        // from the statistics.
        AccountDao.setSanilCoin(UserSession.getInstance().getToken(), (float) statistics.coins);
        activity.userCoins = statistics.coins;
    }

    public void handleError(ErrorInfo errorInfo) {
        super.onError(errorInfo);
    }
}
