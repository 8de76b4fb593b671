/*
 * Reads and writes Festividad rows through a ContentResolver against
 * FestividadTableMetaData.CONTENT_URI. It also copies the raw calendario.db file between the app
 * data directory and external storage, for backup and restore. getInstance hands out one shared
 * instance and also replaces the static context used for Toast messages and for building
 * Festividad objects. So getInstance must be called with a live context before any method that
 * needs one. readFestividades turns each row into one or two Festividad objects and returns them
 * ordered by days left. The add and update methods map Festividad fields onto the name, type,
 * time, repeat and idFb columns.
 */
package norlabex.data;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import norlabex.data.FestividadProviderMetadata.FestividadTableMetaData;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.channels.FileChannel;
import java.util.ArrayList;

public class DBHelper {
	
	/**
	 * Overwritten on every getInstance call, so it holds the most recent caller's context, shared
	 * by all users of the singleton.
	 */
	private static Context mContext = null;
	
	//Singleton instance
	private static DBHelper mInstance = new DBHelper();

	private final static String CLASSTAG = DBHelper.class.getSimpleName();

	private DBHelper() {
	}

	/**
	 * Returns the one shared instance after replacing the stored context. A later call from
	 * another component therefore changes the context used by every later Toast and Festividad.
	 */
	public static DBHelper getInstance(Context ctxt) {
		mContext = ctxt;
		return mInstance;
	}
	
	/**
	 * Copies the app's calendario.db into calendar.<packageName>/ on external storage, overwriting
	 * an earlier backup there. Exceptions are caught and reported only by a Toast. A missing
	 * source database is only logged.
	 */
	public void exportDB(String packageName) {
		Log.i(CLASSTAG,"SD exportDB: "+packageName);
	    FileChannel src;
	    FileChannel dst;

	    try {
	        File sd = Environment.getExternalStorageDirectory();
	        File data = Environment.getDataDirectory();
	        if (sd.canWrite()) {
	            // Resolved relative to Environment.getDataDirectory(), giving
	            // data/com.norlabex.calendar.<packageName>/databases/calendario.db under it.
	            String currentDBPath = "data/com.norlabex.calendar."+packageName+"/databases/calendario.db";
	            String backupDBPath = "calendar."+packageName+"/calendario.db";
	            Log.i(CLASSTAG,"SD currentDBPath: "+currentDBPath);
	            File currentDB = new File(data, currentDBPath);
	            File backupDB = new File(sd, backupDBPath);
	            if (currentDB.exists()) {
	            	src = new FileInputStream(currentDB).getChannel();
	            	File calendarDirectory = new File(sd,"calendar."+packageName+"/");
	            	// The backup folder must exist before the FileOutputStream is opened;
	            	// otherwise opening it fails and the catch block shows the error Toast.
	            	calendarDirectory.mkdirs();
	                dst = new FileOutputStream(backupDB).getChannel();
	                // Copies the whole file in one transfer, from position 0 for src.size() bytes.
	                dst.transferFrom(src, 0, src.size());
	                src.close();
	                dst.close();
	                Toast.makeText(mContext,"Success!!",Toast.LENGTH_LONG).show();
	            }
	            else {
	            	Log.i(CLASSTAG,"currentDB doesn't exist.");
	            }
	        }
	        else {
	        	Toast.makeText(mContext,"Error creating backup - Bad access to SD Card :(",Toast.LENGTH_LONG).show();	
	        }
	    } catch (Exception e) {
	    	Toast.makeText(mContext,"Error creating backup :(",Toast.LENGTH_LONG).show();	
	    }
	}
	
	/**
	 * Overwrites the app's calendario.db in place with the copy under calendar.<packageName>/ on
	 * external storage. Both files must already exist. If external storage is not readable,
	 * nothing is copied and no message is shown.
	 */
	public void importDB(String packageName) {
	    FileChannel src;
	    FileChannel dst;

	    try {
	        File sd = Environment.getExternalStorageDirectory();
	        File data = Environment.getDataDirectory();
	        if (sd.canRead()) {
	            String currentDBPath = "data/com.norlabex.calendar."+packageName+"/databases/calendario.db";
	            String backupDBPath = "calendar."+packageName+"/calendario.db";
	            File currentDB = new File(data, currentDBPath);
	            File backupDB = new File(sd, backupDBPath);
	            if (backupDB.exists()) {
	                // Restore only replaces an existing database file and never creates one.
	                if (currentDB.exists()) {
		            	src = new FileInputStream(backupDB).getChannel();
		                dst = new FileOutputStream(currentDB).getChannel();
		                dst.transferFrom(src, 0, src.size());
		                src.close();
		                dst.close();
		                Toast.makeText(mContext,"Success!!",Toast.LENGTH_LONG).show();
	                }
	                else {
	                	Toast.makeText(mContext,"Error restoring your database of events :(",Toast.LENGTH_SHORT).show();					                	
	                }
	            }
	            else {
	            	Toast.makeText(mContext,"Error. Backup not found :(",Toast.LENGTH_SHORT).show();
	            }
	        }
	    } catch (Exception e) {
	    	Toast.makeText(mContext,"Error restoring database :(",Toast.LENGTH_SHORT).show();			    	
	    }
	}
	
	/**
	 * Returns true when the cursor is null or when no row has type 'n', 'a' or 'argentina'. Only
	 * the id column is requested, since only the presence of a row matters.
	 */
	public Boolean isDatabaseEmpty(ContentResolver contentResolver) {
	    String[] results = new String[]{"id"};
	    
	    Cursor c = contentResolver.query(FestividadTableMetaData.CONTENT_URI, results, 
	    		"type IN ('n', 'a', 'argentina')", null, null);

		if(c != null) {
			if(c.moveToFirst()){
				c.close();
				return false;
			}
			c.close();
		}
		return true;
	}
	

	/**
	 * Looks for a row with the same name and the exact stored time in milliseconds. The name is
	 * bound as a selection argument, while the time is written into the selection text.
	 */
	public boolean findFestividad(ContentResolver contentResolver, Festividad festividad) {
		Cursor c = contentResolver.query(FestividadTableMetaData.CONTENT_URI, null, 
											"name = ? AND time = '"+festividad.getTime()+"'", 
											new String[]{festividad.getName()}, null);
		boolean existFestividad = c.moveToFirst();
		c.close();
		return existFestividad;
	}

	/**
	 * Builds the event list from every row, sorted ascending by days left. A row with repeat 0
	 * yields one object and a row with repeat 1 yields two, for its year and the year after. Rows
	 * with any other repeat value are skipped. When onlyFuture is true, objects whose days left is
	 * negative are not inserted.
	 */
	public ArrayList<Festividad> readFestividades(ContentResolver contentResolver, Boolean onlyFuture) {
		ArrayList<Festividad> festividades = new ArrayList<Festividad>();

		Cursor c = contentResolver.query(FestividadTableMetaData.CONTENT_URI, null, null, null, null);
		//If Cursor is valid
		if(c != null){
			//If we can get the first row
			if(c.moveToFirst()){
				//Loop for all rows
				do{
					// Get the field values
					int repeat = c.getInt(c.getColumnIndex("repeat"));
					Log.e(CLASSTAG, "READING: "+repeat);
					if(repeat == 0) {
						// Built with the shared context because calculateDaysLeft resolves weekday
						// names through it.
						Festividad festividad = new Festividad(mContext);

						festividad.setId(c.getString(c.getColumnIndex("id")));
						festividad.setName(c.getString(c.getColumnIndex("name")));
						festividad.setType(c.getString(c.getColumnIndex("type")));
						// No Facebook id is set on this object, so setTime keeps the year stored
						// in the timestamp.
						festividad.setTime(c.getLong(c.getColumnIndex("time")));
						festividad.setRepeat(repeat);
						festividad.calculateDaysLeft();
						// The first accepted event starts the list; later ones go through the
						// ordered insertion below.
						if((onlyFuture && festividad.getDaysLeft()>=0 && festividades.size()==0) || (!onlyFuture && festividades.size()==0)) {
							festividades.add(festividad);
						}
						else {
							// Inserts before the first entry with more days left, or else appends
							// after the last entry, so ties land after existing equal entries.
							// Example: with list days [3, 10], a new 5 gives [3, 5, 10], and a new
							// 12 passes both and is appended at index 2.
							for(int i=0;i<=festividades.size();i++) {
								if(onlyFuture) {
									if(festividad.getDaysLeft()>=0 && festividades.get(i).getDaysLeft() > festividad.getDaysLeft()) {
										festividades.add(i,festividad);
										break;
									}
									else if(i==festividades.size()-1 && festividad.getDaysLeft()>=0) {
										festividades.add(i+1,festividad);
										break;
									}
								}
								else {
									if(festividades.get(i).getDaysLeft() > festividad.getDaysLeft()) {
										festividades.add(i,festividad);
										break;
									}
									else if(i==festividades.size()-1) {
										festividades.add(i+1,festividad);
										break;
									}
								}
							}
						}
					}
					else if(repeat == 1) {
						// j is passed to setTime as a year offset, so j=0 gives the occurrence in
						// the base year and j=1 the one a year later.
						for(int j=0;j<2;j++) {
							Festividad festividad = new Festividad(mContext);

							festividad.setId(c.getString(c.getColumnIndex("id")));
							// Must be set before setTime, because setTime replaces the stored year
							// with the current year when a Facebook id is present. Such rows then
							// yield this year's and next year's dates.
							festividad.setFacebook_id(c.getString(c.getColumnIndex("idFb")));
							festividad.setName(c.getString(c.getColumnIndex("name")));
							Log.e(CLASSTAG, "READING: "+festividad.getName());
							festividad.setType(c.getString(c.getColumnIndex("type")));
							festividad.setTime(c.getLong(c.getColumnIndex("time")),j);
							festividad.setRepeat(repeat);
							festividad.calculateDaysLeft();
							if(onlyFuture) {
								if(festividad.getDaysLeft()>=0 && festividades.size()==0) {
									festividades.add(festividad);
								}
								else {
									// Same ordered insertion as for non-repeating rows, accepting
									// only entries with zero or more days left.
									for(int k=0;k<=festividades.size();k++) {
										if(festividad.getDaysLeft()>=0 && festividades.get(k).getDaysLeft() > festividad.getDaysLeft()) {
											festividades.add(k,festividad);
											break;
										}
										else if(k==festividades.size()-1 && festividad.getDaysLeft()>=0) {
											festividades.add(k+1,festividad);
											break;
										}
									}
								}
							}
							else {
								if(festividades.size()==0) {
									festividades.add(festividad);
								}
								else {
									for(int k=0;k<=festividades.size();k++) {
										if(festividades.get(k).getDaysLeft() > festividad.getDaysLeft()) {
											festividades.add(k,festividad);
											break;
										}
										else if(k==festividades.size()-1) {
											festividades.add(k+1,festividad);
											break;
										}
									}
								}
							}
						}
					}
				} while(c.moveToNext());//goto the next row
			}
			c.close(); //close when it's finished reading
		}
		return festividades;
	}
	
	/**
	 * Inserts one row from the object's fields; the object's own id is not written. Returns the
	 * last path segment of the URI the provider hands back for the new row.
	 */
	public String addNewFestividad(ContentResolver contentResolver, Festividad festividad){

		ContentValues values = new ContentValues();
		
		Log.i(CLASSTAG,"addNewFestividad: "+festividad.getFacebook_id()+", "+festividad.getName()+", "+festividad.getType());

		values.put("name",festividad.getName());
		values.put("type",festividad.getType());
		values.put("time",festividad.getTime());
		values.put("repeat",festividad.getRepeat());
		values.put("idFb",festividad.getFacebook_id());
		
		Uri uri = contentResolver.insert(FestividadTableMetaData.CONTENT_URI,values);
		Log.i(CLASSTAG,"addNewFestividad: "+uri.getLastPathSegment());

		return uri.getLastPathSegment();
	}
	
	/**
	 * Overwrites the five data columns of the row addressed by CONTENT_URI/<id> and returns the
	 * count the provider reports.
	 */
	public int updateFestividad(ContentResolver contentResolver, Festividad festividad, String id){
		ContentValues values = new ContentValues();
		
		values.put("name",festividad.getName());
		values.put("type",festividad.getType());
		values.put("time",festividad.getTime());
		values.put("repeat",festividad.getRepeat());
		values.put("idFb",festividad.getFacebook_id());
		
		return contentResolver.update(Uri.parse(FestividadTableMetaData.CONTENT_URI+"/"+id), values,null,null);
	}
	
	public int deleteFestividad(ContentResolver contentResolver, String id){
		return contentResolver.delete(Uri.parse(FestividadTableMetaData.CONTENT_URI+"/"+id), null, null);
	}

	/**
	 * Removes rows of type 'n' and returns the number deleted.
	 */
	public int deleteFestividades(ContentResolver contentResolver){
		String[] results = new String[]{"n"};
		return contentResolver.delete(FestividadTableMetaData.CONTENT_URI, "type IN (?)",results);
	}

	/**
	 * Removes rows of type 'a' or 'l' and returns the number deleted.
	 */
	public int deleteFestividadesLocales(ContentResolver contentResolver){
		String[] results = new String[]{"a", "l"};
		return contentResolver.delete(FestividadTableMetaData.CONTENT_URI, "type IN (?,?)",results);
	}
	
	public int deleteAll(ContentResolver contentResolver){
		return contentResolver.delete(FestividadTableMetaData.CONTENT_URI, null, null);
	}

	/**
	 * Removes every row with a non-null idFb, leaving rows that have no Facebook id.
	 */
	public int deleteAllFacebook(ContentResolver contentResolver){
		return contentResolver.delete(FestividadTableMetaData.CONTENT_URI, "idFb NOT NULL", null);
	}
}
