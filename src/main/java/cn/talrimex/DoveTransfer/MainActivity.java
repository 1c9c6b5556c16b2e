/*
 * Builds a four-tab screen in which each tab hosts its own activity: home, package list, file
 * explorer and help. Each tab's indicator is an inflated single_tab layout given an icon and a
 * label, then added as a spec whose content is an activity intent. A per-day usage counter kept in
 * the default shared preferences decides whether an ad view goes into the banner area or a
 * one-time thank-you toast is shown. Back-key handling is passed to BackInfo first.
 */
package cn.talrimex.DoveTransfer;

import android.app.TabActivity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.mobclick.android.MobclickAgent;
import com.tencent.mobwin.AdView;

import java.util.Calendar;

public class MainActivity extends TabActivity {

	private static final String LOG_TAG = "MainActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// Start time, used only for the elapsed-time log at the end of onCreate.
		long begin = System.currentTimeMillis();

		super.onCreate(savedInstanceState);

		setContentView(R.layout.main);

		// Inflated with a null parent because the view is handed to the tab spec as its indicator
		// rather than attached here.
		LinearLayout startTab = (LinearLayout) LayoutInflater.from(this).inflate(
				R.layout.single_tab, null);
		ImageView startIcon = (ImageView) startTab.findViewById(R.id.tab_icon);
		startIcon.setImageResource(R.drawable.home_unselected);
		TextView startLabel = (TextView) startTab.findViewById(R.id.tab_label);
		startLabel.setText("首页");
		
		TabHost tabHost = getTabHost();
		
		// TabHost shows the first tab added when the screen opens, so this ordering makes the home
		// tab the start screen.
		tabHost.addTab(tabHost
				.newTabSpec("tabStart")
				.setIndicator(startTab)
				.setContent(new Intent(this, HomeActivity.class)));
	
		
		LinearLayout apkListTab = (LinearLayout) LayoutInflater.from(this).inflate(
				R.layout.single_tab, null);
	
		ImageView apkListIcon = (ImageView) apkListTab.findViewById(R.id.tab_icon);
		apkListIcon.setImageResource(R.drawable.applist_selected);
		TextView apkListLabel = (TextView) apkListTab.findViewById(R.id.tab_label);
		apkListLabel.setText("安装包");
		
		tabHost.addTab(tabHost
				.newTabSpec("tabApkList")
				.setIndicator(apkListTab)
				.setContent(new Intent(this, ApkListActivity.class)));

		// Explorer
		LinearLayout explorerTab = (LinearLayout) LayoutInflater.from(this).inflate(
				R.layout.single_tab, null);
	
		ImageView explorerIcon = (ImageView) explorerTab.findViewById(R.id.tab_icon);
		explorerIcon.setImageResource(R.drawable.file_manager_selected);
		TextView explorerLabel = (TextView) explorerTab.findViewById(R.id.tab_label);
		explorerLabel.setText("文件管理");
		
		tabHost.addTab(tabHost
				.newTabSpec("ExplorerActivity")
				.setIndicator(explorerTab)
				.setContent(new Intent(this, ExplorerActivity.class)));
		
		LinearLayout helpTab = (LinearLayout) LayoutInflater.from(this).inflate(
				R.layout.single_tab, null);
	
		ImageView helpIcon = (ImageView) helpTab.findViewById(R.id.tab_icon);
		helpIcon.setImageResource(R.drawable.help_v2);
		TextView helpLabel = (TextView) helpTab.findViewById(R.id.tab_label);
		helpLabel.setText("帮助");
		
		tabHost.addTab(tabHost
				.newTabSpec("tabHelp")
				.setIndicator(helpTab)
				.setContent(new Intent(this, Help.class)));
		// Shrinks the bottom padding by 40 pixels; the result goes negative whenever the existing
		// bottom padding is below 40.
		tabHost.setPadding(tabHost.getPaddingLeft(), tabHost.getPaddingTop(), 
				tabHost.getPaddingRight(), 
				tabHost.getPaddingBottom() - 40);		

		// SharedPreferences
        SharedPreferences settings =  PreferenceManager.getDefaultSharedPreferences(this);
		// used_times counts days of use rather than launches, because it is bumped only when the
		// day number has advanced; both keys default to 0 on first run.
		int usedTimes = settings.getInt("used_times", 0);
		int lastUsedDay = settings.getInt("last_used_day", 0);
		int today = getDays();

		// The count is read before today's increment, so the ad shows on the first 20 days of use:
		// on day one usedTimes is 0, and on the twentieth day it is 19.
		if (usedTimes < 20) {
			
			//在广告条中显示广告		
			RelativeLayout layout = (RelativeLayout)findViewById(R.id.relativeLayout3);
			AdView adView = new AdView(this);
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
					android.view.ViewGroup.LayoutParams.FILL_PARENT,
					android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
			layout.addView(adView, layoutParams);
		}
		else if (usedTimes == 20) {
			// On the 21st day of use the stored count reads exactly 20; show_thanks defaults to
			// true and is saved as false after the toast, so the toast appears at most once even
			// if the app is reopened that day. Past 20 neither branch runs.
			boolean showThanks = settings.getBoolean("show_thanks", true);
			if (showThanks) {			
				showThanks = false;
				Toast.makeText(	this, 
						"感谢您对本软件的支持，从现在开始不再显示广告",
						Toast.LENGTH_SHORT).show();
				SharedPreferences.Editor editor = settings.edit();
				editor.putBoolean("show_thanks", showThanks);
				editor.commit();
			}
		}
		// Runs only when today's number exceeds the stored one, recording the day and incrementing
		// the counter together; a day value at or behind the stored one leaves both unchanged.
		if (today > lastUsedDay) {		
			usedTimes++;
			SharedPreferences.Editor editor = settings.edit();
			editor.putInt("used_times", usedTimes);
			editor.putInt("last_used_day", today);
			editor.commit();
		}
		
		// 异常统计功能.
		MobclickAgent.onError(this);
		Log.e(LOG_TAG, "onCreate() use :" + (System.currentTimeMillis() - begin));
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {

		super.onConfigurationChanged(newConfig);

		return;
	}

	@Override
	protected void onDestroy() {

		super.onDestroy();
 
		return;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// BackInfo gets first chance at every key; when it reports the key as handled, the default
		// handling is skipped.
		if (BackInfo.onKeyDown(this, keyCode, event)) return true;
		return super.onKeyDown(keyCode, event);
	}

	 /*
	  * 自公元元年到今天的天数
	  * */
	public int getDays() {
		Calendar cal = Calendar.getInstance();
		int day = cal.get(Calendar.DAY_OF_YEAR);
		// Each year counts as 365 days plus the day of the year, e.g. day 40 of year Y gives 40 +
		// 365·Y.
		return day + 365 * cal.get(Calendar.YEAR);
	}
}
