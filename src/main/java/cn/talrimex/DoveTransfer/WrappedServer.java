/*
 * Starts and stops one embedded Apache FtpServer set up for a single named user. start builds an
 * FtpConfigImpl from the given Configuration and sets the user's name and password. It sets the
 * home directory to the supplied sdcard path or "/", enables or removes anonymous access, saves
 * the user and applies the read-only flag, then creates and starts the server. Any exception sets
 * hasError, which skips the later steps and ends in stop. getServerPort reads the port from the
 * last built config.
 */
package cn.talrimex.DoveTransfer;

import android.util.Log;

import java.net.BindException;

import org.apache.ftpserver.FtpConfigImpl;
import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.ftplet.Configuration;
import org.apache.ftpserver.ftplet.FtpException;
import org.apache.ftpserver.ftplet.UserManager;
import org.apache.ftpserver.interfaces.IFtpConfig;
import org.apache.ftpserver.usermanager.BaseUser;

public class WrappedServer {
	public static final int default_port = 8000;
	
	public boolean serverStarted = false;

	public IFtpConfig ftpConfig;
	public final BaseUser usr = new BaseUser();
	public UserManager um;
	private boolean sdcardAsRoot;
	private String sdcardPath;
	private FtpServer server;
	
	public boolean start(Configuration conf,String usr_name,String usr_psw,boolean anonymousOpen,boolean readOnly,boolean sdcardAsRoot,String sdcard_usrpath){
		// While running, a new call ignores its arguments and the existing server keeps its
		// settings.
		if(serverStarted) 
			return true;
		boolean hasError = false;
		try{
			ftpConfig = new FtpConfigImpl(conf);
		}catch (Exception ex) {
			hasError = true;
			ex.printStackTrace();
		}
		if(!hasError){
			um = ftpConfig.getUserManager();
			usr.setName(usr_name);
			usr.setEnabled(true);
			usr.setPassword(usr_psw);

			this.sdcardAsRoot = sdcardAsRoot;
			if(this.sdcardAsRoot){
				usr.setHomeDirectory(sdcard_usrpath);
				this.sdcardPath = sdcard_usrpath;
			}else{
				usr.setHomeDirectory("/");
			}
			if(anonymousOpen){
				// Anonymous access gets the same root choice as the named user.
				um.addAnonymous(sdcardAsRoot,sdcard_usrpath);
			}else{
				um.removeAnonymous();
			}
			try {
				um.save(usr);
			} catch (FtpException e) {
				hasError = true;
				e.printStackTrace();
			}
			um.setReadOnly(readOnly);
		}
		

		// create the server
		if (!hasError) {
			server = new FtpServer(ftpConfig);

			// Start the server
			try {
				server.start();
				serverStarted = true;
			} catch (BindException ex) {
				Log.e("WrappedServer", "", ex);
				hasError = true;
			} catch (Exception ex) {
				Log.e("WrappedServer", "", ex);
				hasError = true;
			}
		}
		
		serverStarted = !hasError;
		if (hasError) {
			stop();
		}
		
		return serverStarted;
	}

	public void stop() {
		if (server != null) {
			server.stop();
			serverStarted = false;
		}
	}
	
	public int  getServerPort(){
		if (ftpConfig != null){
			return ftpConfig.getServerPort();
		}else{
			// Used while no config has been built yet.
			return default_port;
		}
	}
	
	public boolean isSdcardAsRoot(){
		return sdcardAsRoot;
	}
	
	public String getSdcardPath(){
		return sdcardPath;
	}
}
