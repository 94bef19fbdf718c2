/*
 * Shows one trip, read from a JSON file in the public external "TripListData" directory, as two
 * pager tabs: the packing list and the remarks. onCreate applies the theme and window preferences,
 * takes the file name from the intent or the saved state, and parses the file into the static
 * tripObj. The tab fragments read tripObj through getTripObject. On pause, on saving state, before
 * sharing and after voice input, saveToFile rebuilds the trip from the tabs' live data and writes
 * it through JsonController, keeping the file name it returns. The remarks tab adds menu items
 * that onOptionsItemSelected here handles.
 */
package com.evnovan.trip.list.lite;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.speech.RecognizerIntent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.google.ads.AdRequest;
import com.google.ads.AdView;
import com.viewpagerindicator.PageIndicator;
import com.viewpagerindicator.TitlePageIndicator;
import com.evnovan.triplist.tools.CategoryParser;
import com.evnovan.triplist.tools.ClientLang;
import com.evnovan.triplist.tools.CreateShareLink;
import com.evnovan.triplist.tools.GetCountryInfo;
import com.evnovan.triplist.tools.JsonController;
import com.evnovan.triplist.tools.MyGAnalytics;
import com.evnovan.triplist.tools.TripConfig;
import com.evnovan.triplist.tools.TripObject;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.http.HeaderElement;
import org.apache.http.NameValuePair;
import org.apache.http.ParseException;
import org.codehaus.jackson.map.ObjectMapper;

public class TripDetail extends SherlockFragmentActivity {
	private static final int UNCHECK_ALL = 304;
	private static final int CHECK_ALL = 303;
	private static final int COLLAPSE_ALL = 302;
	private static final int EXPAND_ALL = 301;
	private static final int ADD_CHILD = 102;
	private static final int EXPORT_GROUP = 108;
	private static final int DELETE_GROUP = 103;
	private static final int DELETE_CHILD = 202;
	private static final int EDIT_GROUP = 101;
	private static final int EDIT_CHILD = 201;
	ClientLang clientLang = new ClientLang();
	CategoryParser categoryParser = new CategoryParser(this);
	SharedPreferences settings;
	ViewPager mPager;
	PageIndicator mIndicator;
	TripDetailFragmentAdapter mAdapter;
	String fileName;
	File path, customPath;
	ObjectMapper mapper;
	/**
	 * Shared with the tab fragments through getTripObject; being static, it is replaced whenever
	 * any instance of this activity parses a file.
	 */
	static TripObject tripObj = null;
    FormDialog formDialog;
	boolean savedToFile = false;
	/**
	 * Set only by a failed parse; while true, saveToFile writes nothing.
	 */
	boolean unreadable = false;
	int themeID;
	String selectedName = "";
	int selectedGroup = -1;
	JsonController jsonCtrl;
	Bundle dataBundle;
	MyGAnalytics tracker;
	/**
	 * Country id from the trip header, 0 until a trip is read; MENU_COUNTRY passes it to
	 * CountryDetails.
	 */
	int cid = 0;
	GetCountryInfo countryInfo;
	boolean hideStatusBar, keepScreenOn;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		settings = PreferenceManager.getDefaultSharedPreferences(this);
		String stringTheme = "Theme.HoloEverywhereLight.DarkActionBar.Sherlock.ForceOverflow";
		// The style is looked up by the name stored in preferences, falling back to the default
		// name when none is stored.
		themeID = getResources().getIdentifier(settings.getString("themeID", stringTheme), "style", getPackageName());
		keepScreenOn = settings.getBoolean("keepScreenOn", false);
		hideStatusBar = settings.getBoolean("hideStatusBar", false);
		// The fullscreen flag and setTheme come before super.onCreate and setContentView so the
		// window and the inflated layout pick them up.
		if (hideStatusBar) {
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
	            	  WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		setTheme(themeID);
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tripdetail);
		
		// Must be read before the subtitle is built, since getVisualDate formats with it;
		// "systemFormat" selects the locale's medium date style.
		savedDateFormat = settings.getString("dateFormat", "MM-dd-yyyy");
		
		if (keepScreenOn) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
		
		tracker = new MyGAnalytics();
		tracker.trackPageView("/triplistlite/tripdetail");
		
		jsonCtrl = new JsonController();
		countryInfo = new GetCountryInfo(this);
		// Runs before parseJson because it creates the mapper and the directory path and puts an
		// empty trip in place as the fallback.
		init();

		// actionBar
		ActionBar bar = getSupportActionBar();
        bar.setDisplayHomeAsUpEnabled(true);
        bar.setLogo(R.drawable.top_logo);

        
		dataBundle = getIntent().getExtras();
		// On recreation the name comes from the saved state, not the extras, because saveToFile
		// may have replaced it with the name outputJson returned.
		if (savedInstanceState != null) {
			// restore fileName
			restoreProgress(savedInstanceState);
		}else {
			// parse intent string
			fileName = dataBundle.getString("fileName");				
		}	
		// If reading fails, tripObj stays the empty trip from init(), cid stays 0 and nothing is
		// saved over the file.
		parseJson();
		
		
		// The subtitle is set only when a date or a time exists. For example, date "03 - 15 -
		// 2013" and time "08:00" with format "MM-dd-yyyy" give "03-15-2013 08:00".
		if (tripObj != null && (!tripObj.getIndex().getDate().equals("") || !tripObj.getIndex().getTime().equals(""))) {
			String subTitle;

			if (!tripObj.getIndex().getDate().equals("") && !tripObj.getIndex().getTime().equals("")) {
				subTitle = getVisualDate(tripObj.getIndex().getDate()) + " " + tripObj.getIndex().getTime();
			}else if (!tripObj.getIndex().getDate().equals(""))  {
				subTitle = getVisualDate(tripObj.getIndex().getDate()); 
			}else {
				subTitle = tripObj.getIndex().getTime();
			}						
			bar.setSubtitle(subTitle);
		}
		// setup tabs		
		mPager = (ViewPager)findViewById(R.id.pager);
		mAdapter = new TripDetailFragmentAdapter(this, mPager, mIndicator);
		// Page order fixes the fragment tags: position 0 is the packing list and 1 the remarks,
		// which the two get...Fragment lookups depend on.
		mAdapter.addPage(TripPackingDetail.class, null, getString(R.string.label_packing_list));
		mAdapter.addPage(TripPackingNotes.class, null, getString(R.string.label_remarks));

        TitlePageIndicator indicator = (TitlePageIndicator)findViewById(R.id.indicator);
        indicator.setViewPager(mPager);
        indicator.setFooterIndicatorStyle(TitlePageIndicator.IndicatorStyle.Triangle);
        mIndicator = indicator;
		
		AdView adView = (AdView)this.findViewById(R.id.adView);	
		// The layout may have no ad view, so the request is only made when one is found.
		if (adView != null) adView.loadAd(new AdRequest());
		
	}

	private void initData() {
		if (tripObj != null) {
			cid = tripObj.getIndex().getCountryId();	
		}
	}
	private void init() {
		mapper = new ObjectMapper();
		path = Environment.getExternalStoragePublicDirectory("/TripListData/");
		
		fileName = "";
		tripObj = new TripObject("", "", "");
		
	}

	private void parseJson() {
		try {
		      // Any exception, whether a missing file or bad JSON, lands in the catch below.
		      tripObj = mapper.readValue(new File(path, fileName), TripObject.class);
		      initData();
		} catch (Exception e) {
		      unreadable = true;
		} 
	}
	
	
	/**
	 * Fragments call this from onCreateView, which runs after onCreate has parsed the file.
	 */
	protected static TripObject getTripObject(){
		return tripObj;
	}
		
	
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Adds no items of its own; the fragments add theirs in their onCreateOptionsMenu.
        return true;
    }	
	

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    switch (item.getItemId()) {
	    case android.R.id.home:
	        finish();
	        break;
	    case TripConfig.MENU_ABOUT:
	    	showAbout(this);
	    	break;	    	
	    case TripConfig.MENU_READD:
	    	TripPackingDetail packingDetail = getPackingDetailFragment();
	    	// Re-adding samples only happens when the list tab has a view.
	    	if (packingDetail != null) packingDetail.reAddSample();
	    	break;	    	
	    case TripConfig.MENU_COUNTRY:
	    	Bundle countryBundle = new Bundle();
	    	countryBundle.putInt("country_id", cid);
	    	Intent intent = new Intent(this, CountryDetails.class);
	    	intent.putExtras(countryBundle);
	    	startActivity(intent);
	    	
	    	break;
	    case TripConfig.MENU_SHARE:
	    	// Saves first so the uploaded file matches the screen, and so CreateShareLink gets the
	    	// current file name.
	    	saveToFile();
	    	if (isOnline()) {
		    	new CreateShareLink(this, path, fileName).execute("http://share.example/triplist/generate_link");
	    	}else {
	    		new AlertDialog.Builder(
						new ContextThemeWrapper(this, R.style.Theme_Sherlock_Dialog))
		                .setTitle(R.string.error_label)
		                .setMessage(R.string.error_no_online)
		                .setNeutralButton(R.string.btn_ok, 
		                		null)
		                .show();
	    	}	    	        	
    		break;
	    case TripConfig.MENU_VOICE: // full version only
	    	// This build only shows a notice here and launches no recognizer.
	    	TripPackingNotes packingNotes = getPackingNotesFragment();
	    	if (packingNotes != null){
	    		Toast.makeText(this, R.string.notice_only_for_fullversion, Toast.LENGTH_LONG).show();        		
	    	}   
	    	break;
	    case TripConfig.MENU_WIDGET:
	    	Intent widgetIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.evnovan.triplist.widget"));
	        startActivity(widgetIntent);
	    	break;
    	}
	    return true;
	}

	// The about dialog, shown from the menu of this screen and of the main screen.
	static void showAbout(final Activity activity) {
		View aboutView = View.inflate(activity, R.layout.popupabout, null);
	    	new AlertDialog.Builder(
					new ContextThemeWrapper(activity, R.style.Theme_Sherlock_Dialog))
			        .setView(aboutView)
			        .setIcon(R.drawable.ic_launcher)		            
			        .setPositiveButton(R.string.btn_ok, 
			        		null)	
			        .setNeutralButton(R.string.btn_disclaimer, 
			        		new DialogInterface.OnClickListener() {
				        public void onClick(DialogInterface dialog, int which) { 
				        	String s = "";
				        	// A Chinese client language adds a "zh/" segment to the terms URL.
				        	if ("zh".equals(new ClientLang().getLang())) s = "zh/";
				            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://terms.example/" + s + "terms/trip-list-lite"));
					        activity.startActivity(browserIntent); 
				        }
			        })
			        .show();
	}

	public boolean isOnline() {
	    ConnectivityManager cm = (ConnectivityManager)
	    getSystemService(Context.CONNECTIVITY_SERVICE);
	    // False when there is no active network; otherwise reflects whether it is connected or
	    // connecting.
	    return cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isConnectedOrConnecting();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Runs on every pause, so leaving the screen keeps the edits.
		saveToFile();
	}
	@Override
	protected void onSaveInstanceState(Bundle saveState) {
		super.onSaveInstanceState(saveState);
		// Saves before storing the name, so the stored name is the one outputJson just returned.
		saveToFile();
		saveState.putString("newFileName", fileName);

	}
	private void restoreProgress(Bundle savedInstanceState) {
		fileName = savedInstanceState.getString("newFileName");
	}
	/**
	 * Rebuilds a TripObject from the trip header plus the live tab state, then writes it. If the
	 * list tab has no view, no categories are written; if the remarks tab has none, notes are
	 * written as "". A file that could not be read is left as it is.
	 */
	private void saveToFile() {
		if (unreadable) return;
		// The header is copied from tripObj as it was loaded; only the categories and notes come
		// from the tabs.
		TripObject newObj = new TripObject(tripObj.getIndex().getTitle(), tripObj.getIndex().getDate(), 
				tripObj.getIndex().getTime(), tripObj.getIndex().getCountryId(), tripObj.getIndex().getIcon());
        ArrayList<TripObject.Categories> newContent = new ArrayList<TripObject.Categories>();
        
        List<? extends Map<String, ?>> group = new ArrayList<HashMap<String, Object>>();
        List<? extends List<? extends Map<String, ?>>> child = new ArrayList<ArrayList<Map<String, Object>>>();
        String notes = "";

		TripPackingDetail packingDetail = getPackingDetailFragment();
		TripPackingNotes packingNotes = getPackingNotesFragment();
		
		if (packingDetail != null) {
	        group = packingDetail.getGroup();
	        child = packingDetail.getChild();
		}
		
		if (packingNotes != null){
			notes = packingNotes.getPackingNotes().trim();
		}		
        // converting to TripObject
        for (int i = 0; i < group.size(); i++ ) {
        	HashMap<String, Object> groupMap = (HashMap<String, Object>) group.get(i);
            ArrayList<HashMap<String, Object>> itemList = (ArrayList<HashMap<String, Object>>) child.get(i);		            
            // add category
            ArrayList<TripObject.Items> items = new ArrayList<TripObject.Items>();
            
            TripObject.Categories newTC = new TripObject.Categories(groupMap.get("groupName").toString());
            for (int j = 0; j < itemList.size(); j++) {
            	HashMap<String, Object> itemMap = (HashMap<String, Object>) itemList.get(j);
            	// add items
            	TripObject.Items ti = new TripObject.Items(itemMap.get("itemName").toString(), 
        								Integer.parseInt(itemMap.get("quantity").toString()), 
        								((Boolean) itemMap.get("checkBox")).booleanValue());
            	items.add(ti);		            	
            }
            newTC.setItems(items);
            newContent.add(newTC);
        }
        newObj.getContent().setCategories(newContent);
		newObj.getContent().setNotes(notes);
		// The returned name is kept so later saves, sharing and the saved state use it.
		fileName = jsonCtrl.outputJson(fileName, newObj);
	}
	
	// FragmentPagerAdapter tags its pages as "android:switcher:<pagerId>:<position>"
	private TripPackingDetail getPackingDetailFragment() {
		TripPackingDetail packingDetail = (TripPackingDetail) getSupportFragmentManager().findFragmentByTag("android:switcher:"+R.id.pager+":0");
    	// A fragment without a view is treated as absent, so a save never reads widgets that do
    	// not exist.
    	if (packingDetail != null && packingDetail.getView() == null) packingDetail = null;
		return packingDetail;		
	}
	private TripPackingNotes getPackingNotesFragment() {
		TripPackingNotes packingNotes = (TripPackingNotes) getSupportFragmentManager().findFragmentByTag("android:switcher:"+R.id.pager+":1");
    	if (packingNotes != null && packingNotes.getView() == null) packingNotes = null;
		return packingNotes;		
	}
	/**
	 * Holds each page's class, arguments and title; getItem builds a fragment from the class name
	 * when the pager needs one.
	 */
	public static class TripDetailFragmentAdapter extends FragmentPagerAdapter {
	       private final Context mContext;
	       private final ViewPager mViewPager;
	       private final ArrayList<PageInfo> mPages = new ArrayList<PageInfo>();

	       public TripDetailFragmentAdapter(SherlockFragmentActivity activity, ViewPager pager, PageIndicator indicator) {   
	           super(activity.getSupportFragmentManager());
	           mContext = activity;
	           mViewPager = pager;
	           // The adapter sets itself on the pager before any pages exist; addPage calls
	           // notifyDataSetChanged so the pager sees the new count.
	           mViewPager.setAdapter(this);
	           // An 8dp gap is converted to pixels; at density 2.0 that is 16 px.
	           mViewPager.setPageMargin(convertDip2Pixels(mContext, 8));
	           mViewPager.setPageMarginDrawable(R.drawable.margin_color);   
	           
	       }

	       public void addPage(Class<?> pageClass, Bundle args, String tag) {
	           PageInfo info = new PageInfo(tag, pageClass, args);
	           mPages.add(info);
	           notifyDataSetChanged();
	       }

	       @Override
	       public Fragment getItem(int position) {
	           PageInfo info = mPages.get(position);
	           return Fragment.instantiate(mContext, info.pageClass.getName(), info.args);
	       }

	       @Override
	       public int getCount() {
	           return mPages.size();
	       }
	       
	       @Override
	       public String getPageTitle(int position) {
	          // The title shown by the indicator is the tag passed to addPage.
	          return mPages.get(position).tag;
	       }

	       final static class PageInfo {
	           private final String tag;
	           private final Bundle args;
	           private final Class<?> pageClass;
	           
	           PageInfo(String _tag, Class<?> _pageClass, Bundle _args) {
	               tag = _tag;
	               pageClass = _pageClass;
	               args = _args;
	           }
	       }
	       public static int convertDip2Pixels(Context context, int dip) {
	           // applyDimension returns a float and the cast truncates it, so 8dp at density 1.5
	           // gives 12.
	           return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip,
	        		   context.getResources().getDisplayMetrics());
	       }
	}
	// Reads the body of an HTTP entity into a string.
		public String _getResponseBody(org.apache.http.HttpEntity entity)
				throws IOException, ParseException {

			// A null entity throws, while a null content stream yields "".
			if (entity == null)
				throw new IllegalArgumentException("HTTP entity may not be null");

			InputStream instream = entity.getContent();
			if (instream == null) {
				return "";
			}
			
			// Lengths above Integer.MAX_VALUE are rejected; an unknown length of -1 passes.
			if (entity.getContentLength() > Integer.MAX_VALUE) {
				throw new IllegalArgumentException(
						"HTTP entity too large to be buffered in memory");
			}			
			String charset = getContentCharSet(entity);
			if (charset == null) {
				// UTF-8 is used when the Content-Type has no charset parameter.
				charset = "UTF-8";
			}
			
			Reader reader = new InputStreamReader(instream, charset);
			StringBuilder buffer = new StringBuilder();
			try {
				char[] tmp = new char[1024];
				int l;
				// Reads 1024-char chunks until read returns -1; the finally block closes the
				// reader, and with it the stream.
				while ((l = reader.read(tmp)) != -1) {
					buffer.append(tmp, 0, l);
				}
			} finally {
				reader.close();
			}
			return buffer.toString();
		}
		public String getContentCharSet(final org.apache.http.HttpEntity entity)
				throws ParseException {

			if (entity == null)
				throw new IllegalArgumentException("HTTP entity may not be null");

			String charset = null;
			// Only the first element of the Content-Type header is checked, so "text/html;
			// charset=ISO-8859-1" gives "ISO-8859-1". The result is null when the header, its
			// elements or the parameter is missing.
			if (entity.getContentType() != null) {
				HeaderElement values[] = entity.getContentType().getElements();
				if (values.length > 0) {
					NameValuePair param = values[0].getParameterByName("charset");

					if (param != null) {
						charset = param.getValue();
					}
				}
			}
			return charset;
		}
		/**
		 * Set in onCreate from the "dateFormat" preference.
		 */
		String savedDateFormat;
		private String getVisualDate(String date) {				
			
			// Stored dates are parsed as month, day and year separated by " - "; a parse error is
			// swallowed.
			SimpleDateFormat inputFormat = new SimpleDateFormat("MM - dd - yyyy");
			Date parsed = null;

			try {
				parsed = inputFormat.parse(date);
			} catch (Exception e) {
			}
					
			String visualDate;
			if (!savedDateFormat.equals("systemFormat")) {
				// For example, "03 - 15 - 2013" with "dd/MM/yyyy" becomes "15/03/2013".
				SimpleDateFormat outputFormat = new SimpleDateFormat(savedDateFormat);
				visualDate = outputFormat.format(parsed);
			} else {
				DateFormat formatter = SimpleDateFormat.getDateInstance(SimpleDateFormat.MEDIUM, 
						Locale.getDefault());
				visualDate = formatter.format(parsed);
			}
			return visualDate;
		}
		@Override
		public void onActivityResult(int requestCode, int resultCode, Intent data) {
			super.onActivityResult(requestCode, resultCode, data);
			
			// A cancelled result leaves everything unchanged.
			if (resultCode == RESULT_CANCELED) return; 
			
			// A recognizer result under MENU_VOICE is inserted into the remarks and saved straight
			// away.
			if (requestCode == TripConfig.MENU_VOICE && resultCode == RESULT_OK) {					
	    		TripPackingNotes packingNotes = getPackingNotesFragment();
		    	if (packingNotes != null){	
					
					ArrayList<String> matches = data.getStringArrayListExtra(
							RecognizerIntent.EXTRA_RESULTS);
					String chooseFirstMatch = "";

					// Only the first recognizer match is used; an empty list returns without
					// touching the notes.
					if (matches.size() > 0) {
						chooseFirstMatch = matches.get(0).toString();
					} else {
						return;
					}
					// have the predict result show up on the EditText
					// get current edittext cursor position
					int start = packingNotes.getEditText().getSelectionStart();
					int end = packingNotes.getEditText().getSelectionEnd();
					// min and max are used because a backwards selection has start after end; with
					// no selection both equal the cursor, so the text is inserted there.
					packingNotes.getEditText().getText().replace(Math.min(start, end),
												  Math.max(start, end), 
												  chooseFirstMatch, 0, 
												  chooseFirstMatch.length());
					saveToFile();
		    	}
	        }
		}	
}
