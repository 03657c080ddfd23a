// Stand-in for Google's ads SDK (not the real one): the listener MainActivity subclasses.
package com.google.android.gms.ads;

public abstract class AdListener {

	public void onAdClosed() {
	}
}
