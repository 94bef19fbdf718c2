/*
 * Central constants for the app: menu and dialog request codes, preference keys, analytics page
 * paths, date patterns, storage folders and sharing server endpoints.
 */
package com.evnovan.triplist.tools;

public class TripConfig {
	
	public static final boolean DEV_MODE = false;
	public static final String PLAY_LINK = 
    		"market://details?id=com.evnovan.trip.list";
	public static final String WIDGET_PACKAGE = "com.evnovan.triplist.widget";
	public static final int WIDGET_BUILD_LEVEL = 11;
	public static final String WIDGET_PLAY_LINK = 
			"market://details?id=com.evnovan.triplist.widget";
	
	//Request codes
    public static final int MENU_FULL_VERSION = 1000;
    /**
     * Request codes are built by offset: MENU_SETTINGS is 8000, MENU_WIDGET is 8008, MENU_ADD is
     * 3000 and MENU_READD is 3001.
     */
    public static final int MENU_SETTINGS = MENU_FULL_VERSION + 7000;
    public static final int MENU_WIDGET = MENU_SETTINGS + 8;
	public static final int MENU_ABOUT = MENU_FULL_VERSION + 1002;
	public static final int DIALOG_ABOUT = 8000;
    public static final int MENU_ADD = MENU_FULL_VERSION + 2000;
	public static final int MENU_READD = MENU_ADD + 1;
	/**
	 * DIALOG_NEW is 3000 + 5800 = 8800, so DIALOG_EDIT is 8801 and DIALOG_READD is 8802.
	 */
	public static final int DIALOG_NEW = MENU_ADD + 5800;
	public static final int DIALOG_EDIT = DIALOG_NEW + 1;
	public static final int DIALOG_READD = DIALOG_NEW + 2;
    public static final int MENU_ADDCAT = MENU_FULL_VERSION + 2100;
    public static final int MENU_EDCAT = MENU_FULL_VERSION + 2101;
    public static final int MENU_VOICE = MENU_FULL_VERSION + 2008;
    public static final int MENU_COUNTRY = MENU_FULL_VERSION + 2800;
	/**
	 * DIALOG_COUNTRY is 10000 and DIALOG_ADDITION_COUNTRY is 10001; changing MENU_FULL_VERSION
	 * shifts every code built from it.
	 */
	public static final int DIALOG_COUNTRY = MENU_FULL_VERSION + 9000;
	public static final int DIALOG_ADDITION_COUNTRY = DIALOG_COUNTRY + 1;
    public static final int MENU_SHARE = MENU_FULL_VERSION + 2811;
    public static final int MENU_WIKI = MENU_FULL_VERSION + 3001;
    
	public static final String TRACKER_ID = "UA-00000000-0";
	public static final int TRIPOBJ_VERSION = 2;
	public static final String GROUP_NAME = "groupName";
	public static final String ITEM_NAME = "itemName";
	public static final String CHECK_BOX = "checkBox";
	public static final String QUANTITY = "quantity";
	public static final String ITEMS_COUNT = "itemsCount";
	public static final String CLICKED_FILE = "fNam";
	/**
	 * Relative to the public external storage root; JsonController writes .trip files here and
	 * category files in the CustomList subfolder below it.
	 */
	public static final String TRIP_LIST_PATH = "/TripListData/";
	public static final String CUSTOM_LIST_PATH = "/TripListData/CustomList/";
	
	//Google Analytics config
	public static final String GA_EVENT_CAT = "TripListLite";
	public static final String GA_EVENT_ACTION_UPDATELIST = "UpdateList";
	public static final String GA_EVENT_ACTION_NEWLIST = "NewList";
	public static final String GA_EVENT_ACTION_COUNTRY = "CountrySelect";
	public static final String GA_TRIPLIST = "/triplistlite/home";
	public static final String GA_TRIPDETAIL = "/triplistlite/tripdetail";
	public static final String GA_COUNTRYLIST = "/triplistlite/countrylist";
	public static final String GA_COUNTRYDETAIL = "/triplistlite/countrydetail/";
	public static final String GA_CUSTOMLIST = "/triplistlite/customlist";
	public static final String GA_TRIPSETTING = "/triplistlite/settings/";
	
	//Settings config
	public static final String TRIPLIST_SETTING = "tripListSetting";
	/**
	 * Key under which TripSettings stores whether any preference changed during its last visit.
	 */
	public static final String SETTING_CHANGED = "settingChanged";
	/**
	 * These keys must match the keys in the preferences XML, because TripSettings finds its
	 * widgets by them.
	 */
	public static final String SETTING_DATE = "dateFormat";
	public static final String SETTING_THEME = "themeID";
	public static final String SETTING_HIDESTATUSBAR = "hideStatusBar";
	public static final String SETTING_KEEPSCREENON = "keepScreenOn";
	public static final String SETTING_ANONYMOUS = "anonymousData";
	
	//Date config
	public static final String SAMPLE_DATE = "12 - 25 - 2000";
	public static final String DATE_FORMAT_0 = "MM-dd-yyyy";
	public static final String DATE_FORMAT_1 = "dd-MM-yyyy";
	/**
	 * MMM gives a short month name in the default locale, such as "Dec 25 2000" in English.
	 */
	public static final String DATE_FORMAT_2 = "MMM d yyyy";
	public static final String DATE_FORMAT_3 = "d MMM yyyy";
	/**
	 * Not a pattern: it is a key standing for the locale's medium date style, so code must handle
	 * it apart from the patterns.
	 */
	public static final String DATE_FORMAT_4 = "systemFormat";
	/**
	 * Year-first and zero-padded, so strings in this pattern compare in the same order as their
	 * dates.
	 */
	public static final String SORT_DATE = "yyyy-MM-dd";
	
	public static final String DEFAULT_FORMAT = "MM - dd - yyyy";
	
	//Shared Preference
	public static final String SHARED_PREF = "readablePreference";
	
	public static final int NOTES_LIMIT = 4096;
	
	//Sharing server config
	public static final String SHARE_SERVER_PATH = "http://share.example/triplist/";
	public static final String SHARE_GENERATE_LIST = 
			"http://lists.example/triplist/generate_link";
	public static final String SHARE_GET_LIST = 
			"http://lists.example/triplist/get_triplist/";
	public static final String SHARE_GET_VERSION = 
			"http://lists.example/triplist/get_version/";
}
