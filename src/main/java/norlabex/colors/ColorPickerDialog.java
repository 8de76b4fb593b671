/*
 * Edits an ARGB colour in an AlertDialog: three seek bars from 0 to 255 hold red, green and blue,
 * each set from the colour passed in, while its alpha is kept aside and never edited. Every slider
 * move rebuilds the colour from all three bars and repaints the preview. OK hands that same colour
 * to the listener, and Cancel hands over only the dialog.
 */
package norlabex.colors;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import norlabex.calendar.R;

// Red, green and blue sliders over a preview of the colour
public class ColorPickerDialog extends AlertDialog {

	public interface ColorPickerDialogListener {
		void onOk(ColorPickerDialog dialog, int color);
		void onCancel(ColorPickerDialog dialog);
	}

	private final ColorPickerDialogListener mListener;
	/**
	 * Alpha of the starting colour, reapplied unchanged by getColor(); for example, 0x80FF0000
	 * keeps 0x80 whatever the sliders say.
	 */
	private final int mAlpha;
	private final SeekBar[] mSeekBars = new SeekBar[3];
	private final View mPreview;

	public ColorPickerDialog(Context context, int color, ColorPickerDialogListener listener) {
		super(context);
		mListener = listener;
		mAlpha = Color.alpha(color);

		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		mPreview = new View(context);
		mPreview.setMinimumHeight(100);
		layout.addView(mPreview);

		// The index order fixes which bar is which (0 red, 1 green, 2 blue) and must match the
		// argument order in getColor().
		int[] components = {Color.red(color), Color.green(color), Color.blue(color)};
		for (int i = 0; i < mSeekBars.length; i++) {
			mSeekBars[i] = new SeekBar(context);
			mSeekBars[i].setMax(255);
			mSeekBars[i].setProgress(components[i]);
			mSeekBars[i].setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
				@Override
				public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
					// fromUser is ignored, so programmatic progress changes repaint the preview as
					// well as user drags.
					mPreview.setBackgroundColor(getColor());
				}

				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {
				}

				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {
				}
			});
			layout.addView(mSeekBars[i]);
		}
		// Needed here because setProgress ran before each listener was attached, so no callback
		// has painted the starting colour yet.
		mPreview.setBackgroundColor(getColor());
		setView(layout);

		setButton(BUTTON_POSITIVE, context.getString(R.string.ok), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				// Both buttons call the listener without a null check, so a non-null listener is
				// required.
				mListener.onOk(ColorPickerDialog.this, getColor());
			}
		});
		setButton(BUTTON_NEGATIVE, context.getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				mListener.onCancel(ColorPickerDialog.this);
			}
		});
	}

	private int getColor() {
		// Color.argb packs (alpha<<24)|(r<<16)|(g<<8)|b; for example, alpha 255 with bars 255, 128
		// and 0 gives 0xFFFF8000.
		return Color.argb(mAlpha, mSeekBars[0].getProgress(), mSeekBars[1].getProgress(), mSeekBars[2].getProgress());
	}
}
