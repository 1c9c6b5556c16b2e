/*
 * Shared base for tests that drive the app through its real tab UI under Robolectric. Before each
 * test it mounts a simulated SD card with fixed StatFs figures and stores a free port in the
 * preferences. A subclass then calls start to build MainActivity and take the home tab. The
 * helpers talk FTP to the static HomeActivity.server, read the log page and inspect started
 * intents. After each test the server is stopped, so the next test can start a new one.
 */
package cn.talrimex.DoveTransfer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.webkit.WebView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.ServerSocket;

import org.apache.commons.net.ftp.FTPClient;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

/** Starts the app as its user does: MainActivity with real tabs, the home tab first. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	protected File sdcard;
	protected MainActivity main;
	protected HomeActivity home;

	@Before
	public void prepareDevice() throws IOException {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		sdcard = Environment.getExternalStorageDirectory();
		// Fixed counts of 1000 total, 400 free and 250 available blocks make the storage text come
		// out the same on every host; 750 of 1000 blocks used shows as 75%.
		ShadowStatFs.registerStats(sdcard, 1000, 400, 250);
		// A socket bound to port 0 gets a free port from the OS. Closing it at once leaves that
		// number for the server. The port is stored as a string, the form the settings keep.
		try (ServerSocket s = new ServerSocket(0)) {
			prefs().edit().putString("key_port", String.valueOf(s.getLocalPort())).commit();
		}
	}

	@After
	public void stopServer() {
		HomeActivity.server.stop();
	}

	protected void start() {
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The home tab's activity is looked up by its tab tag in MainActivity's
		// LocalActivityManager.
		home = (HomeActivity) main.getLocalActivityManager().getActivity("tabStart");
	}

	protected static SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	protected String log() {
		// Returns the data of the latest loadDataWithBaseURL on the home tab's WebView, so it
		// reflects only what was loaded before the last idle().
		return shadowOf((WebView) home.findViewById(R.id.webviewLog)).getLastLoadDataWithBaseURL().data;
	}

	protected static Intent nextStarted() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/**
	 * Writes the file's own name as its content, so its size equals the name's length (notes.txt
	 * is 9 bytes). Missing parent folders are made first, and the time is set after writing
	 * because writing would change it.
	 */
	protected static File file(File dir, String name, long modified) throws IOException {
		File f = new File(dir, name);
		f.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(f)) {
			out.write(name.getBytes());
		}
		f.setLastModified(modified);
		return f;
	}

	protected static FTPClient client() throws IOException {
		FTPClient client = new FTPClient();
		client.connect("127.0.0.1", HomeActivity.server.getServerPort());
		// Passive mode makes the client connect to the server for each data transfer instead of
		// waiting for the server to connect back.
		client.enterLocalPassiveMode();
		return client;
	}

	/** A client logged in to the running server; the login must succeed. */
	protected static FTPClient ftp(String user, String password) throws IOException {
		FTPClient client = client();
		assertTrue(client.login(user, password));
		return client;
	}
}
