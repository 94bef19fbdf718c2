/*
 * Configures the shared AdProvider with an ID and user-closable ads, inflates a layout, and
 * appends a newly built AdView to a LinearLayout found in it. The AdProvider settings are applied
 * before the AdView is created.
 */
package com.brabebex.test;

import android.app.Activity;
import android.os.Bundle;
import android.widget.LinearLayout;

import com.WazaBe.HoloEverywhere.R;
import com.brabebex.AdProvider;
import com.brabebex.AdView;

public class Brabebex2Activity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AdProvider.setBrabebexId("fqhf2-udm");
        AdProvider.setAllowedADCloseByUser(true);
        setContentView(R.layout.abs__action_bar_tab);
        // The cast assumes that the view with this ID in the inflated layout is a LinearLayout.
        LinearLayout layout1 = (LinearLayout) findViewById(2131034115);
        AdView ad1 = new AdView(this);

        layout1.addView(ad1);
    }
}
