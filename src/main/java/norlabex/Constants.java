/*
 * Holds shared constants, banner sizes in dp, and screen checks that decide which ad size fits.
 */
package norlabex;

import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import org.json.JSONArray;

public class Constants {

    public static String EXTRA_PREMIUM = "norlabex.extras.premium";
    public static JSONArray jsonArray;

    public static final int BANNER_AD_HEIGHT = 50;
    public static final int BANNER_AD_WIDTH = 320;

    //Tablet leaderboard ad
    public static final int IAB_LEADERBOARD_WIDTH = 728;
    public static final int IAB_LEADERBOARD_HEIGHT = 90;
    public static final int MED_BANNER_WIDTH = 480;
    public static final int MED_BANNER_HEIGHT = 60;

    public static boolean isTablet(Context context) {
        boolean isTablet;

        DisplayMetrics metrics = context.getResources().getDisplayMetrics();

        // Both sides must reach 728 dp; e.g. 1600x2560 px at density 2 gives 800x1280 dp, which
        // counts as a tablet.
        if(metrics.heightPixels / metrics.density >= Constants.IAB_LEADERBOARD_WIDTH
                && metrics.widthPixels / metrics.density >= Constants.IAB_LEADERBOARD_WIDTH) {
            isTablet = true;
        } else {
            isTablet = false;
        }

        return isTablet;
    }

    public static boolean canFit(Context context, int width) {
        // Converts dp to px for the current screen; 320 dp at density 2 is 640 px, which a 1080 px
        // wide screen fits.
        int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, width, context.getResources().getDisplayMetrics());

        DisplayMetrics metrics = context.getResources().getDisplayMetrics();


        return (metrics.widthPixels >= px);
    }

    public static boolean isEmulator() {
        // Compares the device product name against the two SDK image names.
        return "google_sdk".equals(Build.PRODUCT) || "sdk".equals(Build.PRODUCT);
    }

}
