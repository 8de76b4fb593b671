/*
 * Holds one calendar event: name, type, a millisecond timestamp split into year, month and day, an
 * optional Facebook id, a repeat flag and the days remaining until it. setTime fills the date
 * fields. calculateDaysLeft then derives the day count and the localized weekday from them, so
 * setTime must run first. Objects come either from database rows through the setters or from JSON
 * through fromJsonArrayItem. The stored context supplies weekday strings and the resources for
 * date parsing.
 */
package norlabex.data;

import android.content.Context;
import android.util.Log;

import norlabex.calendar.R;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class Festividad implements Serializable {

	private static final long serialVersionUID = -2118122884587892202L;

	private final static String CLASSTAG = Festividad.class.getSimpleName();
	
	private String mId;
	private String mName;
	private String mType;
	private String mDayOfWeek;
	/**
	 * Filled by setTime in the default time zone; mMonth uses Calendar's zero-based numbering.
	 */
	private int mDay;
	private int mMonth;
	private int mYear;
	private String mFacebook_id = null;
	private int mRepeat = 0;
	/**
	 * Negative for past dates and zero for today.
	 */
	private long mDaysLeft;
	/**
	 * Raw timestamp in milliseconds; it stays -1 until setTime is called.
	 */
	private long mTime;

	private final Context mContext;
	
	private static final String NAME = "name";
	private static final String TYPE = "type";
	private static final String DATE = "date";
	private static final String REPEAT = "repeat";
		
	//Public Constructor
	public Festividad(Context ctx){
		mContext = ctx;
		mTime = -1;
		mRepeat = 0;
		mFacebook_id = null;
	}
	
	//Accessor Methods
	public void setId(String id){
		mId = id;
	}
	
	public void setFacebook_id(String facebook_id){
		mFacebook_id = facebook_id;
	}
	
	public String getFacebook_id(){
		return mFacebook_id;
	}
	
	public String getId(){
		return mId;
	}
	
	public void setName(String name){
		mName = name;
	}
	
	public String getName(){
		return mName;
	}
	
	public void setType(String type){
		mType = type;
	}
	
	public String getType(){
		return mType;
	}
	
	public int getDay() {
		return mDay;
	}

	public int getMonth() {
		return mMonth;
	}

	public int getYear() {
		return mYear;
	}

	public void setDaysLeft(long daysLeft){
		mDaysLeft = daysLeft;
	}
	
	public long getDaysLeft(){
		return mDaysLeft;
	}

	public void setRepeat(int repeat){
		mRepeat = repeat;
	}

	public int getRepeat(){
		return mRepeat;
	}

	/**
	 * Counts calendar days from today to the event. It subtracts the two day-of-year values, then
	 * adds or subtracts the length of each whole year between them, using 366 for leap years.
	 * Example: today is day 360 of a 365-day year and the event is day 5 of the next year, so 5 -
	 * 360 + 365 = 10. It also stores the event's weekday.
	 */
	public void calculateDaysLeft(){
		Calendar calToday		= Calendar.getInstance();
		Calendar calFestividad 	= Calendar.getInstance();
		// Only the date fields change and the time of day stays as now, which day-of-year values
		// ignore.
		calFestividad.set(mYear, mMonth, mDay);
		setDayOfWeek(calFestividad.get(Calendar.DAY_OF_WEEK));
		
		mDaysLeft = calFestividad.get(Calendar.DAY_OF_YEAR)-calToday.get(Calendar.DAY_OF_YEAR);
		if(mYear > calToday.get(Calendar.YEAR)){
			GregorianCalendar calendar = new GregorianCalendar();
			for(int year = calToday.get(Calendar.YEAR); year < mYear; year++) {
				if(calendar.isLeapYear(year)) {
					mDaysLeft += 366;
				}
				else {
					mDaysLeft += 365;
				}
			}
		}
		else if(mYear < calToday.get(Calendar.YEAR)){
			GregorianCalendar calendar = new GregorianCalendar();
			for(int year = mYear; year < calToday.get(Calendar.YEAR); year++) {
				if(calendar.isLeapYear(year)) {
					mDaysLeft -= 366;
				}
				else {
					mDaysLeft -= 365;
				}
			}
		}
	}
	
	//Calculates the difference between two dates in days, ignoring the time of day.
	public static long daysBetween(Calendar startDate, Calendar endDate) {
        // Cloned so that stepping forward does not move the caller's start date.
        Calendar sDate = (Calendar) startDate.clone(); 
        long daysBetween = 0;
        int y1 = sDate.get(Calendar.YEAR);
        int y2 = endDate.get(Calendar.YEAR);
        int m1 = sDate.get(Calendar.MONTH);
        int m2 = endDate.get(Calendar.MONTH);


        // While more than twelve months remain, it advances to the start of the next year and
        // counts the days skipped.
        while ((y2 - y1)*12 + (m2 - m1) > 12){  
                // there are more than 12 months in between -> we can add years.
                if (sDate.get(Calendar.MONTH) == 0 && sDate.get(Calendar.DATE) == sDate.getActualMinimum(Calendar.DATE)) {
                    daysBetween += sDate.getActualMaximum(Calendar.DAY_OF_YEAR);
                    sDate.add(Calendar.YEAR, 1);
                } else {
                    // Counts the days left in the current year, including today, and lands on the
                    // first day of the next year. Example: day 300 of a 365-day year gives 66.
                    int diff = sDate.getActualMaximum(Calendar.DAY_OF_YEAR) + 1 - sDate.get(Calendar.DAY_OF_YEAR);
                    sDate.add(Calendar.DAY_OF_YEAR, diff);
                    daysBetween += diff;
                }
                y1 = sDate.get(Calendar.YEAR);
        }

        // there are less than 12 months left between the dates
        // add as many months as possible
        while ((m2 - m1) % 12 > 1){
                // Adds the length of the current month before stepping one month forward.
                daysBetween += sDate.getActualMaximum(Calendar.DAY_OF_MONTH);
                sDate.add(Calendar.MONTH, 1);
                m1 = sDate.get(Calendar.MONTH);
        }

        // there is less than a month left between the dates
        // add as many days as possible
        while (sDate.before(endDate)){
        	sDate.add(Calendar.DAY_OF_MONTH, 1);
            daysBetween++;
        }

        return daysBetween;
    }
	
	/**
	 * Built without zero padding, so month 0 and day 5 give "<year>/1/5".
	 */
	public String getDate() {
		// Calendar months are zero-based
		return getYear()+"/"+(getMonth()+1)+"/"+getDay();
	}

	/**
	 * Maps a Calendar weekday constant to its localized name. The value SUNDAY+SATURDAY is also
	 * treated as Sunday, and any other value leaves the previous name unchanged.
	 */
	public void setDayOfWeek(int DayOfWeek) {
		switch(DayOfWeek){
		case Calendar.SUNDAY:
			mDayOfWeek = mContext.getString(R.string.sunday);
			break;
		case Calendar.MONDAY:
			mDayOfWeek = mContext.getString(R.string.monday);
			break;
		case Calendar.TUESDAY:
			mDayOfWeek = mContext.getString(R.string.tuesday);
			break;
		case Calendar.WEDNESDAY:
			mDayOfWeek = mContext.getString(R.string.wednesday);
			break;
		case Calendar.THURSDAY:
			mDayOfWeek = mContext.getString(R.string.thursday);
			break;
		case Calendar.FRIDAY:
			mDayOfWeek = mContext.getString(R.string.friday);
			break;
		case Calendar.SATURDAY:
			mDayOfWeek = mContext.getString(R.string.saturday);
			break;
		case Calendar.SUNDAY+Calendar.SATURDAY:
			mDayOfWeek = mContext.getString(R.string.sunday);
			break;
		}
	}
	
	public String getDayOfWeek(){
		return mDayOfWeek;
	}
	
	/**
	 * Keeps the raw timestamp and splits it into year, month and day in the default zone. When a
	 * Facebook id is already set, the year comes from today instead, so the id must be set first
	 * for that to apply.
	 */
	public void setTime(long time){
		mTime = time;
		Calendar localTime = new GregorianCalendar(TimeZone.getDefault());
		localTime.setTimeInMillis(time);
		if(mFacebook_id != null) {
			Calendar calToday		= Calendar.getInstance();
			mYear = calToday.get(Calendar.YEAR);	
		}
		else {
			mYear	= localTime.get(Calendar.YEAR);
		}
		mMonth	= localTime.get(Calendar.MONTH);
		mDay	= localTime.get(Calendar.DAY_OF_MONTH);
	}
	
	/**
	 * Works like setTime(long) but shifts the resulting year by the given offset.
	 */
	public void setTime(long time, int years){
		mTime = time;
		Calendar localTime = new GregorianCalendar(TimeZone.getDefault());
		localTime.setTimeInMillis(time);
		if(mFacebook_id != null) {
			Calendar calToday		= Calendar.getInstance();
			mYear = calToday.get(Calendar.YEAR) + years;	
		}
		else {
			mYear	= localTime.get(Calendar.YEAR) + years;
		}
		mMonth	= localTime.get(Calendar.MONTH);
		mDay	= localTime.get(Calendar.DAY_OF_MONTH);
	}

	public long getTime(){
		return mTime;
	}
	
	/**
	 * Renders mTime as a 12-hour clock time with an AM/PM marker, using US format in the default
	 * zone.
	 */
	public String getLocalTime(){
		SimpleDateFormat sdf = new SimpleDateFormat("hh:mm aa",Locale.US);
		Calendar localTime = new GregorianCalendar(TimeZone.getDefault());
		localTime.setTimeInMillis(mTime);
		Log.i(CLASSTAG,mName+"LocalTime: "+localTime.getTimeInMillis());
		return sdf.format(localTime.getTime());
	}
	
	// Build an Festividad object from a JSONObject
	public static Festividad fromJsonArrayItem(JSONObject json, Context context) {
		Festividad festividad = new Festividad(context);
		try {
			// Name, type and date are required. A missing one makes getString throw JSONException,
			// which is caught, so the object is returned with only the fields set before that
			// point.
			festividad.mName 	= json.getString(NAME);
			festividad.mType 	= json.getString(TYPE);
			if(json.has(REPEAT)) {
				festividad.mRepeat	= json.getInt(REPEAT);
			}
			String stringDate 		= json.getString(DATE);
			// The parse pattern comes from the date_format resource.
			SimpleDateFormat dateFormat 	= new SimpleDateFormat(context.getString(R.string.date_format), Locale.US);
			// A per-item "timezone" field takes precedence. Otherwise the resource time zone is
			// used only when use_time_zone is true; if not, the format keeps the default zone.
			if(json.has("timezone")) {
				String timeZone 		= json.getString("timezone");
				dateFormat.setTimeZone(TimeZone.getTimeZone(timeZone));
			}
			else if(context.getResources().getBoolean(R.bool.use_time_zone)) {
				dateFormat.setTimeZone(TimeZone.getTimeZone(context.getString(R.string.time_zone)));
			}
			try {
				// A parse failure is only logged, which leaves mTime at -1 and the date fields at
				// 0.
				festividad.setTime(dateFormat.parse(stringDate).getTime());
			}catch (ParseException ex) {
				Log.e(CLASSTAG, "Error parsing date: "+ex.getLocalizedMessage());
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return festividad;
	}

}
