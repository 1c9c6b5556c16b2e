/*
 * Tests the file browser, the third tab of MainActivity. openTab seeds the SD card with a text
 * file, a music folder holding an mp3, and a file of unknown type, each with a set modification
 * time, then switches tabs and keeps the ExplorerActivity. names and row read the list through its
 * adapter. The tests cover listing order and icons, folder navigation and the back key, opening by
 * MIME type or an open-as dialog, the long-press menu with confirmed delete, and the sort menu.
 */
package cn.talrimex.DoveTransfer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView.AdapterContextMenuInfo;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.android.internal.view.menu.ContextMenuBuilder;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class ExplorerActivityTest extends AppTestBase {

	private ExplorerActivity explorer;

	private ExplorerActivity openTab() throws Exception {
		file(sdcard, "notes.txt", 1000000L);
		// Times 1,000,000 < 2,000,000 (the folder) < 4,000,000 give the default order notes.txt,
		// music, data.xyz. The folder's time is set after the song is written into it, since
		// adding the file would change it.
		file(new File(sdcard, "music"), "song.mp3", 3000000L).getParentFile().setLastModified(2000000L);
		file(sdcard, "data.xyz", 4000000L);
		start();
		// Index 2 selects the explorer tab, which is then taken as the manager's current activity.
		main.getTabHost().setCurrentTab(2);
		return explorer = (ExplorerActivity) main.getLocalActivityManager().getCurrentActivity();
	}

	private List<String> names() {
		List<String> names = new ArrayList<String>();
		ListAdapter adapter = explorer.getListAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			names.add(((File) adapter.getItem(i)).getName());
		}
		return names;
	}

	private View row(int position) {
		return explorer.getListAdapter().getView(position, null, explorer.getListView());
	}

	@Test
	public void listsByTimeWithIconsEntersFoldersAndBackGoesUpToExitHint() throws Exception {
		openTab();
		assertEquals(sdcard.getAbsolutePath(), text(explorer, R.id.tv_current_dir));
		assertEquals(List.of("notes.txt", "music", "data.xyz"), names());
		// Expected icons per row: the text file's icon, the folder icon, and the default icon for
		// the unmapped .xyz extension.
		int[] icons = { R.drawable.icon_notes, R.drawable.icon_folder, R.drawable.icon_default };
		for (int i = 0; i < icons.length; i++) {
			ImageView icon = (ImageView) row(i).findViewById(R.id.icon);
			assertEquals(icons[i], shadowOf(icon.getDrawable()).getCreatedFromResId());
		}
		// The attribute line ends in the size: notes.txt holds its own 9-byte name.
		assertTrue(((TextView) row(0).findViewById(R.id.tv_attribute)).getText().toString().endsWith(" 9"));
		assertEquals("notes.txt", ((TextView) row(0).findViewById(R.id.label)).getText());

		// A 300 x 200 picture is shown scaled to a 40 x 40 thumbnail, while a 40 x 40 one is shown
		// as is. square.png gets time 5,000,000, so it sorts between song.mp3 (3,000,000) and
		// cover.png, which keeps the current time.
		Bitmap picture = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
		try (FileOutputStream out = new FileOutputStream(new File(sdcard, "music/cover.png"))) {
			picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		File square = new File(sdcard, "music/square.png");
		try (FileOutputStream out = new FileOutputStream(square)) {
			Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		square.setLastModified(5000000L);
		// Position 1 is the music folder; tapping it enters the folder and puts its path in the
		// header.
		explorer.getListView().performItemClick(null, 1, 1);
		assertEquals(sdcard + "/music", text(explorer, R.id.tv_current_dir));
		assertEquals(List.of("song.mp3", "square.png", "cover.png"), names());
		Drawable thumbnail = ((ImageView) row(2).findViewById(R.id.icon)).getDrawable();
		assertEquals(40, thumbnail.getIntrinsicWidth());
		assertEquals(40, thumbnail.getIntrinsicHeight());
		// a picture already 40 px square is its own thumbnail: it is shown, not recycled
		Drawable same = ((ImageView) row(1).findViewById(R.id.icon)).getDrawable();
		assertFalse(((BitmapDrawable) same).getBitmap().isRecycled());
		// Back goes up one folder per press and is consumed; the loop keeps pressing until the
		// header shows the root.
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		assertTrue(explorer.onKeyDown(KeyEvent.KEYCODE_BACK, back));
		assertEquals(sdcard.getAbsolutePath(), text(explorer, R.id.tv_current_dir));
		while (!text(explorer, R.id.tv_current_dir).equals("/")) {
			explorer.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		}
		// Resetting firstBackTime makes the next press count as a first press, so at the root it
		// shows the exit hint instead of exiting.
		BackInfo.firstBackTime = 0;
		ShadowToast.reset();
		assertTrue(explorer.onKeyDown(KeyEvent.KEYCODE_BACK, back));
		assertEquals("再按一次返回键退出程序（2秒内）", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void tapOpensByMimeTypeOrOpenAsDialog() throws Exception {
		openTab();
		explorer.getListView().performItemClick(null, 0, 0);
		assertEquals("text/plain", nextStarted().getType());
		// data.xyz has no mapping, so a dialog of four generic types appears, and each choice
		// starts a view intent with that type.
		explorer.getListView().performItemClick(null, 2, 2);
		ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(4, dialog.getItems().length);
		String[] types = { "text/*", "audio/*", "video/*", "image/*" };
		for (int i = 0; i < types.length; i++) {
			dialog.clickOnItem(i);
			assertEquals(types[i], nextStarted().getType());
		}
		// With checkActivities on, Robolectric throws ActivityNotFoundException for intents no
		// activity handles, so the same tap now shows the no-app toast.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		explorer.getListView().performItemClick(null, 0, 0);
		assertEquals("没有找到可以打开txt文件的软件!", ShadowToast.getTextOfLatestToast());
	}

	private List<String> contextMenu(int position) {
		// Builds the context menu directly, with the menu info that a long press on that position
		// would carry.
		ContextMenu menu = new ContextMenuBuilder(explorer);
		explorer.onCreateContextMenu(menu, explorer.getListView(),
				new AdapterContextMenuInfo(null, position, position));
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < menu.size(); i++) {
			titles.add(menu.getItem(i).getTitle().toString());
		}
		return titles;
	}

	private AlertDialog select(final int itemId, final int position) {
		// The item reports the given position through getMenuInfo, as a real context item would.
		// The latest alert dialog is returned for items that open one.
		explorer.onContextItemSelected(new RoboMenuItem(itemId) {
			@Override
			public ContextMenu.ContextMenuInfo getMenuInfo() {
				return new AdapterContextMenuInfo(null, position, position);
			}
		});
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void longPressOffersOpenOrOpenAsAndDeleteAfterConfirming() throws Exception {
		openTab();
		// The known text file gets two items, the folder only the delete item, and the unmapped
		// file a different first item plus delete.
		assertEquals(List.of("查看", "删除"), contextMenu(0));
		assertEquals(List.of("删除"), contextMenu(1));
		assertEquals(List.of("打开方式", "删除"), contextMenu(2));
		// Item id 1 opens the file by its type, id 2 opens the open-as dialog, and id 4 asks
		// before deleting.
		select(1, 0);
		assertEquals("text/plain", nextStarted().getType());
		select(2, 2);
		assertEquals(4, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems().length);

		// Cancelling keeps the folder. Confirming, after idle() lets queued work run, removes
		// music with its content and drops it from the list.
		select(4, 1).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		assertTrue(new File(sdcard, "music/song.mp3").exists());
		select(4, 1).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertFalse(new File(sdcard, "music").exists());
		assertEquals(List.of("notes.txt", "data.xyz"), names());
	}

	@Test
	public void sortMenuResortsAtOnceAndKeepsTheChoice() throws Exception {
		openTab();
		// The renamed file keeps time 5,000,000 and its 7-byte content, so it sorts last by time
		// and first by name.
		file(sdcard, "big.txt", 5000000L).renameTo(new File(sdcard, "a-very-long-name.txt"));
		// Entering music and pressing back reloads the root, so the renamed file is listed.
		explorer.getListView().performItemClick(null, 1, 1);
		explorer.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		String[][] orders = {
				{ "a-very-long-name.txt", "data.xyz", "music", "notes.txt" },
				{ "notes.txt", "music", "data.xyz", "a-very-long-name.txt" },
				{ "a-very-long-name.txt", "data.xyz", "notes.txt", "music" },
				{ "music", "a-very-long-name.txt", "notes.txt", "data.xyz" } };
		// Each row of orders is the listing expected after choosing that sort, for example choice
		// 1 ascends by time 1,000,000, 2,000,000, 4,000,000, 5,000,000. The list is re-sorted at
		// once, without reloading.
		for (int sort = 0; sort < orders.length; sort++) {
			assertTrue(shadowOf(explorer).clickMenuItem(R.id.menu_sort));
			shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(sort);
			assertEquals(List.of(orders[sort]), names());
		}
		// A file added later to music is placed by the last choice when that folder is entered, so
		// the choice is kept across folders.
		file(new File(sdcard, "music"), "z.aac", 9000000L);
		explorer.getListView().performItemClick(null, 0, 0);
		assertEquals(List.of("z.aac", "song.mp3"), names());
	}
}
