package com.evnovan.trip.list.lite;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.view.WindowManager;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.MenuItem;
import com.viewpagerindicator.PageIndicator;
import com.viewpagerindicator.TitlePageIndicator;
import com.evnovan.triplist.tools.MyGAnalytics;
import com.evnovan.triplist.tools.TripConfig;

/**
 * The main screen: My lists, Countries and Custom lists as three swipeable pages. IntentHandler
 * starts it with the extras "s" (a shared list's slug) and "fNam" (a list file), which go to the
 * My lists page as its arguments.
 */
public class TripListMain extends SherlockFragmentActivity {
	SharedPreferences settings;
	ViewPager mPager;
	PageIndicator mIndicator;
	TripDetail.TripDetailFragmentAdapter mAdapter;
	MyGAnalytics tracker;
	int themeID;
	boolean hideStatusBar, keepScreenOn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		settings = PreferenceManager.getDefaultSharedPreferences(this);
		// Theme and window flags as TripDetail applies them, before the layout is inflated.
		String stringTheme = "Theme.HoloEverywhereLight.DarkActionBar.Sherlock.ForceOverflow";
		themeID = getResources().getIdentifier(settings.getString("themeID", stringTheme), "style", getPackageName());
		keepScreenOn = settings.getBoolean("keepScreenOn", false);
		hideStatusBar = settings.getBoolean("hideStatusBar", false);
		if (hideStatusBar) {
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		setTheme(themeID);

		super.onCreate(savedInstanceState);
		setContentView(R.layout.triplist_main);

		if (keepScreenOn) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}

		// Starts the analytics session that every no-arg MyGAnalytics uses.
		tracker = new MyGAnalytics(this);
		tracker.trackPageView(TripConfig.GA_TRIPLIST);

		// Page positions: 0 My lists (FormDialog finds it by that tag), 1 Countries, 2 Custom lists.
		mPager = (ViewPager) findViewById(R.id.pager);
		mAdapter = new TripDetail.TripDetailFragmentAdapter(this, mPager, mIndicator);
		mAdapter.addPage(TripList.class, getIntent().getExtras(), getString(R.string.label_my_lists));
		mAdapter.addPage(CountryList.class, null, getString(R.string.label_countries));
		mAdapter.addPage(CustomList.class, null, getString(R.string.label_custom_lists));

		TitlePageIndicator indicator = (TitlePageIndicator) findViewById(R.id.indicator);
		indicator.setViewPager(mPager);
		indicator.setFooterIndicatorStyle(TitlePageIndicator.IndicatorStyle.Triangle);
		mIndicator = indicator;
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// TripSettings stores SETTING_CHANGED when it pauses; the screen is built again with the
		// new theme, date format and window flags.
		if (settings.getBoolean(TripConfig.SETTING_CHANGED, false)) {
			settings.edit().putBoolean(TripConfig.SETTING_CHANGED, false).commit();
			recreate();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case TripConfig.MENU_ADD:
			TripList tripList = getTripListFragment();
			if (tripList != null) tripList.addListDialog();
			break;
		case TripConfig.MENU_SETTINGS:
			startActivity(new Intent(this, TripSettings.class));
			break;
		case TripConfig.MENU_WIDGET:
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(TripConfig.WIDGET_PLAY_LINK)));
			break;
		case TripConfig.MENU_FULL_VERSION:
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(TripConfig.PLAY_LINK)));
			break;
		case TripConfig.MENU_ABOUT:
			TripDetail.showAbout(this);
			break;
		default:
			return super.onOptionsItemSelected(item);
		}
		return true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		TripList tripList = getTripListFragment();
		if (tripList == null || resultCode != RESULT_OK) return;

		if (requestCode == TripConfig.DIALOG_COUNTRY && tripList.getFormDialog() != null) {
			tripList.getFormDialog().onActivityResult(requestCode, resultCode, data);
		} else if (requestCode == TripConfig.DIALOG_ADDITION_COUNTRY) {
			tripList.setCountryInfo(data);
		}
	}

	// FragmentPagerAdapter tags its pages as "android:switcher:<pagerId>:<position>"
	private TripList getTripListFragment() {
		TripList tripList = (TripList) getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":0");
		if (tripList != null && tripList.getView() == null) tripList = null;
		return tripList;
	}
}
