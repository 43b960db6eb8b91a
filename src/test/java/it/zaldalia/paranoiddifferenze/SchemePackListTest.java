/*
 * Exercises the pack list: listing packs that answer the poll, downloading and unzipping through
 * the real downloader service from a local server, playing and mixing installed packs, the time
 * spinner, the first-visit dialog and the context menu. Most tests unzip a pack straight into
 * external storage. Download tests serve either the pack files kept with the tests or a temporary
 * folder holding a crafted zip, then pump the looper with idleUntil until the background work
 * shows. stop shuts the server only when a test started one.
 */
package it.zaldalia.paranoiddifferenze;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Spinner;

import com.android.internal.view.menu.ContextMenuBuilder;

import it.zaldalia.exppack.ExpPackData;
import it.zaldalia.exppack.ExpPackDownloaderService;
import it.zaldalia.exppack.ExpPackListItemView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import packserver.PackServer;

@RunWith(RobolectricTestRunner.class)
public class SchemePackListTest {
	/**
	 * A new folder for each test, used as an empty server root or to hold crafted zips under
	 * downloads/.
	 */
	@Rule
	public TemporaryFolder mTmp = new TemporaryFolder();
	private PackServer mServer;
	private ExpPackDownloaderService mService;

	@After
	public void stop() {
		if (mServer != null)
			mServer.stop();
	}

	/**
	 * Running the main looper after setup makes rows and dialogs posted during start-up present
	 * before a test looks at them.
	 */
	private static SchemePackList open() {
		SchemePackList l = Robolectric.setupActivity(SchemePackList.class);
		shadowOf(Looper.getMainLooper()).idle();
		return l;
	}

	/**
	 * Searches only the rows currently laid out as children; a missing name fails the test instead
	 * of returning null.
	 */
	private static ExpPackListItemView row(SchemePackList l, String name) {
		ListView list = l.getListView();
		for (int i = 0; i < list.getChildCount(); i++)
			if (((ExpPackListItemView) list.getChildAt(i)).getData().name.equals(name))
				return (ExpPackListItemView) list.getChildAt(i);
		throw new AssertionError("no row for " + name);
	}

	/** Taps the row's Download button, with the real downloader service bound as the system would. */
	private SchemePackList download(File served) throws Exception {
		// The server and service must exist before the click: binding to ExpPackDownloaderService
		// gets the binder registered here, since Robolectric does not start a bound service
		// itself.
		mServer = TestPacks.serve(served);
		Context app = RuntimeEnvironment.getApplication();
		mService = Robolectric.setupService(ExpPackDownloaderService.class);
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
				new ComponentName(app, ExpPackDownloaderService.class), mService.onBind(null));
		SchemePackList l = open();
		row(l, "caraibiincl").getButton().performClick();
		return l;
	}

	/**
	 * The menu info carries row as its target view, with position and id 0 for every row.
	 */
	private static ContextMenuBuilder contextMenu(SchemePackList l, View row) {
		ContextMenuBuilder menu = new ContextMenuBuilder(l);
		AdapterView.AdapterContextMenuInfo info = new AdapterView.AdapterContextMenuInfo(row, 0, 0);
		menu.setCurrentMenuInfo(info);
		l.onCreateContextMenu(menu, l.getListView(), info);
		return menu;
	}

	private static String[] gameFolders(SchemePackList l) {
		// Fails unless the next started activity is Game, then returns the pack folders passed in
		// its extra.
		Intent i = shadowOf(l).getNextStartedActivity();
		assertEquals(Game.class.getName(), i.getComponent().getClassName());
		return i.getStringArrayExtra(Game.COLL_NAME_LIST);
	}

	@Test
	public void listsThePolledPackNotInstalled() {
		// A pack nobody installed shows its readable name, the not-installed state and a visible
		// Download button.
		ExpPackListItemView r = row(open(), "caraibiincl");
		assertEquals("Caraibi free", r.getData().readableName);
		assertEquals(ExpPackData.STATE_NOT_INST, r.getData().getInstallState());
		assertEquals(View.VISIBLE, r.getButton().getVisibility());
		assertEquals("Download", r.getButton().getText().toString());
	}

	@Test
	public void downloadInstallsThePack() throws Exception {
		SchemePackList l = download(TestPacks.WWW);
		ExpPackListItemView r = row(l, "caraibiincl");
		// Download and unzip run in the background, so the looper is pumped until the row reads
		// installed.
		TestPacks.idleUntil(() -> r.getData().getInstallState() == ExpPackData.STATE_INSTALLED);
		File dir = r.getData().getExpPackDir(l);
		// Seven entries remain and tmp.zip is gone, so the downloaded archive was removed after
		// unzipping.
		assertEquals(7, dir.list().length);
		assertFalse(new File(dir, "tmp.zip").exists());
		// The service stops itself once its work is done.
		assertTrue(shadowOf(mService).isStoppedBySelf());
		// The unzip left the bar indeterminate, which hides the progress the download reached.
		r.getProgressBar().setIndeterminate(false);
		// The download's progress reached 100 before the unzip began.
		assertEquals(100, r.getProgressBar().getProgress());
		assertEquals(View.GONE, r.getButton().getVisibility());
		NotificationManager nm = (NotificationManager) l.getSystemService(Context.NOTIFICATION_SERVICE);
		// The first notification's ticker reports the finished unzip.
		assertEquals(l.getString(R.string.done_unzip), shadowOf(nm).getAllNotifications().get(0).tickerText);
	}

	@Test
	public void aMissingPackFileLeavesTheDownloadButton() throws Exception {
		// An empty root has no downloads/caraibiincl.zip, so the download fails and a toast
		// reports it.
		SchemePackList l = download(mTmp.getRoot());
		TestPacks.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals(l.getString(R.string.no_dl_or_write), ShadowToast.getTextOfLatestToast());
		ExpPackListItemView r = row(l, "caraibiincl");
		assertEquals(ExpPackData.STATE_NOT_INST, r.getData().getInstallState());
		// The pack stays not installed and its button stays enabled for another try.
		assertTrue(r.getButton().isEnabled());
	}

	@Test
	public void aNestedFileWithoutAFolderEntryIsUnzipped() throws Exception {
		File zip = new File(mTmp.newFolder("downloads"), "caraibiincl.zip");
		try (ZipOutputStream z = new ZipOutputStream(new FileOutputStream(zip))) {
			// The checklist lists only "extra", so the pack reads as installed once that folder
			// exists.
			z.putNextEntry(new ZipEntry(ExpPackData.CHECKLIST_FILENAME));
			z.write("extra".getBytes());
			// No entry for the extra/ folder comes before the file, so the unzip has to create
			// parent folders itself.
			z.putNextEntry(new ZipEntry("extra/s3_e.dat"));
			z.write(1);
		}
		SchemePackList l = download(mTmp.getRoot());
		ExpPackListItemView r = row(l, "caraibiincl");
		TestPacks.idleUntil(() -> r.getData().getInstallState() == ExpPackData.STATE_INSTALLED);
		assertTrue(new File(r.getData().getExpPackDir(l), "extra/s3_e.dat").isFile());
	}

	@Test
	public void aZipEntryOutsideThePackFolderMarksItBroken() throws Exception {
		File zip = new File(mTmp.newFolder("downloads"), "caraibiincl.zip");
		try (ZipOutputStream z = new ZipOutputStream(new FileOutputStream(zip))) {
			z.putNextEntry(new ZipEntry("s1_e.dat"));
			z.write(1);
			// "../escaped.txt" resolves one level above the pack folder, into the external files
			// directory that holds the packs.
			z.putNextEntry(new ZipEntry("../escaped.txt"));
			z.write(1);
		}
		SchemePackList l = download(mTmp.getRoot());
		ExpPackListItemView r = row(l, "caraibiincl");
		// The install ends broken: the button offers Redownload, the pack folder is removed, and
		// nothing was written outside it.
		TestPacks.idleUntil(() -> r.getData().getInstallState() == ExpPackData.STATE_BROKEN);
		assertEquals("Redownload", r.getButton().getText().toString());
		assertFalse(r.getData().getExpPackDir(l).exists());
		assertFalse(new File(l.getExternalFilesDir(null), "escaped.txt").exists());
	}

	@Test
	public void tappingAPackPlaysItOnlyWhenInstalled() throws Exception {
		SchemePackList l = open();
		// Clicking a pack that is not installed shows a toast and starts nothing.
		l.getListView().performItemClick(row(l, "caraibiincl"), 0, 0);
		assertEquals(l.getString(R.string.toastHaveYouInstalled), ShadowToast.getTextOfLatestToast());
		assertEquals(null, shadowOf(l).getNextStartedActivity());

		// Once the pack is installed by hand, a freshly opened list starts Game with just that
		// pack's folder.
		File dir = TestPacks.install(l, "caraibiincl");
		l = open();
		l.getListView().performItemClick(row(l, "caraibiincl"), 0, 0);
		assertArrayEquals(new String[] {dir.getAbsolutePath()}, gameFolders(l));
	}

	@Test
	public void mixNeedsTwoInstalledPacks() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		File dir1 = TestPacks.install(app, "caraibiincl");
		SchemePackList l = open();
		l.findViewById(R.id.buttonMixPacks).performClick();
		// A single installed pack is not enough to mix.
		assertEquals(l.getString(R.string.toastNoPacks), ShadowToast.getTextOfLatestToast());

		// A second receiver answers the poll as otherpack, and install fills its folder from the
		// same zip.
		TestPacks.registerOtherPack(app);
		File dir2 = TestPacks.install(app, "otherpack");
		l = open();
		l.findViewById(R.id.buttonMixPacks).performClick();
		String[] folders = gameFolders(l);
		// Sorting puts caraibiincl before otherpack, matching the expected array whatever order
		// Game was given.
		java.util.Arrays.sort(folders);
		assertArrayEquals(new String[] {dir1.getAbsolutePath(), dir2.getAbsolutePath()}, folders);
	}

	@Test
	public void getPacksSearchesTheStore() {
		SchemePackList l = open();
		l.findViewById(R.id.buttonGetPacks).performClick();
		Intent i = shadowOf(l).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, i.getAction());
		assertEquals("market://search?q=pub:gamestudio.example", i.getDataString());
	}

	@Test
	public void spinnerSavesTheTimeLimitAndShowsItNextTime() {
		Spinner s = (Spinner) open().findViewById(R.id.spinnerTime);
		// With no saved limit, the spinner shows 2 min.
		assertEquals("2 min", s.getSelectedItem().toString());
		// The selection is saved only when the looper delivers the spinner's callback: index 3
		// stores 180 seconds, and the next list shows 3 min.
		s.setSelection(3);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(180, new SettingsManager(s.getContext()).getTimeLimit());
		s = (Spinner) open().findViewById(R.id.spinnerTime);
		assertEquals("3 min", s.getSelectedItem().toString());
	}

	@Test
	public void aboutPacksShowsOnAFirstVisitNotAfterAGame() {
		SchemePackList l = open();
		AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing());
		assertEquals(l.getString(R.string.dialogAboutPacks), shadowOf(d).getMessage().toString());

		// With a last-played time stored, opening again shows no new dialog, so the count stays at
		// the one from the first visit.
		new SettingsManager(l).setLastTimePlayed(System.currentTimeMillis());
		open();
		assertEquals(1, ShadowDialog.getShownDialogs().size());
	}

	@Test
	public void deleteDataRemovesAnInstalledPack() throws Exception {
		File dir = TestPacks.install(RuntimeEnvironment.getApplication(), "caraibiincl");
		SchemePackList l = open();
		ExpPackListItemView r = row(l, "caraibiincl");
		ContextMenuBuilder menu = contextMenu(l, r);
		// Uninstall stays disabled for the app's own pack.
		assertFalse(menu.findItem(R.id.contextMenuUninst).isEnabled());
		l.onContextItemSelected(menu.findItem(R.id.contextMenuDelData));
		// The toast comes with the row's refresh, once the deletion task has finished.
		TestPacks.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
		// After deletion the row reads not installed, the folder is gone and the Download button
		// is back.
		assertEquals(ExpPackData.STATE_NOT_INST, r.getData().getInstallState());
		assertFalse(dir.exists());
		assertEquals(View.VISIBLE, r.getButton().getVisibility());
		assertEquals(l.getString(R.string.deleted), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void uninstallIsOnlyForAnotherAppsPackNotInstalled() {
		TestPacks.registerOtherPack(RuntimeEnvironment.getApplication());
		SchemePackList l = open();
		ContextMenuBuilder own = contextMenu(l, row(l, "caraibiincl"));
		// The app's own pack, not installed, offers neither uninstall nor data deletion.
		assertFalse(own.findItem(R.id.contextMenuUninst).isEnabled());
		assertFalse(own.findItem(R.id.contextMenuDelData).isEnabled());

		ContextMenuBuilder other = contextMenu(l, row(l, "otherpack"));
		// otherpack belongs to another package, so uninstall is enabled and starts a delete intent
		// for that package.
		assertTrue(other.findItem(R.id.contextMenuUninst).isEnabled());
		l.onContextItemSelected(other.findItem(R.id.contextMenuUninst));
		Intent i = shadowOf(l).getNextStartedActivity();
		assertEquals(Intent.ACTION_DELETE, i.getAction());
		assertEquals("package:it.zaldalia.otherpack", i.getDataString());
	}
}
