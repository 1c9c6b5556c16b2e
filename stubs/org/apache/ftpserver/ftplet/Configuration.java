/*
 * Small replacement for the modified Apache FtpServer that the app was built on (no registry
 * serves that API): the server's settings.
 */
package org.apache.ftpserver.ftplet;

public interface Configuration {

	String getString(String key, String defaultValue);

	int getInt(String key, int defaultValue);

	/** Receives the server's events; null when nobody listens. */
	TransferListener getTransferListener();
}
