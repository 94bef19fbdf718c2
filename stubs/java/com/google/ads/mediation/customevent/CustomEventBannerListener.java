// Stand-in for the AdMob SDK 6.x (GoogleAdMobAdsSdk) custom event listener, which no package
// registry serves.
package com.google.ads.mediation.customevent;

import android.view.View;

public interface CustomEventBannerListener {
	void onReceivedAd(View view);

	void onPresentScreen();

	void onLeaveApplication();

	void onFailedToReceiveAd();

	void onDismissScreen();

	void onClick();
}
