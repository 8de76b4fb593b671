/*
 * Handles the alarm broadcast. When the inherited flag allows it, it reloads upcoming festividades
 * and notifies about those due within mDays, with Calendario as the notification destination.
 */
package com.norlabex.calendar.service;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import norlabex.CLApplication;
import norlabex.data.Festividad;

import com.norlabex.calendar.activities.Calendario;

/**************************************************************************************************************************************************
 * RECEPTOR DE ALARMAS  																											       
 */
public class AlarmReceiver extends norlabex.service.AlarmReceiver {
	private Festividad fest 	= null;
	
	public void onReceive(Context context, Intent intent) {
		super.onReceive(context, intent);
		
		if (mEnabled) {
			
			mDestination = Calendario.class;
			
			mApp = (CLApplication) context.getApplicationContext();
			mApp.loadFutureFestividades();
			
			mNm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			
			if (mApp.getCurrentFestividades() != null && mApp.getCurrentFestividades().size() > 0) {
			
				// Each festividad with 0 to mDays days left adds to mNum, fest keeps the last
				// match, and the loop stops at one due today. For example, with mDays 3 and days
				// left of 5, 2 and 0, two are counted and the loop ends.
				for(Festividad f: mApp.getCurrentFestividades()) { 
					if (f.getDaysLeft() <= mDays && f.getDaysLeft() >= 0) { 
						mNum++; fest = f;
						
						if (f.getDaysLeft() == 0) break;
					}
				}
				
				// Several matches get one combined notification, while a single match gets a
				// notification for fest.
				if(mNum > 1) sendNotification();
				else if(mNum == 1) sendNotification(fest);
							
			}
			
		}
		
	}
	
}
