/*
 * On each alarm broadcast it takes a partial wake lock, logs, and starts GeoService. A background
 * thread then releases the lock ten seconds later, so the CPU stays awake while the service gets
 * going. The lock is held in a field, and the thread clears that field after releasing it.
 */
package com.mivilia.timesheetgeofence;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

public class AlarmBroadcastReceiver extends BroadcastReceiver {
	private PowerManager.WakeLock wl;

	@Override
	public void onReceive(Context context, Intent intent) {
		PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
    		// Create a partial wake lock
    	wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "GeoTimeTracker");
    	wl.acquire();

		Common.debugInit(context);
		Common.log("AlarmBroadcast Alive");

		Intent startServiceIntent = new Intent(context, GeoService.class);
		context.startService(startServiceIntent);

		new Thread() {
			public void run() {
				try {
					Thread.sleep(10000);
					if (wl != null) {
						wl.release();
						wl = null;
						Common.log("Release wake look timer");
					}
				} catch (InterruptedException e) {
					Common.logError("Release wake look: " + e.toString());
				}
			}
		}.start();
	}
}
