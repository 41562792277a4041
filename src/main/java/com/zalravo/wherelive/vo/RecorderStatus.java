/*
 * Moves two booleans through a Parcel. writeToParcel writes them as two ints through ParcelUtil,
 * and the private Parcel constructor, reached through CREATOR, reads them back.
 */
package com.zalravo.wherelive.vo;

import android.os.Parcel;
import android.os.Parcelable;

import com.zalravo.wherelive.util.ParcelUtil;

/**
 * Whether recording and capture were running, handed to the recorder service over AIDL.
 */
public class RecorderStatus implements Parcelable {
	private boolean isRecordingStarted;
	private boolean isCaptureStarted;

	public RecorderStatus(boolean isRecordingStarted, boolean isCaptureStarted) {
		this.isRecordingStarted = isRecordingStarted;
		this.isCaptureStarted = isCaptureStarted;
	}

	/**
	 * Reads in the order writeToParcel wrote, recording first and then capture. Swapping either
	 * side would exchange the two flags.
	 */
	private RecorderStatus(Parcel in) {
		isRecordingStarted = ParcelUtil.getBoolean(in);
		isCaptureStarted = ParcelUtil.getBoolean(in);
	}

	public boolean isRecordingStarted() {
		return isRecordingStarted;
	}

	public boolean isCaptureStarted() {
		return isCaptureStarted;
	}

	@Override
	public int describeContents() {
		// No file descriptors are written, so there are no content flags.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		ParcelUtil.putBoolean(dest, isRecordingStarted);
		ParcelUtil.putBoolean(dest, isCaptureStarted);
	}

	/**
	 * Android finds CREATOR by this exact name to rebuild instances on the receiving side.
	 */
	public static final Creator<RecorderStatus> CREATOR = new Creator<RecorderStatus>() {
		@Override
		public RecorderStatus createFromParcel(Parcel in) {
			return new RecorderStatus(in);
		}

		@Override
		public RecorderStatus[] newArray(int size) {
			return new RecorderStatus[size];
		}
	};
}
