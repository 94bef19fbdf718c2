/*
 * Shows the trip's remarks in an edit field with a remaining-characters counter, and adds the
 * voice, share, country, widget and about items to the action bar. It reads the trip from
 * TripDetail.getTripObject when its view is created, so TripDetail must have parsed the file
 * first. TripDetail reads the text back through getPackingNotes when saving and uses getEditText
 * to insert recognized speech. The menu items are handled by TripDetail.onOptionsItemSelected.
 */
package com.evnovan.trip.list.lite;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.evnovan.triplist.tools.ClientLang;
import com.evnovan.triplist.tools.GetCountryInfo;
import com.evnovan.triplist.tools.TripConfig;
import com.evnovan.triplist.tools.TripObject;
import com.evnovan.triplist.tools.WidgetChecker;

public class TripPackingNotes extends SherlockFragment {
	EditText packingNotes;
	SharedPreferences settings;
	TripObject tripObj;
	TextView wordsCount; 
	View viewBody;
	int themeID, shareDrawable, voiceDrawable;
	int cid = 0;
	ClientLang clientLang = new ClientLang();
	GetCountryInfo countryInfo;
	/**
	 * Attaches an empty arguments bundle; TripDetail's adapter instead builds the fragment from
	 * its class name.
	 */
	public static TripPackingNotes newInstance() {
		TripPackingNotes tripPackingNotes = new TripPackingNotes();
		
	     Bundle args = new Bundle();
		 tripPackingNotes.setArguments(args);
	     return tripPackingNotes;
	 }
	@Override																																																						
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Without a container no view is made, so getView() stays null and TripDetail treats the
		// tab as absent.
		if (container == null) return null;
		
		String stringTheme = "Theme.HoloEverywhereLight.DarkActionBar.Sherlock.ForceOverflow";
    	// Without this call onCreateOptionsMenu below would not be invoked.
    	setHasOptionsMenu(true);
    	settings = PreferenceManager.getDefaultSharedPreferences(getActivity());
    	// themeID is compared in init to pick icons matching the action bar.
    	themeID = getResources().getIdentifier(settings.getString("themeID", stringTheme), "style", getActivity().getPackageName());
		
		viewBody = inflater.inflate(R.layout.trippackingnotes, container, false);
		packingNotes = (EditText) viewBody.findViewById(R.id.packingNotes);
		wordsCount = (TextView) viewBody.findViewById(R.id.wordsCount);
		
		countryInfo = new GetCountryInfo(getActivity());
		init();

		return viewBody;
  }
	private void init() {
		tripObj = TripDetail.getTripObject();
		// A non-zero id makes the menu show the country item.
		cid = tripObj.getIndex().getCountryId(); 
		// When the notes are null, the counter stays blank until the first edit.
		if (tripObj.getContent().getNotes() != null) {
			String countString = getString(R.string.listnotes_char_left);
			packingNotes.setText(tripObj.getContent().getNotes());
			// The counter is based on NOTES_LIMIT (4096) characters; 100 characters of notes gives 3996. It is
			// only displayed, so it goes negative past the limit.
			int charLeft = TripConfig.NOTES_LIMIT - tripObj.getContent().getNotes().length();
			String formatedString = String.format(countString, charLeft);
			wordsCount.setText(formatedString);
		}			
		
		// get drawable
		if (themeID == R.style.Theme_HoloEverywhereLight_DarkActionBar_Sherlock_ForceOverflow) {
			shareDrawable = R.drawable.abs__ic_menu_share_holo_dark;
			voiceDrawable = R.drawable.ic_voice_search;
		}else {
			shareDrawable = R.drawable.abs__ic_menu_share_holo_light;
			voiceDrawable = R.drawable.ic_voice_search_api_holo_light;
		}
		
		// The watcher is added after setText, so loading the notes does not fire it; the counter
		// is refreshed on every later edit.
		packingNotes.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				String countString = getString(R.string.listnotes_char_left);
				// Uses the same formula as init, applied to the current text length.
				int charLeft = TripConfig.NOTES_LIMIT - s.length();
				String formatedString = String.format(countString, charLeft);
				wordsCount.setText(formatedString);
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}
	
	protected String getPackingNotes() {
		return packingNotes.getText().toString();
	}

	protected EditText getEditText() {
		return packingNotes;
	}
 	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater menuinflater) {  
		// Order values 1, 2, 4, 5 and 8 fix the item positions; voice is always shown, and share
		// only when there is room.
		menu.add(0, TripConfig.MENU_VOICE, 1, R.string.listnotes_voice_input).setIcon(voiceDrawable).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS 
 										 | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
		menu.add(0, TripConfig.MENU_SHARE, 2, R.string.action_bar_share_with).setIcon(shareDrawable).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM 
				 								 | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
		if (cid != 0) {
			// Titled with the country name in the client language, and only added when the trip
			// has a country.
			menu.add(0, TripConfig.MENU_COUNTRY, 4, countryInfo.getCountryName(cid, clientLang.getLang())).setIcon(R.drawable.ic_globe1).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM 
				 						 | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
		}
		// The widget link appears only when WidgetChecker.showWidgetLink returns true for this
		// activity.
		if (WidgetChecker.showWidgetLink(getActivity())) {
			menu.add(0, TripConfig.MENU_WIDGET, 5, R.string.app_widget_name).setIcon(R.drawable.ic_trip_widget).setShowAsAction(MenuItem.SHOW_AS_ACTION_WITH_TEXT 
					 | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
		}
		menu.add(0, TripConfig.MENU_ABOUT, 8, R.string.menu_about).setIcon(R.drawable.ic_menu_info_details).setShowAsAction(MenuItem.SHOW_AS_ACTION_WITH_TEXT 
				 | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
		super.onCreateOptionsMenu(menu, menuinflater);
	}

}
