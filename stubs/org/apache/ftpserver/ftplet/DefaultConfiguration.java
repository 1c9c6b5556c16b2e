/*
 * Small replacement for the modified Apache FtpServer that the app was built on (no registry
 * serves that API): the settings that the app fills in before it builds a server.
 */
package org.apache.ftpserver.ftplet;

import java.util.HashMap;
import java.util.Map;

public class DefaultConfiguration implements Configuration {

	public static final DefaultConfiguration INSTANCE = new DefaultConfiguration();

	private final Map<String, String> values = new HashMap<String, String>();

	private TransferListener transferListener;

	public void setString(String key, String value) {
		values.put(key, value);
	}

	public void setInt(String key, int value) {
		values.put(key, String.valueOf(value));
	}

	public void setTransferListener(TransferListener transferListener) {
		this.transferListener = transferListener;
	}

	public String getString(String key, String defaultValue) {
		String value = values.get(key);
		return value == null ? defaultValue : value;
	}

	public int getInt(String key, int defaultValue) {
		String value = values.get(key);
		return value == null ? defaultValue : Integer.parseInt(value);
	}

	public TransferListener getTransferListener() {
		return transferListener;
	}
}
