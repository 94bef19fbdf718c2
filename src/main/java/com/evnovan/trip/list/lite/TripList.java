/*
 * Shows the trip files saved in a public external-storage folder as a sorted list and acts on
 * them; it also downloads shared trips and, when the layout has one, runs an inline form that
 * creates a new trip. onCreateView checks storage, builds the list from parseListRow maps sorted
 * newest date first, and handles two optional arguments: "s", a share slug fetched by
 * GetSharedVersion and then GetSharedLink, and "fNam", a file opened at once. A long press or a
 * tap on a row's icon stores the row's file name in rowName. The QuickAction handlers then view,
 * recolor, edit, share or delete that file. Dates are stored as "MM - dd - yyyy", shown in the
 * user's chosen format, and sorted as "yyyy-MM-dd".
 */
package com.evnovan.trip.list.lite;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.http.AndroidHttpClient;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.text.SpannableString;
import android.text.format.DateFormat;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.evnovan.triplist.tools.CategoryParser;
import com.evnovan.triplist.tools.ClientLang;
import com.evnovan.triplist.tools.Colors;
import com.evnovan.triplist.tools.CreateShareLink;
import com.evnovan.triplist.tools.FullVersionAlert;
import com.evnovan.triplist.tools.GetCountryInfo;
import com.evnovan.triplist.tools.JsonController;
import com.evnovan.triplist.tools.MyGAnalytics;
import com.evnovan.triplist.tools.SampleList;
import com.evnovan.triplist.tools.TripConfig;
import com.evnovan.triplist.tools.TripObject;
import com.evnovan.triplist.tools.WidgetChecker;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.BasicResponseHandler;
import org.codehaus.jackson.map.ObjectMapper;

/**
 * Most handlers here share mutable fields: path, rowName and savedDateFormat. Code that reads them
 * must run after onCreateView has set them.
 */
public class TripList extends SherlockFragment {
	View viewBody;
	EditText titleText;
	RelativeLayout pickDate, pickTime, pickCountry, listBreak1;
	LinearLayout generalForm;
	LinearLayout mustBring, customList, additionList;
	View listBreak2, listBreak3;
	TextView pickTimeDisplay, countryText, countryID, pickDateDisplay;
	DateFormat outputFormat;
	SimpleDateFormat simpleOutputFormat;
	Button resetBtn, createBtn;
	RadioButton  radioEn, radioZh;
	/**
	 * lang only sets the language for country names. onCreateView sets it again from systemLang,
	 * so this initial value is only a default.
	 */
	String lang = "en", systemLang = Locale.getDefault().getLanguage();
	SharedPreferences settings;
	String savedDateFormat;
	boolean savedIs24;
	int mYear, mMonth, mDay, mHour, mMinute, iconColor;
	final int DATE_DIALOG_ID = 101;
	final int TIME_DIALOG_ID = 102;
	String[] titleArray;
	ArrayList titleList;
	private ObjectMapper mapper;
	File path;
	String[] fileList;
	JsonController jsonCtrl;
	CategoryParser categoryParser;
	GetCountryInfo countryInfo;
	/**
	 * Because the field is static, every instance of this fragment sees the value set by the last
	 * onCreateView. onCreateOptionsMenu and onResume read it.
	 */
	static boolean addEnabled = false; // check the external storage status
	ClientLang clientLang = new ClientLang();
	private ListView listTripView;
	/**
	 * buildList replaces this adapter each time it runs, so nothing should keep a reference to an
	 * older one.
	 */
	private MySimpleAdapter sa;
	QuickAction mQuickAction;
	ActionItem viewAction, colorAction, editAction, shareAction, deleteAction;
	View quickActionView;
	File customPath;
	/**
	 * Holds the file name of the row last long-pressed or whose icon was tapped. It is "" until a
	 * row is chosen, and each QuickAction handler acts on it.
	 */
	String rowName;
	/**
	 * These keys name the entries of each row map. parseListRow writes them, and MySimpleAdapter
	 * and TitleComparator read them.
	 */
	static final String LIST_NAME = "listName";
	static final String LIST_SUB_STRING = "subString";
	static final String LIST_FILENAME = "hiddenFileName";
	static final String LIST_COLOR = "listColor";
	static final String LIST_SORTDATE = "sortDate";
	static final String LIST_NOTES = "listNotes";
	/**
	 * The FormDialog opened most recently, from addListDialog or the edit action. getFormDialog
	 * returns it, or null before any dialog has been opened.
	 */
	FormDialog dialog;
	/**
	 * addListItems creates these checkboxes. Each tag is a SampleList key that the create button
	 * uses to build a template file name.
	 */
	CheckBox[] liteItems;
	CheckBox[] additionItems;
	MyGAnalytics tracker;
	/**
	 * This is null when the inflated layout has no quick-add area. Every form setup step and the
	 * menu's add item depend on that test.
	 */
	private RelativeLayout quickAddContainer;

	/**
	 * Attaches an empty Bundle so that getArguments() in onCreateView returns a Bundle rather than
	 * null.
	 */
	public static TripList newInstance() {
		TripList f = new TripList();
		Bundle args = new Bundle();
		f.setArguments(args);
		return f;

	}

	@Override
	public View onCreateView(final LayoutInflater inflater,
			final ViewGroup container, final Bundle savedInstanceState) {
		// With no parent container the fragment has nothing to show, so it returns no view and
		// skips all setup.
		if (container == null) {
			return null;
		}

		// Without this call onCreateOptionsMenu is never invoked for this fragment.
		setHasOptionsMenu(true);

		tracker = new MyGAnalytics();

		// Only the exact system language code "zh" selects Chinese country names. Every other code
		// falls back to "en".
		if (systemLang.equals("zh")) {
			lang = "zh";
		} else {
			lang = "en";
		}

		jsonCtrl = new JsonController();
		countryInfo = new GetCountryInfo(getActivity());

		settings = PreferenceManager.getDefaultSharedPreferences(getActivity());
		// The stored value is either a SimpleDateFormat pattern or the literal "systemFormat".
		// That literal makes getSaveDate and getVisualDate use the locale's medium date style
		// instead.
		savedDateFormat = settings.getString("dateFormat", "MM-dd-yyyy");

		viewBody = inflater.inflate(R.layout.triplistview, container, false);
		categoryParser = new CategoryParser(getActivity());

		// findViewById returns null when the layout has no view with this id. That null is the
		// switch between the list-only screen and the list-plus-form screen.
		quickAddContainer = (RelativeLayout) viewBody.findViewById(R.id.tripListAddition);

		// init must run before buildList, because buildList uses listTripView and mQuickAction,
		// which init assigns.
		init();

		// set the external storage file path - public
		String storageStatus = Environment.getExternalStorageState();
		// Only a mounted card gets a path and a list. Otherwise path stays unassigned and only the
		// error dialog appears.
		if (storageStatus.equals(Environment.MEDIA_MOUNTED)) {
			addEnabled = true;
			path = Environment.getExternalStoragePublicDirectory("/TripListData/");
			path.mkdirs();
			buildList();
		} else {
			addEnabled = false;

			new AlertDialog.Builder(new ContextThemeWrapper(getActivity(),
					R.style.Theme_Sherlock_Dialog))
					.setTitle(R.string.error_label)
					.setMessage(R.string.error_no_sd)
					.setNeutralButton(R.string.btn_ok, null).show();
		}

		// Each argument is removed as soon as it is read. A later onCreateView on the same
		// fragment therefore does not download the share again or reopen the widget's file.
		if (getArguments() != null) {
			String shareString = getArguments().getString("s");
			if (shareString != null) {
				getArguments().remove("s");
				// An empty slug is ignored without a message. Any other slug needs both storage,
				// to save into, and a network connection.
				if (!"".equals(shareString)) {
					if (addEnabled) {
						if (isOnline()) {
							// GetSharedVersion only checks the server's version number. It starts
							// GetSharedLink for the actual download when the version is supported.
							new GetSharedVersion(getActivity()).execute(shareString);
						} else {
							new AlertDialog.Builder(
									new ContextThemeWrapper(getActivity(),
											R.style.Theme_Sherlock_Dialog))
											.setTitle(R.string.error_label)
											.setMessage(R.string.error_no_online)
											.setNeutralButton(R.string.btn_ok, null)
											.show();
						}
					} else {
						new AlertDialog.Builder(
								new ContextThemeWrapper(getActivity(),
										R.style.Theme_Sherlock_Dialog))
										.setTitle(R.string.error_label)
										.setMessage(R.string.error_no_sd)
										.setNeutralButton(R.string.btn_ok, null)
										.show();
					}
				}
			}

			String widgetString = getArguments().getString("fNam");
			if (widgetString != null) {
				getArguments().remove("fNam");
				if (!"".equals(widgetString)) {
					Log.i("widgetString", widgetString);
					// The widget passes a file name inside the trip folder, and it opens
					// TripDetail directly, skipping the list.
					goToFile(widgetString);
				}
			}

		}

		if (quickAddContainer != null) {

			// customPath is assigned only when storage is mounted. parseCat resolves files against
			// it.
			if (storageStatus.equals(Environment.MEDIA_MOUNTED)) {
				customPath = Environment
						.getExternalStoragePublicDirectory("/TripListData/CustomList/");
				customPath.mkdirs();
			}

			quickAddInit();

			// hide soft keyboard when launch the app
			InputMethodManager in = (InputMethodManager) getActivity()
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			// titleText is assigned only in quickAddInit, so this keyboard hiding must stay inside
			// the quickAddContainer branch.
			in.hideSoftInputFromWindow(titleText.getApplicationWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		}

		// Creating a trip writes a file, so both form buttons are disabled when storage is
		// missing.
		if (!addEnabled && quickAddContainer != null) {
			resetBtn.setEnabled(false);
			createBtn.setEnabled(false);
		}

		return viewBody;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// The menu's add item exists only on the list-only screen. The inline form replaces it
		// otherwise, and setEnabled(addEnabled) greys it out when there is no storage; both
		// branches build the same item.
		if (quickAddContainer == null) {
			if (addEnabled) {
				menu.add(Menu.NONE, TripConfig.MENU_ADD, 1,R.string.listmain_create_title)
				.setIcon(R.drawable.ic_menu_add).setEnabled(addEnabled)
				.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM |
						MenuItem.SHOW_AS_ACTION_WITH_TEXT);
			} else {
				menu.add(Menu.NONE, TripConfig.MENU_ADD, 1,
						R.string.listmain_create_title)
						.setIcon(R.drawable.ic_menu_add)
						.setEnabled(addEnabled)
						.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM |
								MenuItem.SHOW_AS_ACTION_WITH_TEXT);

			}
		}

		// The third argument of menu.add is the order value (2, 3, 4, 8), which fixes where each
		// item sits in the overflow menu.
		menu.add(Menu.NONE, TripConfig.MENU_SETTINGS, 2,R.string.menu_settings)
		.setIcon(R.drawable.ic_menu_manage)
		.setShowAsAction(MenuItem.SHOW_AS_ACTION_WITH_TEXT |
				MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);

		// The widget item is added only when WidgetChecker.showWidgetLink returns true for this
		// activity.
		if (WidgetChecker.showWidgetLink(getActivity())){
			menu.add(Menu.NONE, TripConfig.MENU_WIDGET, 3,R.string.app_widget_name)
			.setIcon(R.drawable.ic_trip_widget)
			.setShowAsAction(MenuItem.SHOW_AS_ACTION_WITH_TEXT |
					MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
		}

		menu.add(Menu.NONE, TripConfig.MENU_FULL_VERSION, 4,R.string.menu_full_version)
		.setIcon(R.drawable.ic_triplist_full)
		.setShowAsAction(MenuItem.SHOW_AS_ACTION_WITH_TEXT |
				MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);

		menu.add(Menu.NONE, TripConfig.MENU_ABOUT, 8,R.string.menu_about)
		.setIcon(R.drawable.ic_menu_info_details)
		.setShowAsAction(MenuItem.SHOW_AS_ACTION_WITH_TEXT |
				MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);

		super.onCreateOptionsMenu(menu, inflater);
	}

	/**
	 * initiate the value
	 * 
	 */
	private void init() {
		// init resets the selection and adapter state each time the view is created, so a
		// recreated view does not act on a row from an older list.
		quickActionView = null;
		mapper = new ObjectMapper();
		listTripView = (ListView) viewBody.findViewById(R.id.listTripView);
		sa = null;
		fileList = null;
		rowName = "";

		viewAction = new ActionItem();
		viewAction.setTitle(getResources().getString(R.string.btn_view));
		viewAction.setIcon(getResources().getDrawable(R.drawable.ic_list1));

		colorAction = new ActionItem();
		colorAction.setTitle(getResources().getString(R.string.btn_color_pick));
		colorAction.setIcon(getResources().getDrawable(R.drawable.ic_color_pick));

		editAction = new ActionItem();
		editAction.setTitle(getResources().getString(R.string.btn_edit));
		editAction.setIcon(getResources().getDrawable(R.drawable.ic_edit));

		shareAction = new ActionItem();
		shareAction.setTitle(getResources().getString(R.string.btn_share));
		shareAction.setIcon(getResources().getDrawable(R.drawable.ic_share));

		deleteAction = new ActionItem();
		deleteAction.setTitle(getResources().getString(R.string.btn_delete));
		deleteAction.setIcon(getResources().getDrawable(R.drawable.ic_delete));

		mQuickAction = new QuickAction(getActivity());

		// QuickAction reports positions in the order items are added: 0 view, 1 color, 2 edit, 3
		// share, 4 delete. onItemClick below depends on this order.
		mQuickAction.addActionItem(viewAction);
		mQuickAction.addActionItem(colorAction);
		mQuickAction.addActionItem(editAction);
		mQuickAction.addActionItem(shareAction);
		mQuickAction.addActionItem(deleteAction);

		// setup the action item click listener
		mQuickAction
		.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {
			@Override
			public void onItemClick(int pos) {

				if (pos == 0) { // View to detail
					goToFile(rowName);
				}
				if (pos == 1) { // Color pick
					editColorView();
				}
				// Editing needs a chosen row. When rowName is still "", a toast with the error
				// label appears instead of the FormDialog.
				if (pos == 2) {
					if (!rowName.equals("")) {
						dialog = new FormDialog(getActivity(), TripConfig.DIALOG_EDIT, rowName);
						dialog.show();
					} else {
						Toast.makeText(getActivity(),
								R.string.error_label, Toast.LENGTH_LONG)
								.show();
					}
				}
				if (pos == 3) { // Share
					if (isOnline()) {
						// CreateShareLink receives the trip folder, the selected file name and the
						// service URL, and performs the upload itself.
						new CreateShareLink(getActivity(), path, rowName)
						.execute("http://share.example/triplist/generate_link");
					} else {
						AlertDialog.Builder errorBuilder = new AlertDialog.Builder(
								new ContextThemeWrapper(getActivity(),
										R.style.Theme_Sherlock_Dialog));

						errorBuilder.setTitle(R.string.error_label)
						.setMessage(R.string.error_no_online)
						.setNeutralButton(R.string.btn_ok, null).show();

					}

				}
				if (pos == 4) {
					deleteList(rowName);
				}
			}
		});

	}

	/**
	 * initial quick add form
	 * 
	 */
	private void quickAddInit() {

		generalForm = (LinearLayout) viewBody.findViewById(R.id.generalForm);
		listBreak1 = (RelativeLayout) viewBody.findViewById(R.id.listBreak1);
		mustBring = (LinearLayout) viewBody.findViewById(R.id.mustBring);
		listBreak2 = viewBody.findViewById(R.id.listBreak2);
		additionList = (LinearLayout) viewBody.findViewById(R.id.additionList);
		listBreak3 = viewBody.findViewById(R.id.listBreak3);
		customList = (LinearLayout) viewBody.findViewById(R.id.customList);

		radioEn = (RadioButton) viewBody.findViewById(R.id.radio_en);
		radioZh = (RadioButton) viewBody.findViewById(R.id.radio_zh);
		// The initial template language follows ClientLang, and formReset applies the same rule
		// again.
		if (clientLang.getLang().equals("zh")) {
			radioZh.setChecked(true);
		} else {
			radioEn.setChecked(true);
		}

		titleText = (EditText) viewBody.findViewById(R.id.titleText);
		pickDate = (RelativeLayout) viewBody.findViewById(R.id.pickDate);
		pickDateDisplay = (TextView) viewBody.findViewById(R.id.newPickDate);
		pickTime = (RelativeLayout) viewBody.findViewById(R.id.pickTime);
		pickTimeDisplay = (TextView) viewBody.findViewById(R.id.newPickTime);
		pickCountry = (RelativeLayout) viewBody.findViewById(R.id.pickCountry);
		countryText = (TextView) viewBody.findViewById(R.id.countryText);
		countryID = (TextView) viewBody.findViewById(R.id.countryID);
		resetBtn = (Button) viewBody.findViewById(R.id.resetBtn);
		createBtn = (Button) viewBody.findViewById(R.id.createBtn);
		createBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String submitTitle;

				// An empty title field gives the localized "unnamed" label rather than an empty
				// title.
				if (titleText.length() > 0) {
					submitTitle = titleText.getText().toString();
				} else {
					submitTitle = getActivity().getResources().getString(
							R.string.list_unnamed_label);
				}

				ArrayList categoryList = new ArrayList();
				String radioLang = "en";

				String dateString0 = pickDateDisplay.getText().toString();
				// Converts the displayed date back to the stored "MM - dd - yyyy" form. An empty
				// display yields "", meaning no date.
				String dateResult0 = getSaveDate(dateString0);
				TripObject newObject = createObject(submitTitle, dateResult0,
						pickTimeDisplay.getText().toString());

				// countryID must contain a decimal integer. setCountryInfo writes the picked id
				// and formReset writes "0", which means no country.
				int cid = Integer.parseInt(countryID.getText().toString());
				Log.i("cid", Integer.toString(cid));
				newObject.getIndex().setCountryId(cid);

				if (radioEn.isChecked()) {
					radioLang = "en";
				} else if (radioZh.isChecked()) {
					radioLang = "zh";
				}

				// Each checked box adds one parsed template named "tpl_<language>_<tag>.json". For
				// example, language "en" with tag "X" reads "tpl_en_X.json".
				for (int i = 0; i < liteItems.length; i++) {
					if (liteItems[i].isChecked()) {
						categoryList.add(categoryParser.parseCategory("tpl_"
								+ radioLang + "_"
								+ liteItems[i].getTag() + ".json"));
						
						// Google Analytics
                      	tracker.trackEvent(
                      			"TripListLite", 
                      			"NewList", 
                      			radioLang + "-"+ liteItems[i].getTag(), 
                      			1);
					}
				}

				// Categories are set only when at least one box was checked, so a trip with
				// nothing ticked keeps whatever TripObject starts with.
				if (categoryList.size() > 0) {
					newObject.getContent().setCategories(categoryList);
				}
				
				// The form is cleared after newObject is complete, so clearing does not affect
				// what gets saved.
				formReset();
				
				// outputJson returns the new file's name, or null when writing fails. Only a real
				// name opens the detail screen.
				String fileName = jsonCtrl.outputJson(newObject);
				if (fileName != null) {
					goToFile(fileName);
				}

			}
		});

		resetBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				formReset();
			}
		});

		// date pick listener
		pickDate.setOnClickListener(new View.OnClickListener() {
			public void onClick(final View v) {
				showDatePickerDialog(v, true);
			}
		});

		// time pick listener
		pickTime.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showTimePickerDialog(v, false);
			}
		});

		// country list listener
		pickCountry.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(),
						SelectableCountryList.class);
				// The result is delivered to the hosting activity's onActivityResult, not this
				// fragment's. setCountryInfo reads the "country_id" extra from such an Intent.
				getActivity().startActivityForResult(intent, TripConfig.DIALOG_ADDITION_COUNTRY);
			}
		});
		
		// This fills the sample and addition checkboxes that the create button reads.
		addListItems();
		
	}

	/**
	 * show list form dialog
	 * 
	 */
	public void addListDialog() {
		// Shows a new-trip FormDialog and keeps it in dialog so that getFormDialog can return it.
		dialog = new FormDialog(getActivity(), TripConfig.DIALOG_NEW);
		dialog.show();
	}

	public FormDialog getFormDialog() {
		return dialog;
	}

	/**
	 * Parse JSON to get trip object, used to get the index object
	 * 
	 * @param fileName
	 * @return ArrayList
	 */
	private ArrayList<String> parseIndex(String fileName) {
		// Returns the title, date, time and country id, in that order, with "" for any value that
		// is missing. It returns null when the file cannot be read. For example, a trip with no
		// time and country id 0 gives [title, date, "", ""].
		TripObject tempObj = null;
		ArrayList<String> al = new ArrayList<String>();

		try {
			tempObj = mapper.readValue(new File(path, fileName),
					TripObject.class);
		} catch (Exception e) {
			Log.w("parseIndex", e.getMessage().toString());
		}

		if (tempObj != null) {
			al.add(tempObj.getIndex().getTitle().toString());
			if (tempObj.getIndex().getDate().toString().equals("")) {
				al.add("");
			} else {
				al.add(tempObj.getIndex().getDate().toString());
			}

			if (tempObj.getIndex().getTime() != null
					&& !tempObj.getIndex().getTime().toString().equals("")) {
				al.add(tempObj.getIndex().getTime().toString());
			} else {
				al.add("");
			}

			if (tempObj.getIndex().getCountryId() == 0) {
				al.add("");
			} else {
				al.add(tempObj.getIndex().getCountryId() + "");
			}
		} else {
			al = null;
		}

		return al;
	}

	/**
	 * Any read or mapping error is swallowed here, and the method returns null. Callers test for
	 * null.
	 */
	private TripObject parseObject(String fileName) {
		TripObject object = null;
		try {
			object = mapper.readValue(new File(path, fileName), TripObject.class);
		} catch (Exception e) {}
		return object;
	}

	/**
	 * Parse list items in trip file, and put into array
	 * 
	 * @param fileName
	 * @return hashMap
	 */
	private HashMap parseListRow(String fileName) {
		// Builds one list row. The sub-text reads "<date label> <date> <time label> <time>", then
		// a newline, then the destination line. Date and time are each left out when empty. When
		// both are empty, "(not selected)" stands in their place.
		TripObject tempObj = null;
		String tempSubString = "";
		String dateString = "";
		try {
			tempObj = mapper.readValue(new File(path, fileName),
					TripObject.class);
		} catch (Exception e) {
			Log.w("parseListRow", fileName + " - " + e.toString());
		}
		HashMap n = new HashMap();
		if (tempObj != null) {

			// title
			n.put(LIST_NAME, tempObj.getIndex().getTitle().toString());

			// notes : notes
			if (tempObj.getContent().getNotes() != null) {
				n.put(LIST_NOTES, tempObj.getContent().getNotes().toString());
			} else {
				n.put(LIST_NOTES, "");
			}

			// date
			if (!tempObj.getIndex().getDate().equals("")) {
				dateString = tempObj.getIndex().getDate().toString();
				// The stored date is shown in the user's chosen format through getVisualDate.
				String result = " " + getVisualDate(dateString);
				tempSubString = tempSubString
						+ getResources().getString(R.string.listmain_date_label)
						+ result + " ";
			}

			// time
			if (!tempObj.getIndex().getTime().equals("")) {
				tempSubString = tempSubString
						+ getResources().getString(R.string.listmain_time_label)
						+ " " + tempObj.getIndex().getTime().toString();
			}

			// if date and time are blank
			if (tempSubString.equals("")) {
				tempSubString = getResources().getString(
						R.string.listmain_date_label)
						+ " ("
						+ getResources().getString(
								R.string.string_notselected) + ")";
			}

			// country
			if (tempObj.getIndex().getCountryId() != 0) {
				tempSubString = tempSubString
						+ "\n"
						+ getResources().getString(
								R.string.listmain_destination_label)
								+ " "
								+ countryInfo.getCountryName(tempObj.getIndex()
										.getCountryId(), lang);
			} else {
				tempSubString = tempSubString
						+ "\n"
						+ getResources().getString(
								R.string.listmain_destination_label)
								+ " ("
								+ getResources().getString(
										R.string.string_notselected)
										+ ")";
			}
			// The stored icon index is mapped to a color string, which MySimpleAdapter later
			// parses with Color.parseColor.
			Colors c = new Colors(tempObj.getIndex().getIcon());
			String tempColor = c.getColor();

			// An undated trip keeps "" as its sort key. Because "" orders before any date string,
			// the descending sort puts undated trips last.
			String sortDate = "";
			if (!dateString.equals("")) {
				sortDate = getSortDate(dateString);
			}

			n.put(LIST_SUB_STRING, tempSubString);
			n.put(LIST_FILENAME, fileName);
			n.put(LIST_COLOR, tempColor);
			n.put(LIST_SORTDATE, sortDate);
		} else {
			// A null result tells buildList to skip an unreadable file instead of adding a row for
			// it.
			n = null;
		}

		return n;
	}

	/**
	 * Build list items, pass list data
	 * 
	 */
	public void buildList() {

		// File.list() returns null when path is not a readable directory. Only regular files
		// become rows; subfolders such as CustomList are skipped.
		fileList = path.list();
		titleList = new ArrayList();

		if (fileList != null) {
			if (fileList.length > 0) {

				for (int i = 0; i < fileList.length; i++) {
					if (new File(path, fileList[i]).isFile()) {
						HashMap tempMap = parseListRow(fileList[i]);

						if (tempMap != null) {
							titleList.add(tempMap);
						}
					}
				}
			}
		}

		// sort dateform index, simple list sort
		if (titleList != null) {
			// Sorts newest trip date first, using the "yyyy-MM-dd" keys from getSortDate.
			Collections.sort(titleList, new TitleComparator());
		}

		// the key will be description and the value is filename which we will
		// be needed for opening the file
		sa = new MySimpleAdapter(getActivity(),
				titleList, R.layout.list_item_imgbtn_3, new String[] {
				LIST_NAME, LIST_SUB_STRING, LIST_FILENAME }, new int[] {
				R.id.text1, R.id.text2, R.id.text3 });
		
		// The empty view is looked up in the activity's hierarchy, not in viewBody.
		listTripView.setEmptyView(getActivity().findViewById(R.id.emptyList));
		listTripView.setAdapter(sa);
		listTripView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View v,
					int arg2, long arg3) {
				// text3 holds the row's file name, which is how the chosen row is tied back to its
				// file.
				rowName = ((TextView) v.findViewById(R.id.text3)).getText().toString();
				quickActionView = v;
				mQuickAction.show(v);
				// Returning true consumes the long press, so the ordinary item click does not also
				// open the file.
				return true;
			}
		});
		listTripView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> av, View v, int i, long l) {
				goToFile(((TextView) v.findViewById(R.id.text3)).getText().toString());

			}
		});

	}

	/**
	 * go to detail file
	 * 
	 * @param fileName
	 */
	protected void goToFile(String fileName) {
		// TripDetail receives only the bare file name under the "fileName" key.
		Bundle fileNameBundle = new Bundle();
		fileNameBundle.putString("fileName", fileName);
		Intent intent = new Intent(getActivity(), TripDetail.class);
		intent.putExtras(fileNameBundle);
		startActivity(intent);
	}

	/**
	 * edit color
	 * 
	 */
	private void editColorView() {
		// Builds a dialog of color swatches, five per row, and saves the chosen index into the
		// selected file's icon.
		AlertDialog.Builder colorBuilder = new AlertDialog.Builder(
				new ContextThemeWrapper(getActivity(),
						R.style.Theme_Sherlock_Dialog));
		final ImageButton rb[];
		LinearLayout mainLayout = new LinearLayout(getActivity());
		LinearLayout llAry[];
		int i;
		Drawable transDrawable = getResources().getDrawable(
				R.drawable.btn_color_transperant);
		Colors colorObj = new Colors();
		final String[] colorString = colorObj.getColors();
		final int colorLength = colorObj.getColorsLength();
		// The row count is the ceiling of colorLength / 5. For example, 12 colors give 12 / 5 = 2
		// with remainder 2, so 3 rows: indexes 0 to 4, 5 to 9, and 10 to 11.
		int row = colorLength / 5;

		if (colorLength % 5 != 0) {
			row = row + 1;
		}
		llAry = new LinearLayout[row];
		rb = new ImageButton[colorLength];
		mainLayout.setOrientation(LinearLayout.VERTICAL);
		mainLayout.setBackgroundColor(Color.parseColor("#FFFFFF"));
		LinearLayout.LayoutParams mainLayoutParam = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);

		mainLayoutParam.gravity = Gravity.CENTER;
		LinearLayout.LayoutParams radioButtonParam = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		radioButtonParam.setMargins(5, 5, 5, 5);

		mainLayout.setLayoutParams(mainLayoutParam);
		int j = 0;
		for (i = 0; i < colorLength; i++) {
			final int x = i;
			Drawable drawable = getResources().getDrawable(
					R.drawable.btn_color_radio);

			// A new row layout starts at every fifth swatch, and j only advances after the first
			// one.
			if (i % 5 == 0) {
				if (i != 0) {
					j++;
				}

				llAry[j] = new LinearLayout(getActivity());
				llAry[j].setLayoutParams(mainLayoutParam);
			}

			rb[i] = new ImageButton(getActivity());
			rb[i].setPadding(0, 0, 0, 0);
			// The first swatch uses the transparent drawable, and the others use the radio-style
			// image.
			rb[i].setImageDrawable((i == 0 ? transDrawable : drawable));
			rb[i].setBackgroundColor(Color.parseColor(colorString[i]));
			rb[i].setLayoutParams(radioButtonParam);
			llAry[j].addView(rb[i]);
			// Selecting one swatch clears every other swatch, so the buttons behave like a radio
			// group.
			rb[i].setOnClickListener(new View.OnClickListener() {
				public void onClick(final View v) {
					rb[x].setSelected(true);
					for (int k = 0; k < colorLength; k++) {
						if (k != x) {
							rb[k].setSelected(false);
						}
					}
				}
			});
		}

		for (i = 0; i < llAry.length; i++) {
			mainLayout.addView(llAry[i]);
		}

		colorBuilder
		.setView(mainLayout)
		.setTitle(R.string.listmain_color_pick_title)
		.setIcon(R.drawable.ic_color_pick)
		.setPositiveButton(R.string.btn_ok,
				new DialogInterface.OnClickListener() {
			public void onClick(final DialogInterface di,
					final int arg1) {
				String fileName = rowName; // the file name
				// If no swatch was tapped, idx stays 0 and OK stores color index 0.
				int idx = 0;
				for (int i = 0; i < rb.length; i++) {
					if (rb[i].isSelected()) {
						idx = i;
						break;
					}
				}

				TripObject tempTrip = parseObject(fileName);
				// A file that can't be read keeps what it holds.
				if (tempTrip != null) {
					tempTrip.getIndex().setIcon(idx);
					jsonCtrl.outputJson(fileName, tempTrip);
				}

				// refresh the list
				buildList();
			}
		})
		.setNeutralButton(R.string.btn_cancel, null)
		.show();
	}

	/**
	 * delete list
	 * 
	 * @param fileName
	 */
	private void deleteList(final String fileName) {
		// The confirmation text is a format string, and the list's title fills its placeholder.
		String deleteText = getResources().getString(
				R.string.listmain_delete_text);
		ArrayList<String> r;
		String listName = "";
		// The title comes from rowName. It stays "" when no row is chosen or the file cannot be
		// parsed.
		if (!rowName.equals("")) {
			r = parseIndex(rowName);
			if (r != null) listName = r.get(0);
		}
		final String formatedText = String.format(deleteText, listName);

		AlertDialog.Builder removeListDialog = new AlertDialog.Builder(
				new ContextThemeWrapper(getActivity(),
						R.style.Theme_Sherlock_Dialog));
		removeListDialog.setTitle(R.string.listmain_delete_title);
		removeListDialog.setMessage(formatedText);
		removeListDialog.setPositiveButton(R.string.btn_confirm,
				new DialogInterface.OnClickListener() {
			public void onClick(final DialogInterface arg0, final int arg1) {
				File file = new File(path, fileName);
				// File.delete returns false instead of throwing, so failure shows only a longer
				// toast. The list is rebuilt either way.
				boolean deleted = file.delete();

				if (deleted) {
					Toast.makeText(getActivity(),
							R.string.listmain_filedelete_success,
							Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(getActivity(),
							R.string.listmain_filedelete_error,
							Toast.LENGTH_LONG).show();
				}

				// refresh the list
				buildList();
			}
		});

		removeListDialog.setNeutralButton(R.string.btn_cancel, null);
		removeListDialog.show();
	}

	/**
	 * Pads to two digits: 5 becomes "05" and 12 stays "12".
	 */
	private static String pad(int c) {
		return (c >= 10) ? String.valueOf(c) : "0" + String.valueOf(c);
	}

	private TripObject createObject(String t, String d, String td) {
		return new TripObject(t, d, td);
	}

	/**
	 * This is the inverse of getVisualDate: it parses the displayed text with the same user
	 * format, then rewrites it in the stored "MM - dd - yyyy" form with spaces around each hyphen.
	 */
	private String getSaveDate(String _date) {
		SimpleDateFormat inputFormat;
		java.text.DateFormat inputFormat2;
		Date parsed = null;
		String result = "";

		if (!_date.equals("")) {
			// parse the displayed date with the saved format
			if (!savedDateFormat.equals("systemFormat")) {
				inputFormat = new SimpleDateFormat(savedDateFormat);
				try {
					parsed = inputFormat.parse(_date);
				} catch (Exception e) {
				}
			} else {
				// The "systemFormat" choice uses the locale's MEDIUM style, matching
				// getVisualDate, so a displayed date converts back to the same stored value.
				inputFormat2 = SimpleDateFormat.getDateInstance(
						java.text.DateFormat.MEDIUM, Locale.getDefault());
				try {
					parsed = inputFormat2.parse(_date);
				} catch (Exception e) {
				}
			}

			// format the date to a string format MM-DD-YYYY
			SimpleDateFormat outputFormat = new SimpleDateFormat(
					"MM - dd - yyyy");
			result = outputFormat.format(parsed);

		}

		return result;
	}

	/**
	 * Parses a stored "MM - dd - yyyy" date and formats it with the user's pattern or the locale's
	 * medium style. The same method also formats fresh picker output.
	 */
	private String getVisualDate(String _date) {
		SimpleDateFormat inputFormat = new SimpleDateFormat("MM - dd - yyyy");
		Date parsed = null;
		String result;
		try {
			parsed = inputFormat.parse(_date);
		} catch (Exception e) {
		}

		if (!savedDateFormat.equals("systemFormat")) {
			SimpleDateFormat outputFormat = new SimpleDateFormat(savedDateFormat);
			result = outputFormat.format(parsed);
		} else {
			java.text.DateFormat outputFormat = SimpleDateFormat.getDateInstance(
					java.text.DateFormat.MEDIUM, Locale.getDefault());
			result = outputFormat.format(parsed);
		}

		return result;
	}

	/**
	 * Rewrites a stored date as "yyyy-MM-dd", so plain string comparison orders dates by time.
	 */
	private String getSortDate(String _date) {
		SimpleDateFormat inputFormat = new SimpleDateFormat("MM - dd - yyyy");
		Date parsed = null;
		try {
			parsed = inputFormat.parse(_date);
		} catch (Exception e) {
		}

		SimpleDateFormat outputFormat = new SimpleDateFormat("yyyy-MM-dd");
		return outputFormat.format(parsed);
	}

	@Override
	public void onResume() {
		super.onResume();

		// reload list
		if (addEnabled) buildList();
	}

	/**
	 * get date diff
	 * 
	 * @param date0
	 * @param date1
	 * @return number of days from date0 to date1
	 */
	@SuppressWarnings("unused")
	private int getDateDiffString(String date0, String date1) {
		// Expects the stored "MM - dd - yyyy" form. Splitting on "-" and trimming gives month, day
		// and year, and the month is reduced by 1 for Calendar.
		String[] dateArr0 = date0.split("-");
		String[] dateArr1 = date1.split("-");

		Calendar c0 = Calendar.getInstance();
		c0.set(Integer.parseInt(dateArr0[2].trim()),
				Integer.parseInt(dateArr0[0].trim()) - 1,
				Integer.parseInt(dateArr0[1].trim()));
		// Calendar.set keeps the current time of day, so both instants share almost the same clock
		// time and only the dates differ.
		long d0 = c0.getTimeInMillis();

		Calendar c1 = Calendar.getInstance();
		c1.set(Integer.parseInt(dateArr1[2].trim()),
				Integer.parseInt(dateArr1[0].trim()) - 1,
				Integer.parseInt(dateArr1[1].trim()));
		long d1 = c1.getTimeInMillis();

		// The value 86,400,000 ms fits in an int. Integer division truncates, so dates one day
		// apart give 1, and a shorter daylight-saving day can give 0.
		final long oneDay = 1000 * 60 * 60 * 24;

		// delta == the number of days to the date
		long delta = ((d1 - d0) / oneDay);

		return (int) delta;
	}

	/**
	 * Orders rows by LIST_SORTDATE in descending order. Both maps come from parseListRow, which
	 * always stores a String there, "" when undated.
	 */
	private static class TitleComparator implements Comparator<HashMap> {

		@Override
		public int compare(HashMap obj1, HashMap obj2) {
			String sort1 = (String) obj1.get(LIST_SORTDATE);
			String sort2 = (String) obj2.get(LIST_SORTDATE);

			return sort2.compareTo(sort1);
		}
	}

	/**
	 * The parameter holds the downloaded JSON body. The trip is saved under the current time in
	 * base 32 plus ".trip"; for example, 1000 in base 32 is "v8". The method returns outputJson's
	 * name, or null when parsing fails.
	 */
	private String createSharedList(String url) {
		ObjectMapper mapper = new ObjectMapper();
		TripObject tripObj = null;
		String fileName = Long.toString(System.currentTimeMillis(), 32);
		try {
			tripObj = mapper.readValue(url, TripObject.class);

		} catch (Exception e) {
			Log.w("mainJson", e.getMessage().toString());
		}

		return (tripObj != null) ? jsonCtrl.outputJson(fileName + ".trip", tripObj) : null;
	}

	/**
	 * This is the second step of opening a share: it downloads the trip JSON for a slug and saves
	 * it as a new local file.
	 */
	private class GetSharedLink extends AsyncTask<String, Void, String>{

		private MyProgressDialog dialog;
		private FragmentActivity activity;


		public GetSharedLink(FragmentActivity activity) {
			this.activity = activity;
			dialog = new MyProgressDialog(this.activity);
		}

		@Override
		protected void onPreExecute() {
			this.dialog.setTitle("Loading...");
			this.dialog.setMessage(R.string.share_getlink_progress);
			this.dialog.show();

			// set the external storage file path - public
			path = Environment.getExternalStoragePublicDirectory("/TripListData/");
			path.mkdirs();
		}

		@Override
		protected String doInBackground(String... params) {
			String link = "http://share.example/triplist/get_triplist/" + params[0];
			HttpPost request = new HttpPost(link);

			AndroidHttpClient client = null;
			String result;
			try {
				client = AndroidHttpClient.newInstance("Android");
				ResponseHandler<String> handler = new BasicResponseHandler();
				// BasicResponseHandler throws an HttpResponseException, an IOException, for any
				// status of 300 or above. Such a response ends here as null.
				result = client.execute(request, handler);
			} catch (IOException e) {
				e.printStackTrace();
				Log.i("IOexception", e.getMessage());
				return null;
			} finally {
				 if (client != null) {
					 client.close();
				 }
			}

			// save the downloaded list and hand back its file name
			return !"".equals(result)
					? ("fail".equals(result) ? result : createSharedList(result))
					: "";
		}

		@Override
		protected void onPostExecute(String fileName) {
			if (this.dialog.isShowing()) {
				this.dialog.dismiss();
			}

			// A null or "" result shows the general fetch error, "fail" means the list was not
			// found, and any other value is a file to open.
			if (fileName != null && !"".equals(fileName)) {
				if ("fail".equals(fileName)) {
					AlertDialog.Builder errorBuilder = new AlertDialog.Builder(
							new ContextThemeWrapper(getActivity(), R.style.Theme_Sherlock_Dialog));

					errorBuilder
					.setTitle(R.string.error_label)
					.setMessage(R.string.error_list_not_found)
					.setNeutralButton(R.string.btn_ok, null).show();
				} else {
					goToFile(fileName);
				}
			} else {
				AlertDialog.Builder errorBuilder = new AlertDialog.Builder(
						new ContextThemeWrapper(getActivity(), R.style.Theme_Sherlock_Dialog));

				errorBuilder
				.setTitle(R.string.error_label)
				.setMessage(R.string.error_get_fail)
				.setNeutralButton(R.string.btn_ok, null).show();
			}
		}

	}

	private class MySimpleAdapter extends SimpleAdapter {

		private LayoutInflater inflater;
		public MySimpleAdapter(Context context,
				List<? extends Map<String, ?>> data, int resource,
				String[] from, int[] to) {
			super(context, data, resource, from, to);
			inflater = LayoutInflater.from(context);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled row view is reused, so every field set below must be set on every call. A
			// branch that skips a setter leaves the previous row's value.
			final View view = (convertView != null)? convertView 
					: inflater.inflate(R.layout.list_item_imgbtn_3, parent, false);
					
			TextView text1 = (TextView) view.findViewById(R.id.text1);
			TextView text2 = (TextView) view.findViewById(R.id.text2);
			TextView text3 = (TextView) view.findViewById(R.id.text3);
			ImageButton buttonControl = (ImageButton)view.findViewById(R.id.iconBtn);
			ImageButton notesBtn = (ImageButton) view.findViewById(R.id.notesBtn);

			HashMap item = (HashMap)getItem(position);
			final String title;
			if (item.get(LIST_NAME) != null) {
				title = item.get(LIST_NAME).toString();
				text1.setText(title);
			} else {
				title = "";
			}
			
			if (item.get(LIST_SUB_STRING) != null) {
				text2.setText(item.get(LIST_SUB_STRING).toString());
			}
			if (item.get(LIST_FILENAME) != null) {
				text3.setText(item.get(LIST_FILENAME).toString());
			}

			if (buttonControl != null) {
				// A focusable button inside a ListView row stops the row itself from receiving
				// item clicks, so both buttons are made non-focusable.
				buttonControl.setFocusable(false);
				if (item.get(LIST_COLOR) != null) {
					buttonControl.setBackgroundColor(Color.parseColor(item.get(LIST_COLOR).toString()));
				}

				buttonControl.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Tapping the icon selects the row and shows the same QuickAction as a
						// long press.
						rowName = ((TextView) view.findViewById(R.id.text3)).getText().toString();
						quickActionView = v;
						mQuickAction.show(v);
					}
				});
			}
			
			if (notesBtn != null) {
				notesBtn.setFocusable(false);
				final String notes;
				// The notes button is visible only when LIST_NOTES holds non-empty text.
				if (item.get(LIST_NOTES) != null && !"".equals(item.get(LIST_NOTES).toString())) {
					notesBtn.setVisibility(View.VISIBLE);
					notes = item.get(LIST_NOTES).toString();
				} else {
					notesBtn.setVisibility(View.GONE);
					notes = "";
				}
				
				notesBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						AlertDialog.Builder notesBuilder = new AlertDialog.Builder(
								new ContextThemeWrapper(getActivity(), R.style.Theme_Sherlock_Dialog));
						SpannableString s = new SpannableString(notes); 
						// Linkify marks web addresses, e-mail addresses, phone numbers and map
						// addresses as links in the notes text.
						Linkify.addLinks(s, Linkify.ALL);
						notesBuilder.setTitle(title)
						.setMessage(s)
						.setNeutralButton(R.string.btn_ok, null);
						AlertDialog dialog = notesBuilder.show();
						
						// The message TextView exists only after show(). Setting
						// LinkMovementMethod on it makes the links respond to taps.
						TextView tv = (TextView)dialog.findViewById(android.R.id.message);
					    tv.setMovementMethod(LinkMovementMethod.getInstance());					
					}
				});
			}


			return view;

		}
	}

	private void createShareIntent(String response) {
		
		Log.i("shareIntent", "create");
		String uri = "";
		// A null or empty response means the server could not be reached.
		if (response == null || "".equals(response)) {
			new AlertDialog.Builder(
					new ContextThemeWrapper(getActivity(),
							R.style.Theme_Sherlock_Dialog))
							.setTitle(R.string.error_label)
							.setMessage(R.string.error_server_connect)
							.setNeutralButton(R.string.btn_ok, null).show();
		} else {
			try {
				// Expects a JSON object with a boolean "success" and a "uri". The send chooser
				// opens only when success is true and a uri was read; otherwise nothing is shown.
				Map<String, ?> shareObj = mapper.readValue(response, Map.class);

				if ((Boolean) shareObj.get("success")) {
					uri = shareObj.get("uri").toString();
				}
			} catch (Exception e) {
				Log.w("exception", e.getMessage().toString());
			}

			if (!"".equals(uri)) { // an uri created
				String contentString = getResources().getString(R.string.sharebox_content);
				String url = "http://link.example/triplist/" + uri;
				// The full link replaces the placeholder in the localized share text.
				String formatedContent = String.format(contentString, url);

				Intent sendIntent = new Intent();
				sendIntent.setAction(Intent.ACTION_SEND);
				sendIntent.setType("text/plain");
				sendIntent.putExtra(Intent.EXTRA_SUBJECT, R.string.sharebox_title);
				sendIntent.putExtra(Intent.EXTRA_TEXT, formatedContent);
				startActivity(Intent.createChooser(sendIntent, getResources()
						.getText(R.string.action_bar_share_with)));
			}
		}
	}

	public boolean isOnline() {
		ConnectivityManager cm = (ConnectivityManager) getActivity()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Counts a network that is still connecting as online.
		return (cm.getActiveNetworkInfo() != null &&
				cm.getActiveNetworkInfo().isConnectedOrConnecting());
	}

	public void addListItems() {
		int sid;

		// The string for each checkbox is looked up by name, "listmain_cb_<key>", so every
		// SampleList key needs a matching string resource.
		liteItems = new CheckBox[SampleList.listList.length];
		for (int i = 0; i < SampleList.listList.length; i++) {
			liteItems[i] = new CheckBox(getActivity());
			sid = getActivity().getResources().getIdentifier(
					"listmain_cb_" + SampleList.listList[i],
					"string", getActivity().getPackageName());
			liteItems[i].setText(sid);
			liteItems[i].setTag(SampleList.listList[i]);
			mustBring.addView(liteItems[i]);
		}

		FullVersionAlert fvAlert = new FullVersionAlert(getActivity());

		additionItems = new CheckBox[SampleList.additionList.length];
		// The addition boxes share FullVersionAlert's notAbleList click listener.
		for (int i = 0; i < SampleList.additionList.length; i++) {
			additionItems[i] = new CheckBox(getActivity());
			sid = getActivity().getResources().getIdentifier(
					"listmain_cb_" + SampleList.additionList[i],
					"string", getActivity().getPackageName());
			additionItems[i].setText(sid);
			additionItems[i].setTag(SampleList.additionList[i]);
			additionList.addView(additionItems[i]);
			additionItems[i].setOnClickListener(fvAlert.notAbleList);
		}
	}

	/**
	 * Reads a categories JSON file from customPath, which onCreateView sets only when storage is
	 * mounted. It returns null on any failure.
	 */
	private TripObject.Categories parseCat(String fileName){
		TripObject.Categories categories;
		try {
			categories = mapper.readValue(new File(customPath, fileName),
					TripObject.Categories.class);
		} catch (Exception e) {
			categories = null;
			Log.e("parseCat", e.getMessage().toString());
		}

		return categories;
	}

	public void showTimePickerDialog(View v, boolean isNew) {
		// The picker opens in "new" mode, so it starts at the current time.
		DialogFragment newFragment = new TimePickerFragment(mTimeSetListener, true);
		newFragment.show(getActivity().getSupportFragmentManager(), "timePicker");
	}

	public void showDatePickerDialog(View v, boolean isFromDate) {
		DialogFragment newFragment = new DatePickerFragment(mDateSetListener);
		newFragment.show(getActivity().getSupportFragmentManager(), "datePicker");
	}

	protected void setCountryInfo(Intent data) {
		// When the Intent has no "country_id" extra, cid is 0, the same value that means no
		// country.
		int cid = data.getIntExtra("country_id", 0);
		String countryName = countryInfo.getCountryName(cid, lang);

		countryText.setText(countryName);
		countryID.setText(cid + "");
		Log.i("countryInfo", countryName + "-" + cid);
	}

	/**
	 * Builds the time picker dialog. Fragments made with the two-argument constructor start at the
	 * current time; the four-argument constructor supplies a saved hour and minute.
	 */
	public static class TimePickerFragment extends DialogFragment {
		boolean _isNew = false;
		int _hour, _minute;
		TimePickerDialog.OnTimeSetListener _callback;
		boolean _is24Hour;

		// Used when the screen is rebuilt with the picker open.
		public TimePickerFragment() {
		}

		public TimePickerFragment(TimePickerDialog.OnTimeSetListener callback, int hour, int minute, boolean is24Hour) {
			_hour = hour;
			_minute = minute;
			_callback = callback;
			_is24Hour = is24Hour;
		}

		public TimePickerFragment(TimePickerDialog.OnTimeSetListener callback, boolean is24Hour) {
			_isNew = true;
			_callback = callback;
			_is24Hour = is24Hour;
		}

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			// use the current time as the default values for the picker
			final Calendar c = Calendar.getInstance();
			int hour = c.get(Calendar.HOUR_OF_DAY);
			int minute = c.get(Calendar.MINUTE);

			// if not new, get the saved data
			if (!_isNew) {
				hour = _hour;
				minute = _minute;
			}

			// The last argument is the literal true, so the dialog shows a 24-hour clock.
			return new TimePickerDialog(new ContextThemeWrapper(getActivity(),
					R.style.Theme_Sherlock_Dialog), _callback, hour, minute, true);
		}
	}

	private TimePickerDialog.OnTimeSetListener mTimeSetListener = new TimePickerDialog.OnTimeSetListener() {
		@Override
		public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
			mHour = hourOfDay;
			mMinute = minute;

			// The hour is not padded and the minute is. For example, hour 9 with minute 5 shows "9
			// : 05".
			pickTimeDisplay.setText(new StringBuilder().append(mHour)
					.append(" : ").append(pad(mMinute)));
		}
	};

	private DatePickerDialog.OnDateSetListener mToDateSetListener = new DatePickerDialog.OnDateSetListener() {
		public void onDateSet(android.widget.DatePicker view, int year,
				int monthOfYear, int dayOfMonth) {
			mYear = year;
			mMonth = monthOfYear;
			mDay = dayOfMonth;
			// DatePicker months start at 0, so 1 is added to get the calendar month.
			String selectedDate = new StringBuilder().append(monthOfYear + 1)
					.append(" - ").append(dayOfMonth).append(" - ").append(year)
					.toString();

			getVisualDate(selectedDate);
		}
	};

	/**
	 * Builds the date picker dialog. Fragments made with the one-argument constructor start at
	 * today's date; the four-argument constructor supplies a saved year, month and day.
	 */
	public static class DatePickerFragment extends DialogFragment {
		boolean _isNew = false;
		DatePickerDialog.OnDateSetListener _callback;
		int _year, _month, _day;

		public DatePickerFragment() {
		}

		public DatePickerFragment(DatePickerDialog.OnDateSetListener callback, int year,
				int month, int day) {
			_year = year;
			_month = month;
			_day = day;
			_callback = callback;
		}

		public DatePickerFragment(DatePickerDialog.OnDateSetListener callback) {
			_isNew = true;
			_callback = callback;
		}

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			// use the current date as the default date in the picker
			final Calendar c = Calendar.getInstance();
			int year = c.get(Calendar.YEAR);
			int month = c.get(Calendar.MONTH);
			int day = c.get(Calendar.DAY_OF_MONTH);

			// if not new, get the saved data
			if (!_isNew) {
				year = _year;
				month = _month;
				day = _day;
			}

			// create the DatePickerDialog instance
			return new DatePickerDialog(new ContextThemeWrapper(getActivity(),
					R.style.Theme_Sherlock_Dialog), _callback, year, month, day);

		}
	}

	private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
		public void onDateSet(android.widget.DatePicker view, int year,
				int monthOfYear, int dayOfMonth) {
			mYear = year;
			mMonth = monthOfYear;
			mDay = dayOfMonth;
			// Builds an unpadded "M - d - yyyy" string. SimpleDateFormat accepts single digits for
			// MM and dd, so getVisualDate can parse it. For example, month index 2 and day 7 give
			// "3 - 7 - <year>", which shows as "03-07-<year>" under "MM-dd-yyyy".
			String selectedDate = new StringBuilder().append(monthOfYear + 1)
					.append(" - ").append(dayOfMonth).append(" - ").append(year)
					.toString();

			String outputDate = getVisualDate(selectedDate);
			pickDateDisplay.setText(outputDate);
		}
	};

	private void formReset() {
		titleText.setText("");
		pickDateDisplay.setText("");
		pickTimeDisplay.setText("");
		// "0" means no country, and it keeps the parseInt in the create button working.
		countryID.setText("0");
		countryText.setText("");

		if (clientLang.getLang().equals("zh")) {
			radioZh.setChecked(true);
		} else {
			radioEn.setChecked(true);
		}

		// The checkbox rows are removed and addListItems recreates them, which clears every check.
		// The liteItems and additionItems arrays are replaced at the same time.
		mustBring.removeAllViews();
		additionList.removeAllViews();
		customList.removeAllViews();

		addListItems();
	}

	/**
	 * This is the first step of opening a share: it asks the server for the shared trip's object
	 * version and starts GetSharedLink only when this app supports that version.
	 */
	private class GetSharedVersion extends AsyncTask<String, Void, String>{

		private MyProgressDialog dialog;
		private FragmentActivity activity;
		private String shareSlug = "";

		public GetSharedVersion(FragmentActivity activity) {
			this.activity = activity;
			dialog = new MyProgressDialog(this.activity);
		}

		@Override
		protected void onPreExecute() {
			this.dialog.setTitle("Loading...");
			this.dialog.setMessage(R.string.share_getlink_progress);
			this.dialog.show();

			// set the external storage file path - public
			path = Environment.getExternalStoragePublicDirectory("/TripListData/");
			path.mkdirs();
		}

		@Override
		protected String doInBackground(String... params) {
			// The slug is kept in a field so that onPostExecute can pass it on to GetSharedLink.
			shareSlug = params[0];
			String link = "http://share.example/triplist/get_version/" + params[0];
			HttpPost request = new HttpPost(link);

			AndroidHttpClient client = null;
			try {
				client = AndroidHttpClient.newInstance("Android");
				ResponseHandler<String> handler = new BasicResponseHandler();
				return client.execute(request, handler);
			} catch (IOException e) {
				e.printStackTrace();
				Log.i("IOexception", e.getMessage());
				return null;
			} finally {
				 if (client != null) {
					 client.close();
				 }
			}
		}

		@Override
		protected void onPostExecute(String result) {
			if (this.dialog.isShowing()) {
				this.dialog.dismiss();
			}
			
			AlertDialog.Builder errorBuilder ;
			// A null or "" result shows the general fetch error, and "fail" means the list was not
			// found. Any other value is read as an integer version.
			if (result != null && !"".equals(result)) {
				if ("fail".equals(result)) {
					errorBuilder  = new AlertDialog.Builder(
									new ContextThemeWrapper(getActivity(), R.style.Theme_Sherlock_Dialog));

					errorBuilder
					.setTitle(R.string.error_label)
					.setMessage(R.string.error_list_not_found)
					.setNeutralButton(R.string.btn_ok, null).show();
				} else {
					int version = Integer.valueOf(result);
					
					// Versions up to TripConfig.TRIPOBJ_VERSION can be read. A newer version shows
					// error_version_old instead of downloading.
					if (version <= TripConfig.TRIPOBJ_VERSION) {
						Log.i("shareSlug", shareSlug);
						new GetSharedLink(getActivity()).execute(shareSlug);
					} else {
						errorBuilder  = new AlertDialog.Builder(
								new ContextThemeWrapper(getActivity(), R.style.Theme_Sherlock_Dialog));
						
						errorBuilder
						.setTitle(R.string.error_label)
						.setMessage(R.string.error_version_old)
						.setNeutralButton(R.string.btn_ok, null).show();
					}
				}
			} else {
				errorBuilder = new AlertDialog.Builder(
						new ContextThemeWrapper(getActivity(), R.style.Theme_Sherlock_Dialog));

				errorBuilder
				.setTitle(R.string.error_label)
				.setMessage(R.string.error_get_fail)
				.setNeutralButton(R.string.btn_ok, null).show();
			}
		}

	}

}
