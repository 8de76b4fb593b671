/*
 * Tests of Color_Customizator, opened from Calendario's colors menu with three events stored one,
 * two and three days out. The setup starts the intent that the menu recorded, checks the
 * instructions dialog and waits for the two-row preview. choose() taps a preview view, picks
 * background or text in the alert that follows, and moves the picker's first three SeekBars to
 * 0x12, 0x34 and 0x56. The tests then confirm or cancel the picker and read the colours back from
 * Prefs and the redrawn rows.
 */
package norlabex.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.norlabex.calendar.activities.Calendario;

import norlabex.AppTestCase;
import norlabex.calendar.R;
import norlabex.colors.ColorPickerDialog;
import norlabex.preferences.Prefs;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

public class ColorCustomizatorTest extends AppTestCase {

	/**
	 * Opaque colour whose three lower bytes are the SeekBar values that choose() sets.
	 */
	private static final int CHOSEN = 0xff123456;

	private Calendario mMain;
	private ListView mPreview;

	@Before
	public void openFromTheMenu() throws Exception {
		add("Uno", 1);
		add("Dos", 2);
		add("Tres", 3);
		mMain = startCalendario();
		shadowOf(mMain).clickMenuItem(R.id.menu_colors);
		Color_Customizator colors = Robolectric.buildActivity(Color_Customizator.class,
				shadowOf(mMain).getNextStartedActivity()).setup().get();
		assertEquals(mApp.getString(R.string.color_instructions), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		mPreview = list(colors);
		// The preview fills later, so the setup waits until it holds exactly two rows.
		waitFor(() -> mPreview.getAdapter().getCount() == 2);
	}

	private int background(View view) {
		return ((ColorDrawable) view.getBackground()).getColor();
	}

	// Picks the background (positive) or text (negative) colour, then CHOSEN in the picker
	private ColorPickerDialog choose(View tapped, int which) {
		// The tap opens an alert; which picks the positive (background) or negative (text) button.
		tapped.performClick();
		press(which);
		ColorPickerDialog picker = (ColorPickerDialog) ShadowDialog.getLatestDialog();
		List<SeekBar> bars = views(picker.getWindow().getDecorView(), SeekBar.class);
		// Bars are taken in view-tree order, and CHOSEN expects them to set its bytes 0x12, 0x34
		// and 0x56 in turn.
		bars.get(0).setProgress(0x12);
		bars.get(1).setProgress(0x34);
		bars.get(2).setProgress(0x56);
		return picker;
	}

	@Test
	public void thePreviewShowsTheFirstTwoEventsToCome() {
		ListView main = list(mMain);
		for (int i = 0; i < 2; i++) {
			assertEquals(text(row(main, i), R.id.text1), text(row(mPreview, i), R.id.text1));
		}
	}

	@Test
	public void rowColoursAreSavedAndRedrawn() {
		choose(row(mPreview, 0), AlertDialog.BUTTON_POSITIVE);
		press(AlertDialog.BUTTON_POSITIVE);
		choose(row(mPreview, 1), AlertDialog.BUTTON_NEGATIVE);
		press(AlertDialog.BUTTON_POSITIVE);

		Prefs prefs = new Prefs(mApp);
		assertEquals(CHOSEN, prefs.get_color_row1_background());
		assertEquals(CHOSEN, prefs.get_color_row2_text());
		assertEquals(CHOSEN, background(row(mPreview, 0)));
		assertEquals(CHOSEN, ((TextView) row(mPreview, 1).findViewById(R.id.text1)).getCurrentTextColor());
	}

	@Test
	public void cancellingThePickerSavesNothing() {
		int before = new Prefs(mApp).get_color_row1_text();
		choose(row(mPreview, 0), AlertDialog.BUTTON_NEGATIVE);
		press(AlertDialog.BUTTON_NEGATIVE);

		assertEquals(before, new Prefs(mApp).get_color_row1_text());
	}

	@Test
	public void headerColoursAreSavedAndShownAtTheNextStart() {
		choose(row(mPreview, 0).findViewById(R.id.tvHeader), AlertDialog.BUTTON_NEGATIVE);
		press(AlertDialog.BUTTON_POSITIVE);
		assertEquals(CHOSEN, new Prefs(mApp).get_color_header_text());
		assertEquals(CHOSEN, ((TextView) row(mPreview, 0).findViewById(R.id.tvHeader)).getCurrentTextColor());

		choose(row(mPreview, 0), AlertDialog.BUTTON_POSITIVE);
		press(AlertDialog.BUTTON_POSITIVE);
		View first = row(list(startCalendario()), 0);
		assertEquals(CHOSEN, background(first));
		assertEquals(CHOSEN, ((TextView) first.findViewById(R.id.tvHeader)).getCurrentTextColor());
	}
}
