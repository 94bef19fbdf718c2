/*
 * Shows the settings screen from the preferences XML and fills its date-format and theme lists in
 * code. onCreate looks up three preference widgets, then init builds the label and value arrays
 * that the lists receive. The activity listens to its own shared preferences: any change sets
 * settingChanged, and onPause writes that flag back under SETTING_CHANGED. It also logs a page
 * view, sets up the action bar and loads an ad when the layout has one.
 */
package com.evnovan.trip.list.lite;

import android.content.SharedPreferences;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.os.Build;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.PreferenceScreen;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockPreferenceActivity;
import com.actionbarsherlock.view.MenuItem;
import com.google.ads.AdRequest;
import com.google.ads.AdView;
import com.evnovan.triplist.tools.MyGAnalytics;
import com.evnovan.triplist.tools.TripConfig;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TripSettings extends SherlockPreferenceActivity implements OnSharedPreferenceChangeListener{
	static final int SYSTEM_BUILD = Build.VERSION.SDK_INT;
	SharedPreferences settings;
	PreferenceScreen root;
	ListPreference dateFormatList;
	ListPreference themeList;
	CheckBoxPreference hideStatus;
	CharSequence[] dateEntries, dateEntryValues;
	CharSequence[] themeEntries, themeValues;
	MyGAnalytics tracker;
	boolean settingChanged = false;
    @SuppressWarnings("deprecation")
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the theme applies to every view created afterwards.
        setTheme(R.style.Theme_Sherlock);
    	super.onCreate(savedInstanceState);
        setContentView(R.layout.preference_view);
        addPreferencesFromResource(R.xml.preferences);
        root = getPreferenceScreen();

        // Get the preference screen's shared preferences
        settings = getPreferenceManager().getSharedPreferences();
        
        // Set listener
        settings.registerOnSharedPreferenceChangeListener(this);

        // Set preferences
        themeList = (ListPreference)root.findPreference(TripConfig.SETTING_THEME);
        dateFormatList = (ListPreference)root.findPreference(TripConfig.SETTING_DATE);
        hideStatus = (CheckBoxPreference)root.findPreference(TripConfig.SETTING_HIDESTATUSBAR);
        
        // Must follow the lookups, since init disables hideStatus, and must come before
        // setEntries, since it creates the arrays passed there.
        init();
        
        dateFormatList.setEntries(dateEntries);
        dateFormatList.setEntryValues(dateEntryValues);
        
        themeList.setEntries(themeEntries);
        themeList.setEntryValues(themeValues);
        
        // Uses the static tracker set by an earlier MyGAnalytics(Context), so one must already
        // have been built.
        tracker = new MyGAnalytics();
        tracker.trackPageView(TripConfig.GA_TRIPSETTING);
        
		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setIcon(R.drawable.ic_menu_manage);
		actionBar.setTitle(R.string.menu_settings);
		
		AdView adView = (AdView) findViewById(R.id.adView);
		if (adView != null) {
			adView.loadAd(new AdRequest());
		}
    }
    
    private void init(){
    	// Entry i is a sample date shown in the format stored as value i.
    	dateEntries = new CharSequence[5];
    	dateEntryValues = new CharSequence[5];
    	
		SimpleDateFormat df0 = new SimpleDateFormat(TripConfig.DEFAULT_FORMAT);
		SimpleDateFormat df1 = new SimpleDateFormat(TripConfig.DATE_FORMAT_0);
		SimpleDateFormat df2 = new SimpleDateFormat(TripConfig.DATE_FORMAT_1);
		SimpleDateFormat df3 = new SimpleDateFormat(TripConfig.DATE_FORMAT_2);
		SimpleDateFormat df4 = new SimpleDateFormat(TripConfig.DATE_FORMAT_3);
    	DateFormat df5 = DateFormat.getDateInstance(DateFormat.MEDIUM, 
    												Locale.getDefault());
		Date date = null;
		try{
			date = df0.parse(TripConfig.SAMPLE_DATE);
		}catch(Exception e){}
		// "12 - 25 - 2000" parsed with "MM - dd - yyyy" gives December 25, 2000, so df1 shows
		// "12-25-2000" and df2 shows "25-12-2000".
		String dateString1 = df1.format(date);
		String dateString2 = df2.format(date);
		String dateString3 = df3.format(date);
		String dateString4 = df4.format(date);
		// The fifth label uses the locale's medium style and is stored as the DATE_FORMAT_4 key,
		// not as a pattern.
		String dateString5 = df5.format(date);
		dateEntries[0] = dateString1;
		dateEntries[1] = dateString2;
		dateEntries[2] = dateString3;
		dateEntries[3] = dateString4;
		dateEntries[4] = dateString5;
		
		dateEntryValues[0] = TripConfig.DATE_FORMAT_0;
		dateEntryValues[1] = TripConfig.DATE_FORMAT_1;
		dateEntryValues[2] = TripConfig.DATE_FORMAT_2;
		dateEntryValues[3] = TripConfig.DATE_FORMAT_3;
		dateEntryValues[4] = TripConfig.DATE_FORMAT_4;
		
		themeEntries = new CharSequence[2];
		themeValues = new CharSequence[2];
		
		themeEntries[0] = getResources().getString(R.string.label_theme_dark);
		themeEntries[1] = getResources().getString(R.string.label_theme_light);

		// Index 0 pairs with the dark label, and index 1 with the light one.
		themeValues[0] = "Theme.HoloEverywhereLight.DarkActionBar.Sherlock.ForceOverflow";
		themeValues[1] = "Theme.HoloEverywhereLight.Sherlock.ForceOverflow";
		
		// API levels 11 to 13 grey out the hide-status-bar option.
		if (SYSTEM_BUILD >= 11 && SYSTEM_BUILD <= 13){
			hideStatus.setEnabled(false);
		}

    }

    @Override
    protected void onPause (){
		super.onPause();
		
        SharedPreferences.Editor editor = settings.edit();
        
        // commit blocks until the write is done, so the flag is stored by the time onPause
        // returns.
        editor.putBoolean(TripConfig.SETTING_CHANGED, settingChanged);
        editor.commit();
    }
    
    @Override
    protected void onDestroy(){
    	super.onDestroy();
    }
    
    @Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()){
			// Up closes the screen; other items are still reported as handled.
			case android.R.id.home:
				finish();
				break;
			default:
		}
		return true;
    }
    
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		// Any key marks the visit as edited, without checking which key it was.
		settingChanged = true;
	}
}
