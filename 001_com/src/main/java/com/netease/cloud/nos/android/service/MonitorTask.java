/*
 * Runnable that logs, then posts, monitor data for its MonitorService to the monitor host read
 * from HostConfigManager.
 */
package com.netease.cloud.nos.android.service;

import com.netease.cloud.nos.android.config.HostConfigManager;
import com.netease.cloud.nos.android.monitor.MonitorReporter;
import com.netease.cloud.nos.android.util.NosLog;

class MonitorTask implements Runnable {
    final MonitorService service;

    MonitorTask(MonitorService service) {
        this.service = service;
    }

    @Override
    public void run() {
        // The host is read separately for the log and the post, and each read gets the current
        // value.
        NosLog.debug(MonitorService.TAG, "postMonitorData to host " + HostConfigManager.getInstance().getMonitorHost());
        MonitorReporter.postMonitorData(service, HostConfigManager.getInstance().getMonitorHost());
    }
}
