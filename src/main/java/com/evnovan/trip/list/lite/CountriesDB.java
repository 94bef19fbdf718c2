package com.evnovan.trip.list.lite;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * The countries database: countries (one row a country) and countries_plug (one row per plug type
 * of a country, id being the country's _id). Both are filled from the asset countries.tsv when the
 * database is first created. The constructors only keep their arguments; the database opens on
 * first use.
 */
public class CountriesDB extends SQLiteOpenHelper {
	private static final String DB_NAME = "countries.db";
	private static final int DB_VERSION = 1;
	private static final String DATA_FILE = "countries.tsv";
	Context context;

	public CountriesDB(Context context) {
		this(context, false);
	}

	// The providers and the country lists pass true; the database is the same either way.
	public CountriesDB(Context context, boolean fromProvider) {
		super(context, DB_NAME, null, DB_VERSION);
		this.context = context;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE countries (_id INTEGER PRIMARY KEY, country_code TEXT, zh TEXT, en TEXT, "
				+ "voltage TEXT, frequency TEXT, zh_continent TEXT, en_continent TEXT, currency TEXT, timezone TEXT)");
		db.execSQL("CREATE TABLE countries_plug (id INTEGER, plug TEXT)");

		// The header line names the columns; the last column holds the plug letters, comma separated.
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					context.getAssets().open(DATA_FILE), "UTF-8"));
			String[] columns = reader.readLine().split("\t");
			String line;
			while ((line = reader.readLine()) != null) {
				String[] fields = line.split("\t");
				ContentValues country = new ContentValues();
				for (int i = 0; i < columns.length - 1; i++) {
					country.put(columns[i], fields[i]);
				}
				long id = db.insert("countries", null, country);
				for (String plug : fields[columns.length - 1].split(",")) {
					ContentValues plugRow = new ContentValues();
					plugRow.put("id", id);
					plugRow.put("plug", plug.trim());
					db.insert("countries_plug", null, plugRow);
				}
			}
			reader.close();
		} catch (IOException e) {
			Log.e("CountriesDB", e.toString());
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS countries");
		db.execSQL("DROP TABLE IF EXISTS countries_plug");
		onCreate(db);
	}
}
