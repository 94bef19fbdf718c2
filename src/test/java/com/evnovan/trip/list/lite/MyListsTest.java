/*
 * Drives My lists, its row actions, the main menu, settings and the Custom lists page through
 * TripListMain under Robolectric. Before each test storage is mounted in a temporary folder with
 * an empty TripListData; lists are written there as JSON through TripObject and read back the same
 * way. start builds the screen and runs pending work, after which rows, alerts, popups and menus
 * are read through the helpers, and each UI step is followed by idle so dialogs and list refreshes
 * have happened before the checks.
 */
package com.evnovan.trip.list.lite;

import static android.content.DialogInterface.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.support.v4.app.DialogFragment;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.*;
import android.widget.*;

import com.evnovan.triplist.tools.*;

import java.io.File;
import java.util.concurrent.TimeUnit;

import org.codehaus.jackson.map.ObjectMapper;
import org.junit.*;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.*;

/** My lists, its row actions, the main menu, settings and the Custom lists page, run from TripListMain. */
@RunWith(RobolectricTestRunner.class)
public class MyListsTest {
	@Rule public TemporaryFolder tmp = new TemporaryFolder();
	ObjectMapper json = new ObjectMapper();
	File dir;
	/**
	 * Set by start; a rebuilt screen must be fetched again from its controller.
	 */
	TripListMain main;

	@Before
	public void mount() {
		Device.mount(tmp.getRoot());
		dir = new File(tmp.getRoot(), "TripListData");
		dir.mkdirs();
	}

	void trip(String file, String title, String date, int country, int icon, String notes) throws Exception {
		// Every list gets the time "9 : 05"; dates use the stored month - day - year form, so "01
		// - 02 - 2020" is 2 January.
		TripObject t = new TripObject(title, date, "9 : 05", country, icon);
		t.getContent().setNotes(notes);
		json.writeValue(new File(dir, file), t);
	}

	TripObject read(String file) throws Exception {
		return json.readValue(new File(dir, file), TripObject.class);
	}

	ActivityController<TripListMain> start() {
		// setup runs create, start and resume before the first idle.
		ActivityController<TripListMain> c = Robolectric.buildActivity(TripListMain.class).setup();
		main = c.get();
		idle();
		return c;
	}

	static void idle() {
		ShadowLooper.idleMainLooper();
	}

	ListView rows() {
		return (ListView) main.findViewById(R.id.listTripView);
	}

	View row(int i) {
		// Builds the row at i from the adapter without a recycled view.
		return rows().getAdapter().getView(i, null, rows());
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	static AlertDialog alert() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/**
	 * Clicks a button of an AlertDialog, then runs the work it posts.
	 */
	static void click(Dialog d, int button) {
		((AlertDialog) d).getButton(button).performClick();
		idle();
	}

	// long press on a row as a finger does (down, held, up): the QuickAction alone, then its item at pos
	void action(int i, int pos) {
		View child = rows().getChildAt(i);
		float x = child.getLeft() + child.getWidth() / 2f, y = child.getTop() + child.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		rows().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// Advancing the looper one second lets the long press fire before the finger lifts.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		rows().dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
		idle();
		// A long press must not also open the list, as a plain tap does.
		assertNull(shadowOf(main).getNextStartedActivity());
		pick(pos);
	}

	/**
	 * The latest popup's content is the QuickAction's vertical row layout, so child pos is the
	 * item added at that position.
	 */
	static void pick(int pos) {
		((ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()).getChildAt(pos).performClick();
		idle();
	}

	Menu menu() {
		// Fills a menu through onCreatePanelMenu to see the options menu as the current page
		// builds it.
		RoboMenu m = new RoboMenu(main);
		main.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, m);
		return m;
	}

	@Test
	public void myListsNewestFirstWithSubtitleSwatchAndNotes() throws Exception {
		// The subtitle uses this format, so "01 - 02 - 2020" reads "2 Jan 2020".
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("dateFormat", "d MMM yyyy").commit();
		trip("a.trip", "Old", "01 - 02 - 2020", 100, 7, "See http://x.example");
		trip("b.trip", "Undated", "", 0, 0, "");
		trip("c.trip", "New", "12 - 25 - 2021", 0, 0, null);
		start();
		View old = row(1);
		// Dated lists come newest first and the undated one last.
		assertEquals("New", text(row(0), R.id.text1));
		assertEquals("Old", text(old, R.id.text1));
		assertEquals("Undated", text(row(2), R.id.text1));
		assertEquals("Date: 2 Jan 2020 Time: 9 : 05\nDestination: " + new GetCountryInfo(main).getCountryName(100, "en"),
				text(old, R.id.text2));
		// Icon 7 is drawn as a red swatch.
		assertEquals(Color.RED, ((ColorDrawable) old.findViewById(R.id.iconBtn).getBackground()).getColor());

		old.findViewById(R.id.notesBtn).performClick();
		TextView notes = (TextView) alert().findViewById(android.R.id.message);
		assertEquals("See http://x.example", notes.getText().toString());
		// The notes dialog turns the address into one URLSpan.
		assertEquals(1, ((Spanned) notes.getText()).getSpans(0, notes.length(), URLSpan.class).length);
		// a recycled row without notes hides the button
		assertEquals(View.GONE, rows().getAdapter().getView(0, old, rows()).findViewById(R.id.notesBtn).getVisibility());
	}

	@Test
	public void noStorageAlertsAndDisablesCreate() {
		// Overrides the mounted state set before the test, so the start alerts error_no_sd and
		// item 3000, which opens the list form, is disabled.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		start();
		assertEquals(main.getString(R.string.error_no_sd), shadowOf(alert()).getMessage());
		assertFalse(menu().findItem(3000).isEnabled());
	}

	@Test
	public void createWritesListAndOpensIt() throws Exception {
		start();
		// With no list files the empty view is shown.
		assertSame(main.findViewById(R.id.emptyList), rows().getEmptyView());
		assertEquals(View.VISIBLE, rows().getEmptyView().getVisibility());

		shadowOf(main).clickMenuItem(3000);
		AlertDialog form = alert();
		form.findViewById(R.id.pickDate).performClick();
		idle();
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// Months count from 0, so 11 is December and the stored date is "12 - 25 - 2021".
		date.updateDate(2021, 11, 25);
		click(date, BUTTON_POSITIVE);
		form.findViewById(R.id.pickTime).performClick();
		idle();
		TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
		time.updateTime(9, 5);
		click(time, BUTTON_POSITIVE);
		form.findViewById(R.id.pickCountry).performClick();
		ShadowActivity.IntentForResult country = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(SelectableCountryList.class.getName(), country.intent.getComponent().getClassName());
		shadowOf(main).receiveResult(country.intent, Activity.RESULT_OK, new Intent().putExtra("country_id", 100));

		// The zh choice decides the category name checked at the end.
		form.findViewById(R.id.radio_zh).performClick();
		((ViewGroup) form.findViewById(R.id.mustBring)).getChildAt(0).performClick();
		CheckBox locked = (CheckBox) ((ViewGroup) form.findViewById(R.id.additionList)).getChildAt(0);
		// The first addition template is locked in the lite build: the click unticks it and offers
		// the full version.
		locked.performClick();
		assertFalse(locked.isChecked());
		assertEquals(main.getString(R.string.notice_only_for_fullversion), shadowOf(alert()).getMessage());

		click(form, BUTTON_POSITIVE);
		Intent open = shadowOf(main).getNextStartedActivity();
		assertEquals(TripDetail.class.getName(), open.getComponent().getClassName());
		TripObject t = read(open.getStringExtra("fileName"));
		// A blank title is saved as list_unnamed_label.
		assertEquals(main.getString(R.string.list_unnamed_label), t.getIndex().getTitle());
		assertEquals("12 - 25 - 2021", t.getIndex().getDate());
		assertEquals("9 : 05", t.getIndex().getTime());
		assertEquals(100, t.getIndex().getCountryId());
		assertEquals(1, t.getContent().getCategories().size());
		assertEquals("\u8bc1\u4ef6", t.getContent().getCategories(0).getName());
	}

	@Test
	public void openPickersComeBackWhenTheScreenIsRebuilt() {
		ActivityController<TripListMain> c = start();
		shadowOf(main).clickMenuItem(3000);
		alert().findViewById(R.id.pickDate).performClick();
		alert().findViewById(R.id.pickTime).performClick();
		idle();
		// Recreating the activity must restore the picker dialog fragments by their tags and show
		// them again.
		c.recreate();
		idle();
		for (String tag : new String[] { "datePicker", "timePicker" }) {
			assertTrue(((DialogFragment) c.get().getSupportFragmentManager().findFragmentByTag(tag)).getDialog().isShowing());
		}
	}

	@Test
	public void rowActionsViewColourEditDelete() throws Exception {
		trip("a.trip", "Trip", "01 - 02 - 2020", 0, 0, null);
		start();
		// The colour button opens the QuickAction without a long press; its item 0 starts an
		// activity with the list's file name.
		row(0).findViewById(R.id.iconBtn).performClick();
		pick(0);
		assertEquals("a.trip", shadowOf(main).getNextStartedActivity().getStringExtra("fileName"));

		action(0, 1);
		ViewGroup palette = (ViewGroup) shadowOf(alert()).getView();
		((ViewGroup) palette.getChildAt(1)).getChildAt(2).performClick();
		click(alert(), BUTTON_POSITIVE);
		assertEquals(7, read("a.trip").getIndex().getIcon());
		assertEquals(Color.RED, ((ColorDrawable) row(0).findViewById(R.id.iconBtn).getBackground()).getColor());

		action(0, 2);
		AlertDialog form = alert();
		EditText title = (EditText) form.findViewById(R.id.titleText);
		assertEquals("Trip", title.getText().toString());
		title.setText("Renamed");
		form.findViewById(R.id.pickDate).performClick();
		idle();
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// The picker opens on the saved date: "01 - 02 - 2020" gives day 2.
		assertEquals(2, date.getDatePicker().getDayOfMonth());
		// Month index 2 is March, saved as "03 - 04 - 2022".
		date.updateDate(2022, 2, 4);
		click(date, BUTTON_POSITIVE);
		click(form, BUTTON_POSITIVE);
		assertEquals("Renamed", read("a.trip").getIndex().getTitle());
		assertEquals("03 - 04 - 2022", read("a.trip").getIndex().getDate());
		assertEquals("Renamed", text(row(0), R.id.text1));

		// Item 4 asks first, then deletes the file, shows a toast and empties the list.
		action(0, 4);
		assertEquals("Delete the list \"Renamed\"?", shadowOf(alert()).getMessage());
		click(alert(), BUTTON_POSITIVE);
		assertFalse(new File(dir, "a.trip").exists());
		assertEquals(main.getString(R.string.listmain_filedelete_success), ShadowToast.getTextOfLatestToast());
		assertEquals(0, rows().getAdapter().getCount());

		// a list whose file can no longer be read: edit shows the error and Cancel only, delete
		// asks, and a colour is not saved over it
		trip("b.trip", "Gone", "", 0, 0, null);
		start();
		// Truncates b.trip to zero bytes after it is listed, so its row stays while its content
		// can no longer be parsed.
		new java.io.FileOutputStream(new File(dir, "b.trip")).close();
		action(0, 2);
		assertEquals(main.getString(R.string.error_label), shadowOf(alert()).getTitle());
		assertEquals(View.GONE, alert().getButton(BUTTON_POSITIVE).getVisibility());
		click(alert(), BUTTON_NEUTRAL);
		action(0, 4);
		click(alert(), BUTTON_NEUTRAL);
		action(0, 1);
		click(alert(), BUTTON_POSITIVE);
		assertEquals(0, new File(dir, "b.trip").length());
	}

	@Test
	public void menuOpensSettingsMarketLinksAndAbout() {
		start();
		ShadowActivity s = shadowOf(main);
		s.clickMenuItem(8000);
		assertEquals(TripSettings.class.getName(), s.getNextStartedActivity().getComponent().getClassName());
		s.clickMenuItem(1000);
		assertEquals("market://details?id=com.evnovan.trip.list", s.getNextStartedActivity().getDataString());
		assertNotNull(menu().findItem(8008));
		s.clickMenuItem(8008);
		assertEquals("market://details?id=com.evnovan.triplist.widget", s.getNextStartedActivity().getDataString());
		PackageInfo widget = new PackageInfo();
		widget.packageName = "com.evnovan.triplist.widget";
		shadowOf(main.getPackageManager()).installPackage(widget);
		// Once the widget package is installed, item 8008 is no longer offered.
		assertNull(menu().findItem(8008));

		s.clickMenuItem(2002);
		// The About dialog's neutral button opens the terms page.
		click(alert(), BUTTON_NEUTRAL);
		assertEquals("http://terms.example/terms/trip-list-lite", s.getNextStartedActivity().getDataString());
	}

	@Test
	public void settingsChangeShowsOnMainScreen() throws Exception {
		trip("a.trip", "Trip", "01 - 02 - 2020", 0, 0, null);
		ActivityController<TripListMain> mc = start();
		shadowOf(main).clickMenuItem(8000);
		ActivityController<TripSettings> sc = Robolectric.buildActivity(TripSettings.class, shadowOf(main).getNextStartedActivity()).setup();
		// main is paused and stopped as when settings covers it; settings stores SETTING_CHANGED
		// when it pauses.
		mc.pause().stop();
		TripSettings st = sc.get();
		assertEquals(5, st.dateFormatList.getEntries().length);
		assertEquals(2, st.themeList.getEntries().length);
		// Date format index 3 gives "2 Jan 2020"; theme index 1 is
		// Theme_HoloEverywhereLight_Sherlock_ForceOverflow.
		st.dateFormatList.setValueIndex(3);
		st.themeList.setValueIndex(1);
		sc.pause().stop().destroy();
		// onRestart sees SETTING_CHANGED, clears it and rebuilds the screen with the new theme and
		// date format.
		mc.restart().start().resume();
		idle();
		main = mc.get();
		assertTrue(text(row(0), R.id.text2).startsWith("Date: 2 Jan 2020"));
		assertEquals(R.style.Theme_HoloEverywhereLight_Sherlock_ForceOverflow, main.themeID);
	}

	@Test
	public void customListsPageAndCategoryForms() throws Exception {
		start();
		((android.support.v4.view.ViewPager) main.findViewById(R.id.pager)).setCurrentItem(2);
		idle();
		GridView grid = (GridView) main.findViewById(R.id.gridview);
		assertEquals(0, grid.getCount());
		assertSame(main.findViewById(R.id.emptyGrid), grid.getEmptyView());
		Menu m = menu();
		// Item 3000 is not offered on this page; settings and About are.
		assertNull(m.findItem(3000));
		assertNotNull(m.findItem(8000));
		assertNotNull(m.findItem(2002));

		// 3100 creates a category, saved as a .cat file in TripListData/CustomList.
		new CatFormDialog(main, 3100).show();
		((EditText) alert().findViewById(R.id.groupName)).setText("Snacks");
		click(alert(), BUTTON_POSITIVE);
		File cats = new File(dir, "CustomList");
		String cat = cats.list()[0];
		assertTrue(cat.endsWith(".cat"));
		assertEquals("Snacks", json.readValue(new File(cats, cat), TripObject.Categories.class).getName());

		Adapter before = grid.getAdapter();
		// 3101 with a file name edits that category, and the grid is given a new adapter
		// afterwards.
		new CatFormDialog(main, 3101, cat).show();
		((EditText) alert().findViewById(R.id.groupName)).setText("Food");
		click(alert(), BUTTON_POSITIVE);
		assertEquals("Food", json.readValue(new File(cats, cat), TripObject.Categories.class).getName());
		assertNotSame(before, grid.getAdapter());

		// A missing file turns the edit form into an error dialog with no OK button.
		new CatFormDialog(main, 3101, "gone.cat").show();
		assertEquals(main.getString(R.string.error_label), shadowOf(alert()).getTitle());
		assertEquals(View.GONE, alert().getButton(BUTTON_POSITIVE).getVisibility());
	}
}
