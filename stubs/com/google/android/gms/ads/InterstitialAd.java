// Stand-in for Google's ads SDK (not the real one): loading makes the ad ready at once, and
// showing only logs it, then closes it.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public class InterstitialAd {

	private String adUnitId;
	private AdListener listener;
	private boolean loaded;

	public InterstitialAd(Context context) {
	}

	public void setAdUnitId(String adUnitId) {
		this.adUnitId = adUnitId;
	}

	public void setAdListener(AdListener listener) {
		this.listener = listener;
	}

	public void loadAd(AdRequest request) {
		loaded = true;
	}

	public boolean isLoaded() {
		return loaded;
	}

	/** A load here finishes at once. */
	public boolean isLoading() {
		return false;
	}

	/** Shows a loaded ad; it closes at once. */
	public void show() {
		if (!loaded) {
			return;
		}
		Log.i("InterstitialAd", "showing interstitial " + adUnitId);
		loaded = false;
		if (listener != null) {
			listener.onAdClosed();
		}
	}
}
