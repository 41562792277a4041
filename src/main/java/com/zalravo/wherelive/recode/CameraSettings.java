/*
 * Groups video recording settings as private fields, covering timing, encoding, frame size, audio
 * and storage limits. The class declares no accessors.
 */
package com.zalravo.wherelive.recode;

public class CameraSettings {
	private String videoext;
	private int recordtime;
	private int recordinterval;
	private int bitrate;
	private int framerate;
	private int width;
	private int height;
	private boolean useaudio;
	private boolean backgroundrecord;
	private boolean alwayssave;
	private int videosize; // 동영상 사이즈
	private int maxfileamount; // 최대 파일개수
}
