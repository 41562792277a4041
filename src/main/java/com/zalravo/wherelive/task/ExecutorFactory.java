/*
 * Looks up AsyncTask's executeOnExecutor(Executor, Object[]) by reflection once, when the class
 * loads, and hands out AsyncTask's shared thread-pool executor.
 */
package com.zalravo.wherelive.task;

import android.os.AsyncTask;

import java.lang.reflect.Method;
import java.util.concurrent.Executor;

/**
 * Lets the app's tasks run in parallel on AsyncTask's thread pool.
 */
public class ExecutorFactory {

	static final Method executeOnExecutorMethod = findExecuteOnExecutor();

	private static Method findExecuteOnExecutor() {
		try {
			// Null when AsyncTask has no such method.
			return AsyncTask.class.getMethod("executeOnExecutor", Executor.class, Object[].class);
		} catch (NoSuchMethodException e) {
			return null;
		}
	}

	public static Executor getExecutor() {
		return AsyncTask.THREAD_POOL_EXECUTOR;
	}
}
