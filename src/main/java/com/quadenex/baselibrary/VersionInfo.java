/*
 * Holds the release data and localized tip texts that RemoteConfig builds from the fetched
 * parameters; its public fields are read directly by the ConfigListener that receives it.
 */
package com.quadenex.baselibrary;

public class VersionInfo {
    /**
     * 1 when the parameter file has no key_version_code.
     */
    public int versionCode;
    public String versionName;
    public String versionDescribe;
    /**
     * False when the parameter file omits it or holds any text other than "true".
     */
    public boolean mustUpdate;
    public String versionUrl;

    public String googleUrl;
    /**
     * Each tip text is the language-specific value when RemoteConfig finds one, otherwise the
     * plain key's value, or null.
     */
    public String tipFindNewVersion;
    public String tipVersionName;
    public String tipUpdateContent;
    public String tipDownload;
    public String tipCancel;

    public VersionInfo(int versionCode, String versionName, String versionDescribe, boolean mustUpdate,
                       String versionUrl, String googleUrl, String tipFindNewVersion, String tipVersionName,
                       String tipUpdateContent, String tipDownload, String tipCancel) {
        this.versionCode = versionCode;
        this.versionName = versionName;
        this.versionDescribe = versionDescribe;
        this.mustUpdate = mustUpdate;
        this.versionUrl = versionUrl;
        this.googleUrl = googleUrl;
        this.tipFindNewVersion = tipFindNewVersion;
        this.tipVersionName = tipVersionName;
        this.tipUpdateContent = tipUpdateContent;
        this.tipDownload = tipDownload;
        this.tipCancel = tipCancel;
    }

    @Override
    public String toString() {
        // Builds one line of name = value pairs joined by ";  ", with null fields printed as null,
        // e.g. versionCode = 2;  versionName = null; and so on.
        String result = "";
        result += "versionCode = " + versionCode;
        result += ";  versionName = " + versionName;
        result += ";  versionDescribe = " + versionDescribe;
        result += ";  mustUpdate = " + mustUpdate;
        result += ";  versionUrl = " + versionUrl;
        result += ";  googleUrl = " + googleUrl;
        result += ";  tipFindNewVersion = " + tipFindNewVersion;
        result += ";  tipVersionName = " + tipVersionName;
        result += ";  tipUpdateContent = " + tipUpdateContent;
        result += ";  tipDownload = " + tipDownload;
        result += ";  tipCancel = " + tipCancel;
        return result;
    }
}
