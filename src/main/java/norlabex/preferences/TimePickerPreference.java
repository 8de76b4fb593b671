/*
 * Builds a new 24-hour TimePicker each time the dialog opens. On OK it stores the picked time as a
 * string, but only if the change listener accepts it.
 */
package norlabex.preferences;

import android.content.Context;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TimePicker;

// A dialog with a time picker: OK hands "H:M" to the change listener
public class TimePickerPreference extends DialogPreference {

	private TimePicker mTimePicker;

	public TimePickerPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected View onCreateDialogView() {
		mTimePicker = new TimePicker(getContext());
		mTimePicker.setIs24HourView(true);
		return mTimePicker;
	}

	@Override
	protected void onDialogClosed(boolean positiveResult) {
		super.onDialogClosed(positiveResult);
		if (positiveResult) {
			// Neither part is zero-padded, so 7:05 becomes "7:5".
			String time = mTimePicker.getCurrentHour() + ":" + mTimePicker.getCurrentMinute();
			// A listener that returns false vetoes the change, and nothing is persisted.
			if (callChangeListener(time)) {
				persistString(time);
			}
		}
	}
}
