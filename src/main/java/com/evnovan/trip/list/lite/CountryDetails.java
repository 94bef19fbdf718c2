/*
 * Shows one country's electrical and travel facts. onCreate applies the user's theme and window
 * preferences, then looks up the country_id extra in the countries table and loads its plug types
 * from countries_plug. It fills the text views and plug images from those queries. init() must
 * find the views before any value is set, and wikiURL is built from the country code before
 * initWebView loads it. Layouts with a webLayout show the wiki page inline; the others offer it as
 * an external menu link.
 */
package com.evnovan.trip.list.lite;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.google.ads.AdRequest;
import com.google.ads.AdView;
import com.evnovan.triplist.tools.MyGAnalytics;
import com.evnovan.triplist.tools.TripConfig;
import com.evnovan.triplist.tools.WidgetChecker;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

public class CountryDetails extends SherlockFragmentActivity {
	
	TextView currencyText, frequencyText, timezoneText, voltageText, titleText, subTitleText2;
	LinearLayout plugsDetail0, plugsDetail1;
	WebView webView;
	int country_id;
	
	CountriesDB countriesDB = new CountriesDB(this);
	String systemLang = Locale.getDefault().getLanguage();
	/**
	 * Names the countries column that holds the display name: zh for a Chinese system language, en
	 * for any other.
	 */
	String lang = "en";
	
	ArrayList<String> plugs;
	
	
	String currTimezone = "",
		   wikiURL = "", countryCode = "", countryName = "", voltage = "", frequency = "", currency = "", timezone = "", urgentNumber = "";
	RelativeLayout showEmpty, webLayout;
	MyGAnalytics tracker;
	SharedPreferences settings;
	int themeID;
	boolean keepScreenOn, hideStatusBar;
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		settings = PreferenceManager.getDefaultSharedPreferences(this);
		String stringTheme = "Theme.HoloEverywhereLight.DarkActionBar.Sherlock.ForceOverflow";
		// The preference stores a style name, which getIdentifier turns into a resource id, and an
		// unknown name yields 0.
		themeID = getResources().getIdentifier(settings.getString("themeID",stringTheme), "style",getPackageName());
		keepScreenOn = settings.getBoolean("keepScreenOn", false);
		hideStatusBar = settings.getBoolean("hideStatusBar", false);
		
		// The window flags and the theme are set before super.onCreate and setContentView, so the
		// decor and the inflated views are created with them.
		if (hideStatusBar) getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		setTheme(themeID);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.country_detail);
		
		if (keepScreenOn) this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		tracker = new MyGAnalytics();
		
		//-- only present in layouts that show the wiki page inline
		webLayout = (RelativeLayout) findViewById(R.id.webLayout);
		
		
		// Must run before subTitleText2 and the other views are used below, and it creates the
		// plugs list that the countries_plug loop fills.
		init();
		

		// ActionBar
		ActionBar bar = getSupportActionBar();
		bar.setDisplayHomeAsUpEnabled(true);
		bar.setLogo(R.drawable.top_logo);
		
		if (systemLang.equals("zh")) lang = "zh";
		else lang = "en";
		
		// Get time zone
		int offsetMinute = (Calendar.getInstance().get(Calendar.ZONE_OFFSET)+Calendar.getInstance().get(Calendar.DST_OFFSET))/60000;
    
		// Splits the offset into hours and minutes. Example: UTC+5:30 is 330 minutes, giving t=5
		// and m=30; UTC-3:30 is -210, giving t=-3 and m=-30, which abs turns into 30.
		int t = offsetMinute/60;
		int m = offsetMinute%60;
		m = Math.abs(m);
        // The sign comes from the whole offset, not from t, so an offset of -30 minutes with t=0
        // still prints UTC-0:30.
        currTimezone = "UTC" + (offsetMinute>=0 ? "+":"-") + Math.abs(t);
        
        if(m != 0) {
        	// Minutes are padded to two digits, so a 65-minute offset prints UTC+1:05, and
        	// whole-hour offsets get no minute part.
        	if(m < 10)currTimezone += ":0"+m;
        	else currTimezone += ":"+m;
        }
        
		subTitleText2.setText(currTimezone);
        
		
		Bundle idBundle = getIntent().getExtras();
	    // Defaults to 0 when the extra is absent. A country_id with no matching row leaves every
	    // value, the title included, as an empty string.
	    country_id = idBundle.getInt("country_id", 0);
	
		Cursor cur = countriesDB.getReadableDatabase().rawQuery("SELECT * FROM countries WHERE _id = " + country_id, null);
		
		if (cur.moveToFirst()) {
			int 
				idColumn = cur.getColumnIndex("country_code"),
				countryColumn = cur.getColumnIndex(lang),
				voltageColumn = cur.getColumnIndex("voltage"),
				frequencyColumn = cur.getColumnIndex("frequency"),
				currencyColumn = cur.getColumnIndex("currency"),
				timezoneColumn = cur.getColumnIndex("timezone");
			// If more than one row matched, the values of the last one remain.
			do {
			// Get the field values
				countryCode = cur.getString(idColumn);
				countryName = cur.getString(countryColumn);
				voltage = cur.getString(voltageColumn);
				frequency = cur.getString(frequencyColumn);
				currency = cur.getString(currencyColumn);
				timezone = cur.getString(timezoneColumn);
			
			} while (cur.moveToNext());
		}
		
		cur.close();
		tracker.trackPageView("/triplistlite/countrydetail/"+countryCode);
        
        
		cur = countriesDB.getReadableDatabase().rawQuery("SELECT * FROM countries_plug WHERE id = " + country_id, null);

		if (cur.moveToFirst()) {
			int 
				plugColumn = cur.getColumnIndex("plug");
			do {
				// Names are lowercased and trimmed to fit the type_<name> drawable naming that
				// getPlugRes uses.
				plugs.add(cur.getString(plugColumn).toLowerCase().trim());
			} while (cur.moveToNext());
		}
		cur.close();
		
		
		getSupportActionBar().setTitle(countryName);
		
		voltageText.setText(voltage);
		frequencyText.setText(frequency);
		currencyText.setText(currency);
		timezoneText.setText(timezone);
		
		// plugs
		for(int i = 0; i < plugs.size(); i++){
			ImageView image = new ImageView(this);
            image.setImageResource(getPlugRes(plugs.get(i)));
	        image.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
	        image.setPadding(15, 10, 10, 15);

            
            // The first three plugs go in the first row and any further ones in the second, so
            // five plugs show as three and then two.
            if (i<3){
            	plugsDetail0.addView(image);
            }
            else {
            	plugsDetail1.addView(image);
            }
		}
		plugsDetail0.refreshDrawableState();
		plugsDetail1.refreshDrawableState();
		
		// The country code is used as a page title on mobile English Wikipedia, both for the
		// inline view and for the MENU_WIKI link.
		wikiURL = "http://en.m.wikipedia.org/wiki/"+countryCode.trim();
		
		// Only layouts that contain webLayout show the page inline; the others offer it as menu
		// item MENU_WIKI.
		if (webLayout != null){
			initWebView();
		}
		
		AdView adView = (AdView) findViewById(R.id.adView);
		if (adView != null) {
			AdRequest adRequest = new AdRequest(); 
			adView.loadAd(adRequest);
		}
	}

	private void init() {

		

		titleText = (TextView) findViewById(R.id.titleText);
		subTitleText2 = (TextView) findViewById(R.id.subTitleText2);
		voltageText = (TextView) findViewById(R.id.voltage_text);
		frequencyText = (TextView) findViewById(R.id.frequency_text);
		currencyText = (TextView) findViewById(R.id.currency_text);
		timezoneText = (TextView) findViewById(R.id.timezone_text);
		
		plugsDetail0 = (LinearLayout) findViewById(R.id.plugView0);
		plugsDetail1 = (LinearLayout) findViewById(R.id.plugView1);
		
		plugs = new ArrayList<String>();
		
		
	}

	

	/**
	 * When offline nothing is loaded, and the web view keeps the visibility its layout gives it.
	 */
	private void initWebView(){

		showEmpty = (RelativeLayout) findViewById(R.id.showEmpty);
		// Webview
		webView = (WebView) findViewById(R.id.webView);
		
		if (isOnline()) {
			
			webView.setVisibility(View.VISIBLE);
			webView.loadUrl(wikiURL);
			
			webView.setWebViewClient(new WebViewClient() {
				// Loading each clicked link in this same view keeps navigation inside the
				// activity.
				@Override 
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					view.loadUrl(url);
					return false;
				}
			});
		}
	}
	
	/**
	 * getIdentifier returns 0 when no type_<name> drawable exists.
	 */
	private int getPlugRes(String s) {
		
		
		return getResources().getIdentifier("type_"+s, "drawable", getPackageName());
	}
	/**
	 * True only when an active network exists and is connected or connecting, and false when
	 * getActiveNetworkInfo returns null.
	 */
	public boolean isOnline() {
	    ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
	    return cm.getActiveNetworkInfo() != null 
	    && cm.getActiveNetworkInfo().isConnectedOrConnecting();
	}

	@Override
	public boolean onCreateOptionsMenu(com.actionbarsherlock.view.Menu menu) {
		
		// The Wikipedia item appears only without an inline web layout, so the page is never
		// offered twice, and the widget item depends on WidgetChecker.
		if (webLayout == null) menu.add(Menu.NONE, TripConfig.MENU_WIKI, 1, R.string.wikiLink_string).setIcon(R.drawable.ic_wikipedia_logo).setShowAsAction(MenuItem.SHOW_AS_ACTION_WITH_TEXT | MenuItem.SHOW_AS_ACTION_IF_ROOM);
		if (WidgetChecker.showWidgetLink(this)) menu.add(Menu.NONE, TripConfig.MENU_WIDGET, 3, R.string.app_widget_name).setIcon(R.drawable.ic_trip_widget).setShowAsAction(MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
		menu.add(Menu.NONE, TripConfig.MENU_FULL_VERSION, 3, R.string.menu_full_version).setIcon(R.drawable.ic_triplist_full).setShowAsAction(MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(com.actionbarsherlock.view.MenuItem menuItem) {
		// Every id, unknown ones included, is reported as handled by returning true.
		switch (menuItem.getItemId()) {
		
			case android.R.id.home:
				finish();
				break;
					 
			case TripConfig.MENU_WIKI:
				Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(wikiURL));
				startActivity(browserIntent);
				break;
				
			case TripConfig.MENU_WIDGET:
				// The market: URIs open through ACTION_VIEW, which needs an installed app that
				// handles that scheme.
				Intent widgetIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.evnovan.triplist.widget"));
				startActivity(widgetIntent);
				break;
				
			case TripConfig.MENU_FULL_VERSION:
				Intent fullversionIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.evnovan.trip.list"));
				startActivity(fullversionIntent);
				break;
			
		}
		return true;
	}
}
