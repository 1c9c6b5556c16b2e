/*
 * Shows the help layout as a plain activity. While it is in the foreground, it reports its resume
 * and pause to MobclickAgent.
 */
package cn.talrimex.DoveTransfer;

import android.app.Activity;
import android.os.Bundle;

import com.mobclick.android.MobclickAgent;

/**
 * The help tab: how to use the app.
 */
public class Help extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.help);
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
