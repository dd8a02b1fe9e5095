package com.netease.loginapi;

import com.netease.loginapi.util.Trace;

/**
 * The SDK's usage report: results of API calls, kept in the debug trace.
 */
class LibExportUtil {
    private static int reported;

    static synchronized void reportResult(int tunnel, int retry, int subCode, Object content) {
        reported++;
        Trace.p(LibExportUtil.class, "report[%d] tunnel=%d retry=%d code=%d %s", reported, tunnel, retry, subCode, content);
    }

    static synchronized void release() {
        reported = 0;
    }
}
