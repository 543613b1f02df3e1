package com.mivilia.timesheetgeofence;

import android.os.Handler;

public class SingletonThread extends Thread {
	private static SingletonThread ref;
	private static Handler mHandler;
	// Volatile, so the worker sees kill() from the UI thread.
	private volatile boolean alive;

	private SingletonThread(){
		alive = true;
	}

	/**
	 * Every call replaces the shared handler, even when the existing instance is returned.
	 */
	public static synchronized SingletonThread getSingletonObject(Handler h) {
		mHandler = h;
		if (ref == null) {
			ref = new SingletonThread();
		}
		return ref;
	}

	public void kill(){
		ref = null;
		this.alive = false;
	}
	
	/**
	 * Sends message 1 about every 30 s until kill() clears alive, even a kill() that came before
	 * the thread ran.
	 */
	public void run() {
		while(alive){
			try {
				Thread.sleep(30000);  
			}
			catch(Exception e){};
			mHandler.sendMessage(mHandler.obtainMessage(1));
		}
	}
}
