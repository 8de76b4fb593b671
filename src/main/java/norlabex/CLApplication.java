/*
 * Application object that keeps an in-memory list of Festividad items alongside the database
 * reached through the DBHelper singleton. onCreate sets up the tag manager, the alarm manager, the
 * ad SDK and an empty list. Add and delete change both the database and the list, modify changes
 * only the database, and the load methods replace the list from a fresh query. setAlarm schedules
 * a daily repeating alarm at a chosen time.
 */
package norlabex;

import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.util.Log;

import norlabex.data.DBHelper;
import norlabex.data.Festividad;
import norlabex.helpers.CalendarTagManager;
import norlabex.helpers.EventBuilder;
import norlabex.preferences.Prefs;

import com.millennialmedia.MMException;
import com.millennialmedia.MMSDK;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class CLApplication extends Application implements CLApplicationDelegate{

    public boolean mInterstitialShown = false;
    public AlarmManager mAlarmManager;

    /**
     * Starts empty in onCreate, so add and remove work before any load.
     */
    protected List<Festividad> mCurrentFestividades;

    public void setCurrentFestividades(List<Festividad> currentFestividades) {
        this.mCurrentFestividades = currentFestividades;
    }

    public List<Festividad> getCurrentFestividades() {
        return mCurrentFestividades;
    }

    private static String CLASSTAG = CLApplication.class.getSimpleName();

    private static CalendarTagManager mTagManager;

    public static CalendarTagManager getTagManager() {
        return mTagManager;
    }

    private void initializeGa() {
        mTagManager = CalendarTagManager.getInstance(this);
    }


    @Override
    public void onCreate(){
        super.onCreate();
        //initialize google analytics
        initializeGa();

        // Get access to the system alarm manager
        mAlarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        // An empty list here lets addFestividad append even if nothing has been loaded yet.
        mCurrentFestividades = new ArrayList<Festividad>();

        //initialize millennial media
        try {
            // If the ad SDK fails to initialize, the exception is ignored and startup continues.
            MMSDK.initialize(this);
        } catch (MMException e) {
        }


    }

    public Boolean isDatabaseEmpty(){
        return DBHelper.getInstance(getApplicationContext()).isDatabaseEmpty(getContentResolver());
    }
    public void loadFestividades() {
        Prefs prefs = new Prefs(getApplicationContext());
        // The preference is inverted: hiding past events means asking the query for future ones
        // only.
        Boolean show_only_future = !prefs.getShowPastEvents();
        Log.i(CLASSTAG, "loadFestividades ShowOnlyFuture: "+show_only_future);
        mCurrentFestividades = DBHelper.getInstance(getApplicationContext()).readFestividades(getContentResolver(),show_only_future);
        Log.i(CLASSTAG, "loadFestividades: "+mCurrentFestividades.size());
    }

    public void loadFutureFestividades(){
        mCurrentFestividades = DBHelper.getInstance(getApplicationContext()).readFestividades(getContentResolver(),true);
        Log.i(CLASSTAG, "loadFutureFestividades: "+mCurrentFestividades.size());

    }

    /**
     * This method will query if a festive is in database
     * If not it will insert it
     */
    public void addFestividad(Festividad festividad){
        Log.i(CLASSTAG, "addFestividad: "+festividad.getName());
        assert festividad != null;
        // Looks the item up in the database first, so an item already stored is neither inserted
        // again nor added to the list.
        if(!DBHelper.getInstance(getApplicationContext()).findFestividad(getContentResolver(), festividad)){
            //add it
            String id = DBHelper.getInstance(getApplicationContext()).addNewFestividad(getContentResolver(), festividad);
            Log.i(CLASSTAG, "addFestividad: "+id);
            // The id returned by the insert is stored on the object before listing it, so later
            // delete and modify calls can address the row.
            festividad.setId(id);
            mCurrentFestividades.add(festividad);
        }
    }

    /**
     * Builds events for the given city and stores each one through addFestividad, which skips
     * items already stored.
     */
    public void addFestividadLocal(String city){
        EventBuilder eventBuilder = new EventBuilder(getApplicationContext(),city);
        Festividad[] listOfEvents = eventBuilder.getEvents();
        // A null or empty result adds nothing.
        if((listOfEvents != null) && (listOfEvents.length > 0)){
            for (Festividad festividad: listOfEvents){
                addFestividad(festividad);
            }
        }
    }

    public int deleteFestividadesFacebook(){
        return DBHelper.getInstance(getApplicationContext()).deleteAllFacebook(getContentResolver());
    }


    public int deleteFestividadesLocales(){
        return DBHelper.getInstance(getApplicationContext()).deleteFestividadesLocales(getContentResolver());
    }

    public void deleteFestividad(Festividad festividad){
        assert festividad != null;
        DBHelper.getInstance(getApplicationContext()).deleteFestividad(getContentResolver(), festividad.getId());
        // Removes the first list element equal to the argument under Festividad's equals; the
        // database row is deleted by id.
        mCurrentFestividades.remove(festividad);
    }

    public void modifyFestividad(Festividad festividad, String festId){
        assert festividad != null;
        Log.i(CLASSTAG, " modifying "+festId);
        // Only the database row is changed; the in-memory list keeps its current object until the
        // next load.
        DBHelper.getInstance(getApplicationContext()).updateFestividad(getContentResolver(), festividad, festId);
    }


    /**
     * Schedules a daily wake-up alarm at hour:minutes local time. For example, asking for 8:30 at
     * 9:00 gives today's 8:30, which is past, so the first alarm fires tomorrow at 8:30 and then
     * every 24 hours.
     */
    public void setAlarm(PendingIntent pendingIntent, int hour, int minutes) {
        // Cancelling first means a new call replaces the earlier schedule for the same
        // PendingIntent instead of adding a second one.
        mAlarmManager.cancel(pendingIntent);

        // Set the period of the notifications
        Calendar cal = Calendar.getInstance();

        // Set the notification time based on the user preference
        cal.set(Calendar.HOUR_OF_DAY, hour);
        cal.set(Calendar.MINUTE,minutes);

        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        // Already past today: start tomorrow
        if (cal.getTimeInMillis() <= System.currentTimeMillis()) {
            // A time equal to now counts as past too, so the first alarm is always in the future.
            cal.add(Calendar.DAY_OF_MONTH, 1);
        }

        // Set the repeating alarm
        mAlarmManager.setRepeating(AlarmManager.RTC_WAKEUP,
                cal.getTimeInMillis(),
                AlarmManager.INTERVAL_DAY,
                pendingIntent);
    }

    /**
     * Same flow as addFestividadLocal, using an EventBuilder without a city.
     */
    @Override
    public void addEvents() {
        EventBuilder eventBuilder = new EventBuilder(getApplicationContext());
        Festividad[] listOfEvents = eventBuilder.getEvents();
        if((listOfEvents != null) && (listOfEvents.length > 0)){
            for (Festividad festividad: listOfEvents){
                addFestividad(festividad);
            }
        }
    }
}
