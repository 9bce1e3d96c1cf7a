/*
 * Stand-in for the AdMob listener whose library is not served: the four callbacks an ad view
 * makes, each doing nothing until a subclass overrides it.
 */
package com.admob.android.ads;

public class SimpleAdListener {
	public void onReceiveAd(AdView adView) {
	}

	public void onFailedToReceiveAd(AdView adView) {
	}

	public void onReceiveRefreshedAd(AdView adView) {
	}

	public void onFailedToReceiveRefreshedAd(AdView adView) {
	}
}
