package com.evnovan.trip.list.lite;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

import java.util.HashMap;

/**
 * Serves the countries_plug table through three URI forms: the whole table, rows by id, and rows
 * by plug. Each form maps to one match code below.
 */
public class COUNTRIES_PLUGContentProvider extends ContentProvider {
	
	//-- constants just to make things clear
	private static final String TABLE_NAME = "countries_plug";
	private static final String AUTHORITY = "com.evnovan.trip.list.lite.countries_plugcontentprovider" ;
	private static final int COUNTRIES_PLUG = 1;
	private static final int COUNTRIES_PLUG_ID = 2;
	/**
	 * Match codes returned by URL_MATCHER. They only need to be distinct from each other and from
	 * UriMatcher.NO_MATCH.
	 */
	private static final int COUNTRIES_PLUG_PLUG = 3;

	//-- column names of the table
	public static final String ID = "id";
	public static final String PLUG = "plug";

	/**
	 * Used by query when the caller passes a null or empty sortOrder.
	 */
	public static final String DEFAULT_SORT_ORDER = "id ASC";

	private CountriesDB dbHelper;
	private static final UriMatcher URL_MATCHER;    //-- uri matcher object to match a supplied uri to valid query Uri result

	public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + "countries_plug");	//-- This is used to just return all records
	//-- these are used to query for a specific row by ID and plug
	public static final Uri ID_FIELD_CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + "countries_plug".toLowerCase() + "/id");
	/**
	 * Clients append "/<value>" to these, e.g. .../countries_plug/plug/x, to reach the
	 * single-segment patterns below.
	 */
	public static final Uri PLUG_FIELD_CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + "countries_plug".toLowerCase() + "/plug");

	//-- all those constants are used to initialise these
	static
	{
		URL_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

		//-- add in the various patterns that you wish the UriMatcher to
		//-- check for. Basically theses are the different uri patterns that
		//-- you want your ContentProvider to support
		
		//-- used to return all records
		URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase(), COUNTRIES_PLUG);

		//-- used to return a single record:-  wildcard pattern for a String
		//-- if the provided Uri ends with any set of characters it is a match
		URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/" + ID + "/*", COUNTRIES_PLUG_ID);
		// "*" matches exactly one path segment. So getPathSegments() is [countries_plug, id|plug,
		// value], and index 2 is always the value.
		URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/" + PLUG + "/*", COUNTRIES_PLUG_PLUG);
	}

	//-- a static variable that holds field sets to return in a query
	//-- and is used by the query builder to know what fields to return
	private static HashMap<String, String> COUNTRIES_PLUG_PROJECTION_MAP;   

	//-- setup the hash map to handle which fields to return in the query
	static
	{
		// Maps each column to itself. With a null projection on the whole-table query, only id and
		// plug are selected.
		COUNTRIES_PLUG_PROJECTION_MAP = new HashMap<String, String>();

		//-- the fields in the hash map use the same naming as the underlying table
		COUNTRIES_PLUG_PROJECTION_MAP.put(ID, ID);
		COUNTRIES_PLUG_PROJECTION_MAP.put(PLUG, PLUG);
	}

	@Override
	public boolean onCreate() {

		//-- this is the method that is executed when the creating a ContentProvider so
		//-- create and return a new instance of the helper to initialise the database
		dbHelper = new CountriesDB(getContext(), true);

		// dbHelper is never null right after new, so this always reports success.
		return (dbHelper == null) ? false : true;
	}

	@Override
	public Cursor query(Uri url, String[] projection, String selection, String[] selectionArgs, String sortOrder) {

		//-- open the database for read only query access
		SQLiteDatabase db = dbHelper.getReadableDatabase();

		//-- use the SqlLiteQueryBuilder to help us set up and then run the query
		//-- on the required table
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		
		//-- check which type of query we are performing
		//-- if it is a single row then append the relevant WHERE clause
		switch (URL_MATCHER.match(url))
		{
			case COUNTRIES_PLUG_ID:
				
				qb.setTables(TABLE_NAME);
				// If there is an ID appended to the end, append it to the query
				qb.appendWhere(ID + "=");
				// Quoted as an SQL string literal, e.g. .../id/5 gives id='5'. The builder ANDs
				// this with any caller selection.
				qb.appendWhereEscapeString(url.getPathSegments().get(2));
				break;
			case COUNTRIES_PLUG_PLUG:
				
				qb.setTables(TABLE_NAME);
				// If there is a PLUG appended to the end, append it to the query
				qb.appendWhere(PLUG + "=");
				qb.appendWhereEscapeString(url.getPathSegments().get(2));
				break;
				
			case COUNTRIES_PLUG:
				
				qb.setTables(TABLE_NAME);
				// Only the whole-table form applies the projection map; the id and plug forms pass
				// the projection through as given.
				qb.setProjectionMap(COUNTRIES_PLUG_PROJECTION_MAP);
				break;
				
			default:
				throw new IllegalArgumentException("Unknown URL " + url);
		}

		String orderBy;
		
		//-- if no sort order is provided but needed then specify here
		if (TextUtils.isEmpty(sortOrder))
		{
			orderBy = DEFAULT_SORT_ORDER;
		}
		else
		{
			//-- the user specified something
			orderBy = sortOrder;
		}
		
		// The cursor is registered on the request url with descendants. Changes notified on
		// CONTENT_URI/<rowID> therefore also reach cursors opened on CONTENT_URI.
		Cursor c = qb.query(
				db,				//-- the Sqlite database to query
				projection, 	//-- the fields to return
				selection,  	//-- the where clause
				selectionArgs,  //-- where clause substitutions
				null,           //-- don't group the rows
				null,           //-- don't filter by row groups
				orderBy         //-- order
				);

		//-- ask the cursor to listen for notifications for its uri
		c.setNotificationUri(getContext().getContentResolver(), url);
		
		//-- return the result
		return c;
	}

	
	@Override
	public String getType(Uri url) {

		String type = "";
		// Unknown URIs throw rather than returning null. The id and plug forms report the same
		// item type.
		switch (URL_MATCHER.match(url))
		{
			//-- get all countries_plug
			case COUNTRIES_PLUG:
			type = "vnd.android.cursor.dir/vnd.com.evnovan.trip.list.lite.countries_plug";
			break;

			//-- get a single row as indicated by the id on the end of the uri
			case COUNTRIES_PLUG_ID:
			type = "vnd.android.cursor.item/vnd.com.evnovan.trip.list.lite.countries_plug";
			break;
			
			//-- get a single row as indicated by the plug on the end of the uri
			case COUNTRIES_PLUG_PLUG:
			type = "vnd.android.cursor.item/vnd.com.evnovan.trip.list.lite.countries_plug";
			break;

			default:
			throw new IllegalArgumentException("Unknown URL " + url);
		}

		return type;
	}
	
	@Override
	public Uri insert(Uri url,ContentValues initialValues){

		SQLiteDatabase db = dbHelper.getWritableDatabase();

		ContentValues values;

		//-- if some values were provided then use those to initialise
		//-- the new ContentValues object
		if (initialValues != null)
		{
			// Copied so the insert works on its own ContentValues; a null argument gives an empty
			// row.
			values = new ContentValues(initialValues);
		}

		//-- else create a new empty set of ContentValues to use to
		//-- create an entirely blank row
		else
		{
			values = new ContentValues();
		}
		
		
		
		// Only the whole-table URI accepts inserts; the id and plug forms throw here.
		switch (URL_MATCHER.match(url))
		{
			//-- inserting into the countries_plug table
			case COUNTRIES_PLUG:
			{
				// insert returns -1 on error, so only rowID > 0 counts as success; anything else
				// becomes an SQLException.
				long rowID = db.insert(TABLE_NAME, ID, values);

				//---if added successfully
				if (rowID > 0)
				{
					//-- using the rowID build a return Uri so that it is returned with the row id as part of the record
					Uri uri = ContentUris.withAppendedId(CONTENT_URI, rowID);
					getContext().getContentResolver().notifyChange(uri, null);

					//-- return the Uri
					return uri;
				}
				
				//-- something went wrong with the insert throw
				throw new SQLException("Failed to insert row into " + url);
			}
				

			default:
				throw new IllegalArgumentException("Unknown URL " + url);
		}		

	}
	

	//-- on a delete the where clause depends on the Uri received
	@Override
	public int delete(Uri url, String where, String[] whereArgs) {

		SQLiteDatabase db = dbHelper.getWritableDatabase();

		int count = 0;
		
		switch (URL_MATCHER.match(url))
		{
			case COUNTRIES_PLUG:
				count = db.delete(TABLE_NAME, where, whereArgs);
				break;
				
			case COUNTRIES_PLUG_ID:
				// sqlEscapeString quotes the value and doubles inner quotes, e.g. o'k becomes
				// 'o''k'. The caller's where is parenthesised, so an OR inside it cannot widen the
				// match beyond this id.
				String _id = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
				count = db.delete(	TABLE_NAME,
									ID + "=" + _id + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""),
									whereArgs	);
				break;
				
			case COUNTRIES_PLUG_PLUG:
				String _ptype = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
				count = db.delete(	TABLE_NAME,
									PLUG + "=" + _ptype + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""),
									whereArgs	);
				break;
			

			default:
				throw new IllegalArgumentException("Unknown URL " + url);
		}

		// Notifies even when count is 0.
		getContext().getContentResolver().notifyChange(url, null);

		//-- return the number of affected rows
		return count;
	}



	@Override
	public int update(Uri url, ContentValues values, String where, String[] whereArgs) {

		//-- get access to the database to perform the update
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		
		//-- the number of affected rows
		int count = 0;
		
		//-- depending on the type of URL request call the appropriate update method on the Database
		switch (URL_MATCHER.match(url))
		{
		
			case COUNTRIES_PLUG:
				//-- directly update the table database with the supplied set of ContentValues
				count = db.update( TABLE_NAME , values , where , whereArgs );
				break;
				
			case COUNTRIES_PLUG_ID:
				//-- expecting to get an appended id which we use to build a where clause
				//-- with any supplied where clause
				
				String _id = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
				// Same clause building as delete: the escaped id, ANDed with the caller's where in
				// parentheses.
				count = db.update(	TABLE_NAME,
									values,
									ID + "=" + _id + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""),
		                			whereArgs	);
				break;
				
			case COUNTRIES_PLUG_PLUG:
				//-- expecting to get an appended plug which we use to build a where clause
				//-- with any supplied where clause
				
				String _ptype = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
				count = db.update(	TABLE_NAME,
									values,
									PLUG + "=" + _ptype + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""),
		                			whereArgs	);
				break;
			
				
		default:
			throw new IllegalArgumentException("Unknown URL " + url);
	}

	// Observers of the request url are notified, whichever form was used.
	getContext().getContentResolver().notifyChange(url, null);

	//-- return the number of affected rows
	return count;
}	

}
