/*
 * Runs the whole app inside Robolectric as one long JUnit test. It mounts a simulated SD card,
 * builds MainActivity with its tabs, and prints the home tab's address, storage line and login
 * settings. It then polls the home tab's log WebView every 200 ms and prints new entries as plain
 * text. A daemon thread watches standard input; once input closes, the poll loop ends and the FTP
 * server is stopped in a finally block.
 */
package cn.talrimex.DoveTransfer.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.content.SharedPreferences;
import android.webkit.WebView;
import android.widget.TextView;

import cn.talrimex.DoveTransfer.HomeActivity;
import cn.talrimex.DoveTransfer.MainActivity;
import cn.talrimex.DoveTransfer.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

/**
 * The app as its user runs it: MainActivity with its real tabs, the home tab's FTP server serving,
 * the main looper idled so that transfer events reach the log, until standard input closes.
 */
@RunWith(RobolectricTestRunner.class)
public class AppRun {

	private static final Pattern ENTRY = Pattern.compile("<p>(.*?)</p>");

	@Test
	public void run() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File sdcard = Environment.getExternalStorageDirectory();
		// Registers the host disk's total, free and usable bytes as 4096-byte block counts for
		// this folder, so StatFs queries on it report real sizes.
		ShadowStatFs.registerStats(sdcard, (int) (sdcard.getTotalSpace() / 4096),
				(int) (sdcard.getFreeSpace() / 4096), (int) (sdcard.getUsableSpace() / 4096));
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Activity home = main.getLocalActivityManager().getActivity("tabStart");
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(main);
		System.out.println(text(home, R.id.tv_input) + " " + text(home, R.id.editText_addr));
		System.out.println(text(home, R.id.textView_sdcard));
		System.out.println("SD card folder: " + sdcard);
		System.out.println("user: " + settings.getString("key_username", "admin")
				+ "  password: " + settings.getString("key_passwd", ""));

		final AtomicBoolean stdinOpen = new AtomicBoolean(true);
		// Reads and discards input until end of stream or an error; only then does the flag turn
		// false and end the poll loop.
		Thread stdin = new Thread(() -> {
			try {
				while (System.in.read() >= 0) {
					// read until closed
				}
			} catch (java.io.IOException ex) {
				// closed
			}
			stdinOpen.set(false);
		});
		stdin.setDaemon(true);
		stdin.start();

		WebView log = (WebView) home.findViewById(R.id.webviewLog);
		int shown = 0;
		try {
			while (stdinOpen.get()) {
				// Idling the main looper runs whatever is queued on the main thread, such as log
				// updates, before the page is read.
				shadowOf(Looper.getMainLooper()).idle();
				List<String> entries = new ArrayList<String>();
				Matcher m = ENTRY.matcher(shadowOf(log).getLastLoadDataWithBaseURL().data);
				while (m.find()) {
					// Reduces each entry to text: tags are stripped and the four entities are
					// unescaped, with &amp; last so that an encoded &amp;lt; ends up as &lt; and
					// not <.
					entries.add(m.group(1).replaceAll("<[^>]+>", "").replace("&lt;", "<")
							.replace("&gt;", ">").replace("&quot;", "\"").replace("&amp;", "&"));
				}
				// newest first: the new ones stand at the top
				for (int i = entries.size() - shown - 1; i >= 0; i--) {
					// The entries added since the last pass are the first entries.size() - shown.
					// Counting down to 0 prints them oldest first. Example: shown 3 and now 5
					// entries gives i from 1 down to 0.
					System.out.println("log: " + entries.get(i));
				}
				shown = entries.size();
				Thread.sleep(200);
			}
		} finally {
			// The server is stopped even when polling throws.
			HomeActivity.server.stop();
		}
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}
