package com.zalravo.wherelive.camera.gallery;

/**
 * An image of the gallery; the recorder window only keeps a reference to the selected one.
 */
public abstract class BaseImage {
}
