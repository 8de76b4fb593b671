/*
 * Builds the calendar's settings screen on top of the shared preferences activity. It wires click
 * and change listeners that copy each widget's state into mPrefs and save it. The premium flag
 * from the launching intent gates the past-events option and is passed on to the color screen.
 * Notification settings drive one broadcast PendingIntent for AlarmReceiver: enabling
 * notifications, or changing the hour or lead time, calls changeAlarmHour, and disabling cancels
 * that intent on the application's alarm manager. Backup and restore export or import the database
 * named by db_name, and most actions report a screen name to the analytics tracker.
 */
package com.norlabex.calendar.preferences;

import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceChangeListener;
import android.preference.Preference.OnPreferenceClickListener;
import android.util.Log;

import norlabex.Constants;
import norlabex.activities.Color_Customizator;
import norlabex.data.DBHelper;
import norlabex.preferences.TimePickerPreference;

import com.norlabex.calendar.R;
import com.norlabex.calendar.service.AlarmReceiver;
import com.google.android.gms.analytics.HitBuilders;

public class Preferences extends norlabex.preferences.Preferences {
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Bundle extras = this.getIntent().getExtras();
		
		if (extras != null) {
			// mIsPremium keeps its inherited value unless the launching intent carries
			// EXTRA_PREMIUM.
			if (extras.containsKey(Constants.EXTRA_PREMIUM)) { mIsPremium = extras.getBoolean(Constants.EXTRA_PREMIUM); Log.i("Preferences", "IsPremium: "+mIsPremium); }
		}
		
		// Alarms
		Intent intent = new Intent(this, AlarmReceiver.class);
		// The request code is the BROADCAST_ID string parsed as an integer, so that string must
		// hold digits. Cancelling in the notifications listener only matches an alarm set with an
		// equal intent and this same code, and FLAG_UPDATE_CURRENT reuses a matching PendingIntent
		// rather than making a second one.
		mPendingIntent = PendingIntent.getBroadcast(this, Integer.valueOf(this.getString(R.string.BROADCAST_ID)), intent, PendingIntent.FLAG_UPDATE_CURRENT);
		
		// Configuracion de las preferencias
		final CheckBoxPreference notifications = (CheckBoxPreference) this.findPreference("notifications");
		final CheckBoxPreference sound 		   = (CheckBoxPreference) this.findPreference("sound");
		final CheckBoxPreference vibration 	   = (CheckBoxPreference) this.findPreference("vibration");
		final ListPreference notification_time = (ListPreference) this.findPreference("time_warning");
		TimePickerPreference timepicker 	   = (TimePickerPreference) this.findPreference("timepicker");
		Preference colors 					   = this.findPreference("colors");
		final CheckBoxPreference show_past_events = (CheckBoxPreference) this.findPreference("show_last_events");
		Preference backup 					   = this.findPreference("backup");
		Preference backup_import 			   = this.findPreference("restore");
		
		// Returning false from a click listener lets Android carry on with its default click
		// handling for that preference.
		backup.setOnPreferenceClickListener(new OnPreferenceClickListener() {
			public boolean onPreferenceClick(Preference preference) {
				
				mTracker.setScreenName("/create_backup");
				mTracker.send(new HitBuilders.AppViewBuilder().build());
				
				DBHelper data  = DBHelper.getInstance(Preferences.this);
				
				data.exportDB(getResources().getString(R.string.db_name));
				
				return false;
			}
		});
		
		backup_import.setOnPreferenceClickListener(new OnPreferenceClickListener() {
			public boolean onPreferenceClick(Preference preference) {
				
				mTracker.setScreenName("/import_backup");
				mTracker.send(new HitBuilders.AppViewBuilder().build());
				
				DBHelper data  = DBHelper.getInstance(Preferences.this);
				
				data.importDB(getResources().getString(R.string.db_name));
				
				return false;
			}
		});
		
		// Android toggles a CheckBoxPreference before it calls the click listener, so isChecked()
		// here already shows the new state.
		show_past_events.setOnPreferenceClickListener(new OnPreferenceClickListener() {
			public boolean onPreferenceClick(Preference preference) {
				
				if (!mIsPremium) {
					// Without premium, the toggle is undone by restoring the saved value, and a
					// purchase dialog is shown instead of saving anything.
					show_past_events.setChecked(mPrefs.getShowPastEvents());
					
					AlertDialog.Builder builder = new AlertDialog.Builder(Preferences.this);
					builder.setTitle(getResources().getString(R.string.buy_complete))
						   .setMessage(getResources().getString(R.string.buy_desc_complete))
							.setCancelable(false)
							.setPositiveButton(getResources().getString(R.string.buy_ok_complete), new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									
									mTracker.setScreenName("/past_events_no_ads_popup");
									mTracker.send(new HitBuilders.AppViewBuilder().build());
									
								}
							})
							.setNegativeButton(getResources().getString(R.string.buy_no_complete), new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									
									mTracker.setScreenName("/past_events_no");
									mTracker.send(new HitBuilders.AppViewBuilder().build());
									
									dialog.cancel();
								}
							});
					builder.show();
					
				} else {
					
					if (show_past_events.isChecked()) {
						mPrefs.setShowPastEvents(true);
						
						mTracker.setScreenName("/showPastEvents");
						mTracker.send(new HitBuilders.AppViewBuilder().build());
						
					} else {
						mPrefs.setShowPastEvents(false);
						
						mTracker.setScreenName("/showPastEvents_no");
						mTracker.send(new HitBuilders.AppViewBuilder().build());
						
					}
					
					mPrefs.save();
					
				}
				
				return false;
			}
		});
		
		colors.setOnPreferenceClickListener(new OnPreferenceClickListener() {
			public boolean onPreferenceClick(Preference preference) {
				Intent pickIntent = new Intent(Preferences.this, Color_Customizator.class);
				
				// The premium flag is forwarded only when it came with this activity's own intent,
				// so Color_Customizator sees the same value.
				if (extras != null) {
					if (extras.containsKey(Constants.EXTRA_PREMIUM)) pickIntent.putExtra(Constants.EXTRA_PREMIUM, extras.getBoolean(Constants.EXTRA_PREMIUM));
				}
				
				Preferences.this.startActivity(pickIntent);
				return false;
			}
		});
		
		timepicker.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
			// Returning false from a change listener stops the preference from storing newValue
			// itself, so these settings are written only through mPrefs.
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				
				// Añadimos la hora en la que saltara la notificacion.
				int h = Integer.valueOf(newValue.toString().split(":")[0]), m = Integer.valueOf(newValue.toString().split(":")[1]);
				
				// The value is split at the colon into hour and minute, so "07:30" gives h = 7 and
				// m = 30. The alarm is rescheduled only while the saved notification flag is on.
				mPrefs.setHour(h);
				mPrefs.setMinutes(m);
				mPrefs.save();
				
				if (mPrefs.getNotification()) changeAlarmHour();
				
				return false;
			}
		});
		
		notification_time.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				String[] val = getResources().getStringArray(R.array.timewarning);
				
				// newValue is the position of the chosen entry, as text. For example, "2" stores
				// the third timewarning item and shows the third timewarning_desc item as the
				// summary, so both arrays must share length and order.
				mPrefs.setNotificationTime(val[Integer.parseInt(newValue.toString())]);
				mPrefs.save();
				
				// Modificamos el texto
				String[] times  = getResources().getStringArray(R.array.timewarning_desc);
				notification_time.setSummary(times[Integer.parseInt(newValue.toString())]);
				
				// Here the checkbox state, not mPrefs, decides whether the alarm is rescheduled.
				if (notifications.isChecked()) {
					changeAlarmHour();
				}
				
				return false;
			}
		});
		
		notification_time.setOnPreferenceClickListener(new OnPreferenceClickListener() {
			public boolean onPreferenceClick(Preference preference) {
				String[] val = getResources().getStringArray(R.array.timewarning);
				
				// The saved notification time is parsed back as an integer and used as an index
				// into timewarning. It must therefore be a numeric string within the array's
				// range, or parsing or indexing throws.
				int value    = Integer.parseInt(mPrefs.getNotificationTime());
				
				notification_time.setValue(val[value]);
				return false;
			}
		});
		
		sound.setOnPreferenceClickListener(new OnPreferenceClickListener() {
			public boolean onPreferenceClick(Preference preference) {
				
				// As with the other checkboxes, isChecked() already holds the toggled state, so
				// the saved value follows the new checkbox state.
				mPrefs.setSound(sound.isChecked());
				mPrefs.save();
				
				return false;
			}
		});
		
		vibration.setOnPreferenceClickListener(new OnPreferenceClickListener() {
			public boolean onPreferenceClick(Preference preference) {
				mPrefs.setVibration(vibration.isChecked());
				mPrefs.save();
				
				return false;
			}
		});
		
		/**************************************************************************************************************************************************
		 * NOTIFICACIONES
		 */
			
		notifications.setOnPreferenceClickListener(new OnPreferenceClickListener() {
			public boolean onPreferenceClick(Preference preference) {
				
				// Enabling schedules the broadcast through changeAlarmHour. Disabling cancels
				// mPendingIntent, which removes any alarm set with a matching intent.
				mPrefs.setNotification(notifications.isChecked());
				mPrefs.save();
				
				if (notifications.isChecked()) {
					
					// AnalyticsTracker 
					mTracker.setScreenName("/Notifications_enabled");
					mTracker.send(new HitBuilders.AppViewBuilder().build());
					
					// Cargamos el broadcast
					changeAlarmHour();
					
					
				} else {
					
					// AnalyticsTracker 
					mTracker.setScreenName("/Notifications_disabled");
					mTracker.send(new HitBuilders.AppViewBuilder().build());
					
					// Desactivamos las alarmas programadas
					mApp.mAlarmManager.cancel(mPendingIntent);
					
				}
				
				return false;
			}
		});
	
		
	}
		
}
