/*
 * Main calendar screen built on a shared base activity: it seeds an empty database when first
 * created, calls loadFestividades and then posts the base's returnRes runnable to the UI thread on
 * every resume, and routes action-bar items to base-class handlers or to the settings screen.
 */
package com.norlabex.calendar.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import norlabex.Constants;
import norlabex.activities.Calendar;

import com.norlabex.calendar.R;
import com.norlabex.calendar.preferences.Preferences;

public class Calendario extends Calendar {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// First start: the national holidays
		if (mApplication.isDatabaseEmpty()) {
			mApplication.addEvents();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, so it also runs each time the user comes back from the settings
		// screen started below.
		mApplication.loadFestividades();
		runOnUiThread(returnRes);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.menu_add:
			addNewDay();
			return true;
		case R.id.menu_colors:
			menuColors();
			return true;
		case R.id.menu_settings:
			Intent intent = new Intent(this, Preferences.class);
			// The settings screen gets the base class's isPremium() result as an extra, not a
			// value it looks up itself.
			intent.putExtra(Constants.EXTRA_PREMIUM, isPremium());
			startActivity(intent);
			return true;
		case R.id.menu_about:
			menuAbout();
			return true;
		case R.id.menu_buy:
			menuBuy();
			return true;
		default:
			// Any item not handled here is left to the base class.
			return super.onOptionsItemSelected(item);
		}
	}
}
