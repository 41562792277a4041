package com.zalravo.wherelive.util;

import android.os.Parcel;

/** Booleans in a Parcel, as one int each. */
public class ParcelUtil {

	public static void putBoolean(Parcel dest, boolean value) {
		dest.writeInt(value ? 1 : 0);
	}

	public static boolean getBoolean(Parcel in) {
		return in.readInt() != 0;
	}
}
