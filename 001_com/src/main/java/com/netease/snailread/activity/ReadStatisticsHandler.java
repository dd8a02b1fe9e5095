/*
 * Saves fetched reading statistics for the signed-in account and refreshes the exchange screen's
 * coin balance, or shows the error page on failure.
 */
package com.netease.snailread.activity;

import com.netease.net.base.ResponseErrorHandler;
import com.netease.net.entity.records.ReadStatistics;
import com.netease.http.core2.ErrorInfo;
import com.netease.snailread.bitmap.UserSession;
import com.netease.snailread.database.AccountDao;

class ReadStatisticsHandler extends ResponseErrorHandler<ReadStatistics> {
    final ExchangeBookActivity activity;

    ReadStatisticsHandler(ExchangeBookActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(ReadStatistics data) {
        // Both values are stored under the current session token. Coins are then set on the
        // activity before updateTitle, so the title shows the new balance.
        AccountDao.setTotalReadTime(UserSession.getInstance().getToken(), data.totalReadTimes);
        AccountDao.setSanilCoin(UserSession.getInstance().getToken(), (float) (data.coins));
        activity.coins = data.coins;
        activity.updateTitle();
    }

    @Override
    public void onError(ErrorInfo errorInfo) {
        super.onError(errorInfo);
        activity.showErrorPage();
    }
}
