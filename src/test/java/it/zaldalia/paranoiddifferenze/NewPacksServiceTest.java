/*
 * Runs NewPacksService's work directly, against a local pack server that the JVM reaches through
 * its HTTP proxy settings. A newer file on the server must post one notification and store its
 * time; without a network, nothing is posted or stored. The server starts before each test and
 * stops after it.
 */
package it.zaldalia.paranoiddifferenze;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.net.ConnectivityManager;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import packserver.PackServer;

@RunWith(RobolectricTestRunner.class)
public class NewPacksServiceTest {
	private PackServer mServer;
	private NewPacksService mService;
	private NotificationManager mNotifications;

	@Before
	public void start() throws Exception {
		mServer = TestPacks.serve(TestPacks.WWW);
		mService = Robolectric.setupService(NewPacksService.class);
		mNotifications = (NotificationManager) mService.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	@After
	public void stop() {
		mServer.stop();
	}

	@Test
	public void aNewerTestFileNotifiesOnce() {
		mService.onHandleIntent(null);
		assertEquals(mService.getString(R.string.newPacksAvailable),
				shadowOf(mNotifications).getAllNotifications().get(0).tickerText);
		// The stored time is the file's modification time cut to whole seconds, so 12345 ms
		// becomes 12000.
		long modified = new File(TestPacks.WWW, "files/spotgame/testfile").lastModified() / 1000 * 1000;
		assertEquals(modified, new SettingsManager(mService).getLastUpdateNotify());

		// With the time now stored, a second run finds nothing newer. cancelAll clears the first
		// notification, so the size counts only new ones.
		mNotifications.cancelAll();
		mService.onHandleIntent(null);
		assertEquals(0, shadowOf(mNotifications).size());
	}

	@Test
	public void nothingWithoutAConnection() {
		// With no active network, the service posts nothing and leaves the stored time at 0.
		shadowOf((ConnectivityManager) mService.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		mService.onHandleIntent(null);
		assertEquals(0, shadowOf(mNotifications).size());
		assertEquals(0, new SettingsManager(mService).getLastUpdateNotify());
	}
}
