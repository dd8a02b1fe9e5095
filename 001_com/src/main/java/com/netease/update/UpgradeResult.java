/*
 * Outcome of one update check. httpCode is fixed at construction, and -1 there with resCode -1
 * marks a request that failed before a reply was parsed. Several setters return this so calls can
 * be chained.
 */
package com.netease.update;

public class UpgradeResult {
    private boolean forceUpdate;
    private boolean newVersion;
    /**
     * Stays null when the reply had no data object.
     */
    private UpgradeInfo info;
    private int resCode;
    private String resReason;
    private int httpCode;

    public UpgradeResult(int httpCode) {
        this.httpCode = httpCode;
    }

    public UpgradeInfo getInfo() {
        return info;
    }

    public UpgradeResult setInfo(UpgradeInfo info) {
        this.info = info;
        return this;
    }

    public UpgradeResult setResCode(int resCode) {
        this.resCode = resCode;
        return this;
    }

    public UpgradeResult setResReason(String resReason) {
        // null is stored as an empty string, so resReason is never null once set.
        if (resReason == null) {
            this.resReason = "";
        } else {
            this.resReason = resReason;
        }
        return this;
    }

    public void setNewVersion(boolean newVersion) {
        this.newVersion = newVersion;
    }

    public void setForceUpdate(boolean forceUpdate) {
        this.forceUpdate = forceUpdate;
    }
}
