/*
 * Exposes a SQLite "countries" table through Android's ContentProvider interface and routes every
 * call by URI pattern. URL_MATCHER is built once in the static block and maps the table URI, a
 * numeric row-id URI and one "column/value" URI per column to integer codes. query, getType,
 * delete and update switch on that code to turn the URI into a WHERE fragment, while insert
 * accepts only the table URI. All data access goes through the CountriesDB helper created in
 * onCreate, which the platform calls before any other method. Reads attach a notification URI to
 * their cursor and writes call notifyChange, so registered observers see the changes.
 */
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

public class COUNTRIESContentProvider extends ContentProvider {

	/**
	 * SQL statements use this name directly, while URIs and matcher patterns use its lower-cased
	 * form, which is the same string here.
	 */
	private static final String TABLE_NAME 		= "countries";
	/**
	 * Every URI and matcher pattern below shares this authority. A URI with any other authority
	 * matches nothing and is rejected with IllegalArgumentException.
	 */
	private static final String AUTHORITY 		= "com.evnovan.trip.list.lite.countriescontentprovider";
	
	/**
	 * query falls back to this when the caller's sort is null or empty, which returns rows in
	 * ascending _id order.
	 */
	public static final String DEFAULT_SORT_ORDER 						= "_id ASC";
	
	/**
	 * The column names are public so callers can build projections and ContentValues. Each one is
	 * also the path segment of its field URI and a key of the projection map.
	 */
	public static final String _ID 										= "_id";
	public static final String COUNTRY_CODE 					= "country_code";
	public static final String ZH 										= "zh";
	public static final String EN 										= "en";
	public static final String VOLTAGE 								= "voltage";
	public static final String FREQUENCY 							= "frequency";
	public static final String ZH_CONTINENT 					= "zh_continent";
	public static final String EN_CONTINENT 		      		= "en_continent";
	public static final String CURRENCY 		      		= "currency";
	public static final String TIMEZONE 		      		= "timezone";

	/**
	 * The bare table URI matches COUNTRIES: query without a filter, insert, and delete or update
	 * across the whole table.
	 */
	public static final Uri CONTENT_URI               					= Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME);
	/**
	 * Because "countries" is already lower case, this is the same string as CONTENT_URI and
	 * matches COUNTRIES, not the row-id pattern. Append a numeric id, for example with
	 * ContentUris.withAppendedId, to address one row.
	 */
	public static final Uri _ID_FIELD_CONTENT_URI      				= Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME.toLowerCase());
	/**
	 * On its own a field URI matches no pattern. A value segment must be appended, as in
	 * .../countries/country_code/FR, whose path segments are [countries, country_code, FR], so the
	 * value sits at index 2.
	 */
	public static final Uri COUNTRY_CODE_FIELD_CONTENT_URI      = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME.toLowerCase() + "/" + COUNTRY_CODE);
	public static final Uri ZH_FIELD_CONTENT_URI                = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME.toLowerCase() + "/" + ZH);
	public static final Uri EN_FIELD_CONTENT_URI                = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME.toLowerCase() + "/" + EN);
	public static final Uri VOLTAGE_FIELD_CONTENT_URI           = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME.toLowerCase() + "/" + VOLTAGE);
	public static final Uri FREQUENCY_FIELD_CONTENT_URI         = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME.toLowerCase() + "/" + FREQUENCY);
	public static final Uri ZH_CONTINENT_FIELD_CONTENT_URI      = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME.toLowerCase() + "/" + ZH_CONTINENT);
	public static final Uri EN_CONTINENT_FIELD_CONTENT_URI      = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME.toLowerCase() + "/" + EN_CONTINENT);
	/**
	 * Like the other field URIs, this needs a value segment appended before query, delete or
	 * update will accept it.
	 */
	public static final Uri CURRENCY_FIELD_CONTENT_URI      		= Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME.toLowerCase() + "/" + CURRENCY);
	public static final Uri TIMEZONE_FIELD_CONTENT_URI      		= Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME.toLowerCase() + "/" + TIMEZONE);

	
	/**
	 * These are the match codes returned by URL_MATCHER. They only have to be distinct from each
	 * other and from UriMatcher.NO_MATCH, which is -1.
	 */
	private static final int COUNTRIES 							= 1;
	private static final int COUNTRIES__ID 						= 2;
	private static final int COUNTRIES_COUNTRY_CODE 			= 3;
	private static final int COUNTRIES_ZH 							= 4;
	private static final int COUNTRIES_EN 							= 5;
	private static final int COUNTRIES_VOLTAGE 					= 6;
	private static final int COUNTRIES_FREQUENCY 				= 7;
	private static final int COUNTRIES_ZH_CONTINENT 			= 8;
	private static final int COUNTRIES_EN_CONTINENT 			= 9;
	private static final int COUNTRIES_CURRENCY 			= 10;
	private static final int COUNTRIES_TIMEZONE 			= 11;
	
	private static final UriMatcher URL_MATCHER;
	/**
	 * Maps each caller-visible column name to itself. When set on the builder, a null projection
	 * expands to these ten columns.
	 */
	private static HashMap<String, String> COUNTRIES_PROJECTION_MAP;
	/**
	 * Created in onCreate. Each operation asks it for a database on every call instead of holding
	 * one open in a field.
	 */
	private CountriesDB dbHelper; 
	
    static {
        // The root path and any unregistered path return NO_MATCH, which every switch below sends
        // to its default branch, where it throws.
        URL_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
        URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase(), COUNTRIES);
        // "#" matches exactly one all-digit segment, so countries/abc matches no pattern. The
        // field patterns have three segments, so they never collide with this two-segment pattern.
        URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/#", COUNTRIES__ID);
        // "*" matches any single segment. The value is read back with getPathSegments, which
        // returns it decoded, so a value with spaces must be percent-encoded in the URI.
        URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/" + COUNTRY_CODE + "/*", COUNTRIES_COUNTRY_CODE);
        URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/" + ZH + "/*", COUNTRIES_ZH);
        URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/" + EN + "/*", COUNTRIES_EN);
        URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/" + VOLTAGE + "/*", COUNTRIES_VOLTAGE);
        URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/" + FREQUENCY + "/*", COUNTRIES_FREQUENCY);
        URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/" + ZH_CONTINENT + "/*", COUNTRIES_ZH_CONTINENT);
        URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/" + EN_CONTINENT + "/*", COUNTRIES_EN_CONTINENT);
        URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/" + CURRENCY + "/*", COUNTRIES_CURRENCY);
        URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/" + TIMEZONE + "/*", COUNTRIES_TIMEZONE); 

        
        // The map is filled once at class load and never changed afterwards.
        COUNTRIES_PROJECTION_MAP = new HashMap<String, String>();
        COUNTRIES_PROJECTION_MAP.put(_ID, _ID);
        COUNTRIES_PROJECTION_MAP.put(COUNTRY_CODE, COUNTRY_CODE);
        COUNTRIES_PROJECTION_MAP.put(ZH, ZH);
        COUNTRIES_PROJECTION_MAP.put(EN, EN);
        COUNTRIES_PROJECTION_MAP.put(VOLTAGE, VOLTAGE);
        COUNTRIES_PROJECTION_MAP.put(FREQUENCY, FREQUENCY);
        COUNTRIES_PROJECTION_MAP.put(ZH_CONTINENT, ZH_CONTINENT);
        COUNTRIES_PROJECTION_MAP.put(EN_CONTINENT, EN_CONTINENT);
        COUNTRIES_PROJECTION_MAP.put(CURRENCY, CURRENCY);
        COUNTRIES_PROJECTION_MAP.put(TIMEZONE, TIMEZONE);
    }
   
    
	/**
	 * The platform instantiates providers reflectively, so a public no-argument constructor is
	 * required.
	 */
	public COUNTRIESContentProvider(){}
	
	
	@Override
	public boolean onCreate() {
		// The helper is stored for every later operation. Only its construction happens here.
		dbHelper = new CountriesDB(getContext(), true);
		// Any non-null helper makes this return true.
		return (dbHelper == null)? false:true;
	}

	/*
	 * @see android.content.ContentProvider#query(android.net.Uri, java.lang.String[], java.lang.String, java.lang.String[], java.lang.String)
	 */
	@Override
	public Cursor query(Uri url, String[] projection, String selection, String[] selectionArgs, String sort) {
		// The readable database is fetched on each query call.
		SQLiteDatabase mDB = dbHelper.getReadableDatabase();
		
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        String orderBy;
        // Each matched case names the table. Filtered URIs also add an equality test, which
        // SQLiteQueryBuilder ANDs with the caller's selection.
        switch (URL_MATCHER.match(url)) {
            case COUNTRIES:
                qb.setTables(TABLE_NAME);
                // Only the unfiltered table query installs the projection map.
                qb.setProjectionMap(COUNTRIES_PROJECTION_MAP);
                break;

            case COUNTRIES__ID:
                qb.setTables(TABLE_NAME);
                qb.appendWhere(_ID + "=" + url.getPathSegments().get(1));
                break;
                
            case COUNTRIES_COUNTRY_CODE:
                qb.setTables(TABLE_NAME);
                // sqlEscapeString wraps the value in single quotes and doubles any embedded quote.
                // FR becomes country_code='FR', and O'X becomes 'O''X', so the value cannot end
                // the literal early.
                qb.appendWhere(COUNTRY_CODE + "=" + DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2)));
                break;
                
            case COUNTRIES_ZH:
                qb.setTables(TABLE_NAME);
                qb.appendWhere(ZH + "=" + DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2)));
                break;
                
            case COUNTRIES_EN:
                qb.setTables(TABLE_NAME);
                qb.appendWhere(EN + "=" + DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2)));
                break;
                
            case COUNTRIES_VOLTAGE:
                qb.setTables(TABLE_NAME);
                // The value is compared as a quoted string literal, just like the text columns.
                qb.appendWhere(VOLTAGE + "=" + DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2)));
                break;
                
            case COUNTRIES_FREQUENCY:
                qb.setTables(TABLE_NAME);
                qb.appendWhere(FREQUENCY + "=" + DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2)));
                break;
                
            case COUNTRIES_ZH_CONTINENT:
                qb.setTables(TABLE_NAME);
                qb.appendWhere(ZH_CONTINENT + "=" + DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2)));
                break;
                
            case COUNTRIES_EN_CONTINENT:
                qb.setTables(TABLE_NAME);
                qb.appendWhere(EN_CONTINENT + "=" + DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2)));
                break; 
            

            case COUNTRIES_CURRENCY:
                qb.setTables(TABLE_NAME);
                qb.appendWhere(CURRENCY + "=" + DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2)));
                break; 
                
            case COUNTRIES_TIMEZONE:
                qb.setTables(TABLE_NAME);
                qb.appendWhere(TIMEZONE + "=" + DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2)));
                break; 
                
            default:
                // An unmatched URI throws here instead of returning a null cursor.
                throw new IllegalArgumentException("Unknown URL " + url);
        }

        
        // TextUtils.isEmpty is true for both null and "", so either one selects the default order.
        if (TextUtils.isEmpty(sort)) {
            orderBy = DEFAULT_SORT_ORDER;
        } else {
            orderBy = sort;
        }

        // GROUP BY and HAVING are not used. The caller's selectionArgs bind only the '?'
        // placeholders in selection, because the URI-derived conditions are embedded as literals.
        Cursor c = qb.query(mDB, projection, selection, selectionArgs, null, null, orderBy);
        // Cursors register for descendant URIs, so a notifyChange on this URI or on one beneath it
        // tells the cursor's observers to reload.
        c.setNotificationUri(getContext().getContentResolver(), url);
        return c;
	}

	/*
	 * Return the MIME type for an Uri.
	 * 
	 * @see android.content.ContentProvider#getType(android.net.Uri)
	 */
	@Override
	public String getType(Uri url) {
        String s;
        // Only the table URI reports a directory type. Every other matched pattern, including the
        // field-value ones, reports the item type.
        switch (URL_MATCHER.match(url)) 
        {
            case COUNTRIES:
                s = "vnd.android.cursor.dir/vnd.com.evnovan.trip.list.lite.countries";
                break;

            case COUNTRIES__ID:
                s = "vnd.android.cursor.item/vnd.com.evnovan.trip.list.lite.countries";
                break;

            case COUNTRIES_COUNTRY_CODE:
                s = "vnd.android.cursor.item/vnd.com.evnovan.trip.list.lite.countries";
                break;
                
            case COUNTRIES_ZH:
                s = "vnd.android.cursor.item/vnd.com.evnovan.trip.list.lite.countries";
                break;
                
            case COUNTRIES_EN:
                s = "vnd.android.cursor.item/vnd.com.evnovan.trip.list.lite.countries";
                break;
                
            case COUNTRIES_VOLTAGE:
                s = "vnd.android.cursor.item/vnd.com.evnovan.trip.list.lite.countries";
                break;
                
            case COUNTRIES_FREQUENCY:
                s = "vnd.android.cursor.item/vnd.com.evnovan.trip.list.lite.countries";
                break;
                
            case COUNTRIES_ZH_CONTINENT:
                s = "vnd.android.cursor.item/vnd.com.evnovan.trip.list.lite.countries";
                break;
                
            case COUNTRIES_EN_CONTINENT:
                s = "vnd.android.cursor.item/vnd.com.evnovan.trip.list.lite.countries";
                break; 
                
            case COUNTRIES_CURRENCY:
                s = "vnd.android.cursor.item/vnd.com.evnovan.trip.list.lite.countries";
                break; 
                
            case COUNTRIES_TIMEZONE:
                s = "vnd.android.cursor.item/vnd.com.evnovan.trip.list.lite.countries";
                break; 
                
            // Unmatched URIs throw here as well, so getType never returns null.
            default:
                throw new IllegalArgumentException("Unknown URL " + url);
        }

        return s;
	}


	/*
	 * Inserts a row into the countries table. Only the table URL is accepted;
	 * returns the URI of the new row.
	 * 
	 * @see android.content.ContentProvider#insert(android.net.Uri, android.content.ContentValues)
	 */
	@Override
	public Uri insert(Uri url, ContentValues initialValues) {
        SQLiteDatabase mDB = dbHelper.getWritableDatabase();
        
        ContentValues values;
        // The copy keeps the caller's ContentValues untouched, and a null argument becomes an
        // empty set.
        if (initialValues != null) {
            values = new ContentValues(initialValues);
        } else {
            values = new ContentValues();
        }

        switch (URL_MATCHER.match(url))
        {
	        // Only the bare table URI can insert. Row-id and field URIs fall to the default
	        // branch.
	        case COUNTRIES:
	        {
	            // Passing _ID as the null-column hack lets an empty value set still produce a
	            // valid INSERT with _id set to NULL. SQLiteDatabase.insert returns -1 when the
	            // insert fails.
	            long rowID = mDB.insert(TABLE_NAME, _ID, values);
	            // New row ids start at 1, so checking for a value above 0 separates success from
	            // the -1 failure result.
	            if (rowID > 0) 
	            {
	            	Uri uri = ContentUris.withAppendedId(CONTENT_URI, rowID);
	            	// The notification goes to the new row's URI, and cursors watching the table
	            	// URI receive it because they watch descendants.
	            	getContext().getContentResolver().notifyChange(uri, null);
	            	return uri;
	            }
	            // A failed insert throws SQLException instead of returning null.
	            throw new SQLException("Failed to insert row into " + url);
	        }
	        default:
	    	{
	        	throw new IllegalArgumentException("Unknown URL " + url);
            }
        }       
	}

	

	/*
	 * Deletes rows matching the URL, further restricted by the optional where
	 * clause and its '?' arguments.
	 * 
	 * @see android.content.ContentProvider#delete(android.net.Uri, java.lang.String, java.lang.String[])
	 */
	@Override
	public int delete(Uri url, String where, String[] whereArgs) {
        SQLiteDatabase mDB = dbHelper.getWritableDatabase();
        int count;
        String segment;
        switch (URL_MATCHER.match(url)) 
        {
            case COUNTRIES:
                // A null where deletes every row. The return value is the number of rows removed.
                count = mDB.delete(TABLE_NAME, where, whereArgs);
            	break;
            	
            case COUNTRIES__ID:
            	segment = url.getPathSegments().get(1);
                // The caller's clause is wrapped in parentheses so an OR inside it cannot escape
                // the id test. For example, id 7 with where "a=1 OR b=2" gives _id=7 AND (a=1 OR
                // b=2).
                count = mDB.delete(TABLE_NAME, _ID + "=" + segment + 
							(!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""), 
													   whereArgs);
              	break;
              	
            case COUNTRIES_COUNTRY_CODE:
            	// The value is escaped before concatenation, and whereArgs still bind only the '?'
            	// placeholders in the caller's where.
            	segment = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
                count = mDB.delete(TABLE_NAME, COUNTRY_CODE + "=" + segment + 
							(!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""), 
													   whereArgs);
              	break;
              	
            case COUNTRIES_ZH:
            	segment = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
                count = mDB.delete(TABLE_NAME, ZH + "=" + segment + 
							(!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""), 
													   whereArgs);
              	break;
              	
            case COUNTRIES_EN:
            	segment = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
                count = mDB.delete(TABLE_NAME, EN + "=" + segment + 
							(!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""), 
													   whereArgs);
              	break;
              	
            case COUNTRIES_VOLTAGE:
            	segment = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
                count = mDB.delete(TABLE_NAME, VOLTAGE + "=" + segment + 
							(!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""), 
													   whereArgs);
              	break;
              	
            case COUNTRIES_FREQUENCY:
            	segment = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
                count = mDB.delete(TABLE_NAME, FREQUENCY + "=" + segment + 
							(!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""), 
													   whereArgs);
              	break;
              	
            case COUNTRIES_ZH_CONTINENT:
            	segment = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
                // As in query, the URI value is quoted and ANDed with the optional caller clause.
                count = mDB.delete(TABLE_NAME, ZH_CONTINENT + "=" + segment + 
							(!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""), 
													   whereArgs);
              	break;
              	
            case COUNTRIES_EN_CONTINENT:
            	segment = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
                count = mDB.delete(TABLE_NAME, EN_CONTINENT + "=" + segment + 
							(!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""), 
													   whereArgs);
              	break; 
              	
            case COUNTRIES_CURRENCY:
            	segment = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
                count = mDB.delete(TABLE_NAME, CURRENCY + "=" + segment + 
							(!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""), 
													   whereArgs);
              	break; 
              	
            case COUNTRIES_TIMEZONE:
            	segment = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
                count = mDB.delete(TABLE_NAME, TIMEZONE + "=" + segment + 
							(!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""), 
													   whereArgs);
              	break; 
              	
            // Unmatched URIs throw before the database is touched.
            default: throw new IllegalArgumentException("Unknown URL " + url);
        }
        // The notification is sent even when count is 0, and it goes to the URI exactly as the
        // caller supplied it.
        getContext().getContentResolver().notifyChange(url, null);
        return count;
	}

	

	/*
	 * Updates rows matching the URL, further restricted by the optional where
	 * clause and its '?' arguments, with the given column values.
	 * 
	 * @see android.content.ContentProvider#update(android.net.Uri, android.content.ContentValues, java.lang.String, java.lang.String[])
	 */
	@Override
	public int update(Uri url, ContentValues values, String where, String[] whereArgs) {
	    SQLiteDatabase mDB = dbHelper.getWritableDatabase();
	    int count;
	    String segment;
	    switch (URL_MATCHER.match(url)) 
        {
	        case COUNTRIES:
                // With a null where, every row in the table is updated. The return value is the
                // number of rows changed.
                count = mDB.update(TABLE_NAME, values, where, whereArgs);
	            break;
	            	
        case COUNTRIES__ID:
        	// Segment 1 is guaranteed to be digits by the "#" pattern, so it is used unquoted, as
        	// in delete.
        	segment = url.getPathSegments().get(1);
            // The caller's where is ANDed in parentheses, so only rows matching both the id and
            // that clause change.
            count = mDB.update(TABLE_NAME, values, _ID + "=" + segment + 
						(!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""), 
												   whereArgs);
          	break;
          	
        case COUNTRIES_COUNTRY_CODE:
        	// The escaped literal keeps a quote in the value from breaking the generated WHERE
        	// clause.
        	segment = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
            count = mDB.update(TABLE_NAME, values, COUNTRY_CODE + "=" + segment + 
						(!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""), 
												   whereArgs);
          	break;
          	
        case COUNTRIES_ZH:
        	segment = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
            count = mDB.update(TABLE_NAME, values, ZH + "=" + segment + 
						(!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""), 
												   whereArgs);
          	break;
          	
        case COUNTRIES_EN:
        	segment = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
            count = mDB.update(TABLE_NAME, values, EN + "=" + segment + 
						(!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""), 
												   whereArgs);
          	break;
          	
        case COUNTRIES_VOLTAGE:
        	segment = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
            count = mDB.update(TABLE_NAME, values, VOLTAGE + "=" + segment + 
						(!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""), 
												   whereArgs);
          	break;
          	
        case COUNTRIES_FREQUENCY:
        	segment = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
            count = mDB.update(TABLE_NAME, values, FREQUENCY + "=" + segment + 
						(!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""), 
												   whereArgs);
          	break;
          	
        case COUNTRIES_ZH_CONTINENT:
        	segment = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
            count = mDB.update(TABLE_NAME, values, ZH_CONTINENT + "=" + segment + 
						(!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""), 
												   whereArgs);
          	break;
          	
        case COUNTRIES_EN_CONTINENT:
        	segment = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
            count = mDB.update(TABLE_NAME, values, EN_CONTINENT + "=" + segment + 
						(!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""), 
												   whereArgs);
          	break; 
          	
        case COUNTRIES_CURRENCY:
        	segment = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
            count = mDB.update(TABLE_NAME, values, CURRENCY + "=" + segment + 
						(!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""), 
												   whereArgs);
          	break; 
          	
        case COUNTRIES_TIMEZONE:
        	segment = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
            count = mDB.update(TABLE_NAME, values, TIMEZONE + "=" + segment + 
						(!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""), 
												   whereArgs);
          	break; 
          	
         // Unmatched URIs, including the bare authority, throw IllegalArgumentException.
         default: throw new IllegalArgumentException("Unknown URL " + url);
        }
        // Observers of the URI, and cursors on any URI above it, are notified after the update
        // whatever the count.
        getContext().getContentResolver().notifyChange(url, null);
        return count;
	}

}
