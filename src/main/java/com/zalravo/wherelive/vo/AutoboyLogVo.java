/*
 * Plain data holder for one log record: version code and name, OS version, country, a full-version
 * flag kept as a String rather than a boolean, a registration date, a device id and an account
 * name.
 */
package com.zalravo.wherelive.vo;

public class AutoboyLogVo {
    private int identity;
    private int versionCode;
    private String versionName;
    private String osVersion;
    private String countryCode;
    private String fullVersionYn;
    private String regDate;
    private String deviceId;
    private String accountName;

    public int getIdentity() {
        return identity;
    }

    public void setIdentity(int identity) {
        this.identity = identity;
    }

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

    public String getOsVersion() {
        return osVersion;
    }

    public void setOsVersion(String osVersion) {
        this.osVersion = osVersion;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public String getFullVersionYn() {
        return fullVersionYn;
    }

    public void setFullVersionYn(String fullVersionYn) {
        this.fullVersionYn = fullVersionYn;
    }

    public String getRegDate() {
        return regDate;
    }

    public void setRegDate(String regDate) {
        this.regDate = regDate;
    }

    /**
     * Leaves the int fields at 0 and all String fields null; values are then filled in through the
     * setters.
     */
    public AutoboyLogVo() {
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    /**
     * Sets all nine fields at once, in the same order as they are declared.
     */
    public AutoboyLogVo(int identity, int versionCode, String versionName, String osVersion, String countryCode, String fullVersionYn, String regDate, String deviceId, String accountName) {
        this.identity = identity;
        this.versionCode = versionCode;
        this.versionName = versionName;
        this.osVersion = osVersion;
        this.countryCode = countryCode;
        this.fullVersionYn = fullVersionYn;
        this.regDate = regDate;
        this.deviceId = deviceId;
        this.accountName = accountName;
    }

    public String getAccountName() {
        return accountName;
    }

    public void setAccountName(String accountName) {
        this.accountName = accountName;
    }
}
