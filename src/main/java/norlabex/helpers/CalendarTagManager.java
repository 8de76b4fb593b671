/*
 * Lazily created process-wide singleton that hands out one Google Analytics tracker, built on
 * first request from the tracking id in the app's string resources.
 */
package norlabex.helpers;

import android.content.Context;

import norlabex.calendar.R;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

public class CalendarTagManager {

	//Singleton instance
	private static CalendarTagManager mInstance;

	private final Context mContext;
	private Tracker mGaTracker;

	private CalendarTagManager(Context context) {
		// Only the first caller's context is used, and only its application context is kept, so no
		// activity is held by the singleton.
		mContext = context.getApplicationContext();
	}

	public static synchronized CalendarTagManager getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new CalendarTagManager(context);
		}
		return mInstance;
	}

	public synchronized Tracker getGaTracker() {
		if (mGaTracker == null) {
			mGaTracker = GoogleAnalytics.getInstance(mContext).newTracker(mContext.getString(R.string.ga_trackingId));
		}
		return mGaTracker;
	}
}
