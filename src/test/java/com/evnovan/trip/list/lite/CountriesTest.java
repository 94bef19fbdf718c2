/*
 * Checks the Countries page, the country details screen, the country picker and both content
 * providers against the data loaded from countries.tsv, under Robolectric. The list tests type
 * into the search box and then wait for the page's cursor to be replaced, so filter and waitFor
 * must run pending main-looper work before any row is read. TripListMain is built before the other
 * screens so its analytics session exists, and Device.mount gives them mounted storage in a
 * temporary folder.
 */
package com.evnovan.trip.list.lite;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v4.widget.CursorAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.Callable;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class CountriesTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Polls done every 10 ms for up to ten seconds, running pending main-looper work between polls
	 * so background cursor loads can deliver; past the limit it fails with "timed out".
	 */
	private static void waitFor(Callable<Boolean> done) throws Exception {
		for (long end = System.currentTimeMillis() + 10000; !done.call(); Thread.sleep(10)) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			ShadowLooper.idleMainLooper();
		}
	}

	/**
	 * Builds each row through the adapter with no recycled view and reads the TextView with
	 * textId, so rows are read without a layout pass.
	 */
	private static List<String> shown(ListView list, int textId) {
		List<String> texts = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			texts.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(textId)).getText().toString());
		}
		return texts;
	}

	/**
	 * Waits until the list holds a cursor with exactly rows rows. With text, the cursor in place
	 * before typing is remembered so that an unchanged cursor never ends the wait; with null
	 * nothing is typed and old is null, which waits for the first load.
	 */
	private static ListView filter(View screen, String text, final int rows) throws Exception {
		final ListView list = (ListView) screen.findViewById(R.id.listItems);
		final Cursor old = text == null ? null : ((CursorAdapter) list.getAdapter()).getCursor();
		if (text != null) ((EditText) screen.findViewById(R.id.searchText)).setText(text);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				Cursor now = ((CursorAdapter) list.getAdapter()).getCursor();
				return now != null && now != old && now.getCount() == rows;
			}
		});
		return list;
	}

	private static void tap(ListView list, int position) {
		// performItemClick calls the list's item click listener with the adapter's own id for that
		// row, as a tap would.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getAdapter().getItemId(position));
	}

	@Test
	public void countriesPageListsSortedFiltersOnEitherNameAndOpensDetails() throws Exception {
		// A row added through the provider before the page loads: the 221 asset rows plus this one
		// give the 222 rows expected below, and its name sorts it first.
		ContentValues added = new ContentValues();
		added.put("en", "Abkhazia");
		added.put("zh", "阿布哈兹");
		RuntimeEnvironment.getApplication().getContentResolver().insert(COUNTRIESContentProvider.CONTENT_URI, added);
		Device.mount(folder.getRoot());
		TripListMain main = Robolectric.buildActivity(TripListMain.class).setup().get();
		View page = main.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":1").getView();

		ListView list = filter(page, null, 222);
		List<String> names = shown(list, R.id.text1);
		List<String> sorted = new ArrayList<String>(names);
		Collections.sort(sorted);
		assertEquals(sorted, names);
		assertEquals("Abkhazia", names.get(0));
		assertEquals("Asia", shown(list, R.id.text2).get(1));

		// A search matches the zh name as well as the en name.
		assertEquals("[Japan]", shown(filter(page, "日本", 1), R.id.text1).toString());
		list = filter(page, "Ice", 1);
		assertEquals("[Iceland]", shown(list, R.id.text1).toString());
		tap(list, 0);
		Intent details = shadowOf(main).getNextStartedActivity();
		assertEquals(CountryDetails.class.getName(), details.getComponent().getClassName());
		// Iceland's details open with country_id 91.
		assertEquals(91, details.getIntExtra("country_id", 0));
		// Clearing the search brings back all 222 rows.
		filter(page, "", 222);
	}

	@Test
	public void countryDetailsShowsDataPlugsOffsetAndLinks() throws Exception {
		Device.mount(folder.getRoot());
		Robolectric.buildActivity(TripListMain.class).setup();
		// The subtitle follows the default time zone, with minutes only when they are not zero:
		// +5:45, -9:30 and +0. The zone is restored in finally so later tests see the real
		// default.
		TimeZone saved = TimeZone.getDefault();
		CountryDetails details = null;
		try {
			String[][] zones = { { "Asia/Kathmandu", "UTC+5:45" }, { "Pacific/Marquesas", "UTC-9:30" }, { "UTC", "UTC+0" } };
			for (String[] zone : zones) {
				TimeZone.setDefault(TimeZone.getTimeZone(zone[0]));
				details = Robolectric.buildActivity(CountryDetails.class, new Intent().putExtra("country_id", 17)).setup().get();
				assertEquals(zone[1], ((TextView) details.findViewById(R.id.subTitleText2)).getText().toString());
			}
		} finally {
			TimeZone.setDefault(saved);
		}
		assertEquals("Bangladesh", details.getSupportActionBar().getTitle());
		// timezone_text shows the country's own offset, UTC+6, unlike the subtitle.
		int[] ids = { R.id.voltage_text, R.id.frequency_text, R.id.currency_text, R.id.timezone_text };
		String[] values = { "220V", "50Hz", "Taka (BDT)", "UTC+6" };
		for (int i = 0; i < ids.length; i++) {
			assertEquals(values[i], ((TextView) details.findViewById(ids[i])).getText().toString());
		}
		// Joins the resource names of the plug images, a | closing each of the two plug rows:
		// country 17's five plugs split three and two.
		String plugs = "";
		for (int row : new int[] { R.id.plugView0, R.id.plugView1 }) {
			ViewGroup plugView = (ViewGroup) details.findViewById(row);
			for (int i = 0; i < plugView.getChildCount(); i++) {
				Drawable image = ((ImageView) plugView.getChildAt(i)).getDrawable();
				plugs += details.getResources().getResourceEntryName(shadowOf(image).getCreatedFromResId());
			}
			plugs += "|";
		}
		assertEquals("type_atype_ctype_d|type_gtype_k|", plugs);

		ShadowActivity shadow = shadowOf(details);
		// Menu id, then the data its ACTION_VIEW intent must carry: 4001 the country's wiki page,
		// 1000 the full version, 8008 the widget.
		String[][] links = { { "4001", "http://en.m.wikipedia.org/wiki/BD" },
				{ "1000", "market://details?id=com.evnovan.trip.list" },
				{ "8008", "market://details?id=com.evnovan.triplist.widget" } };
		for (String[] link : links) {
			assertTrue(shadow.clickMenuItem(Integer.parseInt(link[0])));
			Intent intent = shadow.getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, intent.getAction());
			assertEquals(link[1], intent.getDataString());
		}
	}

	@Test
	public void pickedCountryReturnsItsIdAndTheListFormShowsItsName() throws Exception {
		Device.mount(folder.getRoot());
		TripListMain main = Robolectric.buildActivity(TripListMain.class).setup().get();
		ShadowActivity shadowMain = shadowOf(main);
		// Menu item 3000 opens the list form dialog.
		assertTrue(shadowMain.clickMenuItem(3000));
		Dialog form = ShadowDialog.getLatestDialog();
		form.findViewById(R.id.pickCountry).performClick();
		ShadowActivity.IntentForResult pick = shadowMain.getNextStartedActivityForResult();
		// The picker is started for a result with request code 10000.
		assertEquals(10000, pick.requestCode);

		SelectableCountryList picker = Robolectric.buildActivity(SelectableCountryList.class, pick.intent).setup().get();
		ListView list = filter(picker.getWindow().getDecorView(), "Japan", 1);
		// Picking Japan returns country_id 100 and finishes the picker with RESULT_OK.
		tap(list, 0);
		assertTrue(picker.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
		Intent result = shadowOf(picker).getResultIntent();
		assertEquals(100, result.getIntExtra("country_id", 0));

		// The result goes through TripListMain.onActivityResult to the open form, which then shows
		// the country's name.
		shadowMain.receiveResult(pick.intent, Activity.RESULT_OK, result);
		assertEquals("Japan", ((TextView) form.findViewById(R.id.countryText)).getText().toString());
	}

	@Test
	public void providersAnswerEveryUriFormAndRefuseOthers() {
		ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
		Cursor c;
		String countries = "content://com.evnovan.trip.list.lite.countriescontentprovider/countries";
		// Japan's row by _id, copied without _id so that each insert below gets a new _id.
		c = resolver.query(Uri.parse(countries + "/100"), null, null, null, null);
		assertTrue(c.moveToFirst());
		ContentValues japan = new ContentValues();
		DatabaseUtils.cursorRowToContentValues(c, japan);
		japan.remove("_id");
		c.close();
		c = resolver.query(Uri.parse(countries), new String[] { "_id" }, null, null, null);
		// A fresh database holds 221 countries from the asset.
		assertEquals(221, c.getCount());
		c.close();
		assertNotNull(resolver.insert(Uri.parse(countries), null));

		// Each form is appended to the collection URI; # stands for the copy's _id, and values are
		// percent-encoded so spaces, slashes and a plus still match the stored text.
		String[] forms = { "", "/#", "/country_code/JP", "/zh/日本", "/en/Japan", "/voltage/100V", "/frequency/50Hz%20%2F%2060Hz",
				"/zh_continent/亚洲", "/en_continent/Asia", "/currency/Yen%20(JPY)", "/timezone/UTC%2B9" };
		for (String form : forms) {
			// Inserting a copy first means the _id = ? selection matches only that row under any
			// form, so update and delete each report 1 and the original Japan row is left for the
			// next form.
			String[] copy = { resolver.insert(Uri.parse(countries), japan).getLastPathSegment() };
			Uri uri = Uri.parse(countries + form.replace("#", copy[0]));
			c = resolver.query(uri, null, null, null, null);
			assertTrue(uri.toString(), c.getCount() > 0);
			c.close();
			// Only the bare collection URI has a dir type; every other form is an item type.
			assertTrue(resolver.getType(uri).startsWith(form.isEmpty() ? "vnd.android.cursor.dir/" : "vnd.android.cursor.item/"));
			assertEquals(uri.toString(), 1, resolver.update(uri, japan, "_id = ?", copy));
			assertEquals(uri.toString(), 1, resolver.delete(uri, "_id = ?", copy));
		}

		String plug = "content://com.evnovan.trip.list.lite.countries_plugcontentprovider/countries_plug";
		c = resolver.query(Uri.parse(plug), null, null, null, null);
		// 499 plug rows in all; country 17 has 5 of them.
		assertEquals(499, c.getCount());
		c.close();
		c = resolver.query(Uri.parse(plug + "/id/17"), null, null, null, "plug");
		assertEquals(5, c.getCount());
		c.close();
		c = resolver.query(Uri.parse(plug + "/plug/O"), new String[] { "id" }, null, null, null);
		assertTrue(c.moveToFirst());
		c.close();
		assertEquals("vnd.android.cursor.dir/vnd.com.evnovan.trip.list.lite.countries_plug", resolver.getType(Uri.parse(plug)));
		assertTrue(resolver.getType(Uri.parse(plug + "/plug/O")).startsWith("vnd.android.cursor.item/"));
		assertTrue(resolver.getType(Uri.parse(plug + "/id/17")).startsWith("vnd.android.cursor.item/"));
		ContentValues values = new ContentValues();
		values.put("plug", "Z");
		// Updates return the matched count: 2 rows had N, country 17 has 5, and 1 row had O; all
		// of them now hold Z.
		assertEquals(2, resolver.update(Uri.parse(plug + "/plug/N"), values, null, null));
		assertEquals(5, resolver.update(Uri.parse(plug + "/id/17"), values, null, null));
		assertEquals(1, resolver.update(Uri.parse(plug), values, "plug = ?", new String[] { "O" }));
		// A null-valued insert makes a row whose id is NULL, removed by the next delete.
		resolver.insert(Uri.parse(plug), null);
		assertEquals(1, resolver.delete(Uri.parse(plug), "id IS NULL", null));
		// The eight rows set to Z above; country 17 has none left afterwards, so the last delete
		// reports 0.
		assertEquals(5 + 2 + 1, resolver.delete(Uri.parse(plug + "/plug/Z"), null, null));
		assertEquals(0, resolver.delete(Uri.parse(plug + "/id/17"), null, null));

		// A column segment without a value, an unknown segment, a bare number on the plug URI and
		// id without a value are each rejected with IllegalArgumentException.
		for (String bad : new String[] { countries + "/currency", countries + "/x", plug + "/17", plug + "/id" }) {
			try {
				resolver.query(Uri.parse(bad), null, null, null, null);
				fail(bad);
			} catch (IllegalArgumentException expected) {
			}
		}
	}
}
