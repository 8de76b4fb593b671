/*
 * Shows a list of Festividad entries and lets the user add, edit and delete them through dialogs,
 * while also driving Millennial Media ads and Google Analytics screen hits. onCreate builds the
 * views and decides premium status from the pro_vesion resource or an emulator check. For non-full
 * builds it starts the ad loads, then calls updateUi, which attaches ad listeners only inside the
 * AppRater dismissal callback. The add and modify dialogs write through the shared CLApplication,
 * reload its list and post returnRes, which pushes that list and the saved colors into the adapter
 * and rewrites the title. mIsPremium and the two ad fields are shared by onCreate, the ad
 * callbacks and the menu, so what each sees depends on which of these ran first.
 */
package norlabex.activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import norlabex.AppRater;
import norlabex.CLApplication;
import norlabex.Constants;
import norlabex.adapters.CalendarListAdapter;
import norlabex.calendar.R;
import norlabex.data.Festividad;
import norlabex.layouts.FestividadItem;
import norlabex.preferences.Prefs;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.millennialmedia.InlineAd;
import com.millennialmedia.InterstitialAd;
import com.millennialmedia.MMException;

import java.util.List;

/**
 * Activity whose fields are filled mostly in onCreate; the menu fields stay null until
 * onCreateOptionsMenu runs.
 */
public class Calendar extends AppCompatActivity {
	/**
	 * Dialog id recognised by onCreateDialog; any other id yields no dialog.
	 */
	private static final int PROGRESS_DIALOG = 0;
	protected static final String TAG = Calendar.class.getName();
	
	protected Prefs mPrefs;
	protected CLApplication mApplication;
	/**
	 * Adapter behind mList; its rows and colors are replaced only when returnRes runs.
	 */
	protected CalendarListAdapter mAdapter;
	protected ListView mList;
	/**
	 * Title above the list; returnRes rewrites it with the event count or the no-events text.
	 */
	protected TextView mTvTitle;
    /**
     * mMenuItemRemoveAds and remove_ads end up holding the same menu_buy item, both assigned in
     * onCreateOptionsMenu.
     */
    protected MenuItem    mMenuItemRemoveAds;
	protected ViewGroup adContainer;
	protected MenuItem remove_ads;
	private ProgressDialog mProgressDialog;

    /**
     * Ad placement size picked in onCreate: the leaderboard size if it fits, else the medium
     * banner if it fits, else the plain banner size.
     */
    protected int mPlacementWidth;
    protected int mPlacementHeight;

	/**
	 * Shared analytics tracker; every hit in this class sets the screen name first and then sends
	 * an app-view hit, so the two calls must stay in that order.
	 */
	public Tracker mTracker;
	
	/**
	 * Starts false and becomes true in onCreate only for the pro build or an emulator; nothing in
	 * this class sets it back to false.
	 */
	private boolean mIsPremium = false;
	/**
	 * Logs the flag each time it is read, then returns it.
	 */
	public boolean isPremium() {
		Log.e(TAG, "isPremium:"+mIsPremium);
		return mIsPremium;
	}


	// Millennial Media ads
	private InlineAd mMMAdView;
	/**
	 * Created in onCreate; set back to null by the onClosed callback and by the premium branch of
	 * updateUi.
	 */
	private InterstitialAd mMMInterAdView = null;
	
	/**
	 * Builds the screen in a fixed order: views and font, ad creation, analytics hits, placement
	 * size, adapter, premium status, updateUi, and last the list with its adapter.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_calendar);
		AssetManager am = getApplicationContext().getAssets();
		// Loads the custom font from assets; each dialog below loads the same file again rather
		// than reusing this instance.
		Typeface typeface = Typeface.createFromAsset(am, String.format("fonts/%s", "AvenirLTStd-Book.otf"));

		mTvTitle = (TextView)findViewById(R.id.tvTitle);
		mTvTitle.setTypeface(typeface);
		adContainer = (ViewGroup) findViewById(R.id.ad_container);
        ActionBar actionBar = getSupportActionBar();
		actionBar.setTitle(getString(R.string.actionbar_title));

		mApplication = (CLApplication) getApplication();
		mPrefs = new Prefs(getApplicationContext());

		// Millennial Media ads, none in the full version
		boolean fullVersion = getResources().getBoolean(R.bool.pro_vesion) || Constants.isEmulator();
		try {

			// The interstitial object is created in every build, but load is called only when ads
			// are enabled and the mInterstitialShown flag on CLApplication is still false.
			mMMInterAdView = InterstitialAd.createInstance(getString(R.string.MillenialLaunch));
			if (mMMInterAdView != null && !mApplication.mInterstitialShown && !fullVersion) {
				mMMInterAdView.load(this, null);
			}

			// Uses a tablet-specific placement id when Constants.isTablet is true; the banner is
			// bound to adContainer and set to refresh every 10000 ms, that is every 10 seconds.
			mMMAdView = InlineAd.createInstance(Constants.isTablet(this) ? getString(R.string.MillenialTopTablet) : getString(R.string.MillenialTop), adContainer);
			if (mMMAdView != null && !fullVersion) {
				mMMAdView.setRefreshInterval(10000);
				InlineAd.InlineAdMetadata inlineAdMetadata = new InlineAd.InlineAdMetadata()
						.setAdSize(InlineAd.AdSize.BANNER);
				mMMAdView.request(inlineAdMetadata);
			}

		} catch (MMException e) {
			// An MMException from any call in the block skips the rest of it, so a failure on the
			// interstitial also leaves the banner unrequested and possibly null.
			Log.e(TAG, "Error creating interstitial ad", e);
		}

		// Google Analytics
        mTracker = CLApplication.getTagManager().getGaTracker();
		// One entry-point hit is sent on every onCreate, followed by exactly one of the two launch
		// hits below.
		mTracker.setScreenName(getString(R.string.entry_point));
		mTracker.send(new HitBuilders.AppViewBuilder().build());

        if(mPrefs.getFirstTime()){ // FIRST LAUNCH
			mTracker.setScreenName(getString(R.string.first_time));
			mTracker.send(new HitBuilders.AppViewBuilder().build());
            // The first-launch flag is cleared and saved at once, so later onCreate calls report
            // not_first_time.
            mPrefs.setFirstTime(false);
            mPrefs.save();
        } else {
			mTracker.setScreenName(getString(R.string.not_first_time));
			mTracker.send(new HitBuilders.AppViewBuilder().build());
        }

		// Choose the best placement
		mPlacementWidth = Constants.BANNER_AD_WIDTH;
		mPlacementHeight = Constants.BANNER_AD_HEIGHT;

		// Tries the widest format first; for example, a screen that cannot fit the leaderboard
		// width but can fit the medium banner width gets the medium sizes.
		if (Constants.canFit(this, Constants.IAB_LEADERBOARD_WIDTH)) {
			mPlacementWidth = Constants.IAB_LEADERBOARD_WIDTH;
			mPlacementHeight = Constants.IAB_LEADERBOARD_HEIGHT;
		}
		else if (Constants.canFit(this, Constants.MED_BANNER_WIDTH)) {
			mPlacementWidth = Constants.MED_BANNER_WIDTH;
			mPlacementHeight = Constants.MED_BANNER_HEIGHT;
		}

		// Anonymous subclass whose getHeaderView always returns null, so no header views are
		// supplied from here.
		mAdapter = new CalendarListAdapter(Calendar.this) {
			@Override
			protected View getHeaderView(String caption, int index, View convertView, ViewGroup parent) {
				return null;
			}
		};

		// Repeats the fullVersion test to set the premium flag; onCreateOptionsMenu also hides the
		// item from mIsPremium, which covers the case where remove_ads is still null here.
		if (getResources().getBoolean(R.bool.pro_vesion) || Constants.isEmulator()) { // Full version
			mIsPremium = true;
			if (remove_ads != null) {
				remove_ads.setVisible(false);
			}
		}

		// Must run after the premium decision above, because the AppRater callback reads
		// mIsPremium to choose between wiring ad listeners and dropping the ads.
		updateUi();
		
		mList = (ListView) findViewById(R.id.list);
		// The list's rows come only from what returnRes puts into the adapter.
		mList.setAdapter(mAdapter);
		if (getResources().getBoolean(R.bool.edit_events)) // Long-press edit only if editing is allowed
		{
			mList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
				@Override
				public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
					// The pressed row is cast to FestividadItem to reach its Festividad, so every
					// row the adapter returns must be that view type; returning false reports the
					// long press as not consumed.
					Festividad f = ((FestividadItem) view).getFestividad();
					modifyDay(f);
					return false;
				}
			});
		}
	}
	
	/**
	 * Sends an about-dialog hit, then shows the about text in a dialog with e-mail addresses
	 * turned into tappable links.
	 */
	protected void menuAbout()
	{
		mTracker.setScreenName("/about_dialog");
		mTracker.send(new HitBuilders.AppViewBuilder().build());
		SpannableString text = SpannableString.valueOf(getText(R.string.abouttext));
		Linkify.addLinks(text, Linkify.EMAIL_ADDRESSES);
		
		TextView aboutText = new TextView(this); 
		aboutText.setText(text); 
		aboutText.setTextSize(18);
		aboutText.setPadding(3, 3, 3, 3);
		// A mask of -1 has every bit set; LinkMovementMethod makes the link spans respond to taps.
		aboutText.setAutoLinkMask(-1);
		aboutText.setMovementMethod(LinkMovementMethod.getInstance());
				
		AlertDialog aboutDialog = new AlertDialog.Builder(this)
		.setTitle(getResources().getString(R.string.version))
		.setIcon(android.R.drawable.ic_dialog_info)
		.setView(aboutText)
		.setPositiveButton(R.string.ok, null)
		.create();

		aboutDialog.show();	
	}
	
	/**
	 * Opens Color_Customizator with the premium flag passed under Constants.EXTRA_PREMIUM.
	 */
	protected void menuColors()
	{
		mTracker.setScreenName("/menu_colors");
		mTracker.send(new HitBuilders.AppViewBuilder().build());
		Intent intent = new Intent(this, Color_Customizator.class);
		intent.putExtra(Constants.EXTRA_PREMIUM, mIsPremium);
		startActivity(intent);
	} 
	
	/**
	 * Edits an existing Festividad in a dialog prefilled with its name and date; save and delete
	 * both change the shared CLApplication store.
	 */
	protected void modifyDay(final Festividad f)
	{
		mTracker.setScreenName("/modify_day_dialog");
		mTracker.send(new HitBuilders.AppViewBuilder().build());
		final Dialog dialog = new Dialog(this);
		dialog.setTitle(getString(R.string.modifyday));
	    // setContentView must come before the findViewById calls below, since they search the
	    // dialog's own content.
	    dialog.setContentView(R.layout.updateday);
		dialog.show();
		AssetManager am = getApplicationContext().getAssets();
		Typeface typeface = Typeface.createFromAsset(am, String.format("fonts/%s", "AvenirLTStd-Book.otf"));
		TextView tvTitle = (TextView) dialog.findViewById(R.id.title);
		tvTitle.setTypeface(typeface);		
		
		final EditText etName = (EditText) dialog.findViewById(R.id.etName);
		etName.setTypeface(typeface);	
		etName.setText(f.getName());
		
		final DatePicker datePicker = (DatePicker) dialog.findViewById(R.id.datePicker);
		// DatePicker months count from zero, as do the java.util.Calendar months used on save, so
		// the picker value passes straight through; f.getMonth must use the same numbering.
		datePicker.updateDate(f.getYear(), f.getMonth(), f.getDay());
        Button btnSave = (Button) dialog.findViewById(R.id.btnSave);
        btnSave.setTypeface(typeface);
        Button btnDelete = (Button) dialog.findViewById(R.id.btnDelete);
        btnDelete.setTypeface(typeface);
        Button btnCancelar = (Button) dialog.findViewById(R.id.btnCancel);
        btnCancelar.setTypeface(typeface);
        btnCancelar.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {// CANCEL
                dialog.cancel();
            }
        });
		// Deletion needs a second confirmation; only its OK button removes f, sends a hit and
		// closes both the confirmation and the edit dialog.
		btnDelete.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{// ASK BEFORE DELETING
							
				AlertDialog alertDialog = new AlertDialog.Builder(Calendar.this)
		        .setTitle(getResources().getString(R.string.delete))
		        .setIcon(android.R.drawable.ic_menu_close_clear_cancel)
		        .setMessage(getResources().getString(R.string.delete))
		        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener(){
		            public void onClick(DialogInterface theDialog, int id){
		            	// DELETE
		            	mApplication.deleteFestividad(f);
						mTracker.setScreenName("/delete_day");
						mTracker.send(new HitBuilders.AppViewBuilder().build());
		            	theDialog.cancel();
		            	dialog.cancel();
		            	onResume();
		            }
				 })
		        .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface theDialog, int id)
					{
						// No just closes the confirmation, leaving the edit dialog open.
						theDialog.cancel();
					}
				}).create();
		        alertDialog.show();
			}
	
		});	
		
		btnSave.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{// SAVE
				// Clearing focus commits any date still being typed into the picker before its
				// values are read.
				datePicker.clearFocus();
				String name = etName.getText().toString();
				
				// An empty name shows a toast and keeps the dialog open; a name made only of
				// spaces has length above zero and is accepted.
				if (name.length() > 0) { // NAME IS REQUIRED
					// getInstance starts at the current moment and set replaces only year, month
					// and day, so the stored time keeps the current hour and minute; saving 5
					// March at 14:30 stores 5 March 14:30 local time.
					java.util.Calendar time = java.util.Calendar.getInstance();
					time.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
					f.setTime(time.getTimeInMillis());
					f.setName(name); 
					// The type is forced to "e" on every save, whatever f held before.
					f.setType("e");
					// The update is keyed by f's own id, so the same entry is overwritten rather
					// than a new one added.
					mApplication.modifyFestividad(f, f.getId());
					dialog.dismiss();
					// Reload festividades
					mApplication.loadFestividades();
					runOnUiThread(returnRes);	
					mTracker.setScreenName("/day_modified");
					mTracker.send(new HitBuilders.AppViewBuilder().build());
					onResume();
				} 
				else {
					Toast.makeText(Calendar.this, getString(R.string.event_without_name), Toast.LENGTH_LONG).show();	
				}
			}
		});	
	}
	
	/**
	 * Builds a new Festividad from the name, date and repeat choice in a dialog and adds it to the
	 * shared CLApplication store; no screen hit is sent when it opens.
	 */
	protected void addNewDay()
	{
		final Dialog dialog = new Dialog(this);
		dialog.setTitle(getString(R.string.addnewday));
	    dialog.setContentView(R.layout.newday);
		dialog.show();	
		AssetManager am = getApplicationContext().getAssets();
		Typeface typeface = Typeface.createFromAsset(am, String.format("fonts/%s", "AvenirLTStd-Book.otf"));
		TextView tvTitle = (TextView) dialog.findViewById(R.id.title);
		tvTitle.setTypeface(typeface);
		
		TextView tvDate = (TextView) dialog.findViewById(R.id.date);
		tvDate.setTypeface(typeface);
        TextView tvRepeat = (TextView) dialog.findViewById(R.id.repeat);
        tvRepeat.setTypeface(typeface);
		
		final EditText etName = (EditText) dialog.findViewById(R.id.etName);
		etName.setTypeface(typeface);		
		
		final DatePicker datePicker = (DatePicker) dialog.findViewById(R.id.datePicker);
        final Spinner repeatSpinner = (Spinner) dialog.findViewById(R.id.spinner);

        // Create an ArrayAdapter using the string array and a default spinner layout
        ArrayAdapter<CharSequence> spinnerAdapter = ArrayAdapter.createFromResource(this, R.array.repeat_array, android.R.layout.simple_spinner_item);

        // Specify the layout to use when the list of choices appears
        spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        // Apply the adapter to the spinner
        repeatSpinner.setAdapter(spinnerAdapter);

		Button btnCancel = (Button) dialog.findViewById(R.id.btnCancelar);
		btnCancel.setTypeface(typeface);
		
		Button btnAceptar = (Button) dialog.findViewById(R.id.btnAceptar);
		btnAceptar.setTypeface(typeface);
		
		btnCancel.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				dialog.dismiss();
			}	
		});

		btnAceptar.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Same commit-then-read step and same rule as in modifyDay: an empty name is
				// refused with a toast.
				datePicker.clearFocus();
				String name = etName.getText().toString();
				if (name.length() > 0) { // NAME IS REQUIRED
					Festividad f = new Festividad(Calendar.this);
					java.util.Calendar time = java.util.Calendar.getInstance();
					// As in modifyDay, only the date fields are replaced, so the new entry keeps
					// the current time of day.
					time.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
					f.setTime(time.getTimeInMillis());
					f.setName(name);
                    // The stored repeat value is the spinner position, so the order of
                    // R.array.repeat_array defines its meaning, with the first entry stored as 0.
                    int repeatValue = repeatSpinner.getSelectedItemPosition();
                    f.setRepeat(repeatValue);
					f.setType("e");
					// The new entry is also typed "e", like edited ones.
					mApplication.addFestividad(f);
					dialog.dismiss();
					// Reload festividades
					mApplication.loadFestividades();
					runOnUiThread(returnRes);
					mTracker.setScreenName("/new_day_added");
					mTracker.send(new HitBuilders.AppViewBuilder().build());
					onResume();
				} else {
					Toast.makeText(Calendar.this, getString(R.string.event_without_name), Toast.LENGTH_LONG).show();	
				}
			}	
		});
	} 
	
	/**
	 * Pushes the current list and the six saved colors into the adapter, then rewrites the title;
	 * it does not reload anything itself, so callers reload the CLApplication list first.
	 */
	protected Runnable returnRes = new Runnable()
	{
		public void run()
		{
			List<Festividad> listOfFestividades = mApplication.getCurrentFestividades();
			mAdapter.setCurrentFestividades(listOfFestividades);
			// Colors go in as header, first row, then second row, each as background followed by
			// text.
			mAdapter.setColor(mPrefs.get_color_header_background(), mPrefs.get_color_header_text(), mPrefs.get_color_row1_background(), mPrefs.get_color_row1_text(), mPrefs.get_color_row2_background(), mPrefs.get_color_row2_text());
			mAdapter.notifyDataSetChanged(); // CHANGE DATA SET
			
			// The branch tests the list size, but the number shown comes from mAdapter.getCount; a
			// count of 3 gives the title "3 " followed by the future_events string.
			if(listOfFestividades.size()>0)  // IF ITEMS ON LIST, UPDATE 
				mTvTitle.setText(mAdapter.getCount() + " " + getString(R.string.future_events));
			else
				mTvTitle.setText(getString(R.string.no_events));		
		}
	};

	/**
	 * With in-app purchase enabled only the remove_ads hit is sent here; otherwise it sends a
	 * full-version hit and opens the store page for the package named by R.string.pro_version.
	 */
	public void menuBuy() {

		if (getResources().getBoolean(R.bool.inapp_purchase)) {
			// In-app purchase is only tracked here
			mTracker.setScreenName("/remove_ads");
			mTracker.send(new HitBuilders.AppViewBuilder().build());
		} else {
			mTracker.setScreenName("/get_full_version");
			mTracker.send(new HitBuilders.AppViewBuilder().build());

			// The market: scheme needs an installed store app; with none, startActivity throws
			// ActivityNotFoundException, which is logged and ignored so the activity keeps
			// running.
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getString(R.string.pro_version)));
			try {
				startActivity(intent);
			} catch (ActivityNotFoundException e) {
				Log.w(TAG, "No app store to open", e);
			}
		}
	}

    protected void updateUi() {
		Log.i(TAG, "updateUi");
        // All ad wiring happens inside onDismissAppRater, so nothing below runs until AppRater
        // invokes that callback.
        AppRater.app_launched(Calendar.this, new AppRater.Listener(){
			@Override
			public void onDismissAppRater() {
				Log.i(TAG, "onDismissAppRater");

				// Ads are set up only if not premium and not inneractive
                if (!mIsPremium && !getResources().getBoolean(R.bool.inneractive)) {
					if (mMMInterAdView != null) {
						mMMInterAdView.setListener(new InterstitialAd.InterstitialListener() {

							@Override
							public void onLoaded(InterstitialAd interstitialAd) {
								Log.i(TAG, "Interstitial Ad loaded.");
								mTracker.setScreenName("/interstitial_loaded");
								mTracker.send(new HitBuilders.AppViewBuilder().build());
								// Show interstitial ad content.
								try {
									// The interstitial is shown as soon as onLoaded fires, hosted
									// by this activity; a show failure is only logged.
									mMMInterAdView.show(Calendar.this);
								} catch (MMException e) {
									Log.i(TAG, "Unable to show interstitial ad content, exception occurred");
									e.printStackTrace();
								}
							}

							@Override
							public void onLoadFailed(InterstitialAd interstitialAd, InterstitialAd.InterstitialErrorStatus interstitialErrorStatus) {
								Log.i(TAG, "Interstitial Ad load failed.");
								mTracker.setScreenName("/interstitial_load_failed");
								mTracker.send(new HitBuilders.AppViewBuilder().build());
							}

							@Override
							public void onShown(InterstitialAd interstitialAd) {
								Log.i(TAG, "Interstitial Ad shown.");
								mTracker.setScreenName("/interstitial_ad_shown");
								mTracker.send(new HitBuilders.AppViewBuilder().build());
								// Setting this flag on CLApplication stops later onCreate calls
								// from loading another interstitial while that application object
								// lives.
								mApplication.mInterstitialShown = true;
							}

							@Override
							public void onShowFailed(InterstitialAd interstitialAd, InterstitialAd.InterstitialErrorStatus interstitialErrorStatus) {
								Log.i(TAG, "Interstitial Ad show failed.");
								mTracker.setScreenName("/interstitial_show_failed");
								mTracker.send(new HitBuilders.AppViewBuilder().build());
							}

							@Override
							public void onClosed(InterstitialAd interstitialAd) {
								mTracker.setScreenName("/interstitial_ad_closed");
								mTracker.send(new HitBuilders.AppViewBuilder().build());
								Log.i(TAG, "Interstitial Ad closed.");
								// After close the reference is dropped, so the premium branch
								// finds no interstitial to clear.
								mMMInterAdView = null;
							}

							@Override
							public void onClicked(InterstitialAd interstitialAd) {
								Log.i(TAG, "Interstitial Ad clicked.");
								mTracker.setScreenName("/interstitial_ad_clicked");
								mTracker.send(new HitBuilders.AppViewBuilder().build());
							}

							@Override
							public void onAdLeftApplication(InterstitialAd interstitialAd) {
								Log.i(TAG, "Interstitial Ad left application.");
							}

							@Override
							public void onExpired(InterstitialAd interstitialAd) {
								Log.i(TAG, "Interstitial Ad expired.");
							}
						});
					} else {
						Log.w(TAG, "Unable to show interstitial. Ad not loaded.");
					}

					String topBanner = Constants.isTablet(Calendar.this) ? getString(R.string.MillenialTopTablet) : getString(R.string.MillenialTop);
					Log.i(TAG, "Top banner: " + topBanner);
					if (mMMAdView != null) {
						mMMAdView.setListener(new InlineAd.InlineListener() {
							@Override
							public void onRequestSucceeded(InlineAd inlineAd) {
								Log.i(TAG, "Inline Ad loaded.");
								// Show the ad.
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										adContainer.setVisibility(View.VISIBLE);
									}
								});
							}

							@Override
							public void onRequestFailed(InlineAd inlineAd, InlineAd.InlineErrorStatus errorStatus) {
								Log.i(TAG, errorStatus.toString());
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										// GONE rather than INVISIBLE, so a failed banner takes no
										// layout space.
										adContainer.setVisibility(View.GONE);
									}
								});
							}

							@Override
							public void onClicked(InlineAd inlineAd) {
								Log.i(TAG, "Inline Ad clicked.");
							}

							@Override
							public void onResize(InlineAd inlineAd, int newWidth, int newHeight) {
								Log.i(TAG, "Inline Ad starting resize.");
							}

							@Override
							public void onResized(InlineAd inlineAd, int width, int height, boolean toOriginalSize) {
								Log.i(TAG, "Inline Ad resized.");
							}

							@Override
							public void onExpanded(InlineAd inlineAd) {
								Log.i(TAG, "Inline Ad expanded.");
							}

							@Override
							public void onCollapsed(InlineAd inlineAd) {
								Log.i(TAG, "Inline Ad collapsed.");
							}

							@Override
							public void onAdLeftApplication(InlineAd inlineAd) {
								Log.i(TAG, "Inline Ad left application.");
							}
						});
					}

				} else if (mIsPremium) { // In case it's premium remove the ads
					// Remove ads if present and premium
					if (mMMInterAdView != null) {
						mMMInterAdView = null;
					}

					if (mMMAdView != null) {
						mMMAdView = null;
					}

					// Remove ads menu
					if (mMenuItemRemoveAds != null) {
						Log.d(TAG, "mMenuItemRemoveAds not null - disabled");
						mMenuItemRemoveAds.setEnabled(false);
					} else {
						Log.d(TAG, "mMenuItemRemoveAds null");
					}

				}
			}
        });
	}

    @Override
    public void onBackPressed() {
        // Back never leaves directly; doExit asks for confirmation first.
        doExit();
    }

    private void doExit(){
		// The dialog is not cancelable, so back or an outside tap cannot dismiss it; only OK
		// finishes the activity, and each answer sends its own hit.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getResources().getString(R.string.version))
        .setMessage(getResources().getString(R.string.exit))
        .setCancelable(false)
        .setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
				mTracker.setScreenName("/exit");
				mTracker.send(new HitBuilders.AppViewBuilder().build());
            	Calendar.this.finish();
            }
        })
        .setNegativeButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				mTracker.setScreenName("/exit_no");
				mTracker.send(new HitBuilders.AppViewBuilder().build());
				dialog.cancel();
			}
        });
       	builder.show();
    }
    
    @Override
    protected void onDestroy()
    {
        super.onDestroy();
    }
    
    @Override
    protected void onResume()
    {
		super.onResume();

    }
    
    @Override
    protected void onPause()
    {
		super.onPause();
    }
	
	/** {@inheritDoc} */
    @Override
	public boolean onCreateOptionsMenu(Menu menu) {
        // The menu resource must contain menu_buy, since findItem returns null otherwise and the
        // visibility call would throw; the item is hidden for premium users.
        getMenuInflater().inflate(R.menu.menu_calendar_actions, menu);
        remove_ads = mMenuItemRemoveAds = menu.findItem(R.id.menu_buy);
        remove_ads.setVisible(!mIsPremium);
        return super.onCreateOptionsMenu(menu);

    }
    
    
    /** {@inheritDoc} */
    @Override
    protected Dialog onCreateDialog(int id) {
    	  // Only PROGRESS_DIALOG builds a dialog, a spinner-style ProgressDialog kept in
    	  // mProgressDialog; any other id returns null.
    	  switch (id) {
    	  
    	  case PROGRESS_DIALOG:
    	    mProgressDialog = new ProgressDialog(this);
    	    mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
    	    mProgressDialog.setMessage(getString(R.string.reading_friends));
    	    mProgressDialog.setTitle(getString(R.string.please_wait));
    	    return mProgressDialog;
    	    
    	  default:
    	    return null;
    	  }
    	      
    }
}
