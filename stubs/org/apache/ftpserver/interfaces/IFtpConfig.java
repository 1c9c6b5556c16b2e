/*
 * Small replacement for the modified Apache FtpServer that the app was built on (no registry
 * serves that API): what a server is built from.
 */
package org.apache.ftpserver.interfaces;

import org.apache.ftpserver.ftplet.Configuration;
import org.apache.ftpserver.ftplet.UserManager;

public interface IFtpConfig {

	UserManager getUserManager();

	int getServerPort();

	Configuration getConfiguration();
}
