/*
 * Base broadcast receiver: onReceive loads the notification settings and resets the counter. The
 * two sendNotification methods turn either one festivity or the count in mNum into a single
 * notification. mDestination, mApp and mNm are assigned nowhere in this class, yet
 * postNotification reads mNm and mDestination.
 */
package norlabex.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import norlabex.CLApplication;
import norlabex.calendar.R;
import norlabex.data.Festividad;
import norlabex.preferences.Prefs;

// Daily alarm: the app's receiver looks for the events to come and tells of them
public class AlarmReceiver extends BroadcastReceiver {

	private static final int NOTIFICATION_ID = 1;

	private Context mContext;
	protected boolean mEnabled;
	protected Class<?> mDestination;
	protected CLApplication mApp;
	protected Prefs mPrefs;
	protected NotificationManager mNm;
	protected int mDays;
	protected int mNum;

	@Override
	public void onReceive(Context context, Intent intent) {
		mContext = context;
		mPrefs = new Prefs(context);
		mEnabled = mPrefs.getNotification();
		// The notification-time preference is stored as a string, and a non-numeric value makes
		// parseInt throw NumberFormatException.
		mDays = Integer.parseInt(mPrefs.getNotificationTime());
		// The counter is reset on every broadcast; the several-events message reports whatever
		// mNum holds when it is sent.
		mNum = 0;
	}

	// One event to come
	protected void sendNotification(Festividad festividad) {
		String when;
		// The days left pick the wording: 0 gives today, 1 gives tomorrow, and otherwise 3, for
		// example, gives days_left + " 3 " + days.
		if (festividad.getDaysLeft() == 0) {
			when = mContext.getString(R.string.today);
		} else if (festividad.getDaysLeft() == 1) {
			when = mContext.getString(R.string.tomorrow);
		} else {
			when = mContext.getString(R.string.days_left) + " " + festividad.getDaysLeft() + " " + mContext.getString(R.string.days);
		}
		postNotification(festividad.getName(), when);
	}

	// Several events to come
	protected void sendNotification() {
		postNotification(mContext.getString(R.string.actionbar_title), mNum + " " + mContext.getString(R.string.future_events));
	}

	private void postNotification(String title, String text) {
		PendingIntent contentIntent = PendingIntent.getActivity(mContext, 0, new Intent(mContext, mDestination), 0);
		// Sound and vibration bits are OR-ed in separately; with both preferences off, defaults
		// stays 0 and neither default is requested.
		int defaults = 0;
		if (mPrefs.getSound()) {
			defaults |= Notification.DEFAULT_SOUND;
		}
		if (mPrefs.getVibration()) {
			defaults |= Notification.DEFAULT_VIBRATE;
		}
		Notification notification = new Notification.Builder(mContext)
				.setSmallIcon(android.R.drawable.ic_popup_reminder)
				.setContentTitle(title)
				.setContentText(text)
				.setContentIntent(contentIntent)
				.setDefaults(defaults)
				.setAutoCancel(true)
				.build();
		// The fixed id makes each post replace the previous notification instead of stacking them.
		mNm.notify(NOTIFICATION_ID, notification);
	}
}
