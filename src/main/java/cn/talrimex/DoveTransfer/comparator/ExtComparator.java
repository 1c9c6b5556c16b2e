/*
 * Orders files by the case-sensitive text after the last dot in their names; names without a dot
 * get an empty extension and sort first.
 */
package cn.talrimex.DoveTransfer.comparator;

import java.io.File;
import java.util.Comparator;

/**
 * 文件后缀名排序
 */
public class ExtComparator implements Comparator<File>{
	public int compare(File file0, File file1) {
		String ext0 = getExt(file0.getName());
		String ext1 = getExt(file1.getName());
		return ext0.compareTo(ext1);
	}
	public static String getExt(String file){
		String ext = null;
		int dotIndex = file.lastIndexOf(".");
		if(dotIndex >= 0){
			// For "a.tar.gz" this yields "gz", and a trailing dot yields "".
			ext = file.substring(dotIndex + 1);
		}else{
			ext = "";
		}
		return ext;
	}
}
