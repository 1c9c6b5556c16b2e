package cn.talrimex.DoveTransfer.comparator;

import java.io.File;
import java.util.Comparator;

/**
 * 文件后缀名排序
 */
public class ExtComparator implements Comparator<File>{
	/**
	 * Orders by the text after the last dot; names without a dot get "" and sort first.
	 */
	public int compare(File arg0, File arg1) {
		String ext0 = getExt(arg0.getName());
		String ext1 = getExt(arg1.getName());
		return ext0.compareTo(ext1);
	}
	public static String getExt(String file){
		String ext = null;
		int pstr = file.lastIndexOf(".");
		if(pstr >= 0){
			ext = file.substring(pstr + 1);
		}else{
			ext = "";
		}
		return ext;
	}
}
