/*
 * Holds one version record: numeric code, display name, release text and download address.
 */
package com.dk.hello.model;

/**
 * Latest app version record.
 */
public class Update {
    /**
     * An int, like the value Util.getVersionCode returns, so the installed and latest codes
     * compare directly, e.g. 12 > 11.
     */
    private int versionCode;
    private String versionName;
    private String versionText;
    /**
     * Stored as given; not checked to be an http address.
     */
    private String downloadUrl;

    public int getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public String getVersionText() {
        return versionText;
    }

    public void setVersionText(String versionText) {
        this.versionText = versionText;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }
}
