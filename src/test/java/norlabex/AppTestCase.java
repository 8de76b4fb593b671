/*
 * Base for the Robolectric tests. Before each test it takes the CLApplication instance, puts
 * Google Analytics in dry-run mode and clears AppRater's static mPrefs. Subclasses use it to start
 * Calendario, build and store Festividad events a set number of days from today, and read the
 * store through DBHelper or count its rows through the content provider. Its view helpers find,
 * click and wait on views and dialogs, running the main looper after each click so queued work
 * finishes before assertions.
 */
package norlabex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.norlabex.calendar.activities.Calendario;

import norlabex.calendar.R;
import norlabex.data.DBHelper;
import norlabex.data.Festividad;
import norlabex.data.FestividadProviderMetadata.FestividadTableMetaData;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.function.BooleanSupplier;

// The app as the system starts it, on a fresh data folder, with no analytics hit leaving the machine
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

	/**
	 * The application under test, set again before every test.
	 */
	protected CLApplication mApp;

	@Before
	public void setUpApp() throws Exception {
		mApp = (CLApplication) RuntimeEnvironment.getApplication();
		GoogleAnalytics.getInstance(mApp).setDryRun(true);
		// AppRater keeps the Prefs of the first application it saw: give it this test's
		Field prefs = AppRater.class.getDeclaredField("mPrefs");
		prefs.setAccessible(true);
		// mPrefs is static, so both the instance argument and the new value are null.
		prefs.set(null, null);
	}

	protected Calendario startCalendario() {
		// setup() takes the activity from creation to being visible, which is when Calendario
		// fills its list.
		return Robolectric.buildActivity(Calendario.class).setup().get();
	}

	/**
	 * Builds an unsaved event daysFromToday days from now, at noon local time, with type "e" and
	 * the given repeat; negative days give past dates. The time fields are fixed so the stored
	 * time does not depend on when the test runs.
	 */
	protected Festividad festividad(String name, int daysFromToday, int repeat) {
		Festividad f = new Festividad(mApp);
		Calendar time = Calendar.getInstance();
		time.add(Calendar.DAY_OF_YEAR, daysFromToday);
		time.set(Calendar.HOUR_OF_DAY, 12);
		time.set(Calendar.MINUTE, 0);
		time.set(Calendar.SECOND, 0);
		time.set(Calendar.MILLISECOND, 0);
		f.setName(name);
		f.setType("e");
		f.setRepeat(repeat);
		f.setTime(time.getTimeInMillis());
		return f;
	}

	protected Festividad add(String name, int daysFromToday) {
		// Events stored here never repeat.
		Festividad f = festividad(name, daysFromToday, 0);
		mApp.addFestividad(f);
		return f;
	}

	protected List<Festividad> stored() {
		return DBHelper.getInstance(mApp).readFestividades(mApp.getContentResolver(), false);
	}

	protected int rows() {
		// A query with no projection, selection or order returns every row; the cursor is closed
		// before returning.
		Cursor c = mApp.getContentResolver().query(FestividadTableMetaData.CONTENT_URI, null, null, null, null);
		int rows = c.getCount();
		c.close();
		return rows;
	}

	protected static ListView list(android.app.Activity activity) {
		return (ListView) activity.findViewById(R.id.list);
	}

	protected static View row(ListView list, int position) {
		// Passing no view to reuse makes the adapter build a fresh one.
		return list.getAdapter().getView(position, null, list);
	}

	protected static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	/**
	 * Collects views of the given type depth first, the root before its children.
	 */
	protected static <T extends View> List<T> views(View root, Class<T> type) {
		List<T> found = new ArrayList<>();
		if (type.isInstance(root)) {
			found.add(type.cast(root));
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				found.addAll(views(((ViewGroup) root).getChildAt(i), type));
			}
		}
		return found;
	}

	protected static void click(Dialog dialog, String label) {
		// Fails if no button in the dialog's view tree has exactly this label.
		for (Button button : views(dialog.getWindow().getDecorView(), Button.class)) {
			if (button.getText().toString().equals(label)) {
				button.performClick();
				idle();
				return;
			}
		}
		throw new AssertionError("no button " + label);
	}

	protected static void press(int button) {
		// Acts on the most recent alert dialog only.
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		idle();
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// Polls up to 500 times, 10 ms apart (about five seconds), running the main looper each
		// time; fails if the condition is still false.
		for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
			Thread.sleep(10);
			idle();
		}
		if (!condition.getAsBoolean()) {
			throw new AssertionError("timed out");
		}
	}
}
