/*
 * Small replacement for the modified Apache FtpServer that the app was built on (no registry
 * serves that API): a failure of the server's user store.
 */
package org.apache.ftpserver.ftplet;

public class FtpException extends Exception {

	public FtpException(String message, Throwable cause) {
		super(message, cause);
	}
}
