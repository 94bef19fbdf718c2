// Stand-in for Google Analytics for Android v1 (com.google.android.apps.analytics), which no
// package registry serves: the members the app calls; it sends nothing.
package com.google.android.apps.analytics;

import android.content.Context;

public class GoogleAnalyticsTracker {
	private static final GoogleAnalyticsTracker INSTANCE = new GoogleAnalyticsTracker();

	private GoogleAnalyticsTracker() {
	}

	public static GoogleAnalyticsTracker getInstance() {
		return INSTANCE;
	}

	public void startNewSession(String accountId, Context context) {
	}

	public void trackPageView(String page) {
	}

	public void trackEvent(String category, String action, String label, int value) {
	}

	public void setCustomVar(int index, String name, String value) {
	}

	public void dispatch() {
	}

	public void stopSession() {
	}
}
