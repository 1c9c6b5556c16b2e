/*
 * Static file helpers: a recursive directory delete, a close that swallows IOException, and a
 * chooser dialog that opens a file as a user-picked generic type. openAs lists four choices. The
 * tapped index selects the text, audio, video or image MIME type from MimeMapping for an
 * ACTION_VIEW intent on the file's Uri. If no app can handle the intent, a toast names the file's
 * extension.
 */
package cn.talrimex.DoveTransfer.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import cn.talrimex.DoveTransfer.R;
import cn.talrimex.DoveTransfer.mime.MimeMapping;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;

public class FileUtil {
	/**
	 * Deletes the contents, then the directory itself. It returns false as soon as a subdirectory
	 * cannot be removed, and the remaining entries are kept. An unreadable directory or a path that
	 * is not a directory gives false.
	 */
	public static boolean deleteDir(File dirFile) {
		boolean resultBool = false;
		File[] childFiles = dirFile.listFiles();
		if (childFiles == null) {
			return resultBool;
		}
		for (File file : childFiles) {
			if (file.isFile()) {
				// The result of deleting a plain file is not checked; if one stays behind, the
				// final dirFile.delete fails and false is returned.
				file.delete();
			} else if (file.isDirectory()) {
				if (!deleteDir(file))
					return resultBool;
			}
		}
		resultBool = dirFile.delete();
		return resultBool;
	}
	
	/**
	 * Null is ignored and an IOException is printed, never thrown, so this can be called from
	 * finally blocks.
	 */
	public static void close(Closeable c){
		if(c != null){
			try {
				c.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	public static void openAs(final File showingFile, final Activity activity) {
		// The order of these four labels must match the case indices 0 to 3 in the click listener.
		CharSequence[] items = new CharSequence[] 
				{
				 activity.getString(R.string.ExplorerActivity_open_as_text),
				 activity.getString(R.string.ExplorerActivity_open_as_audio),
				 activity.getString(R.string.ExplorerActivity_open_as_video),
				 activity.getString(R.string.ExplorerActivity_open_as_piture),
				};
		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				Uri uri = Uri.fromFile(showingFile);
				Intent intent = new Intent(Intent.ACTION_VIEW);
				switch(which){
				case 0:
					intent.setDataAndType(uri, MimeMapping.textMime.contentType);
					break;
				case 1:
					intent.setDataAndType(uri, MimeMapping.audioMime.contentType);
					break;
				case 2:
					intent.setDataAndType(uri, MimeMapping.videoMime.contentType);
					break;
				case 3:
					intent.setDataAndType(uri, MimeMapping.pictureMime.contentType);
					break;
				default:
					// Any other index leaves the dialog open without starting anything.
					return;
				}
				try{
					activity.startActivity(intent);
				}catch(ActivityNotFoundException e){
					// The toast text names the extension from MimeMapping.getExt and says no app
					// was found to open it.
					String msg = "没有找到可以打开" + MimeMapping.getExt(showingFile.getName()) +"文件的软件!";
					Toast.makeText(activity.getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
				}
				// Runs after both a successful start and the caught failure, so the chooser closes
				// either way.
				dialog.cancel();
			}
		};
		DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				/* User clicked Cancel */
			}
		};
		// Item 0 starts checked, but the listener runs only when an item is tapped; the negative
		// button closes the dialog with no further action.
		AlertDialog.Builder dlg = new AlertDialog.Builder(activity)
		.setSingleChoiceItems(items, 0, listener)
		.setNegativeButton("取消", cancelListener)
		.setCancelable(true);
		dlg.show();
	}
}
