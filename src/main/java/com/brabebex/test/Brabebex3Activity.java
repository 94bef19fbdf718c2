/*
 * Sets the shared AdProvider ID and the closable-ad flag, hides the soft keyboard and title bar,
 * and inflates a layout. It then recolors three of the layout's views and appends a new AdView to
 * the header LinearLayout.
 */
package com.brabebex.test;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.WazaBe.HoloEverywhere.R;
import com.brabebex.AdProvider;
import com.brabebex.AdView;

public class Brabebex3Activity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AdProvider.setBrabebexId("fqhf2-udm");
        AdProvider.setAllowedADCloseByUser(true);
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // requestWindowFeature must run before setContentView, or Android throws an
        // AndroidRuntimeException.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.abs__action_bar_tab_bar_view);

        // This container ID comes from the app's own R class, while the header IDs come from the
        // library R imported above.
        super.findViewById(com.evnovan.trip.list.lite.R.id.brabebexTestLayout).setBackgroundColor(Color.BLACK);
        super.findViewById(R.id.header).setBackgroundColor(Color.BLACK);
        super.findViewById(R.id.lp_tv_header).setBackgroundColor(Color.WHITE);

        // The header is both recolored black and used as the ad container, so the AdView sits on a
        // black background.
        LinearLayout layout1 = (LinearLayout) findViewById(R.id.header);
        AdView ad1 = new AdView(this);

        layout1.addView(ad1);
    }
}
