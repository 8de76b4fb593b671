/*
 * Responder callbacks mark the task's life. imageLoading runs before the download; afterwards
 * comes imageLoaded with the result, or imageLoadCancelled instead if the task was cancelled.
 * AsyncTask runs all three on the UI thread.
 */
package norlabex.tasks;

import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.util.Log;

import java.io.InputStream;
import java.net.URL;

// Loads the picture at a URL in the background and tells its responder
public class LoadImageAsyncTask extends AsyncTask<URL, Void, Drawable> {

	private static final String CLASSTAG = LoadImageAsyncTask.class.getSimpleName();

	public interface LoadImageAsyncTaskResponder {
		void imageLoading();
		void imageLoadCancelled();
		void imageLoaded(Drawable result);
	}

	private final LoadImageAsyncTaskResponder mResponder;

	public LoadImageAsyncTask(LoadImageAsyncTaskResponder responder) {
		mResponder = responder;
	}

	@Override
	protected void onPreExecute() {
		mResponder.imageLoading();
	}

	@Override
	protected Drawable doInBackground(URL... urls) {
		try {
			// Only the first URL is read, and any others passed to execute are ignored.
			InputStream is = urls[0].openStream();
			Drawable drawable = Drawable.createFromStream(is, urls[0].toString());
			is.close();
			return drawable;
		} catch (Exception e) {
			Log.e(CLASSTAG, "Error loading " + urls[0] + ": " + e.getLocalizedMessage());
			// Any failure is logged and turned into null, which onPostExecute passes on, so
			// imageLoaded must accept a null drawable.
			return null;
		}
	}

	@Override
	protected void onCancelled() {
		mResponder.imageLoadCancelled();
	}

	@Override
	protected void onPostExecute(Drawable result) {
		mResponder.imageLoaded(result);
	}
}
