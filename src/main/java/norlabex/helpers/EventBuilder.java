/*
 * Turns one key of a JSON asset into an array of Festividad objects. It reads the whole file at
 * once and converts each array entry through Festividad.fromJsonArrayItem.
 */
package norlabex.helpers;

import android.content.Context;
import android.util.Log;

import norlabex.data.Festividad;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.Scanner;

// Builds the holidays shipped in assets/events.json: the national ones, or those of a city
public class EventBuilder {

	private static final String CLASSTAG = EventBuilder.class.getSimpleName();
	private static final String EVENTS_FILE = "events.json";
	private static final String NATIONAL = "national";

	private final Context mContext;
	private final String mCity;

	public EventBuilder(Context context) {
		this(context, NATIONAL);
	}

	public EventBuilder(Context context, String city) {
		mContext = context;
		mCity = city;
	}

	public Festividad[] getEvents() {
		try {
			// The \A delimiter matches only at the start of input, so next() returns the entire
			// file as one token; an empty file makes next() throw NoSuchElementException, which
			// the catch below does not cover.
			Scanner scanner = new Scanner(mContext.getAssets().open(EVENTS_FILE), "UTF-8").useDelimiter("\\A");
			JSONArray events = new JSONObject(scanner.next()).optJSONArray(mCity);
			scanner.close();
			// A missing key gives an empty array, while an unreadable file or bad JSON gives null,
			// so callers see two different results.
			if (events == null) {
				return new Festividad[0];
			}
			Festividad[] festividades = new Festividad[events.length()];
			for (int i = 0; i < events.length(); i++) {
				// One malformed entry throws JSONException and discards the whole result in favour
				// of null.
				festividades[i] = Festividad.fromJsonArrayItem(events.getJSONObject(i), mContext);
			}
			return festividades;
		} catch (IOException | JSONException e) {
			Log.e(CLASSTAG, "Error reading " + EVENTS_FILE + ": " + e.getLocalizedMessage());
			return null;
		}
	}
}
