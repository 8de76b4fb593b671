/*
 * Tests of AlarmReceiver and the boot broadcast. notifications() saves the switch, the days-before
 * window and an 8:15 time to Prefs. alarmFires() sends the receiver an explicit broadcast, runs
 * the main looper and returns the posted notifications. The tests check that a single event is
 * named, several are counted, nothing is posted outside the window or when notifications are off,
 * and that boot reschedules the alarm only when they are on.
 */
package com.norlabex.calendar.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.norlabex.calendar.activities.Calendario;

import norlabex.AppTestCase;
import norlabex.calendar.R;
import norlabex.preferences.Prefs;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.util.Calendar;
import java.util.List;

public class AlarmReceiverTest extends AppTestCase {

	/**
	 * The window is passed as a string, the form Prefs stores it in; save() must run before the
	 * receiver reads it.
	 */
	private void notifications(boolean enabled, String daysBefore) {
		Prefs prefs = new Prefs(mApp);
		prefs.setNotification(enabled);
		prefs.setNotificationTime(daysBefore);
		prefs.setHour(8);
		prefs.setMinutes(15);
		prefs.save();
	}

	/**
	 * Returns every notification still posted, not only the ones from this firing.
	 */
	private List<Notification> alarmFires() {
		mApp.sendBroadcast(new Intent(mApp, AlarmReceiver.class));
		idle();
		return shadowOf((NotificationManager) mApp.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
	}

	@Test
	public void oneEventInTheWindowIsNamed() {
		notifications(true, "3");
		add("Dentista", 1);
		add("Vacaciones", 4);

		List<Notification> posted = alarmFires();
		assertEquals(1, posted.size());
		Bundle extras = posted.get(0).extras;
		assertEquals("Dentista", extras.getString(Notification.EXTRA_TITLE));
		assertEquals(mApp.getString(R.string.tomorrow), extras.getString(Notification.EXTRA_TEXT));
		Intent opens = shadowOf(posted.get(0).contentIntent).getSavedIntent();
		assertEquals(Calendario.class.getName(), opens.getComponent().getClassName());
	}

	@Test
	public void severalEventsAreCounted() {
		notifications(true, "3");
		add("Dentista", 1);
		add("Cena", 3);

		Bundle extras = alarmFires().get(0).extras;
		assertEquals("2 " + mApp.getString(R.string.future_events), extras.getString(Notification.EXTRA_TEXT));
	}

	@Test
	public void noEventOrNotificationsOffNotifiesNothing() {
		notifications(true, "0");
		add("Dentista", 1);
		assertTrue(alarmFires().isEmpty());

		notifications(false, "3");
		assertTrue(alarmFires().isEmpty());
	}

	@Test
	public void bootSetsTheAlarmAgainOnlyWithNotificationsOn() {
		notifications(false, "0");
		mApp.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		idle();
		assertNull(shadowOf(mApp.mAlarmManager).peekNextScheduledAlarm());

		notifications(true, "0");
		mApp.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		idle();
		ScheduledAlarm alarm = shadowOf(mApp.mAlarmManager).peekNextScheduledAlarm();
		Calendar at = Calendar.getInstance();
		at.setTimeInMillis(alarm.getTriggerAtMs());
		assertEquals(8, at.get(Calendar.HOUR_OF_DAY));
		assertEquals(15, at.get(Calendar.MINUTE));
		assertEquals(AlarmReceiver.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
	}
}
