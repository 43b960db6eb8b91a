/*
 * Checks MainMenu's buttons, logos, stats and help dialogs, its options menu and the service start
 * it makes on opening. Where a test needs stored settings, it builds an unstarted activity only to
 * get a Context, writes them, and then sets up a fresh MainMenu that reads them.
 */
package it.zaldalia.paranoiddifferenze;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.MenuItem;
import android.widget.TextView;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainMenuTest {

	/**
	 * Takes the next intent this activity started and returns its target class name; if nothing
	 * was started, the chained calls fail the test.
	 */
	private static String startedClass(MainMenu m) {
		return shadowOf(m).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void playOpensThePackListWithATapSound() throws Exception {
		MainMenu m = Robolectric.setupActivity(MainMenu.class);
		TestPacks.played(R.raw.tap04); // forgets what earlier tests played
		m.findViewById(R.id.buttonPlay).performClick();
		assertEquals(SchemePackList.class.getName(), startedClass(m));
		assertTrue(TestPacks.played(R.raw.tap04));
	}

	@Test
	public void statsShowsTheSavedRecords() {
		MainMenu m = Robolectric.buildActivity(MainMenu.class).get();
		// 4321 points, 125400 ms and 7 schemes; 125400 ms is 125 s, which the dialog shows as 2
		// minutes and 5 seconds, with the seconds padded to two digits.
		new SettingsManager(m).setRecord(4321, 125400L, 7);
		m = Robolectric.setupActivity(MainMenu.class);
		m.findViewById(R.id.buttonStats).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		assertEquals("4321", ((TextView) d.findViewById(R.id.dialogHiScore)).getText().toString());
		assertEquals("7", ((TextView) d.findViewById(R.id.dialogHiSchemes)).getText().toString());
		assertEquals("2m05s", ((TextView) d.findViewById(R.id.dialogHiTime)).getText().toString());
	}

	@Test
	public void helpLoadsTheShippedHelpPage() throws Exception {
		MainMenu m = Robolectric.setupActivity(MainMenu.class);
		m.findViewById(R.id.buttonHelp).performClick();
		WebView web = (WebView) ShadowDialog.getLatestDialog().findViewById(R.id.helpWebView);
		String asset = m.getString(R.string.assetHelpFile);
		// The dialog's WebView must load the asset named by the string resource, and that asset
		// must exist and mention long-pressing.
		assertEquals("file:///android_asset/" + asset, shadowOf(web).getLastLoadedUrl());
		assertTrue(new String(m.getAssets().open(asset).readAllBytes(), "UTF-8").contains("Long-press"));
	}

	@Test
	public void eitherLogoOpensTheStudioSite() {
		MainMenu m = Robolectric.setupActivity(MainMenu.class);
		// Each click's intent is taken off the queue inside the loop, so each logo is checked on
		// its own start.
		for (int logo : new int[] {R.id.logoSite, R.id.logoSmall}) {
			m.findViewById(logo).performClick();
			Intent i = shadowOf(m).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, i.getAction());
			assertEquals("http://www.devstudio.example", i.getDataString());
		}
	}

	@Test
	public void optionsMenuShowsAndFlipsTheSavedToggles() {
		MainMenu m = Robolectric.buildActivity(MainMenu.class).get();
		// Sound off and vibration on, with null passed for the time limit.
		new SettingsManager(m).setOpt(false, true, null);
		m = Robolectric.setupActivity(MainMenu.class);
		RoboMenu menu = new RoboMenu(m);
		m.onCreateOptionsMenu(menu);
		m.onPrepareOptionsMenu(menu);
		MenuItem sound = menu.findItem(R.id.gameMenuSound);
		assertFalse(sound.isChecked());
		assertEquals(android.R.drawable.button_onoff_indicator_off, shadowOf(sound.getIcon()).getCreatedFromResId());
		assertTrue(menu.findItem(R.id.gameMenuVib).isChecked());

		// Selecting the item saves sound on, and a new MainMenu shows the saved value, so the
		// toggle lasts across activities.
		m.onOptionsItemSelected(sound);
		assertTrue(new SettingsManager(m).getSounds());
		MainMenu next = Robolectric.setupActivity(MainMenu.class);
		menu = new RoboMenu(next);
		next.onCreateOptionsMenu(menu);
		next.onPrepareOptionsMenu(menu);
		assertTrue(menu.findItem(R.id.gameMenuSound).isChecked());
		assertEquals(android.R.drawable.button_onoff_indicator_on,
				shadowOf(menu.findItem(R.id.gameMenuSound).getIcon()).getCreatedFromResId());
	}

	@Test
	public void openingTheMenuStartsTheNewPacksCheck() {
		MainMenu m = Robolectric.setupActivity(MainMenu.class);
		// Setup alone, with no tap, must start NewPacksService; the start is read from the
		// application's shadow.
		Intent i = shadowOf(m.getApplication()).getNextStartedService();
		assertEquals(NewPacksService.class.getName(), i.getComponent().getClassName());
	}
}
