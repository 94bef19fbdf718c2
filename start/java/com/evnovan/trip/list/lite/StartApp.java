package com.evnovan.trip.list.lite;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/**
 * The app's start under Robolectric (its host here), not a test: launches TripListMain as a
 * launcher tap would, on a device whose storage is target/storage (kept between starts) with the
 * network connected, writes target/screen.png and prints the texts on the screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
	@Test
	public void start() throws Exception {
		File storage = new File("target/storage").getAbsoluteFile();
		Device.mount(storage);
		Device.setOnline(true);
		Context context = RuntimeEnvironment.getApplication();

		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		TripListMain main = Robolectric.buildActivity(TripListMain.class, launch).setup().get();
		ShadowLooper.idleMainLooper();

		View screen = main.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		FileOutputStream png = new FileOutputStream("target/screen.png");
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
		png.close();

		System.out.println("Screen: target/screen.png; list files in " + storage + "/TripListData");
		printTexts(screen);
	}

	private static void printTexts(View view) {
		if (!view.getGlobalVisibleRect(new Rect())) return;
		if (view instanceof ViewPager) {
			// the page titles, drawn by the TitlePageIndicator above the pager
			PagerAdapter pages = ((ViewPager) view).getAdapter();
			for (int i = 0; i < pages.getCount(); i++) System.out.println("  [" + pages.getPageTitle(i) + "]");
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("  " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				printTexts(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
