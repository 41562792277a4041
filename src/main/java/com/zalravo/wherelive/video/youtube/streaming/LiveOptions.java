/*
 * Holds the settings for one live stream: bit rates, frame rate, audio flag and channel mask,
 * orientation, a resolution label and encoder tuning values. The constructor copies its arguments,
 * then overwrites the tuning fields with a preset chosen by the resolution string. Every field has
 * a plain getter and setter.
 */
package com.zalravo.wherelive.video.youtube.streaming;

import android.media.AudioFormat;

public class LiveOptions {
	private int bitRate;
	private int avfBitRate;
	private int frameRate;
	private int useAudio;
	/**
	 * The default audio type CHANNEL_IN_MONO is replaced by the constructor argument, so it only matters if that
	 * argument is never set.
	 */
	private int audioType = AudioFormat.CHANNEL_IN_MONO;
	private int orientation;
	private String resolution;

	/**
	 * These defaults apply when the resolution matches no preset, null included: level 31,
	 * coder_type 1, gop_size 10, profile 2, tune 10, preset 0, crf 23.
	 */
	private int level = 31;
	private int coder_type = 1;
	private int gop_size = 10;
	private int profile = 2;
	private int tune = 10;
	private int preset = 0;
	private float crf = 23;
	
	/**
	 * The constructor does not set this, so it stays 0 unless setFieldType is called.
	 */
	private int fieldType = 0;

	public LiveOptions(int bitRate, int avfBitRate, int frameRate, int useAudio, int audioType, int orientation, String resolution){
		
		this.bitRate = bitRate;
		this.avfBitRate = avfBitRate;
		this.frameRate = frameRate;
		this.useAudio = useAudio;
		this.audioType = audioType;
		this.orientation = orientation;
		this.resolution = resolution;
		
		// The constant comes first in each comparison, so a null resolution falls through every
		// branch without an exception. Only 1080p and 720p differ from the defaults: 1080p gives
		// level 40 and profile 3, and 720p gives profile 3. The 480p, 360p and 240p branches
		// reassign the default values.
		if("1080p".equals(resolution)) {
			level = 40;
			coder_type = 1;
			gop_size = 10;
			profile = 3;
			tune = 10;
			preset = 0;
			crf = 23;
		}
		else if("720p".equals(resolution)) {
			level = 31;
			coder_type = 1;
			gop_size = 10;
			profile = 3;
			tune = 10;
			preset = 0;
			crf = 23;
		}
		else if("480p".equals(resolution)) {
			level = 31;
			coder_type = 1;
			gop_size = 10;
			profile = 2;
			tune = 10;
			preset = 0;
			crf = 23;
		}
		else if("360p".equals(resolution)) {
			level = 31;
			coder_type = 1;
			gop_size= 10;
			profile = 2;
			tune = 10;
			preset = 0;
			crf = 23;
		}
		else if("240p".equals(resolution)) {
			level = 31;
			coder_type = 1;
			gop_size = 10;
			profile = 2;
			tune = 10;
			preset = 0;
			crf = 23;
		}
	}

	public int getBitRate() {
		return bitRate;
	}

	public void setBitRate(int bitRate) {
		this.bitRate = bitRate;
	}

	public int getFrameRate() {
		return frameRate;
	}

	public void setFrameRate(int frameRate) {
		this.frameRate = frameRate;
	}

	public int getUseAudio() {
		return useAudio;
	}

	public void setUseAudio(int useAudio) {
		this.useAudio = useAudio;
	}

	public int getAvfBitRate() {
		return avfBitRate;
	}

	public void setAvfBitRate(int avfBitRate) {
		this.avfBitRate = avfBitRate;
	}

	public int getAudioType() {
		return audioType;
	}

	/**
	 * Turns the stored channel mask into a channel count: either stereo constant gives 2, and any
	 * other value, mono included, gives 1.
	 */
	public int getAudioTypeValue() {
		switch (audioType) {
		case AudioFormat.CHANNEL_IN_STEREO:
			return 2;
		case AudioFormat.CHANNEL_CONFIGURATION_STEREO:
			return 2;
		default:
			return 1;
		}
	}

	public void setAudioType(int audioType) {
		this.audioType = audioType;
	}

	public int getOrientation() {
		return orientation;
	}

	public void setOrientation(int orientation) {
		this.orientation = orientation;
	}

	public String getResolution() {
		return resolution;
	}

	/**
	 * Changing the resolution here does not run the preset selection again, so level, profile and
	 * the other tuning fields keep the values the constructor chose.
	 */
	public void setResolution(String resolution) {
		this.resolution = resolution;
	}
	
	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public int getCoder_type() {
		return coder_type;
	}

	public void setCoder_type(int coder_type) {
		this.coder_type = coder_type;
	}

	public int getGop_size() {
		return gop_size;
	}

	public void setGop_size(int gop_size) {
		this.gop_size = gop_size;
	}

	public int getProfile() {
		return profile;
	}

	public void setProfile(int profile) {
		this.profile = profile;
	}

	public int getTune() {
		return tune;
	}

	public void setTune(int tune) {
		this.tune = tune;
	}

	public int getPreset() {
		return preset;
	}

	public void setPreset(int preset) {
		this.preset = preset;
	}

	public float getCrf() {
		return crf;
	}

	public void setCrf(float crf) {
		this.crf = crf;
	}
	
	public int getFieldType() {
		return fieldType;
	}
	
	public void setFieldType(int fieldType) {
		this.fieldType = fieldType;
	}
}
