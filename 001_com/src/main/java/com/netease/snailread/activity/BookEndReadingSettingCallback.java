package com.netease.snailread.activity;

import com.netease.http.core2.ErrorInfo;
import com.netease.net.base.ResponseErrorHandler;
import com.netease.net.entity.records.ReadStatistics;
import com.netease.snailread.bitmap.UserSession;
import com.netease.snailread.database.AccountDao;

class BookEndReadingSettingCallback extends ResponseErrorHandler {
    final BookEndActivity activity;

    BookEndReadingSettingCallback(BookEndActivity bookendactivity) {
        super();
        activity = bookendactivity;
    }

    @Override
    public void onError(Object o) {
        handleError((ErrorInfo) o);
    }

    @Override
    public void onSuccess(Object o) {
        applyReadingSettings((ReadStatistics) o);
    }

    public void applyReadingSettings(ReadStatistics readstatistics) {
        AccountDao.setTotalReadTime(UserSession.getInstance().getToken(), readstatistics.totalReadTimes);
        AccountDao.setSanilCoin(UserSession.getInstance().getToken(), (float) readstatistics.coins);
        activity.userCoins = readstatistics.coins;
    }

    public void handleError(ErrorInfo errorinfo) {
        super.onError(errorinfo);
    }
}
