/*
 * When a broadcast arrives, registers an inexact repeating wake-up alarm that sends
 * AlarmBroadcastReceiver a broadcast every 15 minutes, then starts GeoService.
 */
package com.mivilia.timesheetgeofence;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class BootUpReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// start alarm
		Intent alarmInt = new Intent(context, AlarmBroadcastReceiver.class);
		// With flags 0, later calls with the same request code and intent get the matching
		// existing PendingIntent.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context,
				234324243, alarmInt, 0);

		AlarmManager am = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);

		int firstExpire = 1000 * 60;
		am.setInexactRepeating(AlarmManager.RTC_WAKEUP,
				firstExpire, 1000 * 60 * 15, pendingIntent);
		// end alarm

		// start service
		Intent startServiceIntent = new Intent(context, GeoService.class);
		context.startService(startServiceIntent);
	}
}
