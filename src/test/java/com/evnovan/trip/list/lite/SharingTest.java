/*
 * Robolectric tests for sharing a trip list through a local share server and for opening shared
 * links and widget intents. setUp mounts a temporary storage root, marks the device online and
 * starts ShareServer on a free port. It then sets the http proxy system properties to that port,
 * so the app's HTTP requests reach the local server whatever host a link names. setUp also writes
 * beach.trip, the one list the tests share or open. The helpers drive the UI: tapShare picks the
 * share action from a row's popup, await polls the main looper until an activity starts or a
 * dialog appears, and errorShown reads the latest alert dialog. ShadowAlertDialog.reset must run
 * before each action whose error is checked.
 */
package com.evnovan.trip.list.lite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.actionbarsherlock.internal.view.menu.ActionMenuItem;
import com.evnovan.triplist.tools.JsonController;
import com.evnovan.triplist.tools.TripConfig;
import com.evnovan.triplist.tools.TripObject;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.util.Scanner;
import java.util.concurrent.Callable;

import org.codehaus.jackson.map.ObjectMapper;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import shareserver.ShareServer;

@RunWith(RobolectricTestRunner.class)
public class SharingTest {
	/**
	 * Gives each test a fresh root, which Device.mount uses as storage; lists are stored under its
	 * TripListData folder.
	 */
	@Rule public TemporaryFolder folder = new TemporaryFolder();
	/**
	 * Started in setUp and stopped in tearDown, so each test gets its own server and port.
	 */
	private HttpServer server;

	@Before
	public void setUp() throws Exception {
		Device.mount(folder.getRoot());
		Device.setOnline(true);
		// Port 0 lets the system pick a free port; the real port is read back from getAddress()
		// for the proxy setting.
		server = ShareServer.start(0);
		// With the proxy host on loopback, a link to a made-up host such as share.example in
		// linkError still reaches the local server through the proxy port.
		System.setProperty("http.proxyHost", "127.0.0.1");
		proxyPort(server.getAddress().getPort());
		// The title holds non-ASCII text, so the round trip below checks that it survives upload,
		// download and save.
		new JsonController().outputJson("beach.trip", new TripObject("Beach 海边", "07 - 01 - 2026", "09:00"));
	}

	@After
	public void tearDown() {
		// Cleared so the proxy settings do not carry into tests of other classes.
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
		server.stop(0);
	}

	@Test
	public void shareRowThenOpenSharedLink() throws Exception {
		TripListMain main = Robolectric.buildActivity(TripListMain.class).setup().get();
		tapShare(main);
		String text = sharedText(main);
		// The shared text must begin with the sharebox_content template with %s replaced by
		// SHARE_SERVER_PATH; the link follows, and the substring from "http" is used as the URL.
		assertTrue(text, text.startsWith(main.getString(R.string.sharebox_content).replace("%s", TripConfig.SHARE_SERVER_PATH)));

		// the receiver opens the link; the list is downloaded, saved as a new list and opened
		TripListMain opened = openLink(text.substring(text.indexOf("http")), false);
		// A null callable makes await wait for the next started activity, here TripDetail started
		// once the download is saved.
		Intent detail = await(opened, null);
		assertEquals(TripDetail.class.getName(), detail.getComponent().getClassName());
		String saved = detail.getStringExtra("fileName");
		// The download is saved under a new .trip name, not over the existing beach.trip.
		assertTrue(saved, saved.endsWith(".trip") && !saved.equals("beach.trip"));
		TripObject trip = new ObjectMapper().readValue(new File(folder.getRoot(), "TripListData/" + saved), TripObject.class);
		assertEquals("Beach 海边", trip.getIndex().getTitle());
	}

	@Test
	public void shareFromTripDetailMenu() throws Exception {
		TripListMain main = Robolectric.buildActivity(TripListMain.class).setup().get();
		ListView rows = (ListView) main.findViewById(R.id.listTripView);
		// Clicking row 0 makes the main screen start TripDetail; Robolectric only records that
		// intent, so the test builds the activity from it.
		rows.performItemClick(rows.getChildAt(0), 0, 0);
		TripDetail detail = Robolectric.buildActivity(TripDetail.class, shadowOf(main).getNextStartedActivity()).setup().get();
		// Calls the options handler directly with a menu item whose id is MENU_SHARE.
		detail.onOptionsItemSelected(new ActionMenuItem(detail, 0, TripConfig.MENU_SHARE, 0, 0, "Share"));
		assertTrue(sharedText(detail).contains(TripConfig.SHARE_SERVER_PATH));

		Device.setOnline(false);
		// Reset so errorShown only finds a dialog raised by the share that follows.
		ShadowAlertDialog.reset();
		detail.onOptionsItemSelected(new ActionMenuItem(detail, 0, TripConfig.MENU_SHARE, 0, 0, "Share"));
		assertEquals(detail.getString(R.string.error_no_online), errorShown(detail));
	}

	@Test
	public void shareErrors() throws Exception {
		TripListMain main = Robolectric.buildActivity(TripListMain.class).setup().get();
		// A port with no listener makes the upload fail, which must show error_server_connect.
		proxyPort(closedPort());
		ShadowAlertDialog.reset();
		tapShare(main);
		assertEquals(main.getString(R.string.error_server_connect), errorShown(main));

		// a saved file that is empty: nothing is sent and the same error shows
		proxyPort(server.getAddress().getPort());
		// Truncates beach.trip to zero bytes; sharing it must show the same connect error.
		new java.io.FileOutputStream(new File(folder.getRoot(), "TripListData/beach.trip")).close();
		ShadowAlertDialog.reset();
		tapShare(main);
		assertEquals(main.getString(R.string.error_server_connect), errorShown(main));

		Device.setOnline(false);
		ShadowAlertDialog.reset();
		tapShare(main);
		assertEquals(main.getString(R.string.error_no_online), errorShown(main));
	}

	@Test
	public void openFromWidget() throws Exception {
		// The widget names the list in the "fNam" extra.
		Intent widget = new Intent(RuntimeEnvironment.getApplication(), IntentHandler.class).putExtra("fNam", "beach.trip");
		IntentHandler handler = Robolectric.buildActivity(IntentHandler.class, widget).setup().get();
		Intent next = shadowOf(handler).getNextStartedActivity();
		// IntentHandler forwards to the main screen and finishes itself at once.
		assertTrue(handler.isFinishing());
		Activity main = Robolectric.buildActivity(TripListMain.class, next).setup().get();
		Intent detail = shadowOf(main).getNextStartedActivity();
		assertEquals(TripDetail.class.getName(), detail.getComponent().getClassName());
		// The main screen passes the same file on to TripDetail as "fileName".
		assertEquals("beach.trip", detail.getStringExtra("fileName"));
	}

	@Test
	public void sharedLinkErrors() throws Exception {
		// Each later case keeps the conditions set before it, so the expected messages also fix
		// precedence: offline wins over a failed request, and removed storage wins over offline.
		linkError("nosuchlist", R.string.error_list_not_found);
		// newerList stores a version-3 list on the server and returns its slug, so the link exists
		// but needs a newer app.
		linkError(newerList(), R.string.error_version_old);
		proxyPort(closedPort());
		linkError("any", R.string.error_get_fail);
		Device.setOnline(false);
		linkError("any", R.string.error_no_online);
		Device.setExternalStorageState(Environment.MEDIA_REMOVED);
		linkError("any", R.string.error_no_sd);
	}

	/** A link of the ?s= form, left by Back: the main screen shows the error and opens nothing. */
	private void linkError(String slug, int message) throws Exception {
		ShadowAlertDialog.reset();
		TripListMain main = openLink("http://share.example/triplist/?s=" + slug, true);
		assertEquals(main.getString(message), errorShown(main));
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	/** IntentHandler on a link: the ad screen, then its close button or Back, then the main screen. */
	private TripListMain openLink(String url, boolean back) {
		// Only created, not started, so the ad screen is not yet shown when Back is pressed.
		ActivityController<IntentHandler> ad = Robolectric.buildActivity(IntentHandler.class,
				new Intent(Intent.ACTION_VIEW, Uri.parse(url))).create();
		IntentHandler handler = ad.get();
		// Back waits for the ad's answer
		handler.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertNull(shadowOf(handler).getNextStartedActivity());
		// Starting, resuming and showing the activity gives its views sizes, so tap can hit the
		// close button; idling runs the pending main-thread work.
		ad.start().resume().visible();
		ShadowLooper.idleMainLooper();
		if (back) handler.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		else tap(handler.findViewById(R.id.closeBtn));
		assertTrue(handler.isFinishing());
		// The intent the handler started is built into the main screen, which then acts on the
		// link.
		return Robolectric.buildActivity(TripListMain.class, shadowOf(handler).getNextStartedActivity()).setup().get();
	}

	/** A finger's tap where the view stands on the screen, as it is laid out. */
	private static void tap(View v) {
		// A view that is hidden or has zero size would give no place to touch.
		assertTrue(v.isShown() && v.getWidth() > 0 && v.getHeight() > 0);
		int[] at = new int[2];
		v.getLocationInWindow(at);
		// The centre of the view: a view at (10, 20) sized 100 by 40 is touched at (60, 40).
		float x = at[0] + v.getWidth() / 2f, y = at[1] + v.getHeight() / 2f;
		// Sent to the root view, the touch goes through hit testing as a real finger would, unlike
		// performClick.
		v.getRootView().dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		v.getRootView().dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
		ShadowLooper.idleMainLooper();
	}

	private void tapShare(TripListMain main) {
		ListView rows = (ListView) main.findViewById(R.id.listTripView);
		rows.getChildAt(0).findViewById(R.id.iconBtn).performClick();
		// The row's icon button opens a PopupWindow; its content view holds the row actions, and
		// child 3 is share.
		ViewGroup actions = (ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		actions.getChildAt(3).performClick();
	}

	private String sharedText(Activity activity) throws Exception {
		Intent chooser = await(activity, null);
		// The chooser carries the send intent in EXTRA_INTENT; its subject and text are what the
		// user shares.
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(activity.getString(R.string.sharebox_title), send.getStringExtra(Intent.EXTRA_SUBJECT));
		return send.getStringExtra(Intent.EXTRA_TEXT);
	}

	/** The error dialog shown since ShadowAlertDialog.reset(). */
	private String errorShown(Activity activity) throws Exception {
		// Polls until a dialog exists; since the test resets dialogs first, this is one raised
		// after the reset.
		AlertDialog error = await(activity, new Callable<AlertDialog>() {
			public AlertDialog call() {
				return ShadowAlertDialog.getLatestAlertDialog();
			}
		});
		return shadowOf(error).getMessage().toString();
	}

	/** Loops the main thread until the background task answers: a started activity, or what c finds. */
	@SuppressWarnings("unchecked")
	private static <T> T await(Activity activity, Callable<T> c) throws Exception {
		// 500 tries with a 20 ms sleep each give the background task about ten seconds before the
		// test fails.
		for (int i = 0; i < 500; i++) {
			ShadowLooper.idleMainLooper();
			// Without a callable, the next started intent is cast to T, so such callers must
			// expect an Intent.
			T t = c != null ? c.call() : (T) shadowOf(activity).getNextStartedActivity();
			if (t != null) return t;
			Thread.sleep(20);
		}
		throw new AssertionError("no answer");
	}

	private static void proxyPort(int port) {
		System.setProperty("http.proxyPort", Integer.toString(port));
	}

	/**
	 * Binds a free port and closes it, which leaves a port number with nothing listening, so
	 * connections to it are refused.
	 */
	private static int closedPort() throws Exception {
		ServerSocket socket = new ServerSocket(0);
		socket.close();
		return socket.getLocalPort();
	}

	/** A list stored by a newer app (version 3). */
	private String newerList() throws Exception {
		HttpURLConnection post = (HttpURLConnection) new URL("http://127.0.0.1:"
				+ server.getAddress().getPort() + "/triplist/generate_link").openConnection();
		post.setDoOutput(true);
		OutputStream out = post.getOutputStream();
		// Posts a form body to generate_link with version=3.
		out.write("triplist=%7B%7D&version=3".getBytes("UTF-8"));
		out.close();
		String body = new Scanner(post.getInputStream(), "UTF-8").useDelimiter("\\A").next();
		// Keeps the value of the "uri" field, lowercase letters and digits; if the reply has no
		// such field, the whole body is returned unchanged.
		return body.replaceAll(".*\"uri\":\"([a-z0-9]+)\".*", "$1");
	}
}
