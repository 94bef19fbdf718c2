/*
 * Looks up a country's name in the countries table by row id, reading the column named by lang.
 */
package com.evnovan.triplist.tools;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.v4.app.FragmentActivity;

import com.evnovan.trip.list.lite.CountriesDB;

public class GetCountryInfo {
	FragmentActivity activity;
	CountriesDB countriesDB;
	public GetCountryInfo(FragmentActivity _a){
		activity = _a;
	}
	
	public String getCountryName(int cid, String lang){
		String countryName = "";
    		countriesDB = new CountriesDB(activity);
    	
    		//Open Country List
		SQLiteDatabase db = countriesDB.getReadableDatabase();
		
		Cursor cur = db.rawQuery("SELECT * FROM countries WHERE _id = " + cid, null);
		// No matching row returns ""; if several rows matched, the last one's name would be
		// returned, because the loop overwrites the value each time.
		if(cur.moveToFirst()){
			int nameColumn = cur.getColumnIndex(lang);

			do{
				countryName = cur.getString(nameColumn);
			}while(cur.moveToNext());
		}

		//Close
		db.close();
		cur.close();
		
		return countryName;
	}
}
