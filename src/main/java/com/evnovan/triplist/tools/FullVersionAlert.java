package com.evnovan.triplist.tools;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.CheckBox;

import com.evnovan.trip.list.lite.R;

/**
 * Keeps the addition templates locked in the lite build: notAbleList, set on their check boxes,
 * unticks the box again and offers the full version.
 */
public class FullVersionAlert {
	Context context;

	public View.OnClickListener notAbleList = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			((CheckBox) v).setChecked(false);
			new AlertDialog.Builder(new ContextThemeWrapper(context, com.actionbarsherlock.R.style.Theme_Sherlock_Dialog))
				.setTitle(R.string.menu_full_version)
				.setMessage(R.string.notice_only_for_fullversion)
				.setPositiveButton(R.string.menu_full_version, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(TripConfig.PLAY_LINK)));
					}
				})
				.setNeutralButton(R.string.btn_cancel, null)
				.show();
		}
	};

	public FullVersionAlert(Context c) {
		context = c;
	}
}
