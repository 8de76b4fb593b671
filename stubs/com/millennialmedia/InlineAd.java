// Stand-in for the Millennial Media ad SDK, which no registry serves: only what the app calls.
// It has no ad to give: a request reports failure to the listener, later, on the main thread.
package com.millennialmedia;

import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

public class InlineAd {

	public enum AdSize { BANNER }

	public static class InlineAdMetadata {
		public InlineAdMetadata setAdSize(AdSize adSize) {
			return this;
		}
	}

	public static class InlineErrorStatus {
		@Override
		public String toString() {
			return "InlineErrorStatus: no ad available";
		}
	}

	public interface InlineListener {
		void onRequestSucceeded(InlineAd inlineAd);
		void onRequestFailed(InlineAd inlineAd, InlineErrorStatus errorStatus);
		void onClicked(InlineAd inlineAd);
		void onResize(InlineAd inlineAd, int width, int height);
		void onResized(InlineAd inlineAd, int width, int height, boolean toOriginalSize);
		void onExpanded(InlineAd inlineAd);
		void onCollapsed(InlineAd inlineAd);
		void onAdLeftApplication(InlineAd inlineAd);
	}

	private InlineListener mListener;

	public static InlineAd createInstance(String placementId, ViewGroup adContainer) throws MMException {
		return new InlineAd();
	}

	public void setRefreshInterval(int refreshInterval) {
	}

	public void setListener(InlineListener listener) {
		mListener = listener;
	}

	public void request(InlineAdMetadata inlineAdMetadata) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (mListener != null) {
					mListener.onRequestFailed(InlineAd.this, new InlineErrorStatus());
				}
			}
		});
	}
}
