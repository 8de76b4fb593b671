/*
 * Lets the user preview and change the colours of the festivity list by tapping a small sample of
 * it. onCreate sets up the action bar, reads the premium flag, sends an analytics screen hit,
 * picks a banner size from the screen width, attaches a clickable CalendarListAdapter and shows
 * the instructions dialog. Each onResume starts a worker thread that loads future festividades
 * through the application object. It then posts returnRes to the UI thread, which hands at most
 * two entries and the saved colours to the adapter. The adapter's colour dialogs write changes
 * back to Prefs and reach the analytics tracker through this activity.
 */
package norlabex.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import norlabex.CLApplication;
import norlabex.Constants;
import norlabex.adapters.CalendarListAdapter;
import norlabex.calendar.R;
import norlabex.data.Festividad;
import norlabex.preferences.Prefs;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.millennialmedia.InlineAd;
import com.millennialmedia.MMException;

import java.util.List;

public class Color_Customizator extends ActionBarActivity {

    protected static final String CLASSTAG = Color_Customizator.class.getName();
    /**
     * Stays false unless the launching intent carries the premium extra; when false, onCreate
     * requests a banner ad.
     */
    private boolean mIsPremium                         = false;
    /**
     * Container the inline ad is created in; the ad listener makes it visible only after a request
     * succeeds.
     */
    protected ViewGroup adContainer;
    protected CLApplication mApplication;
    protected Prefs mPrefs;
    protected CalendarListAdapter mAdapter;
    private ListView mList;
    private Runnable mViewFestividades;
    /**
     * Public because CalendarListAdapter casts its context to this class and sends its
     * colour-dialog hits through this tracker.
     */
    public Tracker mTracker;
    /**
     * Banner size in dp, chosen in onCreate as the widest of the three candidate sizes that fits
     * the screen.
     */
    protected int mPlacementWidth;
    protected int mPlacementHeight;

    /**
     * Always run on the UI thread after getFestividades has loaded data. When the application
     * returns an empty list, the adapter keeps whatever it showed before.
     */
    protected Runnable returnRes = new Runnable() {
        @Override
        public void run() {
            List<Festividad> listOfFestividades = mApplication.getCurrentFestividades();
            Log.i(CLASSTAG, "listOfFestividades: " + listOfFestividades.size());
            if (listOfFestividades.size() > 0) {
                // Only a sample is needed to show the colours: with 5 entries subList(0, 2) passes
                // two, and with 1 entry subList(0, 1) passes one. The adapter copies the entries
                // into its own list.
                mAdapter.setCurrentFestividades(listOfFestividades.subList(0, Math.min(2, listOfFestividades.size())));
                // Colours are re-read from Prefs on every refresh, so values saved by the
                // adapter's dialogs are applied again after the screen resumes.
                mAdapter.setColor(mPrefs.get_color_header_background(), mPrefs.get_color_header_text(),
                        mPrefs.get_color_row1_background(), mPrefs.get_color_row1_text(),
                        mPrefs.get_color_row2_background(), mPrefs.get_color_row2_text());
                mAdapter.notifyDataSetChanged();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_colors);

        adContainer = (ViewGroup)findViewById(R.id.ad_container);

        final ActionBar actionBar = getSupportActionBar();
        actionBar.setTitle(getString(R.string.actionbar_title));
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);

        // Extras are null when the activity starts without any; mIsPremium then keeps its false
        // default.
        Bundle extras = getIntent().getExtras();
        if(extras !=null) {
            if (extras.containsKey(Constants.EXTRA_PREMIUM)) {
                mIsPremium = extras.getBoolean(Constants.EXTRA_PREMIUM);
                Log.i(CLASSTAG, "IsPremium: " + mIsPremium);

            }
        }

        this.mApplication = (CLApplication) this.getApplication();
        mPrefs = new Prefs(this.getApplicationContext());

        // Get tracker.
        mTracker = CLApplication.getTagManager().getGaTracker();
        mTracker.setScreenName(getString(R.string.color_customization));
        mTracker.send(new HitBuilders.AppViewBuilder().build());

        // Starts from the default banner and upgrades it. Leaderboard is tested first, then
        // medium, so if the leaderboard is too wide but the medium banner fits, the medium size is
        // kept; if neither fits, the default stays.
        mPlacementWidth = Constants.BANNER_AD_WIDTH;
        mPlacementHeight = Constants.BANNER_AD_HEIGHT;

        if (canFit(Constants.IAB_LEADERBOARD_WIDTH)) {
            mPlacementWidth = Constants.IAB_LEADERBOARD_WIDTH;
            mPlacementHeight = Constants.IAB_LEADERBOARD_HEIGHT;
        }
        else {
            if (canFit(Constants.MED_BANNER_WIDTH)) {
                mPlacementWidth = Constants.MED_BANNER_WIDTH;
                mPlacementHeight = Constants.MED_BANNER_HEIGHT;
            }
        }

        // Body of the worker thread started in onResume.
        mViewFestividades = new Runnable() {
            @Override
            public void run() { getFestividades(); }
        };

        // Clickable mode makes rows and month headers open colour dialogs. getHeaderView must be
        // supplied because it is abstract; this subclass returns null.
        mAdapter = new CalendarListAdapter(this, true) {

            @Override
            protected View getHeaderView(String caption, int index, View convertView, ViewGroup parent) {
                return null;
            }
        };

        mList = (ListView) findViewById(R.id.list);
        // Returning false leaves the long press unconsumed.
        mList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                return false;
            }
        });
        mList.setAdapter(mAdapter);

        // Shown on every onCreate, so it appears again whenever the activity is recreated.
        showInstructions();

        if(!mIsPremium) {
            showAd();
        }

    }

    /**
     * Chooses the tablet or phone ad id, creates an inline ad inside adContainer and requests a
     * banner. Creation errors are caught and logged, and the screen works without the ad.
     */
    private void showAd() {
        String myApid;
        //Check if Tablet and then create a new instance based on size
        if (Constants.isTablet(this)){
            myApid = getString(R.string.MillenialTopTablet);
        }
        else {
            myApid = getString(R.string.MillenialTop);
        }

        Log.i(CLASSTAG, "Top banner: "+myApid);
        try {
            InlineAd adView = InlineAd.createInstance(myApid, adContainer);
            adView.setRefreshInterval(10);
            if(adView != null) {
                adView.setRefreshInterval(10000);

                InlineAd.InlineAdMetadata inlineAdMetadata =
                        new InlineAd.InlineAdMetadata().setAdSize(InlineAd.AdSize.BANNER);

                adView.request(inlineAdMetadata);

                adView.setListener(new InlineAd.InlineListener() {
                    @Override
                    public void onRequestSucceeded(InlineAd inlineAd) {
                        Log.i(CLASSTAG, "Inline Ad loaded.");

                        // Show the ad container on the UI thread
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                adContainer.setVisibility(View.VISIBLE);
                            }
                        });
                    }

                    @Override
                    public void onRequestFailed(InlineAd inlineAd, InlineAd.InlineErrorStatus inlineErrorStatus) {
                        // A failed request is only logged; the container is not made visible.
                        Log.i(CLASSTAG, inlineErrorStatus.toString());

                    }

                    @Override
                    public void onClicked(InlineAd inlineAd) {
                        Log.i(CLASSTAG, "Inline Ad clicked.");

                    }

                    @Override
                    public void onResize(InlineAd inlineAd, int width, int height) {
                        Log.i(CLASSTAG, "Inline Ad starting resize.");

                    }

                    @Override
                    public void onResized(InlineAd inlineAd, int width, int height, boolean toOriginalSize) {
                        Log.i(CLASSTAG, "Inline Ad resized.");

                    }

                    @Override
                    public void onExpanded(InlineAd inlineAd) {
                        Log.i(CLASSTAG, "Inline Ad expanded.");

                    }

                    @Override
                    public void onCollapsed(InlineAd inlineAd) {
                        Log.i(CLASSTAG, "Inline Ad collapsed.");

                    }

                    @Override
                    public void onAdLeftApplication(InlineAd inlineAd) {
                        Log.i(CLASSTAG, "Inline Ad left application.");

                    }
                });
            }
        } catch (MMException e) {
            // The activity continues normally; only the ad is missing.
            Log.e(CLASSTAG, "Error creating interstitial ad", e);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // A new thread is started on each resume, so the sample list is reloaded whenever the user
        // returns to this screen.
        Thread thread = new Thread(null, mViewFestividades, "GettingFestividades");
        thread.start();
    }

    /**
     * Runs on the worker thread. Loading happens here, and the adapter is only touched in
     * returnRes, which is posted to the UI thread.
     */
    private void getFestividades() {
        this.mApplication.loadFutureFestividades();
        runOnUiThread(returnRes);
    }

    /**
     * Converts the ad width from dp to pixels with the display density and compares it with the
     * screen width. For example, 728 dp at density 2.0 is 1456 px and fits only if widthPixels is
     * at least 1456.
     */
    protected boolean canFit(int adWidth) {
        int adWidthPx = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, adWidth, this.getResources().getDisplayMetrics());
        DisplayMetrics metrics = this.getResources().getDisplayMetrics();
        return metrics.widthPixels >= adWidthPx;
    }

    //Show the color customization instructions
    private void showInstructions() {
        // Non-cancelable, so the dialog can only be closed with the OK button.
        AlertDialog.Builder InstructionsAlert =
                new AlertDialog.Builder(this);

        InstructionsAlert
                .setTitle(getResources().getString(R.string.color_dialog_title))
                .setMessage(getResources().getString(R.string.color_instructions))
                .setCancelable(false)
                .setPositiveButton(getResources()
                                .getString(R.string.ok),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                // Close the dialog box
                            }
                        });

        InstructionsAlert.show();
    }

    @Override
    protected void onPause() {
        // Nothing beyond the superclass; the loading thread started in onResume is not stopped
        // here.
        super.onPause();
    }

}
