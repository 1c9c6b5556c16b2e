/*
 * Small replacement for the modified Apache FtpServer that the app was built on (no registry
 * serves that API): a byte count as a number and its unit.
 */
package org.apache.ftpserver.util;

public class StringUtils {

	private static final String[] UNITS = { "B", "KB", "MB", "GB", "TB" };

	/** e.g. 1610612736 gives {"1.5", "GB"}, 307200 gives {"300", "KB"}. */
	public static String[] filesize(long bytes) {
		double size = bytes;
		int unit = 0;
		while (size >= 1024 && unit < UNITS.length - 1) {
			size /= 1024;
			unit++;
		}
		String number = String.format(java.util.Locale.US, "%.1f", size);
		if (number.endsWith(".0")) {
			number = number.substring(0, number.length() - 2);
		}
		return new String[] { number, UNITS[unit] };
	}
}
