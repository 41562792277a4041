package com.zalravo.wherelive.net;

/**
 * What a background task hands back: its result, or the error that stopped it.
 */
public class AsyncTaskResult<T> {

	private T result;
	private Exception error;

	public AsyncTaskResult(T result) {
		this.result = result;
	}

	public AsyncTaskResult(Exception error) {
		this.error = error;
	}

	public T getResult() {
		return result;
	}

	public void setResult(T result) {
		this.result = result;
	}

	public Exception getError() {
		return error;
	}

	public boolean existError() {
		return error != null;
	}
}
