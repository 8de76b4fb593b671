// Stand-in for the Millennial Media ad SDK, which no registry serves: only what the app calls.
// It has no ad to give: a load reports failure to the listener, later, on the main thread.
package com.millennialmedia;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd {

	public static class InterstitialAdMetadata {
	}

	public static class InterstitialErrorStatus {
		@Override
		public String toString() {
			return "InterstitialErrorStatus: no ad available";
		}
	}

	public interface InterstitialListener {
		void onLoaded(InterstitialAd interstitialAd);
		void onLoadFailed(InterstitialAd interstitialAd, InterstitialErrorStatus errorStatus);
		void onShown(InterstitialAd interstitialAd);
		void onShowFailed(InterstitialAd interstitialAd, InterstitialErrorStatus errorStatus);
		void onClosed(InterstitialAd interstitialAd);
		void onClicked(InterstitialAd interstitialAd);
		void onAdLeftApplication(InterstitialAd interstitialAd);
		void onExpired(InterstitialAd interstitialAd);
	}

	private InterstitialListener mListener;

	public static InterstitialAd createInstance(String placementId) throws MMException {
		return new InterstitialAd();
	}

	public void setListener(InterstitialListener listener) {
		mListener = listener;
	}

	public void load(Context context, InterstitialAdMetadata interstitialAdMetadata) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (mListener != null) {
					mListener.onLoadFailed(InterstitialAd.this, new InterstitialErrorStatus());
				}
			}
		});
	}

	public void show(Context context) throws MMException {
		throw new MMException("no ad loaded");
	}
}
