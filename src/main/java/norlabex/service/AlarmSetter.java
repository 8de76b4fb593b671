/*
 * Reads whether notifications are on and builds the broadcast PendingIntent aimed at the
 * AlarmReceiver in com.norlabex.calendar.service, keeping both in fields.
 */
package norlabex.service;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import norlabex.CLApplication;
import norlabex.calendar.R;
import norlabex.preferences.Prefs;

// At boot: the same broadcast that the settings set, so that re-arming replaces it
public class AlarmSetter extends BroadcastReceiver {

	protected boolean mEnabled;
	protected CLApplication mApp;
	protected PendingIntent mPendingIntent;
	protected Prefs mPrefs;

	@Override
	public void onReceive(Context context, Intent intent) {
		mPrefs = new Prefs(context);
		mEnabled = mPrefs.getNotification();
		Intent alarm = new Intent(context, com.norlabex.calendar.service.AlarmReceiver.class);
		// The request code is parsed from the BROADCAST_ID string resource, and a non-numeric
		// value makes Integer.valueOf throw. FLAG_UPDATE_CURRENT reuses a matching PendingIntent
		// rather than making a second one.
		mPendingIntent = PendingIntent.getBroadcast(context, Integer.valueOf(context.getString(R.string.BROADCAST_ID)), alarm, PendingIntent.FLAG_UPDATE_CURRENT);
	}
}
