/*
 * Small replacement for the modified Apache FtpServer that the app was built on (no registry
 * serves that API): one account. Logins read its fields as they are at that moment.
 */
package org.apache.ftpserver.usermanager;

public class BaseUser {

	private volatile String name;

	private volatile String password;

	private volatile String homeDirectory = "/";

	private volatile boolean enabled = true;

	private volatile boolean writePermission = true;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getHomeDirectory() {
		return homeDirectory;
	}

	public void setHomeDirectory(String homeDirectory) {
		this.homeDirectory = homeDirectory;
	}

	public boolean getEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public boolean getWritePermission() {
		return writePermission;
	}

	public void setWritePermission(boolean writePermission) {
		this.writePermission = writePermission;
	}
}
