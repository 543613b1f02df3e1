package com.mivilia.timesheetgeofence;

import android.os.Handler;

public class SingletonThread extends Thread {
	private static SingletonThread ref;
	private static Handler mHandler;
	private boolean alive;

	private SingletonThread(){
		alive = false;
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
	 * Sends message 1 about every 30 s until kill() clears alive.
	 */
	public void run() {
		this.alive = true;
		while(alive){
			try {
				Thread.sleep(30000);  
			}
			catch(Exception e){};
			mHandler.sendMessage(mHandler.obtainMessage(1));
		}
	}
}
