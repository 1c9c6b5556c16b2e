/*
 * Stand-in for Tencent's ad banner (MobWin AdView): a one-line placeholder banner that fetches
 * nothing.
 */
package com.tencent.mobwin;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

public class AdView extends TextView {

	public AdView(Context context) {
		super(context);
		setText("广告");
		setSingleLine(true);
		setGravity(Gravity.CENTER);
		setTextColor(Color.WHITE);
		setBackgroundColor(Color.rgb(0x33, 0x55, 0x99));
	}
}
