/*
 * Content provider over one SQLite table of festivities, created on first open with the columns
 * id, name, type, time, repeat and idFb. Query, update and delete all go to that table, with
 * where() narrowing them to one row when the URI carries an id. Insert ignores the URI it receives
 * and answers with CONTENT_URI plus the new row id.
 */
package norlabex.data;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import norlabex.data.FestividadProviderMetadata.FestividadTableMetaData;

public class FestividadProvider extends ContentProvider {

	private DatabaseHelper mOpenHelper;

	private static class DatabaseHelper extends SQLiteOpenHelper {

		DatabaseHelper(Context context) {
			super(context, FestividadProviderMetadata.DATABASE_NAME, null, FestividadProviderMetadata.DATABASE_VERSION);
			// The backup copies calendario.db alone: keep every change in that file
			setWriteAheadLoggingEnabled(false);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL("CREATE TABLE " + FestividadTableMetaData.TABLE_NAME + " (id INTEGER PRIMARY KEY AUTOINCREMENT, "
					+ "name TEXT, type TEXT, time INTEGER, repeat INTEGER, idFb TEXT)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}

	@Override
	public boolean onCreate() {
		// This only builds the helper; SQLiteOpenHelper opens the database file, and runs onCreate
		// for a new one, on the first read or write.
		mOpenHelper = new DatabaseHelper(getContext());
		return true;
	}

	// A content URI ending in an id selects that row alone
	private String where(Uri uri, String selection) {
		// A URI such as .../table/5 has more than one segment, so the caller's selection is
		// replaced and parseId reads the last segment to give "id = 5". A non-numeric last segment
		// makes parseId throw NumberFormatException.
		if (uri.getPathSegments().size() > 1) {
			return "id = " + ContentUris.parseId(uri);
		}
		return selection;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		return mOpenHelper.getReadableDatabase().query(FestividadTableMetaData.TABLE_NAME, projection,
				where(uri, selection), selectionArgs, null, null, sortOrder);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		// SQLiteDatabase.insert returns -1 when the row is not inserted, and that value is
		// appended to the URI as it is.
		long id = mOpenHelper.getWritableDatabase().insert(FestividadTableMetaData.TABLE_NAME, null, values);
		return ContentUris.withAppendedId(FestividadTableMetaData.CONTENT_URI, id);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		// Returns the number of rows SQLite reports as changed; delete below does the same for
		// removed rows.
		return mOpenHelper.getWritableDatabase().update(FestividadTableMetaData.TABLE_NAME, values,
				where(uri, selection), selectionArgs);
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return mOpenHelper.getWritableDatabase().delete(FestividadTableMetaData.TABLE_NAME,
				where(uri, selection), selectionArgs);
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}
}
