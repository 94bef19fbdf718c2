/*
 * Runs the screens under the large qualifier, where My lists and a list's packing page carry
 * inline quick-add forms and country details load the wiki page in a web view. Each test builds
 * TripListMain first, which starts the analytics session the other screens use, and mounts storage
 * in a temporary folder where the test writes or reads lists.
 */
package com.evnovan.trip.list.lite;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.Menu;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import java.io.File;
import java.util.Map;

import org.codehaus.jackson.map.ObjectMapper;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowLooper;

import com.evnovan.triplist.tools.JsonController;
import com.evnovan.triplist.tools.TripObject;

/** The large-screen layouts and the code's branches for them. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "large")
public class LargeScreenTest {
	@Rule
	public TemporaryFolder storage = new TemporaryFolder();

	@Test
	public void myListsQuickAddResetsPicksCountryAndCreates() throws Exception {
		Device.mount(storage.getRoot());
		TripListMain main = Robolectric.buildActivity(TripListMain.class).setup().get();
		// Lets the pages finish loading before their views are looked up.
		ShadowLooper.idleMainLooper();
		TextView title = (TextView) main.findViewById(R.id.titleText);

		title.setText("Junk");
		// Ticked before Reset so the reset is seen to untick the box as well as clear the title.
		tick(main, R.id.mustBring, 0);
		main.findViewById(R.id.resetBtn).performClick();
		assertEquals("", title.getText().toString());
		assertFalse(((CheckBox) ((ViewGroup) main.findViewById(R.id.mustBring)).getChildAt(0)).isChecked());

		main.findViewById(R.id.pickCountry).performClick();
		Intent pick = shadowOf(main).getNextStartedActivity();
		assertEquals(SelectableCountryList.class.getName(), pick.getComponent().getClassName());
		// Here the picker's result is delivered to TripListMain itself, and country_id 100 shows
		// as Japan.
		shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("country_id", 100));
		assertEquals("Japan", ((TextView) main.findViewById(R.id.countryText)).getText().toString());

		title.setText("Tokyo");
		tick(main, R.id.mustBring, 0);
		// The first must-bring box alone yields the single Documents category in the written file.
		main.findViewById(R.id.createBtn).performClick();
		Intent opened = shadowOf(main).getNextStartedActivity();
		assertEquals(TripDetail.class.getName(), opened.getComponent().getClassName());
		// The list is read back from TripListData under the mounted folder, by the file name
		// passed to TripDetail.
		TripObject trip = new ObjectMapper().readValue(new File(storage.getRoot(),
				"TripListData/" + opened.getStringExtra("fileName")), TripObject.class);
		assertEquals("Tokyo", trip.getIndex().getTitle());
		assertEquals(100, trip.getIndex().getCountryId());
		assertEquals(1, trip.getContent().getCategories().size());
		assertEquals("Documents", trip.getContent().getCategories().get(0).getName());
	}

	@Test
	public void myListsQuickAddIsOffWithoutStorage() {
		// Device.mount is not called, so storage is not reported mounted and both quick-add
		// buttons stay disabled.
		TripListMain main = Robolectric.buildActivity(TripListMain.class).setup().get();
		assertFalse(main.findViewById(R.id.createBtn).isEnabled());
		assertFalse(main.findViewById(R.id.resetBtn).isEnabled());
	}

	@Test
	public void packingQuickAddAppendsTickedLiteTemplates() {
		Device.mount(storage.getRoot());
		// outputJson writes a new empty list and returns its file name for TripDetail.
		String file = new JsonController().outputJson(new TripObject("Trip", "", ""));
		Robolectric.buildActivity(TripListMain.class).setup();
		TripDetail detail = Robolectric.buildActivity(TripDetail.class,
				new Intent().putExtra("fileName", file)).setup().get();
		ShadowLooper.idleMainLooper();
		tick(detail, R.id.mustBring, 0);
		tick(detail, R.id.mustBring, 2);
		// The first addition template is locked in the lite build and unticks itself, so only the
		// two must-bring groups are appended.
		tick(detail, R.id.additionList, 0);
		detail.findViewById(R.id.addBtn).performClick();

		ExpandableListAdapter groups = ((ExpandableListView) detail.findViewById(R.id.expandList)).getExpandableListAdapter();
		assertEquals(2, groups.getGroupCount());
		assertEquals("Documents", ((Map) groups.getGroup(0)).get("groupName"));
		assertEquals("Money", ((Map) groups.getGroup(1)).get("groupName"));
		assertNotNull(menu(detail).findItem(3811));
		assertNull(menu(detail).findItem(3001));
	}

	@Test
	public void countryDetailsShowWikipediaInline() {
		Device.setOnline(true);
		Robolectric.buildActivity(TripListMain.class).setup();
		CountryDetails details = Robolectric.buildActivity(CountryDetails.class,
				new Intent().putExtra("country_id", 100)).setup().get();
		// Online, the country's wiki page loads inline, and the menu keeps 1000 but drops 4001,
		// the item that opens that page in the browser on the default layout.
		assertEquals("http://en.m.wikipedia.org/wiki/JP",
				shadowOf((WebView) details.findViewById(R.id.webView)).getLastLoadedUrl());
		assertNotNull(menu(details).findItem(1000));
		assertNull(menu(details).findItem(4001));
	}

	private static Menu menu(Activity activity) {
		// Fills a fresh menu through onCreatePanelMenu, so the options menu's items can be checked
		// without showing it.
		Menu menu = new RoboMenu(activity);
		activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
		return menu;
	}

	/**
	 * Clicks the child at index box inside the container list.
	 */
	private static void tick(Activity activity, int list, int box) {
		((ViewGroup) activity.findViewById(list)).getChildAt(box).performClick();
	}
}
