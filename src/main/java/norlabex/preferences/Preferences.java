/*
 * Settings screen inflated from R.xml.preferences. On creation it collects the stored preferences,
 * the application object and the shared analytics tracker for subclasses to use.
 */
package norlabex.preferences;

import android.app.PendingIntent;
import android.os.Bundle;
import android.preference.PreferenceActivity;

import norlabex.CLApplication;
import norlabex.calendar.R;

import com.google.android.gms.analytics.Tracker;

public class Preferences extends PreferenceActivity {

	protected boolean mIsPremium = false;
	protected PendingIntent mPendingIntent;
	protected Tracker mTracker;
	protected Prefs mPrefs;
	protected CLApplication mApp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferences);

		mPrefs = new Prefs(getApplicationContext());
		mApp = (CLApplication) getApplication();
		mTracker = CLApplication.getTagManager().getGaTracker();
	}

	// Sets the daily alarm at the hour chosen in the preferences
	protected void changeAlarmHour() {
		// mPendingIntent is assigned nowhere in this class, so it stays null unless a subclass
		// sets it before calling; hour and minutes are read fresh from Prefs on each call.
		mApp.setAlarm(mPendingIntent, mPrefs.getHour(), mPrefs.getMinutes());
	}
}
