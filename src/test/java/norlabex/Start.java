/*
 * Launches the app the way the launcher does and prints its main screen to standard output: the
 * action bar title, the header text, and each list row's date and text under its month header. The
 * activity class is read from the package's launch intent and must extend
 * norlabex.activities.Calendar. Nothing is asserted, so the test fails only if a step throws.
 */
package norlabex;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.analytics.GoogleAnalytics;

import norlabex.activities.Calendar;
import norlabex.calendar.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

// The start: the app in its host, Robolectric, as the launcher starts it; prints the main screen
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void start() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		GoogleAnalytics.getInstance(app).setDryRun(true);
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// asSubclass throws ClassCastException if the launcher activity does not extend Calendar.
		Class<? extends Calendar> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Calendar.class);
		Calendar activity = Robolectric.buildActivity(launcher, launch).setup().get();
		// Runs queued main-looper work before the screen is read.
		ShadowLooper.idleMainLooper();

		System.out.println("== " + activity.getSupportActionBar().getTitle());
		System.out.println(((TextView) activity.findViewById(R.id.tvTitle)).getText());
		ListView list = (ListView) activity.findViewById(R.id.list);
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			View row = adapter.getView(i, null, list);
			TextView header = (TextView) row.findViewById(R.id.tvHeader);
			// Headers show only on rows that start a month.
			if (header.getVisibility() == View.VISIBLE) {
				System.out.println("-- " + header.getText());
			}
			// Newlines in text1 become spaces so each row prints on one line.
			System.out.println("   " + ((TextView) row.findViewById(R.id.date)).getText() + " | "
					+ ((TextView) row.findViewById(R.id.text1)).getText().toString().replace('\n', ' '));
		}
	}
}
