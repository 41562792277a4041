/*
 * Callbacks to show or hide the control bar and supply the preview size.
 */
package com.zalravo.wherelive.recode.service;

import com.zalravo.wherelive.vo.Size;

public interface ServiceUICallbackListener {

	void hideControlBar();

	void showControlBar();
	
	Size getPreviewSize();
}
