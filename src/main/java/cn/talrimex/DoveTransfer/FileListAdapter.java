/*
 * Supplies the rows of the file list. It loads a directory's entries, keeps them sorted by one of
 * four comparators, and builds each row with an icon, the name, and a line of modification time
 * and size. Callers either set a directory, which reloads and sorts, or set a sort type and then
 * call sortByType. The same showingFiles list is handed out and edited in place by the activity.
 * Picture rows get a 40-pixel square thumbnail cut from the image centre.
 */
package cn.talrimex.DoveTransfer;

import android.app.ListActivity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.talrimex.DoveTransfer.comparator.ExtComparator;
import cn.talrimex.DoveTransfer.comparator.ModifyTimeComparator;
import cn.talrimex.DoveTransfer.comparator.NameComparator;
import cn.talrimex.DoveTransfer.comparator.SizeComparator;
import cn.talrimex.DoveTransfer.mime.MimeInfo;
import cn.talrimex.DoveTransfer.mime.MimeMapping;
import cn.talrimex.DoveTransfer.util.ApkUtil;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * 显示文件列表的适配器
 *
 */
public class FileListAdapter extends BaseAdapter {
	private ListActivity context;
	/**
	 * Set to null by setShowingFiles, which stops gotoParent from moving.
	 */
	private File currentDir;
	private List<File> showingFiles;
	private LayoutInflater mInflater;
	private DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	/**
	 * Codes 0 to 3 select name, modification time, size and extension order; the default 1 sorts
	 * by modification time.
	 */
	private int sortType = 1;

	public FileListAdapter(ListActivity context) {
		this.context = context;
		mInflater = LayoutInflater.from(context);
	}

	public void setCurrentDir(File currentDir) {
		this.currentDir = currentDir;
		setFilesByCurrent();
	}

	public void setShowingFiles(List<File> showingFiles) {
		this.currentDir = null;
		this.showingFiles = showingFiles;
	}

	/**
	 * listFiles returns null for a path that is not a readable directory, which leaves an empty
	 * list rather than failing.
	 */
	private void setFilesByCurrent() {
		List<File> tempList = new ArrayList<File>();
		File[] files = currentDir.listFiles();
		if (files != null) {
			for (File f : files) {
				tempList.add(f);
			}
		}
		showingFiles = tempList;
		sortByType();
	}

	/**
	 * Any code outside 0 to 3 leaves the list in its current order.
	 */
	public void sortByType() {
		switch (sortType) {
		case 0:
			sortByName();
			break;
		case 1:
			sortByModify();
			break;
		case 2:
			sortBySize();
			break;
		case 3:
			sortByExt();
			break;
		}
	}

	/**
	 * Each sortBy method also records its code, so getSortType reports the last order applied.
	 */
	public void sortByName() {
		Collections.sort(showingFiles, new NameComparator());
		sortType = 0;
	}

	public void sortByModify() {
		Collections.sort(showingFiles, new ModifyTimeComparator());
		sortType = 1;
	}

	public void sortBySize() {
		Collections.sort(showingFiles, new SizeComparator());
		sortType = 2;
	}

	public void sortByExt() {
		Collections.sort(showingFiles, new ExtComparator());
		sortType = 3;
	}

	public int getSortType() {
		return sortType;
	}

	public void setSortType(int sortType) {
		this.sortType = sortType;
	}

	/**
	 * Returns the live list, so removals by the activity change what getCount reports.
	 */
	public List<File> getShowingFiles() {
		return showingFiles;
	}

	public int getCount() {
		return showingFiles.size();
	}

	public Object getItem(int position) {
		return showingFiles.get(position);
	}

	public File getCurrentDir() {
		return currentDir;
	}

	/**
	 * For example, from /sdcard this moves to / and returns true. From /, getParentFile is null
	 * and the result is false.
	 */
	public boolean gotoParent() {
		boolean result = false;
		if (currentDir != null) {
			File parent = currentDir.getParentFile();
			if (parent != null) {
				setCurrentDir(parent);
				result = true;
			}
		}
		return result;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ExplorerActivity.ViewHolder holder;
		// A recycled row already carries its ViewHolder in its tag, so view lookups run only for
		// freshly inflated rows.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.file_item, null);
			holder = new ExplorerActivity.ViewHolder();
			holder.icon = (ImageView) convertView.findViewById(R.id.icon);
			holder.label = (TextView) convertView.findViewById(R.id.label);
			holder.attribute = (TextView) convertView
					.findViewById(R.id.tv_attribute);
			convertView.setTag(holder);
		} else {
			holder = (ExplorerActivity.ViewHolder) convertView.getTag();
		}
		File showFile = showingFiles.get(position);
		Drawable icon = null;
		if (showFile.isFile()) {
			if (showFile.getName().toLowerCase().endsWith(".apk")) {
				icon = ApkUtil.getIcon(context, showFile);
			} else if (MimeMapping.isPicture(showFile.getName())) {
				BitmapFactory.Options options = new BitmapFactory.Options();
				// This first decode reads only the image size, without allocating pixels.
				options.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(showFile.getAbsolutePath(), options);
				options.inJustDecodeBounds = false;
				// The sample size is the shorter side divided by 40; values above 2 are halved and
				// negative ones become 10. For a 4000x3000 image, 3000 / 40 = 75, which is halved
				// to 37.
				int sampleSize = (int) (options.outHeight / 40f);
				if (options.outHeight > options.outWidth) {
					sampleSize = (int) (options.outWidth / 40f);
				}
				if (sampleSize < 0) {
					sampleSize = 10;
				} else if (sampleSize > 2) {
					sampleSize = sampleSize / 2;
				}
				options.inSampleSize = sampleSize;
				Bitmap bitmap = BitmapFactory.decodeFile(showFile.getAbsolutePath(),
						options);
				// 无法解码的图片不显示缩略图
				if (bitmap != null) {
					Bitmap resizeBitmap;
					// Landscape images keep a centred square whose side equals the height, scaled
					// so that side becomes 40 pixels. For example, a 108x81 bitmap is cut from x =
					// 13 and scaled by 40/81.
					if (bitmap.getWidth() > bitmap.getHeight()) {
						float scaleHeight = 40f / bitmap.getHeight();
						Matrix matrix = new Matrix();
						matrix.postScale(scaleHeight, scaleHeight);
						resizeBitmap = Bitmap.createBitmap(bitmap,
								(bitmap.getWidth() - bitmap.getHeight()) / 2, 0,
								bitmap.getHeight(), bitmap.getHeight(), matrix, false);
						bitmap.recycle();
					} else {
						// Portrait and square images keep a centred square whose side equals the
						// width, offset vertically, and are scaled to 40 pixels the same way.
						float scaleWidth = 40f / bitmap.getWidth();
						Matrix matrix = new Matrix();
						matrix.postScale(scaleWidth, scaleWidth);
						resizeBitmap = Bitmap.createBitmap(bitmap, 0,
								(bitmap.getHeight() - bitmap.getWidth()) / 2,
								bitmap.getWidth(), bitmap.getWidth(), matrix, false);
						// a 40 px square comes back as the source itself, which must stay
						if (resizeBitmap != bitmap) {
							bitmap.recycle();
						}
					}
					icon = new BitmapDrawable(context.getResources(), resizeBitmap);
				}
			} else {
				MimeInfo m = MimeMapping.getMimeInfo(showFile.getName());
				if (m != null) {
					icon = context.getResources().getDrawable(m.drawableId);
				} else {
					icon = context.getResources().getDrawable(R.drawable.icon_default);
				}
			}
		} else {
			icon = context.getResources().getDrawable(R.drawable.icon_folder);
		}
		holder.icon.setImageDrawable(icon);
		holder.label.setText(showFile.getName());
		holder.attribute.setText(getAttribute(showFile));
		return convertView;
	}

	private String getAttribute(File f) {
		StringBuilder build = new StringBuilder();
		// The modification time is formatted with df. Files then append their length in bytes
		// after a space; directories show only the time.
		build.append(df.format(new Date(f.lastModified())));
		if (f.isFile()) {
			build.append(" ").append(f.length());
		}
		return build.toString();
	}
}
