package com.evnovan.trip.list.lite;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;

import java.io.File;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * The device the app runs on under Robolectric (set in robolectric.properties): external storage
 * mounted at a folder, and the network. Public directories resolve as on a device,
 * new File(storage, type); Robolectric's own shadow resolves the app's "/TripListData/" under "/".
 */
@Implements(Environment.class)
public class Device extends ShadowEnvironment {
	private static File storage;

	public static void mount(File folder) {
		storage = folder;
		folder.mkdirs();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	public static void setOnline(boolean online) {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(online ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
	}

	@Implementation
	protected static File getExternalStoragePublicDirectory(String type) {
		if (storage == null) storage = RuntimeEnvironment.getTempDirectory().create("storage").toFile();
		return new File(storage, type);
	}

	@Resetter
	public static void reset() {
		storage = null;
	}
}
