/*
 * Holds one saved photo's fields. Every field is set through its setter, and only the filename can
 * be read back.
 */
package com.zalravo.wherelive.vo;

import android.net.Uri;

/**
 * A saved photo: its JPEG bytes, gallery row and file; type 1 is a photo, 2 one taken while
 * recording.
 */
public class PhotoData {
	/**
	 * setData stores the caller's array itself; later changes to it show here.
	 */
	private byte[] data;
	private Uri uri;
	private String _path;
	private long _id;
	private int orientation;
	private String filename;
	private long startTime;
	/**
	 * setType stores any int without checking it against 1 or 2.
	 */
	private int type;
	private long filesize;
	/**
	 * Set by setSavetime alone; nothing in this class reads it.
	 */
	private long savetime;

	public void setData(byte[] data) {
		this.data = data;
	}

	public void setUri(Uri uri) {
		this.uri = uri;
	}

	public void set_path(String _path) {
		this._path = _path;
	}

	public void set_id(long _id) {
		this._id = _id;
	}

	public void setOrientation(int orientation) {
		this.orientation = orientation;
	}

	public String getFilename() {
		return filename;
	}

	public void setFilename(String filename) {
		this.filename = filename;
	}

	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setFilesize(long filesize) {
		this.filesize = filesize;
	}

	public void setSavetime(long savetime) {
		this.savetime = savetime;
	}
}
