/*
 * Shows a searchable list of countries read from COUNTRIESContentProvider through a support
 * CursorLoader into a two-line SimpleCursorAdapter. The default locale's language decides whether
 * the English or the Chinese name and continent columns are shown. Typing in the search box
 * rewrites the shared selection and searchQueries fields and then restarts the loader, and
 * onCreateLoader reads those fields to build its query, so they must be set before the restart.
 * Tapping a row opens CountryDetails with that row's id.
 */
package com.evnovan.trip.list.lite;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.SimpleCursorAdapter;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.evnovan.triplist.tools.TripConfig;
import com.evnovan.triplist.tools.WidgetChecker;

import java.util.ArrayList;
import java.util.Locale;

public class CountryList extends SherlockFragment implements LoaderManager.LoaderCallbacks<Cursor> {

	/**
	 * Read once when the fragment object is built; only the value "zh" switches the displayed
	 * columns, and any other language shows English.
	 */
	String lang = Locale.getDefault().getLanguage();
	private SimpleCursorAdapter adapter;
	private static final int LIST_LOADER = 1;
	String[] searchQueries = null;
	String selection = null;
	View viewBody;
	CountriesDB countriesDB;
	EditText searchText;
	ImageButton searchButton;
	String fullText = "";
	ArrayList<String> countryName = new ArrayList<String>();
	String[] countryNameArray;
	/**
	 * Cursor columns bound to text1 and text2; they are overwritten in place for Chinese and must
	 * name columns that onCreateLoader puts in its projection.
	 */
	String[] columns = { "en", "en_continent" };
	private ListView listCountry;

	public static CountryList newInstance() {

		CountryList fragment = new CountryList();

		Bundle args = new Bundle();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// With no parent container nothing is inflated and no loader is started.
		if (container == null) {
			return null;
		}
		viewBody = inflater.inflate(R.layout.country_list, container, false);
		countriesDB = new CountriesDB(getActivity(), true);
		searchText = (EditText) viewBody.findViewById(R.id.searchText);
		searchButton = (ImageButton) viewBody.findViewById(R.id.searchButton);

		if (lang.equals("zh")) {
			columns[0] = "zh";
			columns[1] = "zh_continent";
		}
		setHasOptionsMenu(true);

		// Starts with no cursor; rows appear only once onLoadFinished swaps one in.
		adapter = new SimpleCursorAdapter(getActivity()
				.getApplicationContext(), R.layout.list_item_2, null, columns,
				new int[] { R.id.text1, R.id.text2 },
				SimpleCursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER);

		listCountry = (ListView) viewBody.findViewById(R.id.listItems);
		listCountry.setAdapter(adapter);
		// After the adapter exists: a loader that already holds data answers at once.
		getActivity().getSupportLoaderManager().initLoader(LIST_LOADER, null,
				this);

		listCountry.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Bundle bundleCountryDetails = new Bundle();
				// The id comes from the cursor's _id column and is narrowed from long to int.
				bundleCountryDetails.putInt("country_id", (int) id);
				Intent countryDetails = new Intent(view.getContext(),
						CountryDetails.class);
				countryDetails.putExtras(bundleCountryDetails);
				startActivity(countryDetails);
			}

		});
		searchText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (s.length() == 0) {
					searchQueries = null;
					selection = null;
				} else {
					// Both name columns are searched whatever the display language, so the two
					// placeholders need two arguments; typing "ja" binds "%ja%" to each and
					// matches any country whose English or Chinese name contains it. Empty text
					// clears both, and the query then returns every row.
					selection = "en LIKE ?" + " OR "
							+ "zh LIKE ?";
					searchQueries = new String[2];
					searchQueries[0] = "%" + s.toString() + "%";
					searchQueries[1] = "%" + s.toString() + "%";
				}
				// Restarting throws away the old loader and calls onCreateLoader again, which
				// picks up the selection just set.
				getActivity().getSupportLoaderManager().restartLoader(
						LIST_LOADER, null, CountryList.this);
				adapter.notifyDataSetChanged();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		searchButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				searchText.requestFocus();
			}
		});
		// Hides the soft keyboard when the view is first built, so the search field does not open
		// it on its own.
		InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(
			      Context.INPUT_METHOD_SERVICE); 
			inputManager.hideSoftInputFromWindow(searchText.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

		return viewBody;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Adds Settings, Full version and About items, plus the widget item only when
		// WidgetChecker allows it; the order values 2, 3, 4 and 8 set their positions.
		menu.add(0, TripConfig.MENU_SETTINGS, 2, R.string.menu_settings)
				.setIcon(R.drawable.ic_menu_manage)
				.setShowAsAction(
						MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW
								| MenuItem.SHOW_AS_ACTION_WITH_TEXT);
		if (WidgetChecker.showWidgetLink(getActivity())) {
			menu.add(0, TripConfig.MENU_WIDGET, 3, R.string.app_widget_name)
					.setIcon(R.drawable.ic_trip_widget)
					.setShowAsAction(
							MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW
									| MenuItem.SHOW_AS_ACTION_WITH_TEXT);
		}
		menu.add(0, TripConfig.MENU_FULL_VERSION, 4, R.string.menu_full_version)
				.setIcon(R.drawable.ic_triplist_full)
				.setShowAsAction(
						MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW
								| MenuItem.SHOW_AS_ACTION_WITH_TEXT);
		menu.add(0, TripConfig.MENU_ABOUT, 8, R.string.menu_about)
				.setIcon(R.drawable.ic_menu_info_details)
				.setShowAsAction(
						MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW
								| MenuItem.SHOW_AS_ACTION_WITH_TEXT);

		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public Loader<Cursor> onCreateLoader(int arg0, Bundle arg1) {
		// _id must be in the projection because the cursor adapter takes row ids from it; the
		// other two entries match the adapter's columns.
		String[] projection = { "_id", "en", "en_continent" };
		if (lang.equals("zh")) {
			projection[0] = "_id";
			projection[1] = "zh";
			projection[2] = "zh_continent";
		}
		// Rows are sorted by the English name even when Chinese names are displayed.
		return new CursorLoader(getActivity(),
				COUNTRIESContentProvider.CONTENT_URI, projection, selection,
				searchQueries, "en" + " ASC");
	}

	@Override
	public void onLoadFinished(Loader<Cursor> load, Cursor c) {
		// swapCursor does not close the old cursor; the loader owns and closes its cursors.
		adapter.swapCursor(c);
	}

	@Override
	public void onLoaderReset(Loader<Cursor> load) {
		// Drops the adapter's reference before the loader closes the cursor, so the list never
		// reads a closed cursor.
		adapter.swapCursor(null);
	}

	@Override
	public void onPause() {
		super.onPause();

	}

}
