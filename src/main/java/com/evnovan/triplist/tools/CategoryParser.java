/*
 * Loads a TripObject.Categories from JSON, either from a bundled asset read into a string or from
 * a file in a given directory, and returns null when reading or mapping fails.
 */
package com.evnovan.triplist.tools;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.InputStream;

import org.codehaus.jackson.map.ObjectMapper;

public class CategoryParser {
	Context _c;
	public CategoryParser(Context c){
		_c = c;
	}
	
	public TripObject.Categories parseCategory(String fileName){
		ObjectMapper mapper = new ObjectMapper();
		TripObject.Categories tripCat;
		
		try{
			InputStream is = _c.getAssets().open(fileName);
			// The buffer is sized from available(), which is taken as the whole asset length.
			byte[] buffer = new byte[is.available()];
			
			while (is.read(buffer) != -1);
			is.close();
			String jsontext = new String(buffer);
			
			tripCat = mapper.readValue(jsontext, TripObject.Categories.class);
		}catch(Exception e){
			Log.i("exception",e.getMessage().toString());
			// Callers get null for a missing asset and for malformed JSON alike.
			tripCat = null;
		}
		return tripCat;
	}
	
	public TripObject.Categories parseCategory(File path, String fileName){
		ObjectMapper mapper = new ObjectMapper();
		TripObject.Categories tripCat;
		
		try{
			tripCat = mapper.readValue(new File(path, fileName), TripObject.Categories.class);
		}catch(Exception e){
			Log.i("exception",e.getMessage().toString());
			tripCat = null;
		}
		return tripCat;
	}
}
