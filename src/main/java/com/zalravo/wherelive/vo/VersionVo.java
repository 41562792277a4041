package com.zalravo.wherelive.vo;

/**
 * The app version published on the backend: its code and name, whether the update is forced
 * ("Y"/"N"), and the lowest version code that may still run.
 */
public class VersionVo {
	private int appVersionCode;
	private String appVersionName;
	private String forceYn;
	private int targetVersion;

	public int getAppVersionCode() {
		return appVersionCode;
	}

	public String getAppVersionName() {
		return appVersionName;
	}

	public String getForceYn() {
		return forceYn;
	}

	public int getTargetVersion() {
		return targetVersion;
	}
}
