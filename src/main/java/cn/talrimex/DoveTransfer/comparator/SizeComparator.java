package cn.talrimex.DoveTransfer.comparator;

import java.io.File;
import java.util.Comparator;

/**
 * 文件大小排序
 */
public class SizeComparator implements Comparator<File>{
	/**
	 * Ascending by byte length, compared explicitly so long values never overflow an int.
	 */
	public int compare(File arg0, File arg1) {
		return arg0.length() > arg1.length() ? 1 : ( arg0.length() == arg1.length()? 0 : -1);
	}
}
