package norlabex;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.robolectric.annotation.Config;

public class ConstantsTest extends AppTestCase {

	// The leaderboard size is in dp: a phone's many pixels don't make it a tablet
	@Test
	@Config(qualifiers = "w411dp-h891dp-xxhdpi")
	public void aHighDensityPhoneIsNoTablet() {
		assertFalse(Constants.isTablet(mApp));
	}

	@Test
	@Config(qualifiers = "w800dp-h1280dp-mdpi")
	public void aTenInchScreenIsATablet() {
		assertTrue(Constants.isTablet(mApp));
	}
}
