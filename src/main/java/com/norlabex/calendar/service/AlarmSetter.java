/*
 * Re-arms the alarm when its broadcast arrives and the inherited flag allows it, loading
 * festividades first and using the saved hour and minute.
 */
package com.norlabex.calendar.service;

import android.content.Context;
import android.content.Intent;

import norlabex.CLApplication;

public class AlarmSetter extends norlabex.service.AlarmSetter {

	public void onReceive(Context context, Intent intent) {
		super.onReceive(context, intent);
		
		if (mEnabled) {
			mApp = (CLApplication) context.getApplicationContext(); 
	        mApp.loadFestividades();
			mApp.setAlarm(mPendingIntent, mPrefs.getHour(), mPrefs.getMinutes());
		}
		
	}
	
}
