package cn.talrimex.DoveTransfer.comparator;

import java.io.File;
import java.util.Comparator;

/**
 * 文件名排序
 */
public class NameComparator implements Comparator<File>{
	/**
	 * Orders by the file name as String.compareTo does.
	 */
	public int compare(File arg0, File arg1) {
		return arg0.getName().compareTo(arg1.getName());
	}
}
