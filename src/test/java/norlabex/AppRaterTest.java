/*
 * Tests of the rating prompt that AppRater shows when Calendario starts. launched() stores a
 * launch count and a first-launch time in Prefs, and the thresholds come from the
 * apprater_launches_until_prompt and days_until_prompt resources. The first test shows that a
 * start counts as a launch: launches() - 1 stored launches reach the threshold. Other tests follow
 * the like question to the market page or the feedback chooser, the rating dialog, and the buy
 * dialog after a refusal.
 */
package norlabex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;

import com.norlabex.calendar.activities.Calendario;

import norlabex.calendar.R;
import norlabex.preferences.Prefs;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

public class AppRaterTest extends AppTestCase {

	/**
	 * One day in milliseconds, as a long so daysAgo * DAY is computed in long.
	 */
	private static final long DAY = 24 * 60 * 60 * 1000L;

	// Launches so far, and how long ago the first was
	private Prefs launched(int launches, long daysAgo) {
		Prefs prefs = new Prefs(mApp);
		prefs.setLaunchCount(launches);
		// Puts the first launch daysAgo days before now; for example, days() + 1 sits just past
		// the waiting period.
		prefs.setDateFirstLaunch(System.currentTimeMillis() - daysAgo * DAY);
		prefs.save();
		return prefs;
	}

	private int launches() {
		return mApp.getResources().getInteger(R.integer.apprater_launches_until_prompt);
	}

	private int days() {
		return mApp.getResources().getInteger(R.integer.days_until_prompt);
	}

	@Test
	public void nothingShowsBeforeEnoughLaunchesAndDays() {
		launched(launches() - 2, days() + 1);
		startCalendario();
		assertNull(ShadowDialog.getLatestDialog());

		launched(launches() - 1, days() - 1);
		startCalendario();
		assertNull(ShadowDialog.getLatestDialog());

		launched(launches() - 1, days() + 1);
		startCalendario();
		assertEquals(mApp.getString(R.string.alert_dialog_title_like), shadowOf(ShadowDialog.getLatestDialog()).getTitle());
	}

	@Test
	public void likingItLeadsToTheMarketPage() {
		launched(launches(), days() + 1);
		Calendario activity = startCalendario();

		// click() finds the dialog button by its label and runs the main looper.
		click(ShadowDialog.getLatestDialog(), mApp.getString(R.string.yes));
		Dialog rate = ShadowDialog.getLatestDialog();
		assertEquals(mApp.getString(R.string.thank_you), shadowOf(rate).getTitle());
		click(rate, mApp.getString(R.string.alert_dialog_ok_ratings));

		Intent market = shadowOf(activity).getNextStartedActivity();
		assertEquals("market://details?id=" + mApp.getString(R.string.app_market_name), market.getDataString());
	}

	@Test
	public void ratingNowEndsThePromptsAndLetsTheAppGoOn() {
		Prefs prefs = launched(launches(), days() + 1);
		prefs.setShowLike(false);
		prefs.save();
		Calendario activity = startCalendario();
		// A one-element array lets the lambda record the call.
		boolean[] dismissed = {false};
		// app_launched is called again with a callback so the test can see it run.
		AppRater.app_launched(activity, () -> dismissed[0] = true);

		click(ShadowDialog.getLatestDialog(), mApp.getString(R.string.alert_dialog_ok_ratings));

		assertTrue(dismissed[0]);
		assertTrue(new Prefs(mApp).getDontShowAgain());
	}

	@Test
	public void notLikingItOpensTheFeedbackMail() {
		launched(launches(), days() + 1);
		Calendario activity = startCalendario();

		click(ShadowDialog.getLatestDialog(), mApp.getString(R.string.no));

		assertEquals(Intent.ACTION_CHOOSER, shadowOf(activity).getNextStartedActivity().getAction());
		assertTrue(new Prefs(mApp).getDontShowAgain());
	}

	@Test
	public void neverRatingBringsTheBuyDialogOnce() {
		Prefs prefs = launched(launches(), days() + 1);
		prefs.setShowLike(false);
		prefs.save();
		startCalendario();
		click(ShadowDialog.getLatestDialog(), mApp.getString(R.string.alert_dialog_cancel_ratings));

		startCalendario();
		AlertDialog buy = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(mApp.getString(R.string.buy), shadowOf(buy).getTitle());
		press(AlertDialog.BUTTON_POSITIVE);

		startCalendario();
		assertSame(buy, ShadowDialog.getLatestDialog());
	}
}
