// Stand-in for the Brabebex ad SDK's AdMob custom event banner, which no package registry
// serves: with nothing to serve, each request reports onFailedToReceiveAd() after it returns.
package com.brabebex.admob;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.google.ads.mediation.customevent.CustomEventBannerListener;

public class BrabebexAd {
	private ImageView adImageView;

	public void requestBannerAd(final CustomEventBannerListener listener, Activity activity,
			String label, String serverParameter, Object adSize, Object extra) {
		adImageView = new ImageView(activity);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onFailedToReceiveAd();
			}
		});
	}

	/** The empty image view of the last request, not yet in any layout. */
	public ImageView getAdImageView() {
		return adImageView;
	}
}
