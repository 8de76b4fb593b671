/*
 * Robolectric tests of the Preferences screen, opened before each test with EXTRA_PREMIUM false.
 * Each test clicks preferences by key, then checks what Prefs saved, the alarm on
 * mApp.mAlarmManager, the dialogs, toasts and intents shown, and the notification posted when the
 * alarm fires. click() runs the main looper after each click so queued work has finished before
 * the assertions.
 */
package com.norlabex.calendar.preferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.preference.CheckBoxPreference;
import android.preference.DialogPreference;
import android.preference.ListPreference;
import android.widget.TimePicker;

import norlabex.AppTestCase;
import norlabex.Constants;
import norlabex.activities.Color_Customizator;
import norlabex.calendar.R;
import norlabex.preferences.Prefs;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class PreferencesTest extends AppTestCase {

	/**
	 * Settings activity, built fresh by openSettings for every test.
	 */
	private Preferences mSettings;

	@Before
	public void openSettings() {
		Intent intent = new Intent(mApp, Preferences.class).putExtra(Constants.EXTRA_PREMIUM, false);
		// setup() takes the activity through creation to being visible, so findPreference works
		// right away.
		mSettings = Robolectric.buildActivity(Preferences.class, intent).setup().get();
	}

	private void click(String key) {
		// performClick needs the preference screen as its argument.
		mSettings.findPreference(key).performClick(mSettings.getPreferenceScreen());
		idle();
	}

	private ScheduledAlarm alarm() {
		// Next alarm held by the shadow AlarmManager; null when none is scheduled.
		return shadowOf(mApp.mAlarmManager).peekNextScheduledAlarm();
	}

	/**
	 * Checks the next alarm's local time of day, that it lies in the future and that it repeats
	 * daily. Minutes are not padded, so 12:00 is compared as "12:0".
	 */
	private void assertAlarmAt(int hour, int minutes) {
		Calendar at = Calendar.getInstance();
		at.setTimeInMillis(alarm().getTriggerAtMs());
		assertEquals(hour + ":" + minutes, at.get(Calendar.HOUR_OF_DAY) + ":" + at.get(Calendar.MINUTE));
		assertTrue(alarm().getTriggerAtMs() > System.currentTimeMillis());
		assertEquals(AlarmManager.INTERVAL_DAY, alarm().getIntervalMs());
	}

	@Test
	public void notificationsSetAndCancelTheDailyAlarm() {
		click("notifications");
		assertTrue(new Prefs(mApp).getNotification());
		assertAlarmAt(12, 0);

		click("notifications");
		assertFalse(new Prefs(mApp).getNotification());
		assertTrue(shadowOf(mApp.mAlarmManager).getScheduledAlarms().isEmpty());
	}

	@Test
	public void theTimeOfDayMovesTheAlarm() {
		click("notifications");
		// Opens the timepicker DialogPreference; its dialog is fetched from the preference below.
		click("timepicker");
		AlertDialog dialog = (AlertDialog) ((DialogPreference) mSettings.findPreference("timepicker")).getDialog();
		// The TimePicker is found by walking the dialog's view tree.
		TimePicker picker = views(dialog.getWindow().getDecorView(), TimePicker.class).get(0);
		// Midnight has passed today: the first notification is tomorrow's
		picker.setHour(0);
		picker.setMinute(0);
		press(AlertDialog.BUTTON_POSITIVE);

		assertEquals(0, new Prefs(mApp).getHour());
		assertEquals(0, new Prefs(mApp).getMinutes());
		assertAlarmAt(0, 0);
	}

	@Test
	public void theDaysBeforeAreSavedAndShown() {
		click("time_warning");
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3);
		idle();

		assertEquals("3", new Prefs(mApp).getNotificationTime());
		assertEquals(mApp.getResources().getStringArray(R.array.timewarning_desc)[3],
				mSettings.findPreference("time_warning").getSummary());
	}

	@Test
	public void soundAndVibrationGoWithTheNextNotification() {
		click("sound");
		click("vibration");
		click("notifications");
		add("Hoy", 0);

		shadowOf(mApp.mAlarmManager).fireAlarm(alarm());
		idle();

		Notification notification = shadowOf((NotificationManager) mApp.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
		assertEquals(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE, notification.defaults);
	}

	@Test
	public void pastEventsNeedTheFullVersion() {
		click("show_last_events");

		assertEquals(mApp.getString(R.string.buy_complete), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		assertFalse(((CheckBoxPreference) mSettings.findPreference("show_last_events")).isChecked());
		assertFalse(new Prefs(mApp).getShowPastEvents());
	}

	@Test
	public void colorsOpensTheColourScreen() {
		click("colors");

		Intent intent = shadowOf(mSettings).getNextStartedActivity();
		assertEquals(Color_Customizator.class.getName(), intent.getComponent().getClassName());
		assertFalse(intent.getBooleanExtra(Constants.EXTRA_PREMIUM, true));
	}

	@Test
	public void backupAndRestoreTheEvents() throws Exception {
		// The device's data folder is Robolectric's here
		Path data = Paths.get(System.getenv("ANDROID_DATA"), "data", mApp.getPackageName());
		Files.createDirectories(data.getParent());
		// createSymbolicLink fails if the path already exists, so any earlier link is removed
		// first.
		Files.deleteIfExists(data);
		Files.createSymbolicLink(data, mApp.getDataDir().toPath());
		add("Antes", 5);

		click("backup");
		assertTrue(new File(Environment.getExternalStorageDirectory(), "calendar.spain/calendario.db").exists());
		add("Después", 6);
		click("restore");

		List<String> names = new ArrayList<>();
		stored().forEach(f -> names.add(f.getName()));
		// No activity seeded the store in this test, so the backup holds exactly the one event
		// added before it.
		assertEquals(List.of("Antes"), names);
	}

	@Test
	public void restoreWithoutBackup() {
		click("restore");
		assertEquals("Error. Backup not found :(", ShadowToast.getTextOfLatestToast());
	}
}
