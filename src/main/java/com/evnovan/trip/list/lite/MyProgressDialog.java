/*
 * Dialog with a single message line that the back key cannot dismiss; callers set its text through
 * either setMessage overload and must dismiss it themselves.
 */
package com.evnovan.trip.list.lite;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.widget.FrameLayout;
import android.widget.TextView;

public class MyProgressDialog extends Dialog  {
	TextView message;
	Context context;
	FrameLayout body;
	
	public MyProgressDialog(Context context) {
		super(context, R.style.Theme_Sherlock_Dialog);
		setContentView(R.layout.myprogress_dialog);
		this.context = context;
		message = (TextView) findViewById(R.id.message);
		
		setOnKeyListener(new DialogInterface.OnKeyListener() {
	        @Override
	        public boolean onKey(DialogInterface dialog, int keyCode,
	                KeyEvent event) {
	            // Returning true consumes back presses and the first search press, so neither
	            // cancels the dialog; repeated search events fall through.
	            if((keyCode ==  KeyEvent.KEYCODE_BACK)||(keyCode ==  KeyEvent.KEYCODE_SEARCH && event.getRepeatCount() == 0)){
	            return true;
	            }
	            else return false;
	        }
	    });
		
		
	}
	
	
	public void setMessage(int resid){
		message.setText(resid);
	}
	
	public void setMessage(CharSequence text){
		message.setText(text);
	}
	
	
	
	
}
