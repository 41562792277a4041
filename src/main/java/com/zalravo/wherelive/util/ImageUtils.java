/*
 * Rotates an NV21 frame by moving each luma byte to its turned position, then each interleaved
 * chroma pair. rotate maps one coordinate for a plane of the given size.
 */
package com.zalravo.wherelive.util;

import android.content.Context;

/**
 * Rotation of NV21 camera frames.
 */
public class ImageUtils {

	/** The NV21 frame turned clockwise by 0, 90, 180 or 270 degrees. */
	public static byte[] rotateYuvImage(Context context, byte[] data, int width, int height, int degree) {
		// Brings any angle, negative ones included, into 0..359. For -90: (-90 + 360) % 360 = 270.
		degree = ((degree % 360) + 360) % 360;
		if (degree == 0) {
			// Returns the input array itself, not a copy.
			return data;
		}
		byte[] out = new byte[data.length];
		boolean swap = degree == 90 || degree == 270;
		int outWidth = swap ? height : width;
		int frame = width * height;
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				int[] p = rotate(x, y, width, height, degree);
				out[p[1] * outWidth + p[0]] = data[y * width + x];
			}
		}
		// Chroma follows luma at offset width*height, as byte pairs on a half-width, half-height
		// grid. Each pair moves as a unit.
		int cw = width / 2, ch = height / 2, outCw = outWidth / 2;
		for (int y = 0; y < ch; y++) {
			for (int x = 0; x < cw; x++) {
				int[] p = rotate(x, y, cw, ch, degree);
				int src = frame + (y * cw + x) * 2;
				int dst = frame + (p[1] * outCw + p[0]) * 2;
				out[dst] = data[src];
				out[dst + 1] = data[src + 1];
			}
		}
		return out;
	}

	private static int[] rotate(int x, int y, int w, int h, int degree) {
		switch (degree) {
		case 90:
			// Clockwise quarter turn: in a 4x2 frame, (0,0) lands at (1,0) of the 2x4 output.
			return new int[] { h - 1 - y, x };
		case 180:
			return new int[] { w - 1 - x, h - 1 - y };
		default:
			return new int[] { y, w - 1 - x };
		}
	}
}
