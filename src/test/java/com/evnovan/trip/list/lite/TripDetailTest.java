/*
 * Robolectric tests for TripDetail, the screen that edits one packing list and its remarks. open
 * writes t.trip as JSON into temporary storage and calls start, which sets up the main screen and
 * then TripDetail on that file. start also sets the shared fields controller, a and list that
 * every helper reads, so each test must call open before using the helpers. The helpers lay out
 * the ExpandableListView at a fixed size to reach rows by packed position, then tap rows,
 * long-press them and pick context-menu entries, fill and press dialogs, and build and choose
 * options-menu items. Saved files are read back with Jackson to check what pause writes.
 */
package com.evnovan.trip.list.lite;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.evnovan.triplist.tools.TripObject;

import java.io.File;
import java.io.FileWriter;

import org.codehaus.jackson.map.ObjectMapper;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TripDetailTest {
	/**
	 * Index fields spliced into the JSON by open; the remarks test expects country 100 to be
	 * listed as Japan.
	 */
	static final String TOKYO = "\"date\":\"03 - 15 - 2027\",\"time\":\"9 : 30\",\"countryId\":100";
	@Rule
	public TemporaryFolder storage = new TemporaryFolder();
	/**
	 * Replaced on each start, so helpers always act on the latest TripDetail.
	 */
	ActivityController<TripDetail> controller;
	TripDetail a;
	ExpandableListView list;

	// Opens TripDetail on t.trip holding Documents: Passport (checked), Visa x2.
	void open(String index, String notes) throws Exception {
		// Each call remounts the same root and overwrites t.trip, so one test can reopen the
		// screen on different data.
		Device.mount(storage.getRoot());
		new File(storage.getRoot(), "TripListData").mkdirs();
		FileWriter w = new FileWriter(file());
		// The index argument is spliced after the icon field, and notes is raw JSON, so callers
		// pass "null" or a quoted string.
		w.write("{\"index\":{\"title\":\"Tokyo trip\",\"toDate\":\"\",\"icon\":7," + index + "},\"content\":{\"categories\":["
				+ "{\"name\":\"Documents\",\"items\":[{\"name\":\"Passport\",\"quantity\":1,\"checked\":true},"
				+ "{\"name\":\"Visa\",\"quantity\":2,\"checked\":false}]}],\"notes\":" + notes + "}}");
		w.close();
		start();
	}

	void start() {
		// The main screen is set up first and not kept; only TripDetail is driven.
		Robolectric.buildActivity(TripListMain.class).setup();
		controller = Robolectric.buildActivity(TripDetail.class, new Intent().putExtra("fileName", "t.trip")).setup();
		a = controller.get();
		list = (ExpandableListView) a.findViewById(R.id.expandList);
		// Runs the work the activity posted during setup before the test reads any rows.
		ShadowLooper.idleMainLooper();
	}

	File file() {
		return new File(storage.getRoot(), "TripListData/t.trip");
	}

	/**
	 * Rows exist only after a layout pass, so the list is measured and laid out at 480 by 2000
	 * after each change.
	 */
	View row(long packed) {
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 2000); // lays out the rows the last change left
		// Children cover only the visible rows, so the flat position is shifted by the first
		// visible position.
		return list.getChildAt(list.getFlatListPosition(packed) - list.getFirstVisiblePosition());
	}

	String text(long packed, int id) {
		return ((TextView) row(packed).findViewById(id)).getText().toString();
	}

	static long g(int group) {
		return ExpandableListView.getPackedPositionForGroup(group);
	}

	static long c(int group, int child) {
		return ExpandableListView.getPackedPositionForChild(group, child);
	}

	void tap(long packed) {
		// A group tap expands or collapses the category; a child tap toggles the item's check, as
		// the tests show.
		list.performItemClick(row(packed), list.getFlatListPosition(packed), 0);
		ShadowLooper.idleMainLooper();
	}

	// Long-presses a row and chooses the entry of its context menu.
	void pick(long packed, int title) {
		// The context menu appears as an AlertDialog; the entry whose text matches the title is
		// clicked, and nothing is clicked if none matches.
		list.showContextMenuForChild(row(packed));
		AlertDialog menu = dialog();
		ListView entries = menu.getListView();
		for (int i = 0; i < entries.getCount(); i++) {
			if (entries.getItemAtPosition(i).toString().equals(a.getString(title))) shadowOf(menu).clickOnItem(i);
		}
		ShadowLooper.idleMainLooper();
	}

	AlertDialog dialog() {
		// Earlier dialogs stay recorded, so this is the one opened most recently.
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	void press(int button) {
		dialog().getButton(button).performClick();
		ShadowLooper.idleMainLooper();
	}

	void type(int id, String text) {
		((TextView) dialog().findViewById(id)).setText(text);
	}

	Menu menu() {
		RoboMenu menu = new RoboMenu(a);
		// Creates and then prepares the menu as the options panel does, so items that depend on
		// the current page, such as 3800, reflect the state at this call.
		a.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
		a.onPreparePanel(Window.FEATURE_OPTIONS_PANEL, null, menu);
		return menu;
	}

	void choose(Menu menu, int id) {
		a.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.findItem(id));
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void packingListCountsTogglesAndAddsCategories() throws Exception {
		open(TOKYO, "\"\"");
		assertEquals("Tokyo trip", a.getSupportActionBar().getTitle());
		assertEquals("Documents", text(g(0), R.id.text1));
		// The header counts checked items over items, not quantities: Passport is checked and Visa
		// is not, giving (1/2).
		assertEquals("(1/2)", text(g(0), R.id.text2));
		// The group is expanded first so its child rows exist.
		tap(g(0));
		tap(c(0, 1));
		assertEquals("(2/2)", text(g(0), R.id.text2));
		TextView visa = (TextView) row(c(0, 1)).findViewById(R.id.text1);
		assertEquals("Visa", visa.getText().toString());
		// A checked item is drawn with strike-through, and unchecking clears the flag.
		assertTrue((visa.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
		tap(c(0, 1));
		assertEquals("(1/2)", text(g(0), R.id.text2));
		assertEquals(0, ((TextView) row(c(0, 1)).findViewById(R.id.text1)).getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG);

		TextView name = (TextView) a.findViewById(R.id.addCategoryText);
		// The trailing space is trimmed, and the empty name on the second click adds nothing,
		// leaving two groups.
		name.setText("Snacks ");
		a.findViewById(R.id.addCategory).performClick();
		name.setText("");
		a.findViewById(R.id.addCategory).performClick();
		assertEquals(2, list.getExpandableListAdapter().getGroupCount());
		assertEquals("Snacks", text(g(1), R.id.text1));
		assertEquals("(0/0)", text(g(1), R.id.text2));
	}

	@Test
	public void groupMenuActsOnItsCategory() throws Exception {
		open(TOKYO, "\"\"");
		pick(g(0), R.string.listgroup_expand_all);
		assertTrue(list.isGroupExpanded(0));
		pick(g(0), R.string.listgroup_collapse_all);
		assertFalse(list.isGroupExpanded(0));
		pick(g(0), R.string.listgroup_check_all);
		assertEquals("(2/2)", text(g(0), R.id.text2));
		pick(g(0), R.string.listgroup_uncheck_all);
		assertEquals("(0/2)", text(g(0), R.id.text2));

		pick(g(0), R.string.listgroup_edit_title);
		type(R.id.groupName, "");
		press(DialogInterface.BUTTON_POSITIVE);
		// An empty title becomes "Unnamed category", and the item checks are kept.
		assertEquals("Unnamed category", text(g(0), R.id.text1));
		assertEquals("(0/2)", text(g(0), R.id.text2));

		// An empty, zero or negative quantity is each stored as 1; the item is deleted after each
		// round so the next one lands at index 2 again.
		String[] quantities = {"", "0", "-3"};
		for (String quantity : quantities) {
			pick(g(0), R.string.listgroup_add_child_label);
			type(R.id.itemName, "Pen");
			type(R.id.quantityVal, quantity);
			press(DialogInterface.BUTTON_POSITIVE);
			assertEquals("1", text(c(0, 2), R.id.text2));
			pick(c(0, 2), R.string.listchild_delete_title);
			press(DialogInterface.BUTTON_POSITIVE);
		}
		// The group row's button opens the same add-item dialog as the menu entry.
		row(g(0)).findViewById(R.id.listBtn).performClick(); // the group row's button
		type(R.id.itemName, "Map");
		type(R.id.quantityVal, "3");
		press(DialogInterface.BUTTON_POSITIVE);
		assertEquals("Map", text(c(0, 2), R.id.text1));
		assertEquals("3", text(c(0, 2), R.id.text2));
		// Three items and none checked give (0/3), though Map's quantity is 3.
		assertEquals("(0/3)", text(g(0), R.id.text2));

		pick(g(0), R.string.listgroup_delete_group_title);
		// Neutral cancels the delete; positive removes the category.
		press(DialogInterface.BUTTON_NEUTRAL);
		assertEquals(1, list.getExpandableListAdapter().getGroupCount());
		pick(g(0), R.string.listgroup_delete_group_title);
		press(DialogInterface.BUTTON_POSITIVE);
		assertEquals(0, list.getExpandableListAdapter().getGroupCount());
	}

	@Test
	public void itemMenuEditKeepsTheCheckAndDeletesAfterAsking() throws Exception {
		open(TOKYO, "\"\"");
		tap(g(0));
		pick(c(0, 0), R.string.listchild_edit_title);
		assertEquals("Passport", ((TextView) dialog().findViewById(R.id.itemName)).getText().toString());
		type(R.id.itemName, "Passport copy");
		type(R.id.quantityVal, "2");
		press(DialogInterface.BUTTON_POSITIVE);
		assertEquals("Passport copy", text(c(0, 0), R.id.text1));
		assertEquals("2", text(c(0, 0), R.id.text2));
		// Editing name and quantity keeps the item's check.
		assertTrue(((android.widget.CheckBox) row(c(0, 0)).findViewById(R.id.check1)).isChecked());
		assertEquals("(1/2)", text(g(0), R.id.text2));

		pick(c(0, 1), R.string.listchild_delete_title);
		press(DialogInterface.BUTTON_NEUTRAL);
		assertEquals("(1/2)", text(g(0), R.id.text2));
		pick(c(0, 1), R.string.listchild_delete_title);
		press(DialogInterface.BUTTON_POSITIVE);
		assertEquals("(1/1)", text(g(0), R.id.text2));
	}

	@Test
	public void reAddTemplatesAppendsTheTickedLiteTemplates() throws Exception {
		open(TOKYO, "\"\"");
		// Menu item 3001 opens the template dialog; the box tagged "money" picks that template.
		choose(menu(), 3001);
		dialog().findViewById(R.id.mustBring).findViewWithTag("money").performClick();
		press(DialogInterface.BUTTON_POSITIVE);
		assertEquals(2, list.getExpandableListAdapter().getGroupCount());
		assertEquals("Money", text(g(1), R.id.text1));
		// The Money template adds a new category of eight items, all unchecked, and leaves
		// Documents as it was.
		assertEquals("(0/8)", text(g(1), R.id.text2));
		assertEquals("(1/2)", text(g(0), R.id.text2));
	}

	@Test
	public void remarksCountTheCharactersLeftOf4096() throws Exception {
		open(TOKYO, "\"Bring yen\"");
		TextView notes = (TextView) a.findViewById(R.id.packingNotes);
		TextView left = (TextView) a.findViewById(R.id.wordsCount);
		assertEquals("Bring yen", notes.getText().toString());
		// 4096 minus the 9 characters of "Bring yen" gives 4087; appending 12 more gives 4075.
		assertEquals("4087 characters left", left.getText().toString());
		notes.append(" and JR pass");
		assertEquals("4075 characters left", left.getText().toString());
	}

	@Test
	public void pauseWritesBothPagesAndTheyReadBackTheSame() throws Exception {
		// Null notes is how a list that has never been saved is stored.
		open(TOKYO, "null");
		tap(g(0));
		tap(c(0, 1));
		((TextView) a.findViewById(R.id.addCategoryText)).setText("Snacks");
		a.findViewById(R.id.addCategory).performClick();
		((TextView) a.findViewById(R.id.packingNotes)).setText("Call the hotel ");
		// Pausing writes the index and both pages to t.trip.
		controller.pause();

		TripObject saved = new ObjectMapper().readValue(file(), TripObject.class);
		assertEquals("Tokyo trip", saved.getIndex().getTitle());
		assertEquals("03 - 15 - 2027", saved.getIndex().getDate());
		assertEquals("9 : 30", saved.getIndex().getTime());
		assertEquals(100, saved.getIndex().getCountryId());
		assertEquals(7, saved.getIndex().getIcon());
		// The trailing space of the notes is trimmed when saved.
		assertEquals("Call the hotel", saved.getContent().getNotes());
		assertEquals(2, saved.getContent().getCategories().size());
		TripObject.Items visa = saved.getContent().getCategories(0).getItems(1);
		assertEquals("Visa", visa.getName());
		assertEquals(2, visa.getQuantity());
		assertTrue(visa.isChecked());
		assertTrue(saved.getContent().getCategories(0).getItems(0).isChecked());
		assertEquals("Snacks", saved.getContent().getCategories(1).getName());

		// Reopening and pausing again without changes must write the file byte for byte the same.
		String written = new String(java.nio.file.Files.readAllBytes(file().toPath()));
		controller.destroy();
		start();
		assertEquals("(2/2)", text(g(0), R.id.text2));
		controller.pause();
		assertEquals(written, new String(java.nio.file.Files.readAllBytes(file().toPath())));

		// a file it cannot read is left as it is
		controller.destroy();
		FileWriter w = new FileWriter(file());
		// Truncated JSON: pausing on a file that cannot be read must leave it untouched.
		w.write("{\"index\":");
		w.close();
		start();
		controller.pause();
		assertEquals("{\"index\":", new String(java.nio.file.Files.readAllBytes(file().toPath())));
	}

	@Test
	public void subtitleShowsTheSetDateAndTimeInTheChosenFormat() throws Exception {
		// With the "d MMM yyyy" format, the subtitle is the date then the time, separated by a
		// space.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("dateFormat", "d MMM yyyy").commit();
		open(TOKYO, "\"\"");
		assertEquals("15 Mar 2027 9 : 30", a.getSupportActionBar().getSubtitle());
		open("\"date\":\"03 - 15 - 2027\",\"time\":\"\",\"countryId\":0", "\"\"");
		// A missing time or date is left out; with both empty there is no subtitle at all.
		assertEquals("15 Mar 2027", a.getSupportActionBar().getSubtitle());
		open("\"date\":\"\",\"time\":\"9 : 30\",\"countryId\":0", "\"\"");
		assertEquals("9 : 30", a.getSupportActionBar().getSubtitle());
		open("\"date\":\"\",\"time\":\"\",\"countryId\":0", "\"\"");
		assertNull(a.getSupportActionBar().getSubtitle());
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("dateFormat", "systemFormat").commit();
		open(TOKYO, "\"\"");
		// "systemFormat" uses the platform's date format, which renders as "Mar 15, 2027" under
		// the test's default locale.
		assertEquals("Mar 15, 2027 9 : 30", a.getSupportActionBar().getSubtitle());
	}

	@Test
	public void remarksMenuOffersCountryInfoAndTheVoiceNotice() throws Exception {
		open(TOKYO, "null"); // a new list: no notes until its first save
		((ViewPager) a.findViewById(R.id.pager)).setCurrentItem(1);
		ShadowLooper.idleMainLooper();
		Menu menu = menu();
		// Item 3800 is titled with the country's name and starts CountryDetails with its id in
		// "country_id".
		assertEquals("Japan", menu.findItem(3800).getTitle().toString());
		choose(menu, 3800);
		Intent started = shadowOf(a).getNextStartedActivity();
		assertEquals(CountryDetails.class.getName(), started.getComponent().getClassName());
		assertEquals(100, started.getIntExtra("country_id", 0));
		choose(menu, 3008);
		// Item 3008 only shows a toast that the feature is in the full version.
		assertEquals(a.getString(R.string.notice_only_for_fullversion), ShadowToast.getTextOfLatestToast());

		open("\"date\":\"\",\"time\":\"\",\"countryId\":0", "\"\"");
		// With countryId 0, neither page offers the country item.
		assertNull(menu().findItem(3800));
		((ViewPager) a.findViewById(R.id.pager)).setCurrentItem(1);
		ShadowLooper.idleMainLooper();
		assertNull(menu().findItem(3800));
	}
}
