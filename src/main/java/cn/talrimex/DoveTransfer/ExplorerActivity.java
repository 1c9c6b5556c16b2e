/*
 * Browses the device file system in a list backed by one FileListAdapter. Taps and back presses
 * change the adapter's current directory, and onContentChanged redraws the list after each change.
 * Tapping a file opens it with a viewer chosen by its MIME type. Long pressing offers open,
 * open-as or delete, and the options menu re-sorts the list. Back walks up to the parent
 * directory; once no parent remains, BackInfo handles the double-press exit.
 */
package cn.talrimex.DoveTransfer;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.talrimex.DoveTransfer.mime.MimeInfo;
import cn.talrimex.DoveTransfer.mime.MimeMapping;
import cn.talrimex.DoveTransfer.util.FileUtil;

import com.mobclick.android.MobclickAgent;

import java.io.File;

public class ExplorerActivity extends ListActivity {
	public static final String tag = "ExplorerActivity";
	private static final int CONTEXT_MENU_OPEN = 1;
	private static final int CONTEXT_MENU_OPEN_AS = 2;
	private static final int CONTEXT_MENU_DELETE = 4;
	/**
	 * Positions from clicks and menus index into this adapter's getShowingFiles list.
	 */
	private FileListAdapter adapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		long begin = System.currentTimeMillis();
		super.onCreate(savedInstanceState);
		setContentView(R.layout.file_list);
		// Starts at the file-system root when external storage is not mounted.
		File startDir = new File("/");
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			startDir = Environment.getExternalStorageDirectory();
		}
		adapter = new FileListAdapter(this);
		adapter.setCurrentDir(startDir);
		setListAdapter(adapter);
		TextView currentDirTv = (TextView) findViewById(R.id.tv_current_dir);
		currentDirTv.setText(startDir.getAbsolutePath());
		registerForContextMenu(getListView());
		Toast.makeText(this, "长按查看文件详细信息", Toast.LENGTH_SHORT).show();
		Log.e(tag, "onCreate() use :" + (System.currentTimeMillis() - begin));
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position,
			long id) {
		// Positions at or past the current list size are ignored.
		if (position < adapter.getShowingFiles().size()) {
			File clickedFile = adapter.getShowingFiles().get(position);
			if (clickedFile.isDirectory()) {
				TextView currentDirTv = (TextView) findViewById(R.id.tv_current_dir);
				currentDirTv.setText(clickedFile.getAbsolutePath());
				// setCurrentDir reloads and re-sorts the listing, and onContentChanged then
				// redraws it.
				adapter.setCurrentDir(clickedFile);
				onContentChanged();
			} else {
				// A known extension supplies the content type for an ACTION_VIEW intent; an
				// unknown one goes to FileUtil.openAs instead.
				MimeInfo mi = MimeMapping.getMimeInfo(clickedFile.getName());
				if (mi != null) {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					Uri uri = Uri.fromFile(clickedFile);
					intent.setDataAndType(uri, mi.contentType);
					try {
						startActivity(intent);
					} catch (ActivityNotFoundException e) {
						String message = "没有找到可以打开" + MimeMapping.getExt(clickedFile.getName()) + "文件的软件!";
						Toast.makeText(getApplicationContext(),
								message, Toast.LENGTH_SHORT).show();
					}
				} else {
					FileUtil.openAs(clickedFile, this);
				}
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menu_explorer, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		switch (item.getItemId()) {
		// Any other id returns false, so the event is not consumed here.
		case R.id.menu_sort:
			sort();
			break;
		default:
			result = false;
		}
		return result;
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		// Files get either an open entry labelled with the MIME info's action or an open-as entry,
		// followed by delete. Directories get only delete.
		int position = ((AdapterView.AdapterContextMenuInfo) menuInfo).position;
		if (position < adapter.getShowingFiles().size()) {
			File showingFile = adapter.getShowingFiles().get(position);
			if (showingFile.isFile()) {
				MimeInfo m = MimeMapping.getMimeInfo(showingFile.getName());
				if (m != null) {
					menu.add(0, CONTEXT_MENU_OPEN, 0, m.action);
				} else {
					menu.add(0, CONTEXT_MENU_OPEN_AS, 0,
							getString(R.string.ExplorerActivity_open_as));
				}
				menu.add(0, CONTEXT_MENU_DELETE, 0,
						getString(R.string.ExplorerActivity_delete_file));
			} else {
				menu.add(0, CONTEXT_MENU_DELETE, 0,
						getString(R.string.ExplorerActivity_delete_file));
			}
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		boolean result = true;
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item
				.getMenuInfo();
		// The row id works as an index because the adapter's getItemId returns the position
		// itself; for example, the third row has id 2.
		int position = (int) info.id;
		if (position < adapter.getShowingFiles().size()) {
			File showingFile = adapter.getShowingFiles().get(position);
			switch (item.getItemId()) {
			case CONTEXT_MENU_OPEN:
				openFile(position, showingFile);
				break;
			case CONTEXT_MENU_OPEN_AS:
				FileUtil.openAs(showingFile, this);
				break;
			case CONTEXT_MENU_DELETE:
				confirmDelete(position, showingFile);
				break;
			default:
				result = super.onContextItemSelected(item);
			}
		} else {
			result = super.onContextItemSelected(item);
		}
		return result;
	}

	/**
	 * Acts only on files with a known MIME type and does nothing for others; the context menu
	 * offers open only for known types anyway.
	 */
	private void openFile(int position, File showingFile) {
		MimeInfo m = MimeMapping.getMimeInfo(showingFile.getName());
		if (m != null) {
			Uri uri = Uri.fromFile(showingFile);
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(uri, m.contentType);
			try {
				startActivity(intent);
			} catch (ActivityNotFoundException e) {
				String message = "没有找到可以打开" + MimeMapping.getExt(showingFile.getName()) + "文件的软件!";
				Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT)
						.show();
			}
		}
	}

	/**
	 * The row is removed only after the deletion succeeds, so the list keeps matching the disk.
	 * Directories are deleted through FileUtil.deleteDir.
	 */
	private void onDelete(int position, File showingFile) {
		if (showingFile.isFile()) {
			if (showingFile.delete()) {
				adapter.getShowingFiles().remove(position);
				onContentChanged();
			}
		} else {
			if (FileUtil.deleteDir(showingFile)) {
				adapter.getShowingFiles().remove(position);
				onContentChanged();
			}
		}
	}

	private void confirmDelete(final int position, final File showingFile) {
		String title = "删除" + showingFile.getName();
		String message = "你确定要删除" + showingFile.getAbsolutePath() + "文件吗?";
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
		// Deletion runs only from the positive button; the negative button and cancelling leave
		// the file in place.
		alertDialog.setTitle(title).setMessage(message)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						onDelete(position, showingFile);
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
					}
				}).setCancelable(true).show();
	}

	private void sort() {
		// Choice indices 0 to 3 match the adapter's sortByName, sortByModify, sortBySize and
		// sortByExt, in that order, and the current sort type is pre-checked.
		String[] sortTypes = { "名称", "修改时间", "大小", "类型" };
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
		alertDialog
				.setSingleChoiceItems(sortTypes, adapter.getSortType(),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								// setSortType alone does not reorder the list. sortByType applies
								// the order, the list is redrawn, and then the dialog closes.
								adapter.setSortType(which);
								adapter.sortByType();
								onContentChanged();
								dialog.cancel();
							}
						}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
					}
				}).setCancelable(true).show();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// gotoParent returns false at a root or when no directory is set. Only then does back
			// reach BackInfo's exit logic.
			if (adapter.gotoParent()) {
				TextView currentDirTv = (TextView) findViewById(R.id.tv_current_dir);
				currentDirTv
						.setText(adapter.getCurrentDir().getAbsolutePath());
				onContentChanged();
			} else {
				BackInfo.onKeyDown(this, keyCode, event);
			}

		} else {
			result = super.onKeyDown(keyCode, event);
		}
		// Back is always reported as consumed, whether it moved up a level or went through
		// BackInfo.
		return result;
	}

	/**
	 * Caches the three child views of a row. FileListAdapter stores one in each row view's tag so
	 * that recycled rows skip findViewById.
	 */
	static class ViewHolder {
		ImageView icon;
		TextView label;
		TextView attribute;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Paired with the onPause call so the analytics library sees each visible session.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

}
