/*
 * Stand-alone entry point that configures an Apache FtpServer from the shared
 * DefaultConfiguration, with property file "user.txt" and GBK listing encoding. It starts the
 * server, then saves a default enabled, writable user rooted at "/".
 */
package cn.talrimex.DoveTransfer;

import org.apache.ftpserver.FtpConfigImpl;
import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.ftplet.DefaultConfiguration;
import org.apache.ftpserver.ftplet.FtpException;
import org.apache.ftpserver.ftplet.UserManager;
import org.apache.ftpserver.interfaces.IFtpConfig;
import org.apache.ftpserver.usermanager.BaseUser;

public class Startup{

	public static void main(String[] args) {
		
		DefaultConfiguration conf = DefaultConfiguration.INSTANCE;
		
		conf.setString("prop-file", "user.txt");
		conf.setString("listEncoding", "gbk");
		
		IFtpConfig ftpConfig = null;
		try {
			ftpConfig = new FtpConfigImpl(conf);
		} catch (Exception e1) {
			e1.printStackTrace();
			// Without a configuration there is nothing to start, so main exits.
			return;
		}
		
		FtpServer server = new FtpServer(ftpConfig);
		
		try {									
			// A start failure is only printed; execution still goes on to create the user.
			server.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// create the default user
		UserManager um = ftpConfig.getUserManager();
		BaseUser usr = new BaseUser();
		usr.setName("demo_user");
		usr.setEnabled(true);
		usr.setWritePermission(true);
		usr.setPassword("PASSWORD_PLACEHOLDER");
		usr.setHomeDirectory("/");
		try {
			// The user is saved through the configured user manager after the server has started.
			um.save(usr);
		} catch (FtpException e) {
			e.printStackTrace();
		}
	}
}
