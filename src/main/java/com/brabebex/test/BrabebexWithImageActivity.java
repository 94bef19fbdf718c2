/*
 * Sets up AdProvider with an ID, closable ads and demographic details, then shows an AdView and an
 * image banner from a BrabebexAd in the header layout. onCreate requests one banner, and each
 * click on button1 requests another. After each request the ad's ImageView is fetched, tinted
 * yellow and added to the header. requestTestBanner passes a listener whose callbacks all do
 * nothing.
 */
package com.brabebex.test;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.WazaBe.HoloEverywhere.R;
import com.google.ads.mediation.customevent.CustomEventBannerListener;
import com.brabebex.AdProvider;
import com.brabebex.AdView;
import com.brabebex.BrabebexInfo;
import com.brabebex.admob.BrabebexAd;

public class BrabebexWithImageActivity extends Activity {
    /**
     * Reassigned inside the click listener, so it has to be a field: an anonymous class cannot
     * reassign a local variable.
     */
    private ImageView adImageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AdProvider.setBrabebexId("fqhf2-udm");
        AdProvider.setAllowedADCloseByUser(true);
        // Builds BrabebexInfo with Gender.MALE, 18 and 100, and sets it before the AdView and
        // BrabebexAd below are created.
        AdProvider.setDetails(new BrabebexInfo(BrabebexInfo.Gender.MALE, 18, 100));
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.abs__action_bar_tab_bar_view);

        super.findViewById(com.evnovan.trip.list.lite.R.id.brabebexTestLayout).setBackgroundColor(Color.BLACK);
        super.findViewById(R.id.header).setBackgroundColor(Color.BLACK);
        super.findViewById(R.id.lp_tv_header).setBackgroundColor(Color.WHITE);

        // Declared final so that the click listener can add views to it.
        final LinearLayout layout1 = (LinearLayout) findViewById(R.id.header);
        AdView ad2 = new AdView(this);

        layout1.addView(ad2);

        // One BrabebexAd serves both the first request and every later button click.
        final BrabebexAd brabebexAd = new BrabebexAd();
        requestTestBanner(brabebexAd);
        adImageView = brabebexAd.getAdImageView();
        adImageView.setBackgroundColor(Color.YELLOW);
        layout1.addView(adImageView);

        final Button button = (Button) findViewById(R.id.button1);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestTestBanner(brabebexAd);
                adImageView = brabebexAd.getAdImageView();
                adImageView.setBackgroundColor(Color.YELLOW);

                // Each click appends the fetched view to the header, after the AdView and any
                // views added earlier.
                layout1.addView(adImageView);
            }
        });
    }

    /**
     * Sends a banner request with this activity as context, an empty string and three nulls. The
     * listener ignores every callback, including failure.
     */
    private void requestTestBanner(BrabebexAd brabebexAd) {
        brabebexAd.requestBannerAd(new CustomEventBannerListener() {

            @Override
            public void onReceivedAd(View view) {
            }

            @Override
            public void onPresentScreen() {
            }

            @Override
            public void onLeaveApplication() {
            }

            @Override
            public void onFailedToReceiveAd() {
            }

            @Override
            public void onDismissScreen() {
            }

            @Override
            public void onClick() {
            }
        }, this, "", null, null, null);
    }
}
