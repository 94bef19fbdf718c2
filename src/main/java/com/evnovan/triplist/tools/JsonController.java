/*
 * Writes TripObject lists and categories as JSON files in public external storage, lists under
 * TRIP_LIST_PATH and categories in its CustomList subfolder, and returns the file name used or
 * null on failure.
 */
package com.evnovan.triplist.tools;

import android.os.Environment;

import java.io.File;

import org.codehaus.jackson.map.ObjectMapper;

@SuppressWarnings({ "deprecation", "unchecked" })
public class JsonController{
	// Initialized before the constructor body runs, and the constructor then creates the folder if
	// needed.
	File listPath = Environment.getExternalStoragePublicDirectory(TripConfig.TRIP_LIST_PATH);
	File catPath;
	ObjectMapper mapper;
	public JsonController(){
		listPath.mkdirs();
		
		catPath = Environment.getExternalStoragePublicDirectory(TripConfig.CUSTOM_LIST_PATH);
		catPath.mkdirs();
		
		mapper = new ObjectMapper();
	}
	
	public String outputJson(TripObject obj){
		// Names come from the current time in base 32, so 1024 ms gives "100", and then ".trip" is
		// appended.
		String fName = Long.toString(System.currentTimeMillis(), 32);
		return outputJson(fName+".trip", obj);
	}
	
	public String outputJson(String fileName, TripObject obj){
		try{
			mapper.writeValue(new File(listPath, fileName), obj);
		}catch(Exception e){
			fileName = null;
		}
		return fileName;
	}
	
	public String outputJson(TripObject.Categories cat){
		String fName = Long.toString(System.currentTimeMillis(), 32);
		fName = fName+".cat";
		return outputJson(fName, cat);
	}
	
	public String outputJson(String fileName, TripObject.Categories cat){
		try{
			mapper.writeValue(new File(catPath, fileName), cat);
		}catch(Exception e){
			fileName = null;
		}
		return fileName;
	}
	
}
