/*
 * A content observer that stores a context and sets its call-tracking fields in the constructor.
 * Apart from refusing self-notifications, it keeps ContentObserver's own behavior.
 */
package com.zalravo.wherelive.receiver;

import android.content.Context;
import android.database.ContentObserver;
import android.os.Handler;

public class CustomContentObserver extends ContentObserver {

	Context mContext;
	String lastCallnumber;
	long lastTimeofCall=0;
	long lastTimeofUpdate=0;
	long threshold_time=10000;
	boolean  callflag;
	public CustomContentObserver(Handler handler, Context con) {
		super(handler);
		mContext = con;
		System.out.println("Content obser");
		callflag=true;
	}
	
	/**
	 * Returning false means changes made through this observer are not reported back to it.
	 */
	@Override
	public boolean deliverSelfNotifications() {
		return false;
	}

}
