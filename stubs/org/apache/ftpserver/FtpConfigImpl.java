/*
 * Small replacement for the modified Apache FtpServer that the app was built on (no registry
 * serves that API): the port (21 unless "port" is set) and the users, read back from "prop-file"
 * when it is set.
 */
package org.apache.ftpserver;

import org.apache.ftpserver.ftplet.Configuration;
import org.apache.ftpserver.ftplet.FtpException;
import org.apache.ftpserver.ftplet.UserManager;
import org.apache.ftpserver.interfaces.IFtpConfig;

import java.io.File;

public class FtpConfigImpl implements IFtpConfig {

	private final Configuration configuration;

	private final UserManager userManager;

	public FtpConfigImpl(Configuration configuration) throws FtpException {
		this.configuration = configuration;
		String propFile = configuration.getString("prop-file", null);
		userManager = new UserManager(propFile == null ? null : new File(propFile));
	}

	public UserManager getUserManager() {
		return userManager;
	}

	public int getServerPort() {
		return configuration.getInt("port", 21);
	}

	public Configuration getConfiguration() {
		return configuration;
	}
}
