/*
 * Constants that name the content provider authority, the database file and its version, and the
 * festividades table, with the table's content URI built from the authority and table name.
 */
package norlabex.data;

import android.net.Uri;

public class FestividadProviderMetadata {

	public static final String AUTHORITY = "norlabex.data.FestividadProvider";
	public static final String DATABASE_NAME = "calendario.db";
	public static final int DATABASE_VERSION = 1;

	public static final class FestividadTableMetaData {
		public static final String TABLE_NAME = "festividades";
		public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME);
	}
}
