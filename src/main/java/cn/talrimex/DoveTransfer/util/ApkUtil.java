package cn.talrimex.DoveTransfer.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;

import cn.talrimex.DoveTransfer.R;

import java.io.File;

public class ApkUtil {
	/**
	 * The icon of the package in the .apk file, or icon_default when the file can't be read as a
	 * package.
	 */
	public static Drawable getIcon(Context context, File apk) {
		PackageManager pm = context.getPackageManager();
		String path = apk.getAbsolutePath();
		PackageInfo info = null;
		try {
			info = pm.getPackageArchiveInfo(path, 0);
		} catch (RuntimeException ex) {
			// an unreadable archive
		}
		if (info != null && info.applicationInfo != null) {
			ApplicationInfo appInfo = info.applicationInfo;
			appInfo.sourceDir = path;
			appInfo.publicSourceDir = path;
			return appInfo.loadIcon(pm);
		}
		return context.getResources().getDrawable(R.drawable.icon_default);
	}
}
