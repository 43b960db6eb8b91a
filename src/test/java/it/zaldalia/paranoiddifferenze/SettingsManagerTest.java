/*
 * Checks that a saved time limit missing from the choices, here 100 s, gives index 0, the first
 * choice.
 */
package it.zaldalia.paranoiddifferenze;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SettingsManagerTest {
	private final SettingsManager mSettings = new SettingsManager(RuntimeEnvironment.getApplication());

	@Test
	public void aTimeLimitMissingFromTheChoicesSelectsTheFirst() {
		mSettings.setOpt(null, null, 100);
		assertEquals(0, mSettings.getTimeLimitIndex());
	}
}
