/*
 * Small replacement for the modified Apache FtpServer that the app was built on (no registry
 * serves that API). The FTP protocol is handed on to minimalftp; this class adds the accounts of
 * the UserManager, read-only mode, the charset of directory listings ("listEncoding", UTF-8 when
 * unset) and the events for the configured TransferListener, each fired once its action has
 * succeeded.
 */
package org.apache.ftpserver;

import com.guichaguri.minimalftp.FTPConnection;
import com.guichaguri.minimalftp.FTPServer;
import com.guichaguri.minimalftp.api.IFileSystem;
import com.guichaguri.minimalftp.api.IUserAuthenticator;
import com.guichaguri.minimalftp.api.ResponseException;
import com.guichaguri.minimalftp.impl.NativeFileSystem;

import org.apache.ftpserver.ftplet.TransferListener;
import org.apache.ftpserver.ftplet.TransferListener.CreateDirEvent;
import org.apache.ftpserver.ftplet.TransferListener.DeleteDirEvent;
import org.apache.ftpserver.ftplet.TransferListener.DeleteEvent;
import org.apache.ftpserver.ftplet.TransferListener.LoginEvent;
import org.apache.ftpserver.ftplet.TransferListener.RenameEvent;
import org.apache.ftpserver.ftplet.TransferListener.RetrieveEvent;
import org.apache.ftpserver.ftplet.TransferListener.StoreEvent;
import org.apache.ftpserver.ftplet.TransferListener.TransferEvent;
import org.apache.ftpserver.ftplet.UserManager;
import org.apache.ftpserver.interfaces.IFtpConfig;
import org.apache.ftpserver.usermanager.BaseUser;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FilterInputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CountDownLatch;

public class FtpServer {

	private final IFtpConfig config;

	private Server server;

	/** Like Apache FtpServer's threads, this one keeps the JVM alive while the server runs. */
	private final CountDownLatch stopped = new CountDownLatch(1);

	public FtpServer(IFtpConfig config) {
		this.config = config;
	}

	/** Listens on all addresses at the configured port; a taken port throws BindException. */
	public void start() throws IOException {
		Charset listCharset = Charset.forName(config.getConfiguration().getString(
				"listEncoding", "UTF-8"));
		server = new Server(new Authenticator(), listCharset);
		server.listen(config.getServerPort());
		new Thread(() -> {
			try {
				stopped.await();
			} catch (InterruptedException ex) {
				// ends the wait
			}
		}, "FtpServer").start();
	}

	/** Closes the port and every connection; the port is free again when this returns. */
	public void stop() {
		stopped.countDown();
		if (server != null) {
			// the socket is released by the thread blocked in accept, once it wakes up
			Thread acceptThread = server.acceptThread();
			try {
				server.close();
				if (acceptThread != null) {
					acceptThread.join(2000);
				}
			} catch (IOException | InterruptedException ex) {
				ex.printStackTrace();
			}
			server = null;
		}
	}

	private static class Server extends FTPServer {

		private final Charset listCharset;

		Server(IUserAuthenticator auth, Charset listCharset) {
			super(auth);
			this.listCharset = listCharset;
		}

		Thread acceptThread() {
			return serverThread;
		}

		@Override
		protected FTPConnection createConnection(Socket socket) throws IOException {
			return new FTPConnection(this, socket, idleTimeout, bufferSize) {
				// minimalftp sends every listing as UTF-8 bytes through this method
				@Override
				public void sendData(byte[] data) throws ResponseException {
					super.sendData(new String(data, StandardCharsets.UTF_8).getBytes(listCharset));
				}
			};
		}
	}

	private void fire(TransferEvent event) {
		TransferListener listener = config.getConfiguration().getTransferListener();
		if (listener != null) {
			listener.onTransferEvent(event);
		}
	}

	private class Authenticator implements IUserAuthenticator {

		public boolean needsUsername(FTPConnection con) {
			return true;
		}

		public boolean needsPassword(FTPConnection con, String username, InetAddress host) {
			return true;
		}

		public IFileSystem authenticate(FTPConnection con, InetAddress host, String username,
				String password) throws AuthException {
			UserManager um = config.getUserManager();
			BaseUser user = um.authenticate(username, password);
			String home;
			boolean write;
			if (user != null) {
				home = user.getHomeDirectory();
				write = user.getWritePermission();
			} else if (UserManager.ANONYMOUS.equals(username) && um.getAnonymousHome() != null) {
				home = um.getAnonymousHome();
				write = true;
			} else {
				throw new AuthException();
			}
			fire(new LoginEvent(username, con.getAddress().getHostAddress()));
			return new EventFileSystem(new File(home), write && !um.isReadOnly());
		}
	}

	/** The user's home on disk; writes are refused when not writable. */
	private class EventFileSystem extends NativeFileSystem {

		private final boolean writable;

		EventFileSystem(File root, boolean writable) {
			super(root);
			this.writable = writable;
		}

		private void checkWrite() throws IOException {
			if (!writable) {
				throw new FileNotFoundException("Permission denied: read-only");
			}
		}

		@Override
		public File findFile(String path) throws IOException {
			return inside(new File(getRoot(), path));
		}

		@Override
		public File findFile(File cwd, String path) throws IOException {
			return inside(new File(cwd, path));
		}

		/** minimalftp's own check refuses everything below a home of "/". */
		private File inside(File file) throws IOException {
			if (!file.getCanonicalFile().toPath().startsWith(getRoot().getCanonicalFile().toPath())) {
				throw new FileNotFoundException("No permission to access this file");
			}
			return file;
		}

		@Override
		public InputStream readFile(final File file, long start) throws IOException {
			final long begin = System.currentTimeMillis();
			return new FilterInputStream(super.readFile(file, start)) {
				private boolean closed;

				@Override
				public void close() throws IOException {
					super.close();
					if (!closed) {
						fire(new RetrieveEvent(file.getAbsolutePath(),
								System.currentTimeMillis() - begin));
					}
					closed = true;
				}
			};
		}

		@Override
		public OutputStream writeFile(final File file, long start) throws IOException {
			checkWrite();
			final long begin = System.currentTimeMillis();
			return new FilterOutputStream(super.writeFile(file, start)) {
				private boolean closed;

				@Override
				public void write(byte[] b, int off, int len) throws IOException {
					out.write(b, off, len);
				}

				@Override
				public void close() throws IOException {
					super.close();
					if (!closed) {
						fire(new StoreEvent(file.getAbsolutePath(),
								System.currentTimeMillis() - begin));
					}
					closed = true;
				}
			};
		}

		@Override
		public void mkdirs(File file) throws IOException {
			checkWrite();
			super.mkdirs(file);
			fire(new CreateDirEvent(file.getAbsolutePath()));
		}

		@Override
		public void delete(File file) throws IOException {
			checkWrite();
			boolean dir = file.isDirectory();
			super.delete(file);
			fire(dir ? new DeleteDirEvent(file.getAbsolutePath())
					: new DeleteEvent(file.getAbsolutePath()));
		}

		@Override
		public void rename(File from, File to) throws IOException {
			checkWrite();
			super.rename(from, to);
			fire(new RenameEvent(from.getAbsolutePath(), to.getAbsolutePath()));
		}

		@Override
		public void chmod(File file, int perms) throws IOException {
			checkWrite();
			super.chmod(file, perms);
		}

		@Override
		public void touch(File file, long time) throws IOException {
			checkWrite();
			super.touch(file, time);
		}
	}
}
