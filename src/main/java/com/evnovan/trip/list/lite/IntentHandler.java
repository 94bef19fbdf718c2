/*
 * Shows a full-screen ad as a pause before passing a search query or a file name on to
 * TripListMain. An empty query forwards at once; otherwise the ad callbacks reveal the close
 * button, and that button or the back key calls submitIntent, which starts TripListMain and
 * finishes this activity.
 */
package com.evnovan.trip.list.lite;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;
import com.google.ads.AdView;

import java.util.List;

public class IntentHandler extends SherlockActivity implements View.OnClickListener, AdListener{
	String query="";
	
	String filePath="";
	Button closeBtn;
	LinearLayout progress;
	Intent intent;
	
	/**
	 * Milliseconds a received ad stays on screen before the close button appears, so 3800 is about
	 * 3.8 seconds.
	 */
	private final static long DELAY=3800;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The theme is set before super.onCreate and setContentView so the layout is inflated with
		// it.
		setTheme(R.style.Theme_HoloEverywhereDark_Sherlock);
       
        super.onCreate(savedInstanceState);
		setContentView(R.layout.full_screen_ad);

		ActionBar actionBar = getSupportActionBar();
	    actionBar.hide();

		progress =(LinearLayout) findViewById(R.id.progressLayout);
		closeBtn=(Button) findViewById(R.id.closeBtn);
		
		// Start in the waiting state; only showButton swaps the spinner for the close button.
		progress.setVisibility(View.VISIBLE);
		closeBtn.setVisibility(View.GONE);
		
		intent = getIntent();
		
		if(Intent.ACTION_VIEW.equals(intent.getAction())){
			       query=intent.getData().getQueryParameter("s");
			       if (query==null){
		    	       	// Fallback when there is no "s" parameter: for a path such as
		    	       	// /triplist/paris the segments are [triplist, paris], so paris becomes the
		    	       	// query.
		    	       	if(intent.getData().getPath().contains("triplist/")){
		    	       		List <String> params = intent.getData().getPathSegments();
		    	       		if(params.size() > 1 && params.get(1) != null){
		    	       			query=params.get(1);
		    	       			}
		    	       	}
			       	}//query==null
		}
		else{
			filePath =intent.getStringExtra("fNam");
			
		}
		
		// Only an empty query, as left by the non-VIEW branch or an empty "s" value, skips the ad;
		// a null or non-empty one shows the ad screen.
		if("".equals(query)){
			submitIntent();
		}
		else{
			
			   closeBtn.setOnClickListener(this);
	  		   // Look up the AdView as a resource and load a request.
	  		   AdView adView = (AdView)this.findViewById(R.id.adView);
	  		   adView.loadAd(new AdRequest());
	  		   adView.setAdListener(this);
	  		   

		}
	}
 
	private void submitIntent(){
	    	Intent i = new Intent(this, TripListMain.class);
	       	i.putExtra("s", query);
	       	if( filePath != null &&  ! filePath.equals("")){
	       		i.putExtra("fNam", filePath);
	       	}else{
	    	   Log.i("name2","null");
	       	}
	       	startActivity(i);
        	// Finishing takes this screen off the back stack, so back from TripListMain does not
        	// return to the ad.
        	IntentHandler.this.finish();		
	}
	
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        
        boolean handled = false;
        // Back is always consumed, but it forwards only once the close button is visible, so it
        // does nothing while the ad loads.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
         if (closeBtn.getVisibility() == View.VISIBLE) submitIntent();
         handled = true;
        } else {
            handled = super.onKeyDown(keyCode, event);
        }
        
        return handled;
    }
	@Override
	public void onClick(View v) {
		submitIntent();
		
	}

	@Override
	public void onDismissScreen(Ad arg0) {
		
		
	}

	@Override
	public void onFailedToReceiveAd(Ad arg0, AdRequest.ErrorCode arg1) {
		showButton();
	}
	
	private void showButton(){
		progress.setVisibility(View.GONE);
		closeBtn.setVisibility(View.VISIBLE);
		
	}

	@Override
	public void onLeaveApplication(Ad arg0) {
		 
	}

	@Override
	public void onPresentScreen(Ad arg0) {
		
		
	}

	@Override
	public void onReceiveAd(Ad arg0) {
		
		Handler handler= new Handler();
		 Runnable r= new Runnable() {
			   @Override
			   public void run() {
				   	   
				    showButton();
			   }
			  };
		 handler.postDelayed(r, DELAY);
		
	}
}
