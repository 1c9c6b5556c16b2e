/*
 * Runs the main screen of an FTP server app: it starts the static shared server, shows the address
 * a PC should enter, and reports storage space and a live log of server events. Server callbacks
 * arrive through onTransferEvent and onChange, which post messages to asyncHandler so the screen
 * is updated on the activity's thread. Login events can vibrate the phone, and store events feed a
 * recent-uploads list kept in an app-private file across runs. Restarts always stop the server,
 * start it from the current preferences, then refresh the address shown, and happen on startup,
 * from the menu, after settings change or when the local IPv4 address changes.
 */
package cn.talrimex.DoveTransfer;

import android.app.Activity;
import android.app.Service;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.os.StatFs;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.talrimex.DoveTransfer.mime.MimeInfo;
import cn.talrimex.DoveTransfer.mime.MimeMapping;
import cn.talrimex.DoveTransfer.util.FileUtil;

import com.mobclick.android.MobclickAgent;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.apache.ftpserver.ftplet.DefaultConfiguration;
import org.apache.ftpserver.ftplet.TransferListener;
import org.apache.ftpserver.util.StringUtils;

public class HomeActivity extends Activity implements TransferListener,
		NetChangeReceiver {

	private static final String LOG_TAG = "HomeActivity";

	/**
	 * Last detected local IPv4 address, or empty when none; it is static, so it outlives a
	 * recreated activity and is what isIpChanged compares against.
	 */
	public static String showIp = "";

	/**
	 * Static, so a running server survives the activity being destroyed and recreated; onCreate
	 * checks serverStarted before deciding whether to restart it.
	 */
	public static final WrappedServer server = new WrappedServer();

	/**
	 * HTML fragments from transfer events, oldest first; static, so the log survives activity
	 * recreation until cleanLog empties it.
	 */
	private static List<String> logList = new ArrayList<String>();

	private ConnectionChangeReceiver cReceiver;

	private static final int ACTIVITY_SETTING = 10;

	private static final int EVENT_TRANSFER = 256;
	private static final int EVENT_NET_CHANGE = 260;

	private static final String HEADER = "<html><head><title>background-color</title> <style type=\"text/css\"> body { background-color:#eeeeee; font-family:Arial; font-size:100%; color: #000000} .date { font-family:Arial; font-size:80%; color: #666666} .action { font-family:Arial; font-size:80%;} </style> </head><body>";
	private static final String FOOTER = "</body></html>";

	/**
	 * Caps both the in-memory set and the number of lines written to the file.
	 */
	private static final int recentUploadFileLimit = 20;
	private static final String recentUploadFileName = "recent_upload.dat";
	/**
	 * LinkedHashSet keeps insertion order, oldest first, and collapses duplicate paths.
	 */
	private Set<String> recentUploadFiles = new LinkedHashSet<String>();

	private Vibrator vibrator;
	/**
	 * Vibration pattern in milliseconds, alternating off and on: wait 100, buzz 200, wait 100,
	 * buzz 200.
	 */
	private long[] viPattern = { 100, 200, 100, 200 };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		long begin = System.currentTimeMillis();
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home);

		showLog();

		registerNetChangeReceiver();

		showSdcardInfo();

		// If the server is already running from an earlier instance it is left alone and only the
		// address is redrawn.
		if (!server.serverStarted) {
			restartServerDirectly();
		} else {
			showAddrInfo();
		}

		vibrator = (Vibrator) getSystemService(Service.VIBRATOR_SERVICE);
		this.initWebView();
		PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
		// The wake lock is held in a static field so onDestroy can release it; a dim-screen lock
		// keeps the screen on while the server runs.
		BackInfo.wakeLock = powerManager.newWakeLock(
				PowerManager.SCREEN_DIM_WAKE_LOCK, "HomeActivity");
		BackInfo.wakeLock.acquire();
		readRecentUploadFiles();
		Button btnUpload = (Button) this.findViewById(R.id.btn_recent_upload);
		btnUpload.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(HomeActivity.this, RecentUploadActivity.class);
				// Passed oldest first, in the set's insertion order.
				String[] ary = recentUploadFiles.toArray(new String[0]);
				intent.putExtra("recent_files", ary);
				startActivity(intent);
			}
		});
		Log.e(LOG_TAG, "onCreate() use :"
				+ (System.currentTimeMillis() - begin));
	}

	private void registerNetChangeReceiver() {
		cReceiver = new ConnectionChangeReceiver(this);
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		this.registerReceiver(cReceiver, intentFilter);
	}

	private void saveRecentUploadFiles() {
		File file = this.getFileStreamPath(recentUploadFileName);
		OutputStream os = null;
		BufferedWriter bw = null;
		try {
			// Rewrites the whole file each time rather than appending, so the file always mirrors
			// the set.
			os = new FileOutputStream(file);
			bw = new BufferedWriter(new OutputStreamWriter(os));
			int index = 0;
			for (String str : this.recentUploadFiles) {
				bw.write(str + "\r\n");
				// Stops after 20 lines even if the set were larger.
				if (++index >= recentUploadFileLimit) {
					break;
				}
			}
		} catch (IOException ex) {
			ex.printStackTrace();
		} finally {
			FileUtil.close(bw);
			FileUtil.close(os);
		}
	}

	private void readRecentUploadFiles() {
		File file = this.getFileStreamPath(recentUploadFileName);
		InputStream is = null;
		BufferedReader br = null;
		try {
			is = new FileInputStream(file);
			br = new BufferedReader(new InputStreamReader(is));
			String line = "";
			while ((line = br.readLine()) != null) {
				// readLine strips the \r\n written by saveRecentUploadFiles; duplicate lines
				// collapse in the set.
				this.recentUploadFiles.add(line);
			}
		} catch (IOException ex) {
			ex.printStackTrace();
		} finally {
			FileUtil.close(br);
			FileUtil.close(is);
		}
	}

	private void initWebView() {
		WebView webView = (WebView) this.findViewById(R.id.webviewLog);
		webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setSupportZoom(true);
		webView.getSettings().setBuiltInZoomControls(true);
		WebViewClient webViewClient = new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning true keeps the WebView from loading the link itself; links with no
				// MIME mapping are left to the WebView.
				MimeInfo mi = MimeMapping.getMimeInfo(url);
				boolean handled = false;
				if (mi != null) {
					handled = true;
					Intent i = new Intent(Intent.ACTION_VIEW);
					Uri u = Uri.parse(url);
					i.setDataAndType(u, mi.contentType);
					try {
						startActivity(i);
					} catch (ActivityNotFoundException ex) {
						// The toast message joins mi.action and the URL's file extension with
						// fixed text saying no app can open that file type.
						String msg = mi.action
								+ "失败，没有找到可以打开"
								+ MimeMapping.getExt(url)
								+ "文件的软件!";
						Toast.makeText(HomeActivity.this.getApplicationContext(),
								msg, Toast.LENGTH_SHORT).show();
					}
				}
				return handled;
			}
		};
		webView.setWebViewClient(webViewClient);
	}

	private void unregisterNetChangeReceiver() {
		if (cReceiver != null) {
			unregisterReceiver(cReceiver);
		}
	}

	/**
	 * 显示地址信息
	 */
	private void showAddrInfo() {
		// Does nothing while the server is stopped, so the old address text stays visible.
		if (server.serverStarted) {
			int bindPort = server.getServerPort();
			TextView et_title = (TextView) this.findViewById(R.id.tv_input);
			EditText etAddr = (EditText) this.findViewById(R.id.editText_addr);
			StringBuilder build = new StringBuilder();
			if (null != showIp && showIp.length() > 0) {
				build.append("ftp://").append(showIp);
				if (bindPort != 21) {
					build.append(":").append(bindPort);
				}
				et_title.setText(getString(R.string.home_inputOnPc));
				etAddr.setText(build.toString());
			} else {
				et_title.setText("");
				etAddr.setText("没有wifi网络");
			}
		}
	}

	/**
	 * 显示SD卡信息
	 */

	private void showSdcardInfo() {
		TextView tv = (TextView) this.findViewById(R.id.textView_sdcard);

		String status = Environment.getExternalStorageState();
		if (status.equals(Environment.MEDIA_MOUNTED)) {
			File path = Environment.getExternalStorageDirectory();
			StatFs stat = new StatFs(path.getPath());
			long blockSize = stat.getBlockSize();
			long availableBlocks = stat.getAvailableBlocks();
			long blockCount = stat.getBlockCount();
			// The first two elements of each filesize result are concatenated for display.
			String[] totalStr = StringUtils.filesize(blockCount * blockSize);
			String[] availableStr = StringUtils.filesize(availableBlocks
					* blockSize);
			String showStr = getString(R.string.home_sdcard1, totalStr[0]
					+ totalStr[1], availableStr[0] + availableStr[1]);
			int use_percent = 0;
			// Guards the division; with zero blocks the percentage stays 0 and the second sentence
			// is left out.
			if (blockCount != 0) {
				// Used share in whole percent, rounded down: 1000 blocks with 250 available gives
				// 750 * 100 / 1000 = 75.
				use_percent = (int) ((blockCount - availableBlocks) * 100 / blockCount);
				showStr += " "
						+ getString(R.string.home_sdcard2, use_percent);
			}
			tv.setText(showStr);
			ProgressBar progressBar = (ProgressBar) this
					.findViewById(R.id.progressbar_sdcard);
			progressBar.setMax(100);
			progressBar.setProgress(use_percent);
		} else {
			tv.setText(getString(R.string.home_noSdcard));
		}

	}

	private void cleanLog() {
		logList.clear();
		showLog();
	}

	private void showLog() {
		WebView webView = (WebView) this.findViewById(R.id.webviewLog);
		StringBuilder build = new StringBuilder();
		if (null != logList) {
			// Walks the list backwards so the newest entry is rendered at the top.
			for (int i = logList.size() - 1; i >= 0; i--) {
				String log = logList.get(i);
				build.append(log);
			}
		}
		// The data is loaded with a placeholder base URL; links in the log are handed to
		// shouldOverrideUrlLoading in initWebView.
		webView.loadDataWithBaseURL("fake://fakeme", HEADER + build.toString()
				+ FOOTER, "text/html", "UTF-8", "fake://fakeme");
	}

	/**
	 * 启动服务
	 */
	private void startServer() {
		SharedPreferences settings = PreferenceManager
				.getDefaultSharedPreferences(this);
		DefaultConfiguration conf = DefaultConfiguration.INSTANCE;
		// Integer.parseInt throws NumberFormatException if the stored port text is not a number.
		conf.setInt("port",
				Integer.parseInt(settings.getString("key_port",
						String.valueOf(WrappedServer.default_port))));
		conf.setTransferListener(this);
		String userName = settings.getString("key_username", "admin");
		GenPassword.usingPasswdLevel = settings.getString(
				"key_pref_passwd_level", SettingActivity.LEVEL_EASE_USE);
		// The generated default is computed on every call but is used only when no password is
		// stored; writing it back fixes it for later starts.
		String password = settings.getString("key_passwd",
				GenPassword.newPassword(GenPassword.usingPasswdLevel));
		settings.edit().putString("key_passwd", password).commit();
		boolean anonymousOpen = settings.getBoolean("key_anonymous_open", true);
		boolean readOnly = settings.getBoolean("key_readonly", false);
		boolean sdcardAsRoot = settings.getBoolean("key_sdcard_as_root", false);
		// Falls back to "/" when external storage is not mounted.
		String sdcardRoot = "/";
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			File path = Environment.getExternalStorageDirectory();
			sdcardRoot = path.getAbsolutePath();
		}
		server.start(conf, userName, password, anonymousOpen, readOnly,
				sdcardAsRoot, sdcardRoot);
	}

	/**
	 * 重启服务
	 */

	private void innerRestart() {
		// Stop must come first so the new start can bind the port; the address is refreshed last
		// so it shows the new port and IP.
		server.stop();
		startServer();
		showAddrInfo();
	}

	private void restartServerOnIpChange() {
		if (isIpChanged()) {
			innerRestart();
		}
	}

	private void restartServerDirectly() {
		// Called only to refresh showIp before the restart; its result is ignored because the
		// restart happens anyway.
		isIpChanged();
		innerRestart();
	}

	private boolean isIpChanged() {
		boolean ret = false;
		List<String> lstIP = getLocalIpAddress();
		if (lstIP.size() > 0) {
			// Only the first address found is used, in whatever order the interfaces are
			// enumerated.
			String newIp = lstIP.get(0);
			if ((newIp != null) && (newIp.length() > 0)) {
				if (!newIp.equals(showIp)) {
					showIp = newIp;
					ret = true;
				}
			}
		} else if (showIp.length() > 0) {
			showIp = "";
			ret = true;
		}
		return ret;
	}

	/**
	 * 获取本机IP地址
	 */
	private List<String> getLocalIpAddress() {
		List<String> ret = new ArrayList<String>();
		try {
			for (Enumeration<NetworkInterface> en = NetworkInterface
					.getNetworkInterfaces(); en.hasMoreElements();) {
				NetworkInterface intf = en.nextElement();
				for (Enumeration<InetAddress> enumIpAddr = intf
						.getInetAddresses(); enumIpAddr.hasMoreElements();) {
					InetAddress inetAddress = enumIpAddr.nextElement();
					if (!inetAddress.isLoopbackAddress()
							&& inetAddress instanceof Inet4Address) {
						String str = inetAddress.getHostAddress();
						ret.add(str);
					}
				}
			}
		} catch (SocketException ex) {
			// On failure the addresses gathered so far are still returned, possibly none.
			Log.e(LOG_TAG, ex.toString());
		}
		return ret;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menu_startup, menu);
		return true;
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		boolean bResult = true;
		switch (item.getItemId()) {
		case R.id.menu_restart:
			// Each menu action reports the named event through MobclickAgent before acting.
			MobclickAgent.onEvent(this, "restart_times");
			restartServerDirectly();
			break;
		case R.id.menu_setting:
			Intent startSettingIntent = new Intent(this, SettingActivity.class);
			startActivityForResult(startSettingIntent, ACTIVITY_SETTING);
			break;
		case R.id.menu_cleanLog:
			MobclickAgent.onEvent(this, "clear_log_times");
			cleanLog();
			break;
		case R.id.menu_feedback:
			MobclickAgent.openFeedbackActivity(this);
			break;
		default:
			bResult = false;
		}
		return bResult;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Runs whatever the result code is, so settings are reread even if the user just backs
		// out.
		if (requestCode == ACTIVITY_SETTING) {
			SharedPreferences settings = PreferenceManager
					.getDefaultSharedPreferences(this);
			String passwordLevel = settings.getString(
					"key_pref_passwd_level", SettingActivity.LEVEL_EASE_USE);
			String username = settings.getString("key_username", "admin");
			// The user name is applied to the running server without a restart.
			server.usr.setName(username);
			// A new password is generated only when the password level changed; otherwise the
			// current password is kept.
			if (!GenPassword.usingPasswdLevel.equals(passwordLevel)) {
				String password = GenPassword.newPassword(passwordLevel);
				server.usr.setPassword(password);
				settings.edit().putString("key_passwd", password).commit();
				GenPassword.usingPasswdLevel = passwordLevel;
			}
			int newport = Integer.parseInt(settings.getString("key_port",
					String.valueOf(WrappedServer.default_port)));
			boolean sdcardAsRoot = settings.getBoolean("key_sdcard_as_root",
					false);

			// Only a port or root-directory change needs a full restart.
			if (server.getServerPort() != newport
					|| sdcardAsRoot != server.isSdcardAsRoot()) {
				restartServerDirectly();
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterNetChangeReceiver();
		if (BackInfo.wakeLock != null) {
			// Released and cleared so a later onCreate can acquire a fresh lock.
			BackInfo.wakeLock.release();
			BackInfo.wakeLock = null;
		}
	}

	/**
	 * A Handler made with no Looper binds to the thread that creates the activity, so
	 * handleMessage runs there whatever thread sent the message.
	 */
	Handler asyncHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case EVENT_TRANSFER:
				// Storage figures are refreshed on every transfer event, since uploads and deletes
				// change free space.
				showSdcardInfo();
				TransferEvent te = (TransferEvent) msg.obj;
				logList.add(te.toHtml(HomeActivity.this));
				showLog();
				if (te instanceof LoginEvent) {
					SharedPreferences sharedPreference = PreferenceManager
							.getDefaultSharedPreferences(HomeActivity.this);
					boolean viOpen = sharedPreference.getBoolean(
							"key_login_vibrator", true);
					if (viOpen && vibrator != null) {
						// A repeat index of -1 plays the pattern once.
						vibrator.vibrate(viPattern, -1);
					}
				} else if (te instanceof StoreEvent) {
					StoreEvent se = (StoreEvent) te;
					// oldest first: a new upload goes to the end, the oldest beyond the limit drop out
					recentUploadFiles.remove(se.storePath);
					recentUploadFiles.add(se.storePath);
					while (recentUploadFiles.size() > recentUploadFileLimit) {
						recentUploadFiles.remove(recentUploadFiles.iterator().next());
					}
					saveRecentUploadFiles();
				}
				break;
			case EVENT_NET_CHANGE:
				// Restarts only when the detected IP actually differs from showIp.
				restartServerOnIpChange();
				break;

			}
			super.handleMessage(msg);
		}

	};

	@Override
	public void onTransferEvent(TransferEvent te) {
		Message msg = new Message();
		msg.what = EVENT_TRANSFER;
		msg.obj = te;
		// A new Message is posted, so this callback returns at once and the UI work happens in
		// asyncHandler.
		asyncHandler.sendMessage(msg);
	}

	@Override
	public void onChange() {
		Message msg = new Message();
		msg.what = EVENT_NET_CHANGE;
		asyncHandler.sendMessage(msg);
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

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// BackInfo gets the first chance at every key; only keys it does not consume reach the
		// default handling.
		if (BackInfo.onKeyDown(this, keyCode, event)) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
