/*
 * Checks that festividades added through the application object are stored, found, changed,
 * deleted and read back correctly, using DBHelper directly to look rows up. Each test calls the
 * app's own methods, then asserts on row counts, returned delete counts or the ordered list of
 * names, so date order is part of what is checked.
 */
package norlabex.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import norlabex.AppTestCase;
import norlabex.helpers.EventBuilder;
import norlabex.preferences.Prefs;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class StoreTest extends AppTestCase {

	private DBHelper db() {
		return DBHelper.getInstance(mApp);
	}

	/**
	 * Keeps list order, so the equality checks below also test the order in which events come
	 * back.
	 */
	private List<String> names(List<Festividad> festividades) {
		List<String> names = new ArrayList<>();
		for (Festividad f : festividades) {
			names.add(f.getName());
		}
		return names;
	}

	@Test
	public void addFindUpdateAndDeleteOne() {
		Festividad f = add("Reunión", 4);
		assertTrue(db().findFestividad(mApp.getContentResolver(), f));
		// Adding an equal festividad a second time must not create a second row.
		mApp.addFestividad(festividad("Reunión", 4, 0));
		assertEquals(1, rows());

		Festividad changed = festividad("Cena", 6, 0);
		mApp.modifyFestividad(changed, f.getId());
		assertFalse(db().findFestividad(mApp.getContentResolver(), f));
		assertTrue(db().findFestividad(mApp.getContentResolver(), changed));
		assertEquals(6, stored().get(0).getDaysLeft());

		mApp.deleteFestividad(stored().get(0));
		assertEquals(0, rows());
	}

	@Test
	public void deleteByKind() {
		add("Evento", 2);
		for (String type : new String[]{"n", "a", "l"}) {
			Festividad f = festividad("Fiesta " + type, 3, 0);
			f.setType(type);
			mApp.addFestividad(f);
		}
		Festividad birthday = festividad("Cumpleaños", 5, 1);
		birthday.setFacebook_id("42");
		mApp.addFestividad(birthday);

		// Types a and l count as local and are removed while type n stays; only the birthday has a
		// Facebook id, so one row goes.
		assertEquals(2, mApp.deleteFestividadesLocales());
		assertEquals(1, mApp.deleteFestividadesFacebook());
		assertEquals(List.of("Evento", "Fiesta n"), names(stored()));
	}

	@Test
	public void readOnlyFutureOrAll() {
		add("Ayer", -1);
		add("Pasado mañana", 2);
		add("Mañana", 1);

		// Yesterday's event is left out, and the rest come back sorted by date rather than by
		// insertion order.
		mApp.loadFutureFestividades();
		assertEquals(List.of("Mañana", "Pasado mañana"), names(mApp.getCurrentFestividades()));
		Prefs prefs = new Prefs(mApp);
		prefs.setShowPastEvents(true);
		prefs.save();
		mApp.loadFestividades();
		assertEquals(List.of("Ayer", "Mañana", "Pasado mañana"), names(mApp.getCurrentFestividades()));
	}

	@Test
	public void daysLeftCountEveryYearBetween() {
		add("Dentro de dos años", 800);
		add("Hace dos años", -800);

		// Dates about two years away in either direction still give the full day count, and the
		// past one sorts first.
		assertEquals(-800, stored().get(0).getDaysLeft());
		assertEquals(800, stored().get(1).getDaysLeft());
	}

	@Test
	public void aYearlyEventIsReadAsThisYearsAndNextYears() {
		// One add is expected to read back as two entries with the same day and month, one this
		// year and one next.
		mApp.addFestividad(festividad("Aniversario", 0, 1));

		List<Festividad> all = stored();
		int year = Calendar.getInstance().get(Calendar.YEAR);
		assertEquals(2, all.size());
		assertEquals(year, all.get(0).getYear());
		assertEquals(year + 1, all.get(1).getYear());
		assertEquals(all.get(0).getMonth(), all.get(1).getMonth());
		assertEquals(all.get(0).getDay(), all.get(1).getDay());
	}

	@Test
	public void localHolidaysAreAddedOncePerCity() {
		int madrid = new EventBuilder(mApp, "madrid").getEvents().length;
		assertTrue(madrid > 0);

		// A second add for the same city must add nothing, and an unknown city adds no rows.
		mApp.addFestividadLocal("madrid");
		mApp.addFestividadLocal("madrid");
		assertEquals(madrid, rows());

		mApp.addFestividadLocal("atlantis");
		assertEquals(madrid, rows());
	}
}
