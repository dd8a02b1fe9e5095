/*
 * Receives the reading statistics for the user menu. On success it saves total read time and coins
 * under the session token and shows them. On error it shows the last saved values instead.
 */
package com.netease.snailread.fragment;

import com.netease.http.core2.ErrorInfo;
import com.netease.net.base.ResponseErrorHandler;
import com.netease.net.entity.records.ReadStatistics;
import com.netease.snailread.bitmap.UserSession;
import com.netease.snailread.database.AccountDao;

class UserLeftMenuNetListener extends ResponseErrorHandler<ReadStatistics> {

    final UserLeftMenuFragment userLeftMenuFragment;

    UserLeftMenuNetListener(UserLeftMenuFragment userLeftMenuFragment) {
        this.userLeftMenuFragment = userLeftMenuFragment;
    }

    @Override
    public void onSuccess(ReadStatistics readStatistics) {
        AccountDao.setTotalReadTime(UserSession.getInstance().getToken(), readStatistics.totalReadTimes);
        AccountDao.setSanilCoin(UserSession.getInstance().getToken(), readStatistics.coins);
        // The values are stored even when the fragment is no longer added, so a later error can
        // fall back to them; only the display needs isAdded.
        if (userLeftMenuFragment.isAdded()) {
            userLeftMenuFragment.showReadTime(readStatistics);
        }
    }

    @Override
    public void onError(ErrorInfo errorInfo) {
        super.onError(errorInfo);
        if (userLeftMenuFragment.isAdded()) {
            ReadStatistics get = new ReadStatistics();
            // The saved coins are read back through a narrowing cast to int.
            get.coins = (int) AccountDao.getSanilCoin(UserSession.getInstance().getToken());
            get.totalReadTimes = AccountDao.getTotalReadTime(UserSession.getInstance().getToken());
            userLeftMenuFragment.showReadTime(get);
        }
    }
}
