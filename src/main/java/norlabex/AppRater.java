/*
 * Decides on each launch whether to show one of three prompts: a like question, a rate request or
 * a buy offer. Persistent counters and flags in Prefs drive the choice, and the user's answers
 * update those flags. Two static fields, the shared Prefs and the Listener, tie the dialogs
 * together, and app_launched must run first because it creates the Prefs. The activity passed in
 * must be a norlabex.activities.Calendar, since its tracker and premium state are used. Most exits
 * notify the Listener so the caller can carry on.
 */
package norlabex;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import norlabex.activities.Calendar;
import norlabex.calendar.R;
import norlabex.preferences.Prefs;

import com.google.android.gms.analytics.HitBuilders;

public class AppRater {


    /**
     * Replaced on every app_launched call; button handlers read it at click time, so they use the
     * listener from the latest launch check.
     */
    private static Listener mListener;

    /**
     * Created lazily in app_launched and then shared by all dialogs; calling a show method first
     * would dereference it while still null.
     */
    private static Prefs mPrefs;

    public interface Listener {
        void onDismissAppRater();
    }

    /**
     * Adds one to the stored launch count, records the first-launch time if unset, and picks at
     * most one dialog once both the launch-count and day thresholds from resources are met.
     */
    public static void app_launched(final Activity activity, final Listener listener) {
        mListener = listener;

        if (mPrefs == null) {
            mPrefs = new Prefs(activity);
        }

        // Increment launch counter
        Long launch_count = mPrefs.getLaunchCount() + 1L;
        mPrefs.setLaunchCount(launch_count);

        // Get date of first launch
        Long date_firstLaunch = mPrefs.getDateFirstLaunch();

        // Zero means no first launch has been stored yet, so the current time becomes the start of
        // the waiting period.
        if (date_firstLaunch == 0L) {
            date_firstLaunch = System.currentTimeMillis();
            mPrefs.setDateFirstLaunch(date_firstLaunch);
        }

        // Wait at least n launches and n days before opening
        if (launch_count >= activity.getResources().getInteger(R.integer.apprater_launches_until_prompt)
                && System.currentTimeMillis() >= date_firstLaunch +
                    (activity.getResources().getInteger(R.integer.days_until_prompt) * 24 * 60 * 60 * 1000)) {
            // Reached only past both thresholds; for example, with 5 launches and 3 days
            // configured, the 5th launch at least 259,200,000 ms after the first qualifies. The
            // like dialog comes first, for non-premium users whose like flag is still set;
            // otherwise the rate dialog, unless declined or done before; otherwise the buy offer.
            if(mPrefs.getShowLike() && !((Calendar)activity).isPremium()) {
                showLikeDialog(activity);
            } else {
                if (!mPrefs.getDontShowAgain()) {
                    showRateDialog(activity);
                }
                else {
                    // Only non-premium users who haven't answered the buy offer see it; everyone
                    // else goes straight back to the listener.
                    if(!((Calendar)activity).isPremium() && mPrefs.getShowBuy()){
                        showBuyDialog(activity);
                    }else{
                        mListener.onDismissAppRater();
                    }
                }
            }
        }
        else{
            // Before the thresholds are met no dialog appears, and the caller is released at once.
            mListener.onDismissAppRater();
        }

        // Persists the new launch count and first-launch date; this runs right after a dialog is
        // shown, not after the user answers, because dialogs don't block.
        mPrefs.save();

    }

    /**
     * Shows a non-cancelable offer, so only its two buttons close it; both clear the buy flag, and
     * the offer is not shown again.
     */
    public static void showBuyDialog(final Activity activity) {

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(activity.getResources().getString(R.string.buy))
                .setMessage(activity.getResources().getString(R.string.buy_desc))
                .setCancelable(false)
                .setPositiveButton(activity.getResources().getString(R.string.buy_ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        mPrefs.setShowBuy(false);
                        mPrefs.save();
                        //record in ga
                        ((Calendar)activity).mTracker.setScreenName("/get_full_version_popup");
                        ((Calendar)activity).mTracker.send(new HitBuilders.AppViewBuilder().build());
                    }
                })
                .setNegativeButton(activity.getResources().getString(R.string.buy_no), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        //send info to GA
                        ((Calendar)activity).mTracker.setScreenName("/disable_get_full_version_popup");
                        ((Calendar)activity).mTracker.send(new HitBuilders.AppViewBuilder().build());
                        //record mPrefs
                        mPrefs.setShowBuy(false);
                        mPrefs.save();
                        dialog.cancel();
                        mListener.onDismissAppRater();
                    }
                });
        builder.show();
    }

    /**
     * Logs the view, then asks whether the user likes the app. Yes leads to the rate dialog; No
     * opens a mail chooser for feedback.
     */
    public static void showLikeDialog(final Activity context) {

        ((Calendar) context).mTracker.setScreenName("/show_like_dialog");
        ((Calendar) context).mTracker.send(new HitBuilders.AppViewBuilder().build());
        // The flag is cleared before the dialog appears, so the like question is shown once even
        // if it is closed without pressing a button.
        mPrefs.setShowLike(false);
        mPrefs.save();

        final Dialog dialog = new Dialog(context);
        dialog.setTitle(context.getString(R.string.alert_dialog_title_like));

        LinearLayout ll = new LinearLayout(context);
        ll.setOrientation(LinearLayout.VERTICAL);
        // Minimum width is the display width minus 50 px, e.g. a 1080 px wide screen gives 1030
        // px.
        ll.setMinimumWidth(context.getWindow().getWindowManager().getDefaultDisplay().getWidth() - 50);

        Button b1 = new Button(context);
        b1.setText(context.getString(R.string.yes));
        b1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //yes
                ((Calendar)context).mTracker.setScreenName("/like");
                ((Calendar)context).mTracker.send(new HitBuilders.AppViewBuilder().build());
                // The rate dialog is opened before this one is dismissed, so the user moves
                // straight from one prompt to the next.
                showRateDialog(context);
                dialog.dismiss();
                mListener.onDismissAppRater();
            }
        });
        ll.addView(b1);


        // Saying no also sets the don't-show-again flag, so later eligible launches skip the rate
        // dialog and fall through to the buy offer or the listener.
        Button b2 = new Button(context);
        b2.setText(context.getString(R.string.no));
        b2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //no
                //dont show again
                mPrefs.setDontShowAgain(true);
                mPrefs.save();
                ((Calendar)context).mTracker.setScreenName("/dislike");
                ((Calendar)context).mTracker.send(new HitBuilders.AppViewBuilder().build());

                //open up the dialog to send feedback via mail
                Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
                // The message/rfc822 type narrows the chooser to apps that handle mail.
                emailIntent.setType("message/rfc822");
                emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[] {
                        "feedback@mail.example"
                });
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.version));
                emailIntent.putExtra(Intent.EXTRA_TEXT, context.getString(R.string.my_feedback));
                // Without a mail app the chooser cannot start, and a short toast explains this
                // instead of the app crashing.
                try {
                    context.startActivity(Intent.createChooser(emailIntent, context.getString(R.string.send_email)));
                }
                // If no mail clients are installed on the device:
                catch (android.content.ActivityNotFoundException ex) {
                    Toast.makeText(context,
                            context.getString(R.string.no_email_clients),
                            Toast.LENGTH_SHORT).show();
                }

                dialog.dismiss();
                mListener.onDismissAppRater();
            }
        });
        ll.addView(b2);

        dialog.setContentView(ll);
        dialog.show();

    }

    /**
     * Logs the view and builds a dialog with a message and three buttons: rate now, later, and
     * never.
     */
    public static void showRateDialog(final Activity activity) {

        // A finishing activity can't host a new dialog; in that case nothing is shown and the
        // listener is not notified here.
        if(!activity.isFinishing()) {
            final Dialog dialog = new Dialog(activity);
            ((Calendar) activity).mTracker.setScreenName("/show_rate_dialog");
            ((Calendar) activity).mTracker.send(new HitBuilders.AppViewBuilder().build());
            dialog.setTitle(activity.getString(R.string.thank_you));
            //add a layout to put the textview and button
            LinearLayout ll = new LinearLayout(activity);
            ll.setOrientation(LinearLayout.VERTICAL);
            ll.setMinimumWidth(activity.getWindow().getWindowManager()
                    .getDefaultDisplay().getWidth() - 50);

            //textview
            TextView tv = new TextView(activity);
            tv.setText(activity.getString(R.string.we_are_happy));
            tv.setTextColor(Color.WHITE);
            tv.setGravity(Gravity.CENTER);
            tv.setWidth(240);
            tv.setPadding(10, 10, 10, 10);
            ll.addView(tv);

            //ok button
            Button rateButton = new Button(activity);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
            ); //width, height
            // Margins here are in pixels and put 20 px between the message and the first button.
            params.topMargin = 20;

            rateButton.setLayoutParams(params);
            rateButton.setText(activity.getString(R.string.alert_dialog_ok_ratings));
            rateButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((Calendar) activity).mTracker.setScreenName("/rate_app");
                    ((Calendar) activity).mTracker.send(new HitBuilders.AppViewBuilder().build());
                    try {
                        // Opens the store page for the package name held in resources; if no store
                        // app can handle the URI the exception is ignored and the flow continues.
                        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getString(R.string.app_market_name))));
                    } catch (ActivityNotFoundException ex) {
                        // No app store on this device
                    }
                    // Set whether or not the store opened, so a press on rate ends the rate
                    // prompts for good.
                    mPrefs.setDontShowAgain(true);
                    mPrefs.save();
                    dialog.dismiss();
                    mListener.onDismissAppRater();
                }
            });
            ll.addView(rateButton);

            Button rateLaterButton = new Button(activity);
            rateLaterButton.setText(activity.getString(R.string.alert_dialog_later_ratings));
            rateLaterButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((Calendar) activity).mTracker.setScreenName("/rate_app_later");
                    ((Calendar) activity).mTracker.send(new HitBuilders.AppViewBuilder().build());
                    // Later leaves every flag untouched, so the next launch past the thresholds
                    // shows this dialog again.
                    dialog.dismiss();
                    mListener.onDismissAppRater();
                }
            });
            ll.addView(rateLaterButton);

            //cancel button
            Button noRateButton = new Button(activity);
            // A fresh copy is needed because the rate button still holds the first params object;
            // changing that one would move the rate button too.
            params = new LinearLayout.LayoutParams(params);
            params.topMargin = 50;
            noRateButton.setLayoutParams(params);
            noRateButton.setText(activity.getString(R.string.alert_dialog_cancel_ratings));
            noRateButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((Calendar) activity).mTracker.setScreenName("/no_rate");
                    ((Calendar) activity).mTracker.send(new HitBuilders.AppViewBuilder().build());
                    // Declining sets the same flag as rating, so both end the rate prompts.
                    mPrefs.setDontShowAgain(true);
                    mPrefs.save();
                    dialog.dismiss();
                    mListener.onDismissAppRater();
                }
            });
            ll.addView(noRateButton);

            dialog.setContentView(ll);
            dialog.show();
        }
    }
}
