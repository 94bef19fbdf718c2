/*
 * Starts the app with its launch intent and checks the three pages and a list file already in
 * storage, then opens the ad provider's test screens. Pending main-looper work is run before any
 * view is read.
 */
package com.evnovan.trip.list.lite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileWriter;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import com.brabebex.test.Brabebex2Activity;
import com.brabebex.test.Brabebex3Activity;
import com.brabebex.test.BrabebexActivity;
import com.brabebex.test.BrabebexWithImageActivity;
import com.brabebex.test.BrabebexWithInfoActivity;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
	@Rule
	public TemporaryFolder storage = new TemporaryFolder();

	@Test
	public void launchShowsThreePagesAndTheListsInStorage() throws Exception {
		Device.mount(storage.getRoot());
		// List files are read from TripListData under the mounted storage; a1.trip holds one list
		// as JSON.
		File lists = new File(storage.getRoot(), "TripListData");
		lists.mkdirs();
		FileWriter trip = new FileWriter(new File(lists, "a1.trip"));
		trip.write("{\"index\":{\"title\":\"Beach week\",\"date\":\"07 - 04 - 2027\",\"toDate\":\"\",\"countryId\":0,"
				+ "\"time\":\"\",\"icon\":3},\"content\":{\"categories\":[],\"notes\":\"\"}}");
		trip.close();

		// Built with the package's launch intent, as a launcher start delivers it.
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.evnovan.trip.list.lite");
		TripListMain main = Robolectric.buildActivity(TripListMain.class, launch).setup().get();
		// Lets My lists finish loading the files before the rows are read.
		ShadowLooper.idleMainLooper();

		ViewPager pager = (ViewPager) main.findViewById(R.id.pager);
		assertEquals(3, pager.getAdapter().getCount());
		assertEquals("My lists", pager.getAdapter().getPageTitle(0));
		assertEquals("Countries", pager.getAdapter().getPageTitle(1));
		assertEquals("Custom lists", pager.getAdapter().getPageTitle(2));

		ListView listView = (ListView) main.findViewById(R.id.listTripView);
		// One file gives one row: its title in text1 and its file name in text3.
		assertEquals(1, listView.getAdapter().getCount());
		View row = listView.getAdapter().getView(0, null, listView);
		assertEquals("Beach week", ((TextView) row.findViewById(R.id.text1)).getText().toString());
		assertEquals("a1.trip", ((TextView) row.findViewById(R.id.text3)).getText().toString());
	}

	@Test
	public void adProviderTestScreensOpenWithTheirAdViews() {
		// Each of these three screens must hold at least one AdView once built.
		Class<?>[] withAd = {Brabebex2Activity.class, Brabebex3Activity.class, BrabebexWithImageActivity.class};
		for (Class<?> screen : withAd) {
			// The raw Class cast lets buildActivity take a screen chosen at run time.
			Activity activity = (Activity) Robolectric.buildActivity((Class) screen).setup().get();
			ShadowLooper.idleMainLooper();
			assertTrue(screen.getSimpleName(), countAds(activity.getWindow().getDecorView()) > 0);
		}
		// These two show ActionBarSherlock's home layout only, with the provider set up.
		assertNotNull(Robolectric.buildActivity(BrabebexActivity.class).setup().get().findViewById(R.id.abs__home));
		assertNotNull(Robolectric.buildActivity(BrabebexWithInfoActivity.class).setup().get().findViewById(R.id.abs__home));
	}

	/**
	 * Counts AdView instances in the whole view tree, the view itself included, by depth-first
	 * recursion.
	 */
	private static int countAds(View view) {
		int ads = view instanceof com.brabebex.AdView ? 1 : 0;
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) ads += countAds(((ViewGroup) view).getChildAt(i));
		}
		return ads;
	}
}
