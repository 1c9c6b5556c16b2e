/*
 * Drives the app's tabbed main screen under Robolectric through helpers inherited from
 * AppTestBase. The tests cover the four tab headers and the activity behind each tab, the ad
 * banner against the stored day counters, and the install tab's scan of the fake sdcard plus a tap
 * on each listed file.
 */
package cn.talrimex.DoveTransfer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.tencent.mobwin.AdView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class MainActivityTest extends AppTestBase {

	@Test
	public void startShowsFourTabsHomeFirstEachOpeningItsActivity() {
		start();
		TabHost tabs = main.getTabHost();
		TabWidget widget = tabs.getTabWidget();
		String[] labels = { "首页", "安装包", "文件管理", "帮助" };
		for (int i = 0; i < labels.length; i++) {
			ViewGroup tab = (ViewGroup) widget.getChildTabViewAt(i);
			assertEquals(labels[i], ((TextView) tab.findViewById(R.id.tab_label)).getText());
			assertNotNull(((ImageView) tab.findViewById(R.id.tab_icon)).getDrawable());
		}
		// Home is selected first, and after start() the shared server held by HomeActivity is
		// already running.
		assertEquals("tabStart", tabs.getCurrentTabTag());
		assertTrue(HomeActivity.server.serverStarted);
		Class<?>[] activities = { ApkListActivity.class, ExplorerActivity.class, Help.class };
		for (int i = 0; i < activities.length; i++) {
			// Index 0 is the home tab, so activity i belongs to tab i + 1.
			tabs.setCurrentTab(i + 1);
			assertEquals(activities[i], main.getLocalActivityManager().getCurrentActivity().getClass());
		}
		String helpText = "";
		// The help text is gathered from the TextViews two levels under the content view; any
		// other kind of view there breaks the cast.
		ViewGroup help = (ViewGroup) ((ViewGroup) main.getLocalActivityManager()
				.getCurrentActivity().findViewById(android.R.id.content)).getChildAt(0);
		help = (ViewGroup) help.getChildAt(0);
		for (int i = 0; i < help.getChildCount(); i++) {
			helpText += ((TextView) help.getChildAt(i)).getText();
		}
		assertTrue(helpText.contains(main.getString(R.string.help_intro)));
	}

	@Test
	public void adsShowUntilTwentyDaysThenThanksOnceAndDaysCountOncePerDay() {
		start();
		RelativeLayout banner = (RelativeLayout) main.findViewById(R.id.relativeLayout3);
		assertTrue(banner.getChildAt(0) instanceof AdView);
		assertEquals(1, prefs().getInt("used_times", 0));
		// A second start on the same day must not count again.
		start();
		assertEquals(1, prefs().getInt("used_times", 0));

		// At twenty counted days the next start empties the banner and shows the thanks toast; a
		// later start shows none.
		prefs().edit().putInt("used_times", 20).commit();
		ShadowToast.reset();
		start();
		assertEquals(0, ((RelativeLayout) main.findViewById(R.id.relativeLayout3)).getChildCount());
		assertEquals("感谢您对本软件的支持，从现在开始不再显示广告", ShadowToast.getTextOfLatestToast());
		ShadowToast.reset();
		start();
		assertNull(ShadowToast.getTextOfLatestToast());

		// Setting the last use to yesterday makes the next start a new day: 20 becomes 21, as the
		// same-day starts above added nothing.
		prefs().edit().putInt("last_used_day", main.getDays() - 1).commit();
		start();
		assertEquals(21, prefs().getInt("used_times", 0));
	}

	private ApkListActivity openApkTab() {
		start();
		main.getTabHost().setCurrentTab(1);
		return (ApkListActivity) main.getLocalActivityManager().getCurrentActivity();
	}

	@Test
	public void installTabListsEveryApkOnSdcardAndTapInstalls() throws Exception {
		file(sdcard, "notes.txt", 1000);
		assertEquals("SD卡上没有找到安装包", text(openApkTab(), R.id.tv_current_dir));

		java.util.Properties config = new java.util.Properties();
		// The configured resource APK is a real package, copied in so that one entry has its own
		// icon.
		config.load(getClass().getResourceAsStream("/com/android/tools/test_config.properties"));
		java.io.File apk = new java.io.File(sdcard, "game.apk");
		java.nio.file.Files.copy(java.nio.file.Paths.get(config.getProperty("android_resource_apk")), apk.toPath());
		// An upper-case extension in a nested folder still counts, giving two entries.
		file(sdcard, "a/b/tool.APK", 1000);
		ApkListActivity list = openApkTab();
		assertEquals(sdcard.getAbsolutePath(), text(list, R.id.tv_current_dir));
		android.widget.ListAdapter adapter = list.getListAdapter();
		assertEquals(2, adapter.getCount());
		// the package's own icon, and the default one for a file that is no package
		int[] icons = { R.drawable.icon, R.drawable.icon_default };
		for (int i = 0; i < 2; i++) {
			ImageView icon = (ImageView) adapter.getView(i, null, list.getListView()).findViewById(R.id.icon);
			assertEquals(icons[i], shadowOf(icon.getDrawable()).getCreatedFromResId());
		}
		list.getListView().performItemClick(null, 0, 0);
		assertEquals("application/vnd.android.package-archive", nextStarted().getType());
		// From here a start that no activity can handle fails, so the second tap shows the
		// missing-installer toast.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		list.getListView().performItemClick(null, 1, 1);
		assertEquals("没有找到可以安装apk文件的软件!", ShadowToast.getTextOfLatestToast());
	}
}
