/*
 * Uploads a saved list file to a sharing server in the background and offers the returned link
 * through the system share chooser. onPreExecute shows a progress dialog, doInBackground reads the
 * file as text and posts it to the URL given as the first parameter, and onPostExecute closes the
 * dialog and routes the server's reply. The reply is read as JSON with success and uri fields, and
 * createShareIntent turns uri into a full link under SHARE_SERVER_PATH. Start it with execute(url)
 * after construction.
 */
package com.evnovan.triplist.tools;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.http.AndroidHttpClient;
import android.os.AsyncTask;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.ContextThemeWrapper;

import com.evnovan.trip.list.lite.MyProgressDialog;
import com.evnovan.trip.list.lite.R;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.message.BasicNameValuePair;
import org.codehaus.jackson.map.ObjectMapper;

public class CreateShareLink extends AsyncTask<String, Void, String>{
	public MyProgressDialog mDialog;
	private FragmentActivity activity;
	private File path;
	private String fileName = "";
	public CreateShareLink(FragmentActivity _a, File _path, String _fileName) {
		activity = _a;
		path = _path;
	    mDialog = new MyProgressDialog(activity);
	    fileName = _fileName;
	}
	    
	@Override
	protected void onPreExecute() {
		mDialog.setTitle("Loading...");
		mDialog.setMessage(R.string.share_generate_link);
		mDialog.show();
	}

	@Override
	protected String doInBackground(String... params) {
		// Only the first parameter is used, as the POST target URL.
		String link = params[0];
		
		HttpPost request = new HttpPost(link);
		// The client must be closed on every path; the finally block and the close before the last
		// return cover the two exits.
		AndroidHttpClient client = AndroidHttpClient.newInstance("Android");
		String jsontext = "";
		
		try{
	    		File file = new File(path, fileName);
	    		//Open File
			InputStream mInputStream = new BufferedInputStream(new FileInputStream(file));
	    			
	    		//Read from InputStream
			byte[] buffer = new byte[mInputStream.available()];
					
			// An empty file gives an empty buffer, which reads 0 and ends the loop.
			while (mInputStream.read(buffer) > 0);
			mInputStream.close();
			jsontext = new String(buffer);
		}catch(Exception e){
			// A missing or unreadable file leaves jsontext empty, which skips the upload below and
			// returns "".
			Log.i("exception",e.getMessage().toString());
		}

		if(!"".equals(jsontext)){
			try {
				// Send the list JSON as a UTF-8 form field
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
				nameValuePairs.add(new BasicNameValuePair("triplist", jsontext));
				nameValuePairs.add(new BasicNameValuePair("version", "2"));
				String entityValue = URLEncodedUtils.format(nameValuePairs, "UTF-8");
				
				entityValue.replaceAll("\\+", "%20");
				StringEntity entity = new StringEntity(entityValue, "UTF-8");
				entity.setContentType("application/x-www-form-urlencoded");
		
		        	ResponseHandler<String> handler = new BasicResponseHandler();
		        	request.setEntity(entity);
		        	// BasicResponseHandler returns the body for 2xx replies and otherwise throws
		        	// HttpResponseException, an IOException, so server errors end in the catch and
		        	// return null.
		        	return client.execute(request, handler);
		        } catch (IOException e) {
		        	e.printStackTrace();
				Log.i("exception",e.getMessage());
		        } finally {
		        	client.close();
		        }
		  return null;
		}
		client.close();
		return "";
	}
	    
	@Override 
	protected void onPostExecute(String result) {
		if(mDialog.isShowing()){
			mDialog.dismiss();
		}

		// An empty result, from having no file content, shows the connection error. The literal
		// "error" shows nothing. Anything else, including null from a failed request, goes to
		// createShareIntent, whose null check shows the same error.
		if(!"".equals(result)){
			if(!"error".equals(result)){
				createShareIntent(result);
			}
		}else{
			new AlertDialog.Builder(new ContextThemeWrapper(activity, com.actionbarsherlock.R.style.Theme_Sherlock_Dialog))
    			.setTitle(R.string.error_label)
           	.setMessage(R.string.error_server_connect)
           	.setNeutralButton(R.string.btn_ok, null)
           	.show();
		}
	}
    
    private void createShareIntent(String shareJson){
    		Log.i("shareIntent","create");
		String uri = "";
		if(shareJson == null || "".equals(shareJson)){
			new AlertDialog.Builder(new ContextThemeWrapper(activity, com.actionbarsherlock.R.style.Theme_Sherlock_Dialog))
    				.setTitle(R.string.error_label)
	           	.setMessage(R.string.error_server_connect)
	           	.setNeutralButton(R.string.btn_ok, null)
	           	.show();
		}else{
			ObjectMapper mapper = new ObjectMapper();
			try{
				Map<String,?> shareObj = mapper.readValue(shareJson, Map.class);
				// A missing success key unboxes null and throws; this is caught below like
				// malformed JSON, and either way uri stays empty and no chooser opens.
				boolean success = (Boolean)shareObj.get("success");
				if(success){
					uri = shareObj.get("uri").toString();
				}
			}catch(Exception e){
				Log.w("exception",e.getMessage().toString());
			}
		
			if(!"".equals(uri)){
				String contentString = activity.getResources().getString(R.string.sharebox_content);
				String url = TripConfig.SHARE_SERVER_PATH + uri;
				// sharebox_content is used as a format string, with the full link as its one
				// argument.
				String formatedContent = String.format(contentString, url);
			
				Intent sendIntent = new Intent();
				sendIntent.setAction(Intent.ACTION_SEND);
				sendIntent.setType("text/plain");
				sendIntent.putExtra(Intent.EXTRA_SUBJECT, activity.getResources().getString(R.string.sharebox_title));
				sendIntent.putExtra(Intent.EXTRA_TEXT, formatedContent);
				activity.startActivity(Intent.createChooser(sendIntent, activity.getResources().getText(R.string.action_bar_share_with)));
			}
		}
    }
}
