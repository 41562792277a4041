package com.zalravo.wherelive.vo;

/**
 * Usage record of a YouTube action sent to the backend; the field names are the JSON keys.
 */
public class YoutubeLogVo {
	private String account;
	private String countryCode;
	private String osVersion;
	private int type;
	private int versionCode;
	private String versionName;
	private String videoId;

	public void setAccount(String account) {
		this.account = account;
	}

	public void setCountryCode(String countryCode) {
		this.countryCode = countryCode;
	}

	public void setOsVersion(String osVersion) {
		this.osVersion = osVersion;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setVersionCode(int versionCode) {
		this.versionCode = versionCode;
	}

	public void setVersionName(String versionName) {
		this.versionName = versionName;
	}

	public String getVideoId() {
		return videoId;
	}

	public void setVideoId(String videoId) {
		this.videoId = videoId;
	}
}
