/*
 * Checks that the launcher activity forwards straight to MainMenu. Setting it up through its
 * lifecycle must start MainMenu and leave the launcher finishing.
 */
package it.zaldalia.paranoiddifferenze;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app as its launcher does.
 */
@RunWith(RobolectricTestRunner.class)
public class AndroiDifferenzeTest {

	@Test
	public void launcherOpensTheMainMenuAndFinishes() {
		AndroiDifferenze a = Robolectric.setupActivity(AndroiDifferenze.class);
		// Takes the first intent the launcher started, so an earlier different start would fail
		// the class check.
		Intent started = shadowOf(a).getNextStartedActivity();
		assertEquals(MainMenu.class.getName(), started.getComponent().getClassName());
		assertTrue(a.isFinishing());
	}
}
