/*
 * Declares one callback, onDestory, that implementing windows must provide.
 */
package com.zalravo.wherelive.recode.service;

public interface WindowManagerImpl {
	public void onDestory();
}
