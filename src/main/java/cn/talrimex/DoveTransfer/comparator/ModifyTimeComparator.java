package cn.talrimex.DoveTransfer.comparator;

import java.io.File;
import java.util.Comparator;

/**
 * 文件修改时间排序
 */
public class ModifyTimeComparator implements Comparator<File>{
	/**
	 * Ascending by modification time, compared explicitly so long values never overflow an int.
	 */
	public int compare(File file0, File file1) {
		return file0.lastModified() > file1.lastModified() ? 1 : ( file0.lastModified() == file1.lastModified()? 0 : -1);
	}
}
