/*
 * Tests the home tab through the real app start. It covers the FTP server started from saved
 * settings, the address and storage lines, and the HTML transfer log with its newest-first order.
 * It also covers recent uploads across restarts, login vibration, the options menu and settings
 * result, log links, restarts on network change, the screen wake lock, and the double back press
 * that exits. Most tests call start, talk to HomeActivity.server with an FTPClient, then idle the
 * main looper before reading the log.
 */
package cn.talrimex.DoveTransfer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.PowerManager;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.ProgressBar;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.List;

import org.apache.commons.net.ftp.FTPClient;
import org.apache.ftpserver.interfaces.IFtpConfig;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;

public class HomeActivityTest extends AppTestBase {

	/** The first IPv4 address that is not loopback: a PC types it, as it can't an IPv6 link with its zone. */
	private static String firstAddress() throws Exception {
		for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
			for (InetAddress a : Collections.list(ni.getInetAddresses())) {
				if (!a.isLoopbackAddress() && a instanceof Inet4Address) {
					return a.getHostAddress();
				}
			}
		}
		// With no such address, tests expect the no-wifi text and no restart on network change.
		return null;
	}

	@Test
	public void startsServerFromDefaultSettingsAndShowsAddressAndSdcard() throws Exception {
		// Clearing every setting, including the base's free port, makes the app use its defaults.
		// Those are port 8000, a two-lowercase-letter password (level 0), and anonymous login
		// allowed.
		prefs().edit().clear().commit();
		start();
		assertEquals(8000, HomeActivity.server.getServerPort());
		String password = prefs().getString("key_passwd", "");
		assertTrue(password.matches("[a-z]{2}"));
		ftp("admin", password).logout();
		ftp("anonymous", "pc@home").logout();
		String ip = firstAddress();
		assertEquals(ip == null ? "没有wifi网络" : "ftp://" + ip + ":8000", text(home, R.id.editText_addr));
		// From the base's StatFs counts at 4096 bytes per block: 1000 blocks are 4,096,000 bytes,
		// shown as 3.9MB. 250 available blocks are 1,024,000 bytes, shown as 1000KB. 750 of 1000
		// used gives 75%.
		assertEquals("SD卡总容量3.9MB，可用1000KB 已用75%", text(home, R.id.textView_sdcard));
		assertEquals(75, ((ProgressBar) home.findViewById(R.id.progressbar_sdcard)).getProgress());
	}

	@Test
	public void settingsDecideUserAnonymousReadOnlyAndRootWithoutSdcardShown() throws Exception {
		// With storage removed the storage line shows the no-card text, while the user, read-only
		// and anonymous settings still apply.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		prefs().edit().putString("key_username", "bob").putString("key_passwd", "pw")
				.putBoolean("key_anonymous_open", false).putBoolean("key_readonly", true).commit();
		start();
		assertEquals("没有SD卡", text(home, R.id.textView_sdcard));
		assertFalse(client().login("anonymous", "x"));
		assertFalse(client().login("bob", "wrong"));
		FTPClient client = ftp("bob", "pw");
		// Read-only: the upload and folder creation both fail and nothing lands on disk.
		assertFalse(client.storeFile(sdcard + "/no.txt", new ByteArrayInputStream(new byte[1])));
		assertFalse(client.makeDirectory(sdcard + "/no"));
		assertFalse(new File(sdcard, "no.txt").exists());
		// Stopped here so that start can run a second time in the same test with new settings.
		HomeActivity.server.stop();

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		file(sdcard, "mine.txt", 1000);
		prefs().edit().putBoolean("key_anonymous_open", true).putBoolean("key_readonly", false)
				.putBoolean("key_sdcard_as_root", true).commit();
		start();
		client = ftp("anonymous", "x");
		assertArrayEquals(new String[] { "mine.txt" }, client.listNames());
		assertNull(client.retrieveFileStream("../../../../etc/hostname"));
		assertTrue(client.storeFile("up.txt", new ByteArrayInputStream(new byte[3])));
		assertEquals(3, new File(sdcard, "up.txt").length());
	}

	@Test
	public void everyTransferIsLoggedNewestFirstAndUploadsAreRemembered() throws Exception {
		start();
		FTPClient client = ftp("admin", prefs().getString("key_passwd", ""));
		idle();
		assertTrue(log().contains("登录</span>"));
		Vibrator vibrator = (Vibrator) home.getSystemService(Service.VIBRATOR_SERVICE);
		// With the default settings, a login vibrates with this pattern.
		assertArrayEquals(new long[] { 100, 200, 100, 200 }, shadowOf(vibrator).getPattern());
		String dir = sdcard.getAbsolutePath();
		assertTrue(client.storeFile(dir + "/a.txt", new ByteArrayInputStream("abc".getBytes())));
		idle();
		assertTrue(log().matches(".*<body><p>.*上传</span> <a href=\"file://" + dir + "/a.txt\">.*"));
		ByteArrayOutputStream down = new ByteArrayOutputStream();
		assertTrue(client.retrieveFile(dir + "/a.txt", down));
		check("下载");
		assertEquals("abc", down.toString());
		assertTrue(client.rename(dir + "/a.txt", dir + "/b.txt"));
		check("重命名");
		assertTrue(client.makeDirectory(dir + "/d"));
		check("创建目录");
		assertTrue(client.removeDirectory(dir + "/d"));
		check("删除目录");
		assertTrue(client.storeFile(dir + "/c.txt", new ByteArrayInputStream("c".getBytes())));
		assertTrue(client.deleteFile(dir + "/b.txt"));
		check("删除");

		// the next start reads recent_upload.dat back; only files still there are listed
		HomeActivity again = Robolectric.buildActivity(HomeActivity.class).setup().get();
		again.findViewById(R.id.btn_recent_upload).performClick();
		Intent intent = nextStarted();
		assertEquals(RecentUploadActivity.class.getName(), intent.getComponent().getClassName());
		List<String> recent = java.util.Arrays.asList(intent.getStringArrayExtra("recent_files"));
		assertTrue(recent.contains(dir + "/a.txt") && recent.contains(dir + "/c.txt"));
		RecentUploadActivity list = Robolectric.buildActivity(RecentUploadActivity.class, intent).setup().get();
		// Both uploads are in the intent, but a.txt was renamed away and only c.txt still exists,
		// so the list has one row. Tapping it opens it as text/plain.
		assertEquals(1, list.getListAdapter().getCount());
		list.getListView().performItemClick(null, 0, 0);
		assertEquals("text/plain", nextStarted().getType());
	}

	@Test
	public void recentUploadsKeepTheLatestTwentyAcrossRestarts() throws Exception {
		start();
		FTPClient client = ftp("admin", prefs().getString("key_passwd", ""));
		// 21 uploads, 0.txt to 20.txt; only the latest 20 are kept, so 0.txt drops out.
		for (int i = 0; i <= 20; i++) {
			assertTrue(client.storeFile(sdcard + "/" + i + ".txt", new ByteArrayInputStream(new byte[1])));
		}
		idle();
		HomeActivity again = Robolectric.buildActivity(HomeActivity.class).setup().get();
		again.findViewById(R.id.btn_recent_upload).performClick();
		List<String> recent = java.util.Arrays.asList(nextStarted().getStringArrayExtra("recent_files"));
		assertEquals(20, recent.size());
		assertFalse(recent.contains(sdcard + "/0.txt"));
		assertTrue(recent.contains(sdcard + "/20.txt"));
	}

	private void check(String action) {
		idle();
		// The log's first <p> must be the entry for this action, which shows it was placed first.
		assertTrue(log().contains("<body><p><span class=\"date\">") && log().split("</p>")[0].contains(action + "</span>"));
	}

	@Test
	public void loginDoesNotVibrateWhenSwitchedOff() throws Exception {
		// With the switch off, no vibration pattern is set, while the login is still logged as
		// user @ client address.
		prefs().edit().putBoolean("key_login_vibrator", false).commit();
		start();
		ftp("anonymous", "x").logout();
		idle();
		assertTrue(log().contains("anonymous @ 127.0.0.1"));
		assertNull(shadowOf((Vibrator) home.getSystemService(Service.VIBRATOR_SERVICE)).getPattern());
	}

	@Test
	public void menuRestartsOpensSettingsAppliesThemAndCleansLog() throws Exception {
		start();
		IFtpConfig before = HomeActivity.server.ftpConfig;
		// Restart replaces the server's config object, and clean log leaves no entries. The
		// feedback item only has to be handled.
		assertTrue(shadowOf(home).clickMenuItem(R.id.menu_restart));
		assertNotSame(before, HomeActivity.server.ftpConfig);
		ftp("anonymous", "x").logout();
		idle();
		assertTrue(shadowOf(home).clickMenuItem(R.id.menu_cleanLog));
		assertFalse(log().contains("<p>"));
		assertTrue(shadowOf(home).clickMenuItem(R.id.menu_feedback));

		assertTrue(shadowOf(home).clickMenuItem(R.id.menu_setting));
		assertEquals(SettingActivity.class.getName(), nextStarted().getComponent().getClassName());
		String oldPassword = prefs().getString("key_passwd", "");
		before = HomeActivity.server.ftpConfig;
		prefs().edit().putString("key_username", "neo").commit();
		// A result where only the user name changed updates the user in place: the config object
		// and password stay, and the new name logs in.
		home.onActivityResult(10, Activity.RESULT_OK, null);
		assertSame(before, HomeActivity.server.ftpConfig);
		assertEquals(oldPassword, prefs().getString("key_passwd", ""));
		ftp("neo", oldPassword).logout();

		int port = HomeActivity.server.getServerPort();
		// Raising the password level to 2 and changing the port makes the next result regenerate
		// an eight-character password of letters or digits. The server then restarts on the new
		// port.
		prefs().edit().putString("key_pref_passwd_level", "2")
				.putString("key_port", String.valueOf(port + 1)).commit();
		home.onActivityResult(10, Activity.RESULT_OK, null);
		String password = prefs().getString("key_passwd", "");
		assertTrue(password.matches("[a-zA-Z0-9]{8}"));
		assertEquals(port + 1, HomeActivity.server.getServerPort());
		ftp("neo", password).logout();
	}

	@Test
	public void logLinkOpensFileByMimeTypeOrSaysNoAppCan() {
		start();
		WebView log = (WebView) home.findViewById(R.id.webviewLog);
		String url = "file://" + sdcard + "/song.mp3";
		assertTrue(shadowOf(log).getWebViewClient().shouldOverrideUrlLoading(log, url));
		Intent view = nextStarted();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("audio/x-mpeg", view.getType());
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		assertTrue(shadowOf(log).getWebViewClient().shouldOverrideUrlLoading(log, url));
		assertEquals("播放失败，没有找到可以打开mp3文件的软件!", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void networkChangeRestartsServerOnlyWhenAddressChanged() throws Exception {
		start();
		IFtpConfig before = HomeActivity.server.ftpConfig;
		// With the address unchanged, a connectivity broadcast leaves the server alone. Once
		// showIp is set to something else, the server restarts with a new config only if an
		// address exists, and it keeps serving either way.
		home.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		idle();
		assertSame(before, HomeActivity.server.ftpConfig);
		HomeActivity.showIp = "an address from before";
		home.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		idle();
		boolean hasAddress = firstAddress() != null;
		assertEquals(hasAddress, before != HomeActivity.server.ftpConfig);
		assertTrue(HomeActivity.server.serverStarted);
	}

	@Test
	public void recreatingOrClosingTheAppReleasesItsScreenWakeLock() {
		// Recreating releases the old wake lock and holds a new one; destroying then releases the
		// last one.
		ActivityController<MainActivity> app = Robolectric.buildActivity(MainActivity.class).setup();
		PowerManager.WakeLock first = ShadowPowerManager.getLatestWakeLock();
		app.recreate();
		PowerManager.WakeLock second = ShadowPowerManager.getLatestWakeLock();
		assertNotSame(first, second);
		assertFalse(first.isHeld());
		assertTrue(second.isHeld());
		app.destroy();
		assertFalse(second.isHeld());
	}

	@Test
	public void backOnceShowsHintTwiceReleasesWakeLockAndExits() {
		start();
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		// firstBackTime 0 makes this a first press: the hint toast shows and the key is consumed.
		BackInfo.firstBackTime = 0;
		assertTrue(home.onKeyDown(KeyEvent.KEYCODE_BACK, back));
		assertEquals("再按一次返回键退出程序（2秒内）", ShadowToast.getTextOfLatestToast());
		SecurityManager previous = System.getSecurityManager();
		// This security manager turns System.exit into an exception, so the status 0 can be
		// checked without the JVM quitting. The empty checkPermission lets every other check pass.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(java.security.Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		});
		try {
			home.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		} catch (SecurityException expected) {
			assertEquals("exit 0", expected.getMessage());
		} finally {
			System.setSecurityManager(previous);
		}
		// The second press has cleared the wake lock and finished the activity before exiting.
		assertNull(BackInfo.wakeLock);
		assertTrue(home.isFinishing());
	}
}
