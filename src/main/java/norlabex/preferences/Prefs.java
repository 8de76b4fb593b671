/*
 * Keeps the app's settings in the private SharedPreferences file "PREFS_PRIVATE". Each getter
 * reads the stored value afresh under a fixed key, caches it in its field and returns it, using a
 * literal default when the key is absent. Setters only stage changes on one shared Editor, and
 * nothing is written until save() commits them. Until then, getters keep returning the old stored
 * values.
 */
package norlabex.preferences;

import android.content.Context;
import android.content.SharedPreferences;

public class Prefs {
	/**
	 * Default colors as ARGB ints whose top byte 0xff makes them opaque. They seed the color
	 * fields and serve as fallbacks when no color is stored or the editor is missing.
	 */
	protected static  int DEFAULT_COLOR_HEADER_BACKGROUND = 0xff000066;
	protected static  int DEFAULT_COLOR_HEADER_TEXT = 0xffffffff;
	protected static  int DEFAULT_COLOR_ROW1_BACKGROUND = 0xffffffff;
	protected static  int DEFAULT_COLOR_ROW1_TEXT = 0xff000000;
	protected static  int DEFAULT_COLOR_ROW2_BACKGROUND = 0xff3366cc;
	protected static  int DEFAULT_COLOR_ROW2_TEXT = 0xffffffff;
	

	private SharedPreferences _prefs = null;
	private SharedPreferences.Editor _editor = null;

	/**
	 * Cached copies of the last value each getter read. The sound, vibration, hour and minute
	 * getters return the cached copy when their editor guard fails, while the other getters return
	 * a fixed fallback.
	 */
	private boolean _show_welcome = true;
	private boolean _show_buy = true;
	private boolean _show_past_events = false;
	private boolean _show_like = true;
	private boolean _notification = false;
	/**
	 * The notification time is kept as a string, with "0" as the default both here and in its
	 * getter.
	 */
	private String _notification_time = "0";
	private boolean _first_time = true;
	private boolean _sound = false;
	private boolean _vibration = false;
	private int _color_header_background = DEFAULT_COLOR_HEADER_BACKGROUND;
	private int _color_header_text = DEFAULT_COLOR_HEADER_TEXT;
	private int _color_row1_background = DEFAULT_COLOR_ROW1_BACKGROUND;
	private int _color_row1_text = DEFAULT_COLOR_ROW1_TEXT;
	private int _color_row2_background = DEFAULT_COLOR_ROW2_BACKGROUND;
	private int _color_row2_text = DEFAULT_COLOR_ROW2_TEXT;
	/**
	 * The reminder time defaults to 12:00 until hour and minutes are stored.
	 */
	private int _hour = 12;
	private int _minutes = 0;
	private boolean _dontshowagain = false;
	private long _launch_count = 0;
	private long _date_firstLaunch = 0;

	public Prefs(Context context) {
		// We need an Editor object to make preference changes.
		_prefs = context.getSharedPreferences("PREFS_PRIVATE", Context.MODE_PRIVATE);
		// A single editor serves the object's lifetime, so changes staged by different setters
		// accumulate and go out together in one commit.
		_editor = _prefs.edit();
	}

	public String getValue(String key, String defaultvalue) {
		// Returns "Unknown" rather than defaultvalue when no preferences are bound. Otherwise
		// defaultvalue covers an absent key, and a key holding a non-string value makes getString
		// throw ClassCastException.
		return _prefs == null ? "Unknown" :_prefs.getString(key, defaultvalue);
	}

	public void setValue(String key, String value) {
		if (_editor != null)
			_editor.putString(key,value);
	}
	
	public boolean getShowWelcome() {
		// Returns false, not the stored default true, when no preferences are bound.
		if (_prefs == null) return false;
		_show_welcome = _prefs.getBoolean("show_welcome", true);
		return _show_welcome;
	}

	public void setShowWelcome(boolean newValue) {
		if (_editor != null) 
			_editor.putBoolean("show_welcome", newValue);
	}

	public boolean getShowBuy() {
		if (_prefs == null) return false;
		_show_buy = _prefs.getBoolean("show_buy", true);
		return _show_buy;
	}

	public void setShowBuy(boolean newValue) {
		if (_editor != null) 
			_editor.putBoolean("show_buy", newValue);
	}
	
	public boolean getShowPastEvents() {
		if (_prefs == null) return false;
		_show_past_events = _prefs.getBoolean("show_past_events", false);
		return _show_past_events;
	}

	public void setShowPastEvents(boolean newValue) {
		if (_editor != null) 
			_editor.putBoolean("show_past_events", newValue);
	}

	public boolean getShowLike() {
		if (_prefs == null) return false;
		_show_like = _prefs.getBoolean("show_like", true);
		return _show_like;
	}

	public void setShowLike(boolean newValue) {
		if (_editor != null) 
			_editor.putBoolean("show_like", newValue);
	}
	
	public boolean getNotification() {
		if (_prefs == null) return false;
		_notification = _prefs.getBoolean("notification", false);
		return _notification;
	}

	public void setNotification(boolean newValue) {
		if (_editor != null)
			_editor.putBoolean("notification", newValue);
	}

	/**
	 * On a fresh store this returns true, and it keeps doing so until setFirstTime(false) has been
	 * saved.
	 */
	public boolean getFirstTime() {
		if (_prefs == null) return false;
		_first_time = _prefs.getBoolean("first_time", true);
		return _first_time;
	}

	public void setFirstTime(boolean newValue) {
		if (_editor != null)
			_editor.putBoolean("first_time", newValue);
	}	

	public boolean getDontShowAgain() {
		if (_prefs == null) return false;
		_dontshowagain = _prefs.getBoolean("dontshowagain", false);
		return _dontshowagain;
	}

	public void setDontShowAgain(boolean newValue) {
		if (_editor != null)
			_editor.putBoolean("dontshowagain", newValue);
	}
		
	/**
	 * Launch count and first-launch value are longs under "launch_count" and "date_firstLaunch",
	 * and both read 0 when never saved.
	 */
	public long getLaunchCount() {
		if (_prefs == null) return 0;
		_launch_count = _prefs.getLong("launch_count", 0);
		return _launch_count;
	}

	public void setLaunchCount(long newValue) {
		if (_editor != null)
			_editor.putLong("launch_count", newValue);
	}

	public long getDateFirstLaunch() {
		if (_prefs == null) return 0;
		_date_firstLaunch = _prefs.getLong("date_firstLaunch", 0);
		return _date_firstLaunch;
	}

	public void setDateFirstLaunch(long newValue) {
		if (_editor != null)
			_editor.putLong("date_firstLaunch", newValue);
	}

	public String getNotificationTime() {
		if (_prefs == null) return "0";
		_notification_time = _prefs.getString("notification_time", "0");
		return _notification_time;
	}

	public void setNotificationTime(String newTime) {
		if (_editor != null)
			_editor.putString("notification_time", newTime);
	}

	public boolean getSound() {
		// Unlike the getters above, this one guards on the editor. Both editor and preferences are
		// set together in the constructor, and if the guard fails the cached value, initially
		// false, is returned.
		if (_editor != null)
			_sound = _prefs.getBoolean("sound", false);

		return _sound;
	}

	public void setSound(boolean newValue) {
		if (_editor != null)
			_editor.putBoolean("sound", newValue);
	}

	public boolean getVibration() {
		if (_editor != null)
			_vibration = _prefs.getBoolean("vibration", false);

		return _vibration;
	}

	public void setVibration(boolean newValue) {
		if (_editor != null)
			_editor.putBoolean("vibration", newValue);
	}

	public int getHour() {
		// Returns the stored hour, or 12 when none is stored; with minutes defaulting to 0 this
		// gives 12:00.
		if (_editor != null)
			_hour = _prefs.getInt("hour", 12);

		return _hour;
	}

	public void setHour(int newValue) {
		if (_editor != null)
			_editor.putInt("hour", newValue);
	}

	public int getMinutes() {
		if (_editor != null)
			_minutes = _prefs.getInt("minutes", 0);

		return _minutes;
	}

	public void setMinutes(int newValue) {
		if (_editor != null)
			_editor.putInt("minutes", newValue);
	}

	/**
	 * Writes all staged changes synchronously. Example: on a fresh store, setHour(8) followed by
	 * getHour() returns 12 until save() runs, and 8 afterwards.
	 */
	public void save() {
		if (_editor != null)
			_editor.commit();
	}

	public int get_color_header_background() {
		// Each color getter returns its DEFAULT constant when the editor is missing, and otherwise
		// the stored int or that same default.
		if (_editor == null) 
			return DEFAULT_COLOR_HEADER_BACKGROUND;

		_color_header_background = _prefs.getInt("color_header_background", DEFAULT_COLOR_HEADER_BACKGROUND);
		return _color_header_background;
	}

	/**
	 * The parameter shadows the field, so the field is left unchanged here. The new value only
	 * reaches the field when the getter runs after save().
	 */
	public void set_color_header_background(int _color_header_background) {
		if (_editor != null)
			_editor.putInt("color_header_background", _color_header_background);
	}

	public int get_color_header_text() {
		if (_editor == null) 
			return DEFAULT_COLOR_HEADER_TEXT;

		_color_header_text = _prefs.getInt("color_header_text", DEFAULT_COLOR_HEADER_TEXT);
		return _color_header_text;
	}

	public void set_color_header_text(int _color_header_text) {
		if (_editor != null)
			_editor.putInt("color_header_text", _color_header_text);
	}

	public int get_color_row1_background() {
		if (_editor == null) 
			return DEFAULT_COLOR_ROW1_BACKGROUND;

		_color_row1_background = _prefs.getInt("color_row1_background", DEFAULT_COLOR_ROW1_BACKGROUND);
		return _color_row1_background;
	}

	public void set_color_row1_background(int _color_row1_background) {
		if (_editor!= null)
			_editor.putInt("color_row1_background", _color_row1_background);
	}

	public int get_color_row1_text() {
		if (_editor == null) 
			return DEFAULT_COLOR_ROW1_TEXT;

		_color_row1_text = _prefs.getInt("color_row1_text", DEFAULT_COLOR_ROW1_TEXT);
		return _color_row1_text;
	}

	public void set_color_row1_text(int _color_row1_text) {
		if (_editor!= null)
			_editor.putInt("color_row1_text", _color_row1_text);
	}

	public int get_color_row2_background() {
		if (_editor == null)
			return DEFAULT_COLOR_ROW2_BACKGROUND;

		_color_row2_background = _prefs.getInt("color_row2_background", DEFAULT_COLOR_ROW2_BACKGROUND);
		return _color_row2_background;
	}

	public void set_color_row2_background(int _color_row2_background) {
		if (_editor != null)
			_editor.putInt("color_row2_background", _color_row2_background);
	}

	public int get_color_row2_text() {
		if (_editor == null) 
			return DEFAULT_COLOR_ROW2_TEXT;

		_color_row2_text = _prefs.getInt("color_row2_text", DEFAULT_COLOR_ROW2_TEXT);
		return _color_row2_text;
	}

	public void set_color_row2_text(int _color_row2_text) {
		if (_editor != null)
			_editor.putInt("color_row2_text", _color_row2_text);
	}
}
