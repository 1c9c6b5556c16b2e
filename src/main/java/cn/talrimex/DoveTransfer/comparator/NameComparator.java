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
	public int compare(File file0, File file1) {
		return file0.getName().compareTo(file1.getName());
	}
}
