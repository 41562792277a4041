/*
 * Runs two worker threads that take GPS samples from a queue holding at most 64 entries. For each
 * sample they start a LoadAddressTask that carries the caller's callback. put skips null samples
 * and blocks while the queue is full. destory interrupts both workers, which makes them return.
 */
package com.zalravo.wherelive.recode;

import android.content.Context;

import com.zalravo.wherelive.common.YWMLog;
import com.zalravo.wherelive.task.LoadAddressTask;
import com.zalravo.wherelive.vo.GpsData;

import java.util.ArrayList;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

public class LocationDispatcher {

	private final YWMLog logger = new YWMLog(LocationDispatcher.class);

	private Context context;
	private LoadAddressTask.LoadAddressCallback loadAddressCallback;
	private BlockingQueue<GpsData> queue;
	private ArrayList<Thread> consumers;

	public LocationDispatcher(Context context, String name, LoadAddressTask.LoadAddressCallback loadAddressCallback) {
		this.context = context;
		this.loadAddressCallback = loadAddressCallback;
		this.queue = new ArrayBlockingQueue<GpsData>(64);
		consumers = new ArrayList<Thread>(2);
		// Both workers share the queue, context and callback; the name suffixes only tell them
		// apart in error logs.
		consumers.add(new Thread(new Consumer(name + "_1")));
		consumers.add(new Thread(new Consumer(name + "_2")));
		consumers.get(0).start();
		consumers.get(1).start();
	}

	public void put(GpsData gpsData) {

		if (gpsData == null) {
			return;
		}

		try {
			queue.put(gpsData);
		} catch (InterruptedException e) {
			// If interrupted while waiting for queue space, the sample is dropped and only logged.
			logger.e("InterruptedException-->" + e.getMessage());
		}

	}

	public void destory() {
		if (consumers != null) {
			for (Thread consumer : consumers) {
				consumer.interrupt();
			}
		}
	}

	private class Consumer implements Runnable {

		private String name = "";

		public Consumer(String name) {
			this.name = name;
		}

		@Override
		public void run() {
			while (true) {
				try {
					// take() blocks until a sample arrives. An interrupt during this wait, or
					// during the sleep below, ends the worker.
					GpsData gpsData = queue.take();
					if (gpsData != null) {
						new LoadAddressTask(context, loadAddressCallback).execute(gpsData);
					}
					// The 50 ms pause limits each worker to about 20 task launches per second.
					Thread.sleep(50);
				} catch (InterruptedException e) {
					// destory()에 의해 중단됨
					return;
				} catch (Exception e) {
					// Any other failure is logged with the worker's name, and the loop goes on to
					// the next sample.
					logger.e("Consumer-->" + name + "-->" + e.getMessage());
				}
			}
		}

	}
}
