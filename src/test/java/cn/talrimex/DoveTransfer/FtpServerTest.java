/*
 * Exercises WrappedServer directly with a real Commons Net FTPClient, and also runs Startup as a
 * separate JVM. start sets a free port and a listener recording each event's class name on the
 * shared DefaultConfiguration.INSTANCE. It then starts the server over a fresh temporary folder
 * with user admin. login returns null instead of a client when the login is refused. The tests
 * check transfers and their event order, read-only refusals, a port already in use, and Startup's
 * user file and GBK listings.
 */
package cn.talrimex.DoveTransfer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.net.ftp.FTPClient;
import org.apache.ftpserver.FtpConfigImpl;
import org.apache.ftpserver.ftplet.DefaultConfiguration;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** WrappedServer as HomeActivity starts it, and Startup in its own process, with a real FTP client. */
@RunWith(RobolectricTestRunner.class)
public class FtpServerTest {
	private final WrappedServer server = new WrappedServer();
	private final List<String> events = new ArrayList<String>();
	private File dir;

	@After
	public void stop() {
		server.stop();
	}

	private void start(boolean readOnly) throws IOException {
		dir = Files.createTempDirectory("ftp").toFile();
		DefaultConfiguration conf = DefaultConfiguration.INSTANCE;
		try (ServerSocket s = new ServerSocket(0)) {
			conf.setInt("port", s.getLocalPort());
		}
		// Each event is kept by its class's simple name, in the order the listener is called.
		conf.setTransferListener(te -> events.add(te.getClass().getSimpleName()));
		assertTrue(server.start(conf, "admin", "ab", true, readOnly, true, dir.getPath()));
	}

	private static FTPClient client(int port) throws IOException {
		FTPClient client = new FTPClient();
		client.connect("127.0.0.1", port);
		client.enterLocalPassiveMode();
		return client;
	}

	private FTPClient login(String user, String password) throws IOException {
		FTPClient client = client(server.getServerPort());
		return client.login(user, password) ? client : null;
	}

	@Test
	public void usersTransferFilesAndEachEventReachesListener() throws Exception {
		start(false);
		// A wrong password is refused, while anonymous logs in with any password under these start
		// options.
		assertEquals(null, login("admin", "wrong"));
		assertNotNull(login("anonymous", "any"));
		FTPClient client = login("admin", "ab");
		byte[] data = "第一个文件".getBytes("UTF-8");
		assertTrue(client.storeFile("one.txt", new ByteArrayInputStream(data)));
		assertTrue(client.storeFile("two.txt", new ByteArrayInputStream(new byte[70000])));
		assertEquals(Arrays.asList("one.txt", "two.txt"), sorted(client.listNames()));
		ByteArrayOutputStream back = new ByteArrayOutputStream();
		assertTrue(client.retrieveFile("one.txt", back));
		assertArrayEquals(data, back.toByteArray());
		assertTrue(client.rename("one.txt", "three.txt"));
		assertTrue(client.deleteFile("two.txt"));
		assertTrue(client.makeDirectory("sub"));
		assertTrue(new File(dir, "sub").isDirectory());
		assertTrue(client.removeDirectory("sub"));
		assertEquals(Arrays.asList("three.txt"), sorted(client.listNames()));
		// One event per successful action, in order: two logins, two uploads, the download,
		// rename, delete, folder creation and removal. The refused login and the listings add
		// none.
		assertEquals(Arrays.asList("LoginEvent", "LoginEvent", "StoreEvent", "StoreEvent",
				"RetrieveEvent", "RenameEvent", "DeleteEvent", "CreateDirEvent", "DeleteDirEvent"), events);

		// Changing the password on the live user takes effect at the next login, and the old
		// password is then refused.
		server.usr.setPassword("new");
		assertNotNull(login("admin", "new"));
		assertEquals(null, login("admin", "ab"));
	}

	private static List<String> sorted(String[] names) {
		Arrays.sort(names);
		return Arrays.asList(names);
	}

	@Test
	public void readOnlyRefusesEveryWrite() throws Exception {
		start(true);
		Files.write(new File(dir, "keep.txt").toPath(), new byte[] { 1 });
		FTPClient client = login("admin", "ab");
		// The upload is refused with reply 550, and delete, rename and folder creation also fail.
		// Downloads still work, and the folder still holds only keep.txt.
		assertFalse(client.storeFile("up.txt", new ByteArrayInputStream(new byte[1])));
		assertEquals(550, client.getReplyCode());
		assertFalse(client.deleteFile("keep.txt"));
		assertFalse(client.rename("keep.txt", "moved.txt"));
		assertFalse(client.makeDirectory("sub"));
		assertTrue(client.retrieveFile("keep.txt", new ByteArrayOutputStream()));
		assertEquals(Arrays.asList("keep.txt"), Arrays.asList(dir.list()));
	}

	@Test
	public void portInUseIsReported() throws Exception {
		// While the port is held open, start returns false and serverStarted stays false instead
		// of throwing.
		try (ServerSocket taken = new ServerSocket(0)) {
			DefaultConfiguration.INSTANCE.setInt("port", taken.getLocalPort());
			assertFalse(server.start(DefaultConfiguration.INSTANCE, "a", "b", true, false, false, "/"));
			assertFalse(server.serverStarted);
		}
	}

	@Test
	public void startupServesDemoUserKeptInUserFileWithGbkListings() throws Exception {
		File folder = Files.createTempDirectory("gbk").toFile();
		Files.write(new File(folder, "中文名.txt").toPath(), new byte[0]);
		// Startup runs in its own JVM with the same classpath, with the temporary folder as
		// working directory; inheritIO passes its output through.
		Process startup = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
				"-cp", System.getProperty("java.class.path"), Startup.class.getName())
				.directory(folder).inheritIO().start();
		try {
			FTPClient client = null;
			// Retries every 200 ms until port 21 accepts, and fails once about 100 attempts (some
			// 20 seconds) have passed.
			for (int i = 0; client == null; i++) {
				Thread.sleep(200);
				try {
					client = client(21);
				} catch (IOException notYet) {
					assertTrue(i < 100);
				}
			}
			// Startup writes its user to user.txt in the working directory; the login waits for
			// that file to appear.
			while (!new File(folder, "user.txt").exists()) {
				Thread.sleep(100);
			}
			assertTrue(client.login("demo_user", "PASSWORD_PLACEHOLDER"));
			// The GBK control encoding is what lets the non-ASCII file name come back unchanged in
			// the listing.
			client.setControlEncoding("GBK");
			assertArrayEquals(new String[] { "user.txt", "中文名.txt" }, sorted(client.listNames(folder.getPath())).toArray());
			// A second configuration that reads user.txt as its prop-file authenticates the same
			// user, which shows the file holds it.
			DefaultConfiguration conf = new DefaultConfiguration();
			conf.setString("prop-file", new File(folder, "user.txt").getPath());
			assertNotNull(new FtpConfigImpl(conf).getUserManager().authenticate("demo_user", "PASSWORD_PLACEHOLDER"));
		} finally {
			// destroy followed by waitFor makes sure the child process has ended before the next
			// test.
			startup.destroy();
			startup.waitFor();
		}
	}
}
