/*
 * Stand-in for the AdMob ad view, whose library is not served. It lays out as an empty view and
 * has no ad to give: every request is answered by telling the listener that no ad came.
 */
package com.admob.android.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {
	private SimpleAdListener listener;

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setAdListener(SimpleAdListener listener) {
		this.listener = listener;
	}

	public void requestFreshAd() {
		if (listener != null) {
			listener.onFailedToReceiveAd(this);
		}
	}
}
