// Stand-in for the Brabebex ad SDK, which no package registry serves: an empty ad slot that
// shows as a blank area of banner size (320 x 50 dp), as an ad network with nothing to serve.
package com.brabebex;

import android.content.Context;
import android.view.View;

public class AdView extends View {
	public AdView(Context context) {
		super(context);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float density = getResources().getDisplayMetrics().density;
		setMeasuredDimension(resolveSize((int) (320 * density), widthMeasureSpec),
				resolveSize((int) (50 * density), heightMeasureSpec));
	}
}
