/*
 * Renders one festivity as a list row with a name line, a relative-day line and a picture. Callers
 * must set the text color and the default image resource before setFestividad, because it reads
 * both. setFestividad sets the row's opacity by whether the date has passed and fills both texts.
 * It then either starts an asynchronous picture load through LoadImageAsyncTask, whose callbacks
 * clear and then set the picture, or shows the default image.
 */
package norlabex.layouts;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import norlabex.calendar.R;
import norlabex.data.Festividad;
import norlabex.tasks.LoadImageAsyncTask;

import java.net.URL;
import java.util.Locale;

public class FestividadItem extends RelativeLayout implements LoadImageAsyncTask.LoadImageAsyncTaskResponder {
	protected Festividad mFestividad;
	
	protected TextView mTvName;
	protected TextView mTvDate;
	protected ImageView mIvPicture;
	protected int mImageResource;
    protected int mTextColor;
    private Context mContext;
	/**
	 * Most recent picture load, kept so the next showPicture call can cancel it before starting
	 * another.
	 */
	private AsyncTask<URL, Void, Drawable> mLatestLoadTask; 
	
	public FestividadItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		mContext = context;
		// When the row is inflated from XML its children do not exist yet, so these lookups return
		// null here; onFinishInflate repeats them once the children are added.
		findViews();
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		
		findViews();
	}
	
	private void findViews() {
		mTvName = (TextView) findViewById(R.id.text1);
		mTvDate = (TextView) findViewById(R.id.date);
		mIvPicture = (ImageView) findViewById(R.id.ivPicture); 
	}
	
	public Festividad getFestividad() {
		return mFestividad;
	}
	
	public void setFestividad(Festividad festividad) {
		mFestividad = festividad;
                boolean showTime = getResources().getBoolean(R.bool.show_time);
		
		// Past festivities stay at half opacity: equal start and end values with fillAfter hold
		// the alpha after the 5 ms run. The else branch restores full opacity when a row is reused
		// for a current or future date.
		if( festividad.getDaysLeft()<0 ) {
            		AlphaAnimation anim = new AlphaAnimation(0.5f, 0.5f);
            		anim.setDuration(5); 
            		anim.setFillAfter(true); 
            		startAnimation(anim);			
		}
		else {
            		AlphaAnimation anim = new AlphaAnimation(1.0f, 1.0f);
            		anim.setDuration(5); 
            		anim.setFillAfter(true); 
            		startAnimation(anim);									
		}
		
		AssetManager am = mContext.getAssets();  
	    // The typeface is created from the asset on every call, so a missing font file fails here
	    // each time a row is bound.
	    Typeface typeface = Typeface.createFromAsset(am, String.format(Locale.US, "fonts/%s", "AvenirLTStd-Book.otf"));
		mTvName.setTypeface(typeface);
		mTvDate.setTypeface(typeface);

                // The local time is inserted only when the festivity has a positive time and the
                // show_time resource is on, giving weekday, day and time, then the name on a
                // second line.
                if( festividad.getTime() > 0 && showTime	) {
                    mTvName.setText(festividad.getDayOfWeek() + ", " + 
				festividad.getDay() + ". " + festividad.getLocalTime()
				+ ".\n" + festividad.getName());
                }
                else {
                    mTvName.setText(festividad.getDayOfWeek() + ", " + 
				festividad.getDay() + ".\n" + festividad.getName());
                }

		mTvName.setTextColor(mTextColor);
		
		// Example: 0 days gives the today text and 1 the tomorrow text; -3 gives "3 " plus the
		// days-ago text; 5 gives the days-left text, " 5 " and the days text.
		if( festividad.getDaysLeft() == 0  ) {
			mTvDate.setText(getResources().getText(R.string.today));
		}
		else if( festividad.getDaysLeft() == 1  ) {
			mTvDate.setText(getResources().getText(R.string.tomorrow));
		}
		else if( festividad.getDaysLeft() < 0 ) {
			mTvDate.setText(Math.abs(festividad.getDaysLeft()) + " " +
            				getResources().getText(R.string.days_ago));									
		}
		else {		//2 días o más
			mTvDate.setText(getResources().getText(R.string.days_left) + " " +
                String.valueOf(festividad.getDaysLeft()) + " " + getResources().getText(R.string.days));							
		}
		
		mTvDate.setTextColor(mTextColor);

		// Both branches depend on mImageResource, so setImageResource must run before this method
		// or resource 0 is used.
		if(festividad.getFacebook_id() != null){
			// Load the event picture
			showPicture();
		} else {
		    // No picture available. Display default image instead.
		    mIvPicture.setImageResource(mImageResource);
		}
	}

	public void setTextColor(int color) {
		mTextColor = color;
	}

	// Loads the event picture from the URL given by the festivity type
	public void showPicture() {
	    try {
	        // Cancelling the earlier load keeps a reused row from running loads for two
	        // festivities at once.
	        if (mLatestLoadTask != null) {
	        	mLatestLoadTask.cancel(true);
	            }
	            
	        // The URL comes from the festivity type. A malformed one throws before any task starts
	        // and falls through to the default image below.
	        mLatestLoadTask = new LoadImageAsyncTask(this).execute(new URL(mFestividad.getType()));
	        	}
	    	catch (Exception e) {
	    		// Not a picture address: display default image instead
	    		mIvPicture.setImageResource(mImageResource);
	    	}
	}

	@Override
	public void imageLoading() {
		// Clears the old picture while a load runs, so a reused row does not keep showing the
		// previous festivity's image.
		mIvPicture.setImageDrawable(null);
	}

	@Override
	public void imageLoadCancelled() {
		// Do nothing		
	}

	@Override
	public void imageLoaded(Drawable result) {
		mIvPicture.setImageDrawable(result);
	}

	public void setImageResource(int imageResId) {
	    mImageResource = imageResId;
	}

	public int getImageResource() {
	    return mImageResource;
	}
}
