/*
 * Lets the user pick a country from a list filled by a CursorLoader over COUNTRIESContentProvider,
 * and returns the chosen row id to the caller. Typing in the search field rebuilds the selection
 * and restarts the loader, whose cursor reaches the adapter through onLoadFinished. The device
 * language picks English or Chinese columns for both the adapter and the loader projection, so the
 * two must stay aligned.
 */
package com.evnovan.trip.list.lite;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.CursorAdapter;
import android.support.v4.widget.SimpleCursorAdapter;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.evnovan.triplist.tools.GetCountryInfo;
import com.evnovan.triplist.tools.MyGAnalytics;

import java.util.ArrayList;
import java.util.Locale;

public class SelectableCountryList extends SherlockFragmentActivity implements
		LoaderManager.LoaderCallbacks<Cursor> {
	private SimpleCursorAdapter adapter;
	CountriesDB countriesDB;
	private static final int LIST_LOADER = 1;
	EditText searchText;
	ImageButton searchButton;
	String lang = Locale.getDefault().getLanguage();
	private ListView listCountry;
	String[] countryNameArray;
	String[] searchQueries = null;
	String selection = null;
	MyGAnalytics tracker;
	String fullText = "";

	ArrayList<String> countryName = new ArrayList<String>();
	/**
	 * Adapter source columns; each must be present in the projection built in onCreateLoader.
	 */
	String[] columns = { "en", "en_continent" }; // this makes a good default

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.country_list);

		tracker = new MyGAnalytics();
		countriesDB = new CountriesDB(this, true);
		searchText = (EditText) findViewById(R.id.searchText);
		searchButton = (ImageButton) findViewById(R.id.searchButton);

		// Chinese locales show the zh columns, matching the projection chosen in onCreateLoader.
		if (lang.equals("zh")) {
			columns[0] = "zh";
			columns[1] = "zh_continent";
		}

		// Prepare the loader. Either re-connect with an existing one,
		// or start a new one.
		getSupportLoaderManager().initLoader(LIST_LOADER, null, this);
		adapter = new SimpleCursorAdapter(this, R.layout.list_item_2, null,
				columns, new int[] { R.id.text1, R.id.text2 },
				CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER);

		listCountry = (ListView) findViewById(R.id.listItems);
		listCountry.setAdapter(adapter);

		listCountry.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long id) {
				GetCountryInfo countryInfo = new GetCountryInfo(
						SelectableCountryList.this);
				tracker.trackEvent("TripListLite", "CountrySelect",
						countryInfo.getCountryName((int) id, lang), 1);
				Intent returnIntent = new Intent();
				// The list id is the row's _id, so the caller gets the database id, narrowed to
				// int, under country_id.
				returnIntent.putExtra("country_id", (int) id);
				Log.i("cid", id + "");
				setResult(RESULT_OK, returnIntent);
				// The database and the adapter's current cursor are closed before finishing;
				// onDestroy closes the database again.
				countriesDB.close();
				adapter.getCursor().close();
				finish();

			}
		});

		searchText.addTextChangedListener(new TextWatcher() {

			public void afterTextChanged(Editable arg0) {

			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

				// An empty filter clears the selection, so the loader returns all rows.
				if (s.length() == 0) {
					searchQueries = null;
					selection = null;
				}

				else {
					// A non-empty filter matches either name column anywhere in the text: typing
					// ind gives %ind% for both placeholders.
					selection = "en LIKE ? OR zh LIKE ?";
					searchQueries = new String[2]; // number of conditions ( 2
													// here)

					searchQueries[0] = "%" + s.toString() + "%";
					searchQueries[1] = "%" + s.toString() + "%";
				}

				// Restarting makes the loader call onCreateLoader again, which reads the new
				// selection and arguments; the filtered cursor arrives later through
				// onLoadFinished.
				getSupportLoaderManager().restartLoader(LIST_LOADER, null,
						SelectableCountryList.this);
				adapter.notifyDataSetChanged();

			}});
		searchButton.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View arg0) {
               searchText.requestFocus();
               
            }
         });

	}// onCreate

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {

		// The _id column is required by the cursor adapter; the other two become zh columns in
		// Chinese locales, while sorting stays on the en column in both cases.
		String[] projection = { "_id", "en", "en_continent" };
		if (lang.equals("zh")) {
			projection[0] = "_id";
			projection[1] = "zh";
			projection[2] = "zh_continent";
		}

		return new CursorLoader(this,
				COUNTRIESContentProvider.CONTENT_URI, projection, selection,
				searchQueries, "en ASC");
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		adapter.swapCursor(cursor);
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		// Dropping the cursor here stops the adapter from using one the loader is about to close.
		adapter.swapCursor(null);
	}

	public void onDestroy() {
		super.onDestroy();
		countriesDB.close();
	}

}
