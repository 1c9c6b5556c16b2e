package org.apache.ftpserver.ftplet;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import cn.talrimex.DoveTransfer.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Told by the FTP server of each login, upload, download, delete, folder removal, folder creation
 * and rename, once it has succeeded.
 */
public interface TransferListener {

	void onTransferEvent(TransferEvent te);

	/**
	 * One entry of the transfer log: when, what and on which local file.
	 */
	abstract class TransferEvent {
		public final long time = System.currentTimeMillis();
		/** The local file's absolute path, or null when no file is concerned. */
		public final String path;
		private final int actionId;

		protected TransferEvent(int actionId, String path) {
			this.actionId = actionId;
			this.path = path;
		}

		/** Text shown after the file, already escaped for HTML. */
		protected String detail(Context context) {
			return "";
		}

		/** The entry in the style of the home tab's log: date, action word, file link. */
		public String toHtml(Context context) {
			StringBuilder html = new StringBuilder("<p><span class=\"date\">");
			html.append(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(time)));
			html.append("</span> <span class=\"action\">").append(context.getString(actionId));
			html.append("</span> ");
			if (path != null) {
				html.append("<a href=\"").append(TextUtils.htmlEncode(Uri.fromFile(new File(path)).toString()));
				html.append("\">").append(TextUtils.htmlEncode(path)).append("</a>");
			}
			return html.append(detail(context)).append("</p>").toString();
		}
	}

	class LoginEvent extends TransferEvent {
		public final String userName;
		public final String clientAddress;

		public LoginEvent(String userName, String clientAddress) {
			super(R.string.TransferListener_login, null);
			this.userName = userName;
			this.clientAddress = clientAddress;
		}

		@Override
		protected String detail(Context context) {
			return TextUtils.htmlEncode(userName + " @ " + clientAddress);
		}
	}

	/** An upload or download, with how long it took. */
	abstract class TimedEvent extends TransferEvent {
		public final long millis;

		protected TimedEvent(int actionId, String path, long millis) {
			super(actionId, path);
			this.millis = millis;
		}

		@Override
		protected String detail(Context context) {
			return " " + context.getString(R.string.TransferListener_second,
					String.format(Locale.US, "%.2f", millis / 1000.0));
		}
	}

	class StoreEvent extends TimedEvent {
		public final String storePath;

		public StoreEvent(String storePath, long millis) {
			super(R.string.TransferListener_upload, storePath, millis);
			this.storePath = storePath;
		}
	}

	class RetrieveEvent extends TimedEvent {
		public RetrieveEvent(String path, long millis) {
			super(R.string.TransferListener_download, path, millis);
		}
	}

	class DeleteEvent extends TransferEvent {
		public DeleteEvent(String path) {
			super(R.string.TransferListener_delete, path);
		}
	}

	class DeleteDirEvent extends TransferEvent {
		public DeleteDirEvent(String path) {
			super(R.string.TransferListener_deleteDir, path);
		}
	}

	class CreateDirEvent extends TransferEvent {
		public CreateDirEvent(String path) {
			super(R.string.TransferListener_createDir, path);
		}
	}

	/** The link is the new name; the old one follows it. */
	class RenameEvent extends TransferEvent {
		public final String fromPath;

		public RenameEvent(String fromPath, String toPath) {
			super(R.string.TransferListener_rename, toPath);
			this.fromPath = fromPath;
		}

		@Override
		protected String detail(Context context) {
			return " &lt;- " + TextUtils.htmlEncode(fromPath);
		}
	}
}
