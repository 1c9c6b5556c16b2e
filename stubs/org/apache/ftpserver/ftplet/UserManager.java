/*
 * Small replacement for the modified Apache FtpServer that the app was built on (no registry
 * serves that API): the accounts, anonymous access and read-only mode. With a users file, each
 * save writes the accounts to it as properties (user.N.name, .password, .home, .enabled, .write)
 * and the next UserManager on that file reads them back.
 */
package org.apache.ftpserver.ftplet;

import org.apache.ftpserver.usermanager.BaseUser;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;

public class UserManager {

	public static final String ANONYMOUS = "anonymous";

	private final List<BaseUser> users = new CopyOnWriteArrayList<BaseUser>();

	private final File propFile;

	private volatile String anonymousHome;

	private volatile boolean readOnly;

	public UserManager(File propFile) throws FtpException {
		this.propFile = propFile;
		if (propFile != null && propFile.isFile()) {
			Properties props = new Properties();
			try (InputStream in = new FileInputStream(propFile)) {
				props.load(in);
			} catch (IOException ex) {
				throw new FtpException("cannot read " + propFile, ex);
			}
			for (int i = 0; props.getProperty("user." + i + ".name") != null; i++) {
				String prefix = "user." + i + ".";
				BaseUser user = new BaseUser();
				user.setName(props.getProperty(prefix + "name"));
				user.setPassword(props.getProperty(prefix + "password"));
				user.setHomeDirectory(props.getProperty(prefix + "home"));
				user.setEnabled(Boolean.parseBoolean(props.getProperty(prefix + "enabled")));
				user.setWritePermission(Boolean.parseBoolean(props.getProperty(prefix + "write")));
				users.add(user);
			}
		}
	}

	/** Adds the user, or replaces the one of the same name, and writes the users file. */
	public void save(BaseUser user) throws FtpException {
		for (BaseUser other : users) {
			if (other != user && other.getName().equals(user.getName())) {
				users.remove(other);
			}
		}
		if (!users.contains(user)) {
			users.add(user);
		}
		if (propFile != null) {
			Properties props = new Properties();
			int i = 0;
			for (BaseUser u : users) {
				String prefix = "user." + i++ + ".";
				props.setProperty(prefix + "name", u.getName());
				props.setProperty(prefix + "password", u.getPassword());
				props.setProperty(prefix + "home", u.getHomeDirectory());
				props.setProperty(prefix + "enabled", String.valueOf(u.getEnabled()));
				props.setProperty(prefix + "write", String.valueOf(u.getWritePermission()));
			}
			try (OutputStream out = new FileOutputStream(propFile)) {
				props.store(out, "FTP users");
			} catch (IOException ex) {
				throw new FtpException("cannot write " + propFile, ex);
			}
		}
	}

	/** Lets "anonymous" in with any password, at sdcardPath when sdcardAsRoot, else at /. */
	public void addAnonymous(boolean sdcardAsRoot, String sdcardPath) {
		anonymousHome = sdcardAsRoot ? sdcardPath : "/";
	}

	public void removeAnonymous() {
		anonymousHome = null;
	}

	/** When set, every login may only read. */
	public void setReadOnly(boolean readOnly) {
		this.readOnly = readOnly;
	}

	public boolean isReadOnly() {
		return readOnly;
	}

	/** The enabled user with this name and password now, or null. */
	public BaseUser authenticate(String name, String password) {
		for (BaseUser user : users) {
			if (user.getEnabled() && user.getName().equals(name)
					&& user.getPassword().equals(password)) {
				return user;
			}
		}
		return null;
	}

	/** The anonymous login's home, or null when anonymous access is off. */
	public String getAnonymousHome() {
		return anonymousHome;
	}
}
