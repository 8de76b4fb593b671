/*
 * Robolectric tests of the main Calendario screen, each starting the activity through AppTestCase
 * and checking its list, title, menu, add, edit and delete dialogs, back confirmation, ad
 * container and row pictures. The first test builds the expected list on its own from
 * EventBuilder's shipped events, then compares it row by row with the adapter. Store changes are
 * checked twice: through rows() on the content provider and through the adapter's count. Helpers
 * open the add dialog from the menu and long-press a row by event name to reach the edit dialog.
 */
package com.norlabex.calendar.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.norlabex.calendar.preferences.Preferences;

import norlabex.AppTestCase;
import norlabex.Constants;
import norlabex.calendar.R;
import norlabex.data.Festividad;
import norlabex.helpers.EventBuilder;
import norlabex.layouts.FestividadItem;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import javax.imageio.ImageIO;

public class CalendarioTest extends AppTestCase {

	/**
	 * Reads R.id.tvTitle from the whole window's decor view; the tests expect either the no_events
	 * string or a count followed by future_events.
	 */
	private String title(Calendario activity) {
		return text(activity.getWindow().getDecorView(), R.id.tvTitle);
	}

	/**
	 * Expected date label for a day count: 0 gives the today string, 1 the tomorrow string, and
	 * any other count gives days_left, the number and the days word; for example, 5 gives
	 * days_left + " 5 " + days.
	 */
	private String when(long days) {
		return days == 0 ? mApp.getString(R.string.today) : days == 1 ? mApp.getString(R.string.tomorrow)
				: mApp.getString(R.string.days_left) + " " + days + " " + mApp.getString(R.string.days);
	}

	/**
	 * Rebuilds what the first start should list from EventBuilder's events, then checks title, row
	 * count, names, day labels and month headers in order.
	 */
	@Test
	public void freshStartListsTheNationalHolidaysToComeUnderTheirMonths() {
		// What the shipped data holds still to come, soonest first
		LocalDate today = LocalDate.now();
		// dates and names are parallel lists and must stay aligned index by index.
		List<LocalDate> dates = new ArrayList<>();
		List<String> names = new ArrayList<>();
		for (Festividad f : new EventBuilder(mApp).getEvents()) {
			// A repeat of n yields n + 1 dates, the event's year and the n years after it; for
			// example, year Y with repeat 2 gives Y, Y+1 and Y+2.
			for (int j = 0; j <= f.getRepeat(); j++) {
				// getMonth() is treated as zero-based here, so one is added for LocalDate's 1 to
				// 12 months.
				LocalDate date = LocalDate.of(f.getYear() + j, f.getMonth() + 1, f.getDay());
				// Dates from today on are kept, so an event falling today still counts as one to
				// come.
				if (!date.isBefore(today)) {
					// Insertion sort: i moves past every date not after the new one, so equal
					// dates keep their order of arrival and both lists get the same index.
					int i = 0;
					while (i < dates.size() && !dates.get(i).isAfter(date)) i++;
					dates.add(i, date);
					names.add(i, f.getName());
				}
			}
		}

		Calendario activity = startCalendario();
		ListView list = list(activity);
		assertEquals(mApp.getString(R.string.actionbar_title), activity.getSupportActionBar().getTitle());
		// Title rule: no_events when nothing is to come, otherwise the count and future_events,
		// for example "7 " + future_events.
		assertEquals(dates.isEmpty() ? mApp.getString(R.string.no_events)
				: dates.size() + " " + mApp.getString(R.string.future_events), title(activity));
		assertEquals(dates.size(), list.getAdapter().getCount());
		// Headers are checked against the Spanish standalone month name and year, compared
		// ignoring case.
		DateTimeFormatter month = DateTimeFormatter.ofPattern("LLLL yyyy", new Locale("es", "ES"));
		for (int i = 0; i < dates.size(); i++) {
			// row() inflates a fresh view for the position, so each row is built from the adapter
			// alone.
			View row = row(list, i);
			// Only the end of text1 is checked: the event name must follow a newline, whatever
			// comes before it.
			assertTrue(text(row, R.id.text1).endsWith("\n" + names.get(i)));
			assertEquals(when(ChronoUnit.DAYS.between(today, dates.get(i))), text(row, R.id.date));
			// A header shows on the first row and wherever the month differs from the previous
			// row's; only the month is compared, not the year.
			boolean newMonth = i == 0 || dates.get(i).getMonth() != dates.get(i - 1).getMonth();
			assertEquals(newMonth, row.findViewById(R.id.tvHeader).getVisibility() == View.VISIBLE);
			if (newMonth) {
				assertTrue(month.format(dates.get(i)).equalsIgnoreCase(text(row, R.id.tvHeader)));
			}
		}

		// A second start must not add rows: the store still holds exactly one row per shipped
		// event.
		startCalendario();
		assertEquals(new EventBuilder(mApp).getEvents().length, rows());
	}

	/**
	 * One event a day in the past, type "n", no repeat: nothing is to come, and the store keeps
	 * just that row, so the shipped events are not added to a store that already holds one.
	 */
	@Test
	public void aStoreWithNothingToComeShowsNoEvents() {
		Festividad past = festividad("Pasada", -1, 0);
		past.setType("n");
		mApp.addFestividad(past);

		Calendario activity = startCalendario();
		assertEquals(mApp.getString(R.string.no_events), title(activity));
		assertEquals(1, rows());
	}

	/**
	 * Clicks the add menu item and returns the dialog it opened, the latest one Robolectric
	 * recorded.
	 */
	private Dialog openAddDialog(Calendario activity) {
		shadowOf(activity).clickMenuItem(R.id.menu_add);
		return ShadowDialog.getLatestDialog();
	}

	/**
	 * Adds an event for tomorrow with spinner position 1 and checks one more stored row, two more
	 * list rows and a title to match.
	 */
	@Test
	public void addAYearlyEventFromTheMenu() {
		Calendario activity = startCalendario();
		int shown = list(activity).getAdapter().getCount();
		int stored = rows();

		Dialog dialog = openAddDialog(activity);
		((EditText) dialog.findViewById(R.id.etName)).setText("Cumpleaños de Ana");
		LocalDate tomorrow = LocalDate.now().plusDays(1);
		((DatePicker) dialog.findViewById(R.id.datePicker)).updateDate(tomorrow.getYear(), tomorrow.getMonthValue() - 1, tomorrow.getDayOfMonth());
		((Spinner) dialog.findViewById(R.id.spinner)).setSelection(1);
		dialog.findViewById(R.id.btnAceptar).performClick();

		// A valid add closes the dialog.
		assertFalse(dialog.isShowing());
		assertEquals(stored + 1, rows());
		// One stored row shows as two rows to come, so the position-1 choice lists more than one
		// occurrence.
		assertEquals(shown + 2, list(activity).getAdapter().getCount());
		assertEquals((shown + 2) + " " + mApp.getString(R.string.future_events), title(activity));
	}

	@Test
	public void anEventWithoutNameIsNotAdded() {
		Calendario activity = startCalendario();
		int stored = rows();

		openAddDialog(activity).findViewById(R.id.btnAceptar).performClick();

		assertEquals(mApp.getString(R.string.event_without_name), ShadowToast.getTextOfLatestToast());
		assertEquals(stored, rows());
	}

	/**
	 * Finds the first row whose Festividad has the given name, fires the list's long-click
	 * listener on it and returns the dialog that opened; fails if no row matches.
	 */
	private Dialog longPress(Calendario activity, String name) {
		ListView list = list(activity);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = row(list, i);
			if (((FestividadItem) row).getFestividad().getName().equals(name)) {
				// The listener is called directly, with the row's position passed as both position
				// and id.
				list.getOnItemLongClickListener().onItemLongClick(list, row, i, i);
				return ShadowDialog.getLatestDialog();
			}
		}
		throw new AssertionError(name + " not listed");
	}

	@Test
	public void editAnEvent() {
		add("Reunión", 10);
		Calendario activity = startCalendario();

		Dialog dialog = longPress(activity, "Reunión");
		EditText name = (EditText) dialog.findViewById(R.id.etName);
		assertEquals("Reunión", name.getText().toString());
		name.setText("");
		dialog.findViewById(R.id.btnSave).performClick();
		assertEquals(mApp.getString(R.string.event_without_name), ShadowToast.getTextOfLatestToast());

		name.setText("Cena");
		LocalDate later = LocalDate.now().plusDays(20);
		((DatePicker) dialog.findViewById(R.id.datePicker)).updateDate(later.getYear(), later.getMonthValue() - 1, later.getDayOfMonth());
		dialog.findViewById(R.id.btnSave).performClick();

		List<String> names = new ArrayList<>();
		for (Festividad f : stored()) {
			// Pairs of name@daysLeft let one contains check cover both the rename and the new
			// date.
			names.add(f.getName() + "@" + f.getDaysLeft());
		}
		assertFalse(names.toString(), names.contains("Reunión@10"));
		assertTrue(names.toString(), names.contains("Cena@20"));
	}

	@Test
	public void deleteAnEventAfterConfirming() {
		add("Reunión", 10);
		Calendario activity = startCalendario();
		int stored = rows();

		longPress(activity, "Reunión").findViewById(R.id.btnDelete).performClick();
		// press() acts on the latest alert dialog, which is the delete confirmation.
		press(AlertDialog.BUTTON_NEGATIVE);
		assertEquals(stored, rows());

		longPress(activity, "Reunión").findViewById(R.id.btnDelete).performClick();
		press(AlertDialog.BUTTON_POSITIVE);
		assertEquals(stored - 1, rows());
		for (int i = 0; i < list(activity).getAdapter().getCount(); i++) {
			assertFalse(text(row(list(activity), i), R.id.text1).endsWith("Reunión"));
		}
	}

	@Test
	public void theMenuOpensAboutSettingsAndTheFullVersion() {
		Calendario activity = startCalendario();

		shadowOf(activity).clickMenuItem(R.id.menu_about);
		AlertDialog about = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(mApp.getString(R.string.abouttext), ((TextView) shadowOf(about).getView()).getText().toString());

		shadowOf(activity).clickMenuItem(R.id.menu_settings);
		// getNextStartedActivity hands back the recorded intents in order, so each menu click is
		// read right after it.
		Intent settings = shadowOf(activity).getNextStartedActivity();
		assertEquals(Preferences.class.getName(), settings.getComponent().getClassName());
		// The default of true means this passes only if EXTRA_PREMIUM is present and false.
		assertFalse(settings.getBooleanExtra(Constants.EXTRA_PREMIUM, true));

		shadowOf(activity).clickMenuItem(R.id.menu_buy);
		Intent market = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		assertEquals("market://details?id=" + mApp.getString(R.string.pro_version), market.getDataString());
	}

	@Test
	public void backAsksBeforeExiting() {
		Calendario activity = startCalendario();

		activity.onBackPressed();
		press(AlertDialog.BUTTON_NEGATIVE);
		assertFalse(activity.isFinishing());

		activity.onBackPressed();
		press(AlertDialog.BUTTON_POSITIVE);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void theAdStandInHasNoAdSoTheBannerHides() {
		Calendario activity = startCalendario();

		assertEquals(View.GONE, activity.findViewById(R.id.ad_container).getVisibility());
		assertEquals("/interstitial_load_failed", activity.mTracker.get("&cd"));
	}

	@Test
	public void aFacebookEventShowsItsPicture() throws Exception {
		File picture = new File(mApp.getCacheDir(), "friend.png");
		ImageIO.write(new BufferedImage(4, 3, BufferedImage.TYPE_INT_RGB), "png", picture);
		Festividad birthday = festividad("Cumpleaños de Luis", 3, 1);
		birthday.setFacebook_id("1234");
		birthday.setType(picture.toURI().toURL().toString());
		mApp.addFestividad(birthday);

		ListView list = list(startCalendario());
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (((Festividad) list.getAdapter().getItem(i)).getFacebook_id() != null) {
				ImageView image = (ImageView) row(list, i).findViewById(R.id.ivPicture);
				// The drawable arrives later, so waitFor polls for up to about five seconds.
				waitFor(() -> image.getDrawable() != null);
				assertEquals(4, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
				return;
			}
		}
		throw new AssertionError("no Facebook event listed");
	}
}
