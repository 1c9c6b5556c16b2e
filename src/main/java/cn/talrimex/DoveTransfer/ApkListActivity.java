/*
 * Lists every .apk file found anywhere under the external storage root and hands a tapped one to
 * the system as an ACTION_VIEW intent, typed by its MIME mapping. onCreate collects the files by
 * walking the storage tree through findApks. The header then shows either the root path or a
 * no-package message, and the list goes to a FileListAdapter. onListItemClick reads the file back
 * from that adapter by position. onResume and onPause report to MobclickAgent.
 */
package cn.talrimex.DoveTransfer;

import android.app.ListActivity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.talrimex.DoveTransfer.mime.MimeInfo;
import cn.talrimex.DoveTransfer.mime.MimeMapping;

import com.mobclick.android.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The install packages tab: every .apk file on the SD card; a tap installs it.
 */
public class ApkListActivity extends ListActivity {

	private FileListAdapter adapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.file_list);
		List<File> apks = new ArrayList<File>();
		File sdcard = Environment.getExternalStorageDirectory();
		// The walk runs only when storage is mounted; otherwise the list stays empty and the
		// header shows the no-package message.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			findApks(sdcard, apks);
		}
		TextView currentDirTv = (TextView) findViewById(R.id.tv_current_dir);
		if (apks.isEmpty()) {
			currentDirTv.setText(getString(R.string.apk_list_nopackage));
		} else {
			currentDirTv.setText(sdcard.getAbsolutePath());
		}
		adapter = new FileListAdapter(this);
		adapter.setShowingFiles(apks);
		setListAdapter(adapter);
	}

	private void findApks(File dir, List<File> apks) {
		File[] files = dir.listFiles();
		// listFiles returns null for a folder it cannot read, so such a folder adds nothing
		// instead of throwing. The name test ignores case, so APP.APK counts too.
		if (files != null) {
			for (File f : files) {
				if (f.isDirectory()) {
					findApks(f, apks);
				} else if (f.getName().toLowerCase().endsWith(".apk")) {
					apks.add(f);
				}
			}
		}
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		File apk = adapter.getShowingFiles().get(position);
		MimeInfo mi = MimeMapping.getMimeInfo(apk.getName());
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(apk), mi.contentType);
		try {
			startActivity(intent);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(getApplicationContext(), "没有找到可以安装apk文件的软件!",
					Toast.LENGTH_SHORT).show();
		}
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
