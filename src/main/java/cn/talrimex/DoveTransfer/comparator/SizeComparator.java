/*
 * Orders files by File.length, smallest first, returning only 1, 0 or -1.
 */
package cn.talrimex.DoveTransfer.comparator;

import java.io.File;
import java.util.Comparator;

/**
 * 文件大小排序
 */
public class SizeComparator implements Comparator<File>{
	public int compare(File file0, File file1) {
		return file0.length() > file1.length() ? 1 : ( file0.length() == file1.length()? 0 : -1);
	}
}
