/*
 * Builds an AlertDialog around the group_form layout, whose one name field either creates a new
 * list group or renames a stored one held as JSON under TripListData/CustomList on external
 * storage. The constructor prepares everything, so show() only displays it, and the OK handlers
 * read the field when the button is pressed. Creating passes a new TripObject.Categories to
 * JsonController. Renaming loads the stored object with Jackson, changes its name, writes it back
 * to the same file and asks the custom-list page to rebuild.
 */
package com.evnovan.trip.list.lite;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evnovan.triplist.tools.CategoryParser;
import com.evnovan.triplist.tools.JsonController;
import com.evnovan.triplist.tools.MyGAnalytics;
import com.evnovan.triplist.tools.TripConfig;
import com.evnovan.triplist.tools.TripObject;

import java.io.File;

import org.codehaus.jackson.map.ObjectMapper;

/**
 * Dialog for naming a list group. formType MENU_ADDCAT creates a new group and MENU_EDCAT renames the one
 * stored in fileName. Any other value shows only the name field and Cancel.
 */
public class CatFormDialog {
	
	TextView countryText, pickTimeDisplay, pickDateDisplay, countryID;
	LinearLayout mustBring, additionList, generalForm;
	View listBreak2;
	RelativeLayout listBreak1, pickTime, pickDate;
	RelativeLayout pickCountry;
	CheckBox[] liteItems, additionItems;
	RadioButton radioZh, radioEn;
    SharedPreferences settings;
	MyGAnalytics tracker;
    CategoryParser categoryParser;
	ObjectMapper mapper;
	JsonController jsonCtrl;
	/**
	 * parseJson resolves fileName against this folder, while writing the files is left to
	 * JsonController.
	 */
	File path;

	int mode;

	FragmentActivity activity;
	AlertDialog.Builder formBuilder;
	EditText titleText;

	public CatFormDialog(FragmentActivity hostActivity, final int formType) {
		// fileName is only read by the MENU_EDCAT form.
		this(hostActivity, formType, "");
	}

	public CatFormDialog(FragmentActivity hostActivity, final int formType, final String fileName) {
		activity = hostActivity;

		mapper = new ObjectMapper();
		jsonCtrl = new JsonController();
    	final View catFormView = View.inflate(activity, R.layout.group_form, null);
    	formBuilder = new AlertDialog.Builder(new ContextThemeWrapper(activity, R.style.Theme_Sherlock_Dialog));
    	path = Environment.getExternalStoragePublicDirectory("/TripListData/CustomList/");
    	
    	final EditText groupName = (EditText)catFormView.findViewById(R.id.groupName);
    	groupName.selectAll();
    	// Pressing Enter or the Done action only hides the soft keyboard, and returning false
    	// keeps the editor's default handling of that action.
    	groupName.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
		        // Identifier of the action. This will be either the identifier you supplied,
		        // or EditorInfo.IME_NULL if being called due to the enter key being pressed.
		        if ((event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) ||
		            (actionId == EditorInfo.IME_ACTION_DONE)) {

		    	   InputMethodManager in = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		    	   in.hideSoftInputFromWindow(groupName.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

		        }
		        return false;
			}
    		
    	});
    
		
		formBuilder.setView(catFormView);
		switch (formType){
		case TripConfig.MENU_ADDCAT:
			
			formBuilder.setTitle(R.string.listgroup_add_group_title)
			.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface di, int arg1) {

					String nameString;
					// An empty field falls back to the localized unnamed label, so a stored group
					// always has a name string.
					if (groupName.length()>0){
						nameString = groupName.getText().toString().trim();
					}
					else {
						nameString = activity.getResources().getString(R.string.listgroup_unnamed_label);
					}
					TripObject.Categories cat = createCategory(nameString);
					// outputJson(cat) writes the new group and returns the name of the file it
					// chose, which is then handed to goToFile.
					String fileName = jsonCtrl.outputJson(cat);
			    	InputMethodManager in = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
			    	in.hideSoftInputFromWindow(groupName.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
					goToFile(fileName);
				}
			});
			break;
			
		case TripConfig.MENU_EDCAT:
			// Loaded once, when the dialog is built, so the OK handler edits this same object even
			// if the file changes while the dialog is open.
			final TripObject.Categories oldCat = parseJson(fileName);
			// A group file that can't be read has nothing to rename: the error and Cancel only.
			if (oldCat == null) {
				groupName.setVisibility(View.GONE);
				formBuilder.setTitle(R.string.error_label);
				break;
			}
			groupName.setText(oldCat.getName());
			formBuilder.setTitle(R.string.listgroup_edit_title)
			.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface di, int arg1) {

					String nameString;
					if (groupName.length()>0){
						nameString = groupName.getText().toString().trim();
					}
					else {
						nameString = activity.getResources().getString(R.string.listgroup_unnamed_label);
					}
					oldCat.setName(nameString);
					// Overwrites the same file that was read, keeping the group's other fields as
					// Jackson loaded them.
					jsonCtrl.outputJson(fileName, oldCat);
				
					// FragmentPagerAdapter tags its pages as android:switcher:<pager
					// id>:<position>, so this finds the page at position 2 of the host's pager.
					CustomList customlist = (CustomList) activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":2");
					
					// The page may not exist yet, or may have no view while it is off screen, so
					// the list is rebuilt only when both are present.
					if (customlist != null && customlist.getView() != null) {	customlist.buildList(); }

				}
			});
			break;
		}
		// Added for every formType, the error form included, so the dialog can always be
		// dismissed, and a null listener simply closes it.
		formBuilder.setNeutralButton(R.string.btn_cancel, null);
	}


	public void show(){
		formBuilder.show();
	}

	private TripObject.Categories createCategory(String t){  
		
		return new TripObject.Categories(t);
	}

	
	/**
	 * Returns null when the file is missing or Jackson cannot map it, after logging the exception
	 * with the file name, and the constructor then shows the error form.
	 */
	private TripObject.Categories parseJson(String fileName) {
		
		TripObject.Categories categories = null;
		try {
			categories = mapper.readValue(new File(path, fileName), TripObject.Categories.class);
		} 
		catch (Exception e) {
			Log.w("parseJson", fileName + " - " + e.toString());
		}
		
		return categories;
	}

	private void goToFile(String fileName){
	}
	
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

}
