package com.zalravo.wherelive.vo;

/**
 * A width and height in pixels, with the display density when it comes from the screen.
 */
public class Size {
	public int width;
	public int height;
	public float density;

	public Size(int width, int height) {
		this(width, height, 1f);
	}

	public Size(int width, int height, float density) {
		this.width = width;
		this.height = height;
		this.density = density;
	}
}
