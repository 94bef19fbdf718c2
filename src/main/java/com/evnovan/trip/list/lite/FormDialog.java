/*
 * Shows one dialog that creates a trip list, edits a saved list's details, or adds template
 * categories to an open list. The constructor reads settings and storage folders, finds the views
 * of one inflated layout, lets setUpForm pick the title, buttons and visible sections, then wires
 * the date, time and country rows. Dates are saved as "MM - dd - yyyy" and shown in the user's
 * chosen format, with getSaveDate and getVisualDate converting between the two. The picker
 * callbacks write the mYear/mMonth/mDay and mHour/mMinute fields and the display texts, which the
 * positive buttons read back when pressed. The country choice comes back through the host
 * activity, which must pass it to onActivityResult.
 */
package com.evnovan.trip.list.lite;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.evnovan.triplist.tools.CategoryParser;
import com.evnovan.triplist.tools.ClientLang;
import com.evnovan.triplist.tools.FullVersionAlert;
import com.evnovan.triplist.tools.GetCountryInfo;
import com.evnovan.triplist.tools.JsonController;
import com.evnovan.triplist.tools.MyGAnalytics;
import com.evnovan.triplist.tools.SampleList;
import com.evnovan.triplist.tools.TripConfig;
import com.evnovan.triplist.tools.TripObject;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.codehaus.jackson.map.ObjectMapper;

/**
 * Builds one dialog for three jobs, picked by the form type passed to the constructor:
 * DIALOG_NEW creates a list, DIALOG_EDIT edits a saved list's title, date, time and country, and
 * DIALOG_READD adds template categories to an open list.
 */
public class FormDialog {
	
	/**
	 * Host activity: it gives resources and the support fragment manager for the pickers and the
	 * tab lookup, and it receives the country list's result.
	 */
	FragmentActivity activity;
	
	SharedPreferences settings;
	/**
	 * Date pattern from the "dateFormat" preference, "MM-dd-yyyy" by default, or the word
	 * "systemFormat", which means the locale's medium date format; both date conversions read it.
	 */
	String savedDateFormat;
	
	JsonController jsonCtrl;
	/**
	 * Folder of saved list JSON files read by parseObject and parseIndex; it is set only when
	 * external storage is mounted and stays null otherwise.
	 */
	File listPath;
	/**
	 * Folder read by parseCat; set under the same mounted-storage condition as listPath.
	 */
	File customPath;
	GetCountryInfo countryInfo;
	ObjectMapper mapper;
	MyGAnalytics tracker;
	ClientLang clientLang;
	/**
	 * Passed to every country-name lookup; nothing in this class changes it.
	 */
	String lang = "en";
	CategoryParser categoryParser;
	
	AlertDialog.Builder formBuilder;
	
	LinearLayout generalForm;
	RelativeLayout listBreak1;
	LinearLayout mustBring;
	View listBreak2;
	LinearLayout additionList;
	View listBreak3;
	LinearLayout customList;
	
	RadioButton radioEn, radioZh;
	EditText titleText;
	
	RelativeLayout pickDate;
	TextView pickDateDisplay;
	
	RelativeLayout pickTime;
	TextView pickTimeDisplay;
	
	RelativeLayout pickCountry;
	TextView countryText, countryID;
	
	/**
	 * Date last loaded or picked; mMonth is zero-based, as Calendar and DatePicker use, so March
	 * is 2.
	 */
	int mDay;
	int mMonth;
	int mYear;
	
	/**
	 * Time last loaded or picked, hour in 0 to 23 as the time callback delivers it.
	 */
	int mHour;
	int mMinute;
	
	int mode;
	
	String systemLang = Locale.getDefault().getLanguage();
	
	/**
	 * One checkbox per template key, made by addListItems, each tagged with its key; they stay
	 * null for the edit form, which never calls addListItems.
	 */
	CheckBox[] liteItems;
	CheckBox[] additionItems;
	
	/**
	 * Used only by the re-add form: group holds maps with "groupName" and "itemsCount", and child
	 * holds one list of item maps per group, so group index i must match child index i.
	 */
	TripPackingDetail.MySimpleExpandableListAdapter expListAdapter;
	ArrayList group;
	ArrayList child;
	
	public FormDialog (FragmentActivity activity, int formType) {
		// An empty row name is enough for the new and re-add forms, which never read it.
		this(activity, formType, "");
	}
	
	/**
	 * Form type DIALOG_READD needs this constructor, because re-adding writes into group and child and
	 * refreshes expListAdapter; the other constructors leave all three null.
	 */
	public FormDialog (FragmentActivity activity, int formType, TripPackingDetail.MySimpleExpandableListAdapter expListAdapter, ArrayList group, ArrayList child) {
		this(activity, formType);
		
		this.expListAdapter = expListAdapter;
		this.group = group;
		this.child = child;
	}
	
	
	
	public FormDialog (FragmentActivity activity, int formType, String rowName) {
		this.activity = activity;
		
		jsonCtrl = new JsonController();
		settings = PreferenceManager.getDefaultSharedPreferences(this.activity);
		
		// Read once here, so a format change in settings takes effect only for dialogs built
		// afterwards.
		savedDateFormat = settings.getString("dateFormat", "MM-dd-yyyy");
		
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			// listPath is public
	        listPath = Environment.getExternalStoragePublicDirectory("/TripListData/");
			// mkdirs creates any missing folders on the path and leaves existing ones as they are.
			listPath.mkdirs();
			customPath = Environment.getExternalStoragePublicDirectory("/TripListData/CustomList/");
			customPath.mkdirs();
		}
		countryInfo = new GetCountryInfo(this.activity);
		mapper = new ObjectMapper();
		tracker = new MyGAnalytics();
		clientLang = new ClientLang();
		categoryParser = new CategoryParser(this.activity);
		
		
		
		
		View formView = View.inflate(this.activity, R.layout.dialog_form, null);
		
		// The inflated layout becomes the dialog body; every view below is looked up inside it.
		formBuilder = new AlertDialog.Builder(new ContextThemeWrapper(this.activity, R.style.Theme_Sherlock_Dialog));
		
		// find views
		generalForm = (LinearLayout) formView.findViewById(R.id.generalForm);
		listBreak1 = (RelativeLayout) formView.findViewById(R.id.listBreak1);
		mustBring = (LinearLayout) formView.findViewById(R.id.mustBring);
		listBreak2 = formView.findViewById(R.id.listBreak2);
		additionList = (LinearLayout) formView.findViewById(R.id.additionList);
		listBreak3 = formView.findViewById(R.id.listBreak3);
		customList = (LinearLayout) formView.findViewById(R.id.customList);
		
		radioEn = (RadioButton) formView.findViewById(R.id.radio_en);
		radioZh = (RadioButton) formView.findViewById(R.id.radio_zh);
		
		formBuilder.setView(formView);
		// Picks the template language from the client language: "zh" selects Chinese and any other
		// value selects English.
		if (clientLang.getLang().equals("zh")) {
			radioZh.setChecked(true);
		} else {
			radioEn.setChecked(true);
		}
		titleText = (EditText) formView.findViewById(R.id.titleText);
		pickDate = (RelativeLayout) formView.findViewById(R.id.pickDate);
		pickDateDisplay = (TextView) formView.findViewById(R.id.newPickDate);
		pickTime = (RelativeLayout) formView.findViewById(R.id.pickTime);
		pickTimeDisplay = (TextView) formView.findViewById(R.id.newPickTime);
		pickCountry = (RelativeLayout) formView.findViewById(R.id.pickCountry);
		countryText = (TextView) formView.findViewById(R.id.countryText);
		countryID = (TextView) formView.findViewById(R.id.countryID);
		
		// Must run after all views are found, because each form fills or hides them.
		setUpForm(formType, rowName);
		
		// datepicker onclick
		pickDate.setOnClickListener(new View.OnClickListener() {				
			@Override
			public void onClick(View v) {
				// Only the edit form (DIALOG_EDIT) reopens the pickers at the mYear/mMonth/mDay and
				// mHour/mMinute values taken from the saved list; the other forms start at the
				// picker's defaults.
				showDatePickerDialog(v, true, formType != TripConfig.DIALOG_EDIT);
			}
		});
		
		// timepicker onclick
		pickTime.setOnClickListener(new View.OnClickListener() {				
			@Override
			public void onClick(View v) {
				showTimePickerDialog(v, formType != TripConfig.DIALOG_EDIT);
			}
		});
		
		// Select country
		pickCountry.setOnClickListener (new View.OnClickListener() {				
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(FormDialog.this.activity, SelectableCountryList.class);
				// Request code DIALOG_COUNTRY must match the check in onActivityResult. The result goes to
				// the activity, so the activity has to pass it on to that method.
				FormDialog.this.activity.startActivityForResult(intent, TripConfig.DIALOG_COUNTRY);
			}
		});
	}
	
	/**
	 * Any form type other than DIALOG_NEW, DIALOG_EDIT or DIALOG_READD gets only the cancel button.
	 */
	private void setUpForm(int formType, final String rowName) {
		switch (formType) {
		// New list
		case TripConfig.DIALOG_NEW:
			formBuilder
				.setTitle(R.string.listmain_create_title)
				.setIcon(R.drawable.ic_menu_add)
				.setPositiveButton(R.string.btn_create, new DialogInterface.OnClickListener() {					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						String submitTitle;
						// An empty title falls back to the unnamed label; this form keeps the text
						// as typed, while the edit form trims it.
						if (titleText.length() > 0) {
							submitTitle = titleText.getText().toString();
						} else {
							submitTitle = activity.getResources().getString(R.string.list_unnamed_label);
						}
						TripObject newObject;
						ArrayList categoryList = new ArrayList();
						String radioLang = "en";
						
						// Turns the shown date back into the saved "MM - dd - yyyy" form; an empty
						// field gives "".
						String dateString = pickDateDisplay.getText().toString();
						String dateResult = getSaveDate(dateString);
						newObject = createObject(submitTitle, dateResult, pickTimeDisplay.getText().toString());
						
						// countryID holds the numeric id as text, written by onActivityResult.
						int cid = Integer.parseInt(countryID.getText().toString());
						Log.i("cid", cid+"");
						newObject.getIndex().setCountryId(cid);
						
						
						
						
						if (radioEn.isChecked()) {
							radioLang = "en";
						} else if (radioZh.isChecked()) {
							radioLang = "zh";
						}
						// collect checked items of lite list
						for(int i=0; i<liteItems.length; i++){
							if (liteItems[i].isChecked()) {
								categoryList.add(categoryParser.parseCategory("tpl_"+radioLang+"_"+liteItems[i].getTag()+".json"));
								tracker.trackEvent("TripListLite", "NewList", radioLang+"-"+liteItems[i].getTag(), 1);
							}
						}
						// collect checked items of addition list
						for(int i=0; i<additionItems.length; i++){
							if (additionItems[i].isChecked()) {
								categoryList.add(categoryParser.parseCategory("tpl_"+radioLang+"_"+additionItems[i].getTag()+".json"));
								tracker.trackEvent("TripListLite", "NewList", radioLang+"-"+additionItems[i].getTag(), 1);
							}
						}
						// Categories are set only when at least one box is checked; otherwise the
						// object keeps what the TripObject constructor gave it.
						if (categoryList.size() > 0) {
							newObject.getContent().setCategories(categoryList);
						}
						// The returned file name opens the new list in TripDetail; null means
						// nothing is opened.
						String fileName = jsonCtrl.outputJson(newObject);
						if (fileName != null) goToFile(fileName);
					}
				});
			addListItems();
			break;
			
		// Edit list
		case TripConfig.DIALOG_EDIT:
			hideSampleList();
			// Gives title, saved date, time and country id as strings, each "" when absent, or
			// null when the file can't be read.
			final ArrayList<String> r = parseIndex(rowName);
			// A file that can't be read has nothing to edit: the form shows the error and Cancel.
			if (r == null) {
				hideGeneralForm();
				formBuilder.setTitle(R.string.error_label);
				break;
			}
			
			
			formBuilder
				.setTitle(R.string.listmain_edit_title)
				.setIcon(R.drawable.ic_edit)
				.setPositiveButton(R.string.btn_edit, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						TripObject tempTrip;
						String submitTitle;
						// The row name is the list's file name under listPath; the same file is
						// read back and overwritten.
						String fileName = rowName;
						if (titleText.length() > 0) {
							submitTitle = titleText.getText().toString().trim();
						} else {
							submitTitle = activity.getResources().getString(R.string.list_unnamed_label);
						}
						// Re-reading the whole list keeps its categories; only the index fields
						// below are replaced.
						tempTrip = parseObject(fileName);
						
						String dateString = pickDateDisplay.getText().toString();
						String dateResult = getSaveDate(dateString);
						
						tempTrip.getIndex().setTitle(submitTitle);
						tempTrip.getIndex().setDate(dateResult);
						tempTrip.getIndex().setTime(pickTimeDisplay.getText().toString());
						int cid = Integer.parseInt(countryID.getText().toString());
						Log.i("cid", cid+"");
						tempTrip.getIndex().setCountryId(cid);
						jsonCtrl.outputJson(fileName, tempTrip);
						
						// Looks up the pager's first page by the tag FragmentPagerAdapter gives
						// position 0, and rebuilds it only when that fragment exists and has a
						// view.
						TripList triplist = (TripList) activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + 0);
						if (triplist != null && triplist.getView() != null) {
							triplist.buildList();
					    }
					}
				});
			
			titleText.setText(r.get(0));
			String dateString = r.get(1);
			// An empty saved date stays empty, since getVisualDate needs a date to parse.
			if (!dateString.equals("")) {
				dateString = getVisualDate(dateString);
			}
			pickDateDisplay.setText(dateString);
			pickTimeDisplay.setText(r.get(2));
			// "" means no country was saved (id 0), so the country row keeps its layout default.
			if (!r.get(3).equals("")) {
				int cid = Integer.parseInt(r.get(3));
				String countryName = countryInfo.getCountryName(cid, lang);
				countryText.setText(countryName);
				countryID.setText(cid+"");
			}
			int valueDate = r.get(1).length();
			int valueTime = r.get(2).length();
			
			// The saved date splits on "-" into month, day and year, trimmed of spaces: "03 - 15 -
			// 2014" gives mYear 2014, mMonth 2 and mDay 15.
			String[] dateArr = r.get(1).split("-");
			// The saved time splits on ":", so "14 : 05" gives mHour 14 and mMinute 5.
			String[] timeArr = r.get(2).split(":");
			Calendar calendar = Calendar.getInstance();
			if (r.get(1).length() > 0) {
				mYear = Integer.parseInt(dateArr[2].trim());
				mMonth = Integer.parseInt(dateArr[0].trim())-1;
				mDay = Integer.parseInt(dateArr[1].trim());
			} else {
				// With no saved date or time, the fields take the current ones so the pickers open
				// there.
				mYear = calendar.get(Calendar.YEAR);
				mMonth = calendar.get(Calendar.MONTH);
				mDay = calendar.get(Calendar.DAY_OF_MONTH);
			}
			if (r.get(2).length() > 0) {
				mHour = Integer.parseInt(timeArr[0].trim());
				mMinute = Integer.parseInt(timeArr[1].trim());
			} else {
				mHour = calendar.get(Calendar.HOUR_OF_DAY);
				mMinute = calendar.get(Calendar.MINUTE);
			}
			break;
			
		// Re-add items
		case TripConfig.DIALOG_READD:
			formBuilder
				.setTitle(R.string.listmain_readd_title)
				.setIcon(R.drawable.ic_menu_add)
				.setPositiveButton(R.string.btn_add, new DialogInterface.OnClickListener() {					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						ArrayList categoryList = new ArrayList();
						String radioLang = "en";
						
						if (radioEn.isChecked()) {
							radioLang = "en";
						} else if (radioZh.isChecked()) {
							radioLang = "zh";
						}
						// check lite list
						for(int i=0; i<liteItems.length; i++){
							if (liteItems[i].isChecked()) {
								categoryList.add(categoryParser.parseCategory("tpl_"+radioLang+"_"+liteItems[i].getTag()+".json"));
								tracker.trackEvent("TripListLite", "NewList", radioLang+"-"+liteItems[i].getTag(), 1);
							}
						}
						// Each new category is appended as a group map plus a child list at the
						// same index; "(0/0)" is only a starting count, recomputed below.
						if (categoryList.size() > 0) {
							for(int j=0; j<categoryList.size(); j++) {
								TripObject.Categories tempCat = (TripObject.Categories) categoryList.get(j);
								HashMap hm = new HashMap();
								hm.put("groupName", tempCat.getName());
								hm.put("itemsCount", "(0/0)");
								group.add(hm);
								
								ArrayList tempChildList = new ArrayList();
								// Each item map uses the keys "checkBox", "itemName" and
								// "quantity", which groupItemsCount and the adapter read.
								for(int k=0; k<tempCat.getItems().size(); k++) {
									HashMap n = new HashMap();
									n.put("checkBox", tempCat.getItems(k).isChecked());
									n.put("itemName", tempCat.getItems(k).getName());
									n.put("quantity", tempCat.getItems(k).getQuantity());
									tempChildList.add(n);
								}
								child.add(tempChildList);
							}
							// Recounts every group, old and new, so each label matches its child
							// list.
							for(int i=0; i<group.size(); i++) {
								groupItemsCount(i);
							}
							// The list shows the appended groups only after the adapter is
							// notified.
							expListAdapter.notifyDataSetChanged();
						}
					}
				});
			// The re-add form keeps the template lists but hides the top break and the title,
			// date, time and country fields.
			listBreak1.setVisibility(View.GONE);
			hideGeneralForm();
			addListItems();
			break;
		}
		// A null listener makes Cancel only close the dialog; every form type gets it.
		formBuilder.setNeutralButton(R.string.btn_cancel, null);
	}
	
	public void show() {
		// Each call makes and shows a new dialog from the same builder and layout.
		formBuilder.show();
	}
	
	private void hideGeneralForm() {
		generalForm.setVisibility(View.GONE);
	}
	
	private void hideSampleList() {
		listBreak1.setVisibility(View.GONE);
		mustBring.setVisibility(View.GONE);
		listBreak2.setVisibility(View.GONE);
		additionList.setVisibility(View.GONE);
		listBreak3.setVisibility(View.GONE);
		customList.setVisibility(View.GONE);
	}
	
	/**
	 * Each checkbox label is looked up by the resource name "listmain_cb_" plus its key, and the
	 * key is stored as the tag for the template file name.
	 */
	private void addListItems() {
		int sid;
		liteItems = new CheckBox[SampleList.listList.length];
		for(int i=0; i<SampleList.listList.length; i++){
			liteItems[i] = new CheckBox(activity);
			sid = activity.getResources().getIdentifier("listmain_cb_"+SampleList.listList[i], "string", activity.getPackageName());
			liteItems[i].setText(sid);
			liteItems[i].setTag(SampleList.listList[i]);
			mustBring.addView(liteItems[i]);
		}
		
		// One FullVersionAlert listener is shared by all addition checkboxes.
		FullVersionAlert fvAlert = new FullVersionAlert(activity);
		
		additionItems = new CheckBox[SampleList.additionList.length];
		for(int i=0; i<SampleList.additionList.length; i++){
			additionItems[i] = new CheckBox(activity);
			sid = activity.getResources().getIdentifier("listmain_cb_"+SampleList.additionList[i], "string", activity.getPackageName());
			additionItems[i].setText(sid);
			additionItems[i].setTag(SampleList.additionList[i]);
			additionList.addView(additionItems[i]);
			additionItems[i].setOnClickListener(fvAlert.notAbleList);
		}
	}
	
	private TripObject createObject(String t, String d, String td) {
		return new TripObject(t, d, td);
	}
	
	/**
	 * Gives null when the file can't be read or mapped, after logging the error.
	 */
	private TripObject parseObject(String fileName) {
		TripObject object;
		
		try {
			object = mapper.readValue(new File(listPath, fileName), TripObject.class);
		} catch (Exception e) {
			Log.e("parseObject", e.getMessage().toString());
			object = null;
		}
		return object;
	}
	
	
	/**
	 * Reads one category from customPath, giving null on failure as parseObject does.
	 */
	private TripObject.Categories parseCat(String fileName) {
		TripObject.Categories categories;
		
		try {
			categories = mapper.readValue(new File(customPath, fileName), TripObject.Categories.class);
		} catch (Exception e) {
			Log.e("parseCat", e.getMessage().toString());
			categories = null;
		}
		return categories;
	}
	
	private void goToFile(String fileName){
		// TripDetail gets the file name under the extra key "fileName".
		Bundle fileNameBundle = new Bundle();
		fileNameBundle.putString("fileName", fileName);
		
		Intent intent = new Intent(activity, TripDetail.class);
		intent.putExtras(fileNameBundle);
		
		activity.startActivity(intent);
	}
	
	private ArrayList<String> parseIndex(String fileName) {
		ArrayList<String> al = new ArrayList<String>();
		
		try {
			TripObject tempObj = mapper.readValue(new File(listPath, fileName), TripObject.class);
			al.add(tempObj.getIndex().getTitle().toString());
			// A saved date that is "" is kept as "", and any other text is passed through as
			// stored.
			if (tempObj.getIndex().getDate().toString().equals("")) {
				al.add("");
			} else {
				al.add(tempObj.getIndex().getDate().toString());
			}
			if (tempObj.getIndex().getTime() == null || tempObj.getIndex().getTime().toString().equals("")) {
				al.add("");
			} else {
				al.add(tempObj.getIndex().getTime().toString());
			}
			// Country id 0 means none and becomes "".
			if (tempObj.getIndex().getCountryId() == 0) {
				al.add("");
			} else {
				al.add(tempObj.getIndex().getCountryId()+"");
			}
		} catch (Exception e) {
			Log.w("parseIndex", e.getMessage().toString());
			al = null;
		}
		return al;
	}
	
	// zero-pad to two digits
	private static String pad(int value) {
		return value >= 10 ? String.valueOf(value) : '0' + String.valueOf(value);
	}
	
	/**
	 * isNew opens the picker at its default time; otherwise it starts at mHour and mMinute.
	 */
	public void showTimePickerDialog(View v, boolean isNew) {
		DialogFragment newFragment;
		if(isNew) {
			newFragment = new TripList.TimePickerFragment(mTimeSetListener, true);
		} else {
			newFragment = new TripList.TimePickerFragment(mTimeSetListener, mHour, mMinute, true);
		}
		newFragment.show(activity.getSupportFragmentManager(), "timePicker");
    }
    
    /**
     * isFromDate picks the listener: mDateSetListener updates the shown date, while
     * mToDateSetListener only stores the fields; isNew works as in showTimePickerDialog.
     */
    public void showDatePickerDialog(View v, boolean isFromDate, boolean isNew) {
		DialogFragment newFragment;
		if (isFromDate) {
			if(isNew) {
				newFragment = new TripList.DatePickerFragment(mDateSetListener);
			} else {
				newFragment = new TripList.DatePickerFragment(mDateSetListener, mYear, mMonth, mDay);
			}
		} else {
			if(isNew) {
				newFragment = new TripList.DatePickerFragment(mToDateSetListener);
			} else {
				newFragment = new TripList.DatePickerFragment(mToDateSetListener, mYear, mMonth, mDay);
			}
			
		}
		newFragment.show(activity.getSupportFragmentManager(), "datePicker");
    }
    
    /**
     * Parses the saved "MM - dd - yyyy" form and formats it with the saved pattern or the locale's
     * medium format; "03 - 15 - 2014" with "MM-dd-yyyy" gives "03-15-2014".
     */
    private String getVisualDate(String date) {
        SimpleDateFormat inputFormat;
		SimpleDateFormat outputFormat;
		DateFormat mediumFormat;
		
		inputFormat = new SimpleDateFormat("MM - dd - yyyy");
        Date parsed = null; 
        String result;
        try {
            parsed = inputFormat.parse(date);
        } catch (Exception e) {
        }
        
		if (!savedDateFormat.equals("systemFormat")) {
			outputFormat = new SimpleDateFormat(savedDateFormat);
			result = outputFormat.format(parsed);
		} else {
			mediumFormat = SimpleDateFormat.getDateInstance(SimpleDateFormat.MEDIUM, Locale.getDefault());
			result = mediumFormat.format(parsed);
		}
        return result;
    }
    
    /**
     * Converts the shown date, read with the same format getVisualDate wrote, back to "MM - dd -
     * yyyy", so "03-15-2014" becomes "03 - 15 - 2014"; an empty string gives "".
     */
    private String getSaveDate(String date) {
		SimpleDateFormat inputFormat;
	    SimpleDateFormat outputFormat;
	    DateFormat mediumFormat;
	    
	    Date parsed = null;
	    String result = "";
	    if (!date.equals("")) {
	    	if (!savedDateFormat.equals("systemFormat")) {
				inputFormat = new SimpleDateFormat(savedDateFormat);
				try {
				    parsed = inputFormat.parse(date);
				} catch (Exception e) {
				} 
			} else {
				mediumFormat = SimpleDateFormat.getDateInstance(SimpleDateFormat.MEDIUM, Locale.getDefault());
				try {
					parsed = mediumFormat.parse(date);
				} catch (Exception e) {
				}
			}
			
			
			outputFormat = new SimpleDateFormat("MM - dd - yyyy");
			result = outputFormat.format(parsed);
	    }
	    
		
		return result;
	}
    
  	// the callback received when the user "sets" the date in the dialog
  	private DatePickerDialog.OnDateSetListener mDateSetListener =
  	    new DatePickerDialog.OnDateSetListener() {

  	        public void onDateSet(DatePicker view, int year, 
  	                              int monthOfYear, int dayOfMonth) {
  	        	mYear = year;
  	            mMonth = monthOfYear;
  	            mDay = dayOfMonth;
  	            // monthOfYear is zero-based, so March (2) becomes "3 - 15 - 2014"; the MM pattern
  	            // also parses a single-digit month.
  	            String s = (monthOfYear + 1) + " - " + dayOfMonth + " - " + year;
  	            s = getVisualDate(s);
  	            pickDateDisplay.setText(s);
  	        }
  	    };
  	
  	// the callback received when the user "sets" the end date in the dialog
  	private DatePickerDialog.OnDateSetListener mToDateSetListener =
  	    new DatePickerDialog.OnDateSetListener() {

  	        public void onDateSet(DatePicker view, int year, 
  	                              int monthOfYear, int dayOfMonth) {
  	        	mYear = year;
  	            mMonth = monthOfYear;
  	            mDay = dayOfMonth;
  	            // This listener keeps the picked date in the fields, but the formatted text is not
  	            // shown.
  	            String s = (monthOfYear + 1) + " - " + dayOfMonth + " - " + year;
  	            s = getVisualDate(s);
  	        }
  	    };
  	    
  	// the callback received when the user "sets" the time in the dialog
  	private TimePickerDialog.OnTimeSetListener mTimeSetListener = 
  			new TimePickerDialog.OnTimeSetListener() {
	  		public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
	  			mHour = hourOfDay;
	  			mMinute = minute;
	  			// The minute is padded but the hour is not, so 9:05 shows "9 : 05"; the save
	  			// buttons store this text, and the edit form later splits it on ":".
	  			String s = mHour + " : " + pad(mMinute);
	  			pickTimeDisplay.setText(s);
	  		}
    };
    
    /**
     * Counts the item maps whose "checkBox" is true and writes "(checked/total)" into the group
     * map, so 2 checked of 5 gives "(2/5)".
     */
    private void groupItemsCount(int groupPos) {
		// count the checked items of a group
		HashMap oldGroup = (HashMap) group.get(groupPos);
		ArrayList childList = (ArrayList) child.get(groupPos);
		int j = 0; // checked item count
		for (int i=0; i < childList.size(); i++) {
			boolean isChecked = (Boolean) ((HashMap) childList.get(i)).get("checkBox");
			if (isChecked) j++;
		}
		oldGroup.remove("itemsCount");
		oldGroup.put("itemsCount", "(" + j + "/" + childList.size() + ")");
	}
    
    /**
     * Fills the country field only after an OK result for request DIALOG_COUNTRY. A missing "country_id"
     * extra gives id 0. Names are looked up in "en", since lang is never changed here.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    	if ((requestCode == TripConfig.DIALOG_COUNTRY) && (resultCode == Activity.RESULT_OK)) {
			// The id is shown as a name and kept as text in countryID, where the positive buttons
			// parse it.
			int cid = data.getIntExtra("country_id", 0);
			String countryName = countryInfo.getCountryName(cid, lang);
			countryText.setText(countryName);
			countryID.setText(cid+"");
		}
	}
}
