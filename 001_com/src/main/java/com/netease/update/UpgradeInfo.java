/*
 * Holds the data block of an update reply as filled by parseResponse; newVersion is the outcome of
 * the local version comparison, not a server field.
 */
package com.netease.update;

/**
 * common app upgrade info
 */
public class UpgradeInfo {
    private String desc;
    private String url;
    private String version;
    /**
     * The raw server value; UpgradeResult gets the derived boolean, true only when this is 1.
     */
    private int forceUpdate;
    private String forceUpdateDesc;
    private boolean newVersion;

    /**
     * desc can be set, but it is read only through toString.
     */
    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public int getForceUpdate() {
        return forceUpdate;
    }

    public void setForceUpdate(int forceUpdate) {
        this.forceUpdate = forceUpdate;
    }

    public String getForceUpdateDesc() {
        return forceUpdateDesc;
    }

    public void setForceUpdateDesc(String forceUpdateDesc) {
        this.forceUpdateDesc = forceUpdateDesc;
    }

    public boolean isNewVersion() {
        return newVersion;
    }

    public void setNewVersion(boolean newVersion) {
        this.newVersion = newVersion;
    }

    @Override
    public String toString() {
        // Leaves out newVersion.
        return "CommonUpgradeInfo{" +
                "desc='" + desc + '\'' +
                ", url='" + url + '\'' +
                ", version='" + version + '\'' +
                ", forceUpdate=" + forceUpdate +
                ", forceUpdateDesc='" + forceUpdateDesc + '\'' +
                '}';
    }
}
