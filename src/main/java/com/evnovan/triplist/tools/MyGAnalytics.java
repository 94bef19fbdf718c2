/*
 * Wraps one static analytics tracker shared by all instances. The Context constructor starts a
 * session on it and every other method forwards to it, so the no-argument constructor works only
 * after some Context instance has been built.
 */
package com.evnovan.triplist.tools;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;

public class MyGAnalytics {
	/**
	 * Static, so each Context construction reassigns it and starts a new session that all
	 * instances see.
	 */
	static GoogleAnalyticsTracker tracker;
	Context context;
	SharedPreferences settings;

	public MyGAnalytics(){
		//Constructor
	}
	
	public MyGAnalytics(Context _c){
		context = _c;
	    tracker = GoogleAnalyticsTracker.getInstance();
	    tracker.startNewSession(TripConfig.TRACKER_ID, context);
        settings = PreferenceManager.getDefaultSharedPreferences(context);	
	}
	
	public void trackPageView(String page) {
       	tracker.trackPageView(page);
	}
	
	public void trackEvent(String cat, String act, String lab, int val) {
       	tracker.trackEvent(cat, act, lab, val);
	}
	
	public void setCustomVar(int index, String name, String value){
		tracker.setCustomVar(index, name, value);
	}
	
	public void dispatch(){
		tracker.dispatch();
	}
	
	public void stopSession(){
	    tracker.stopSession();
	}
}
