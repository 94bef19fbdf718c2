/*
 * Sets the shared AdProvider ID and the closable-ad flag, hides the soft keyboard and title bar,
 * and inflates a layout; no ad view is added in code here.
 */
package com.brabebex.test;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import com.WazaBe.HoloEverywhere.R;
import com.brabebex.AdProvider;

public class BrabebexActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AdProvider.setBrabebexId("fqhf2-udm");
        AdProvider.setAllowedADCloseByUser(true);
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // Called before setContentView, which Android requires for window features to take effect.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.abs__action_bar_home);
    }
}
