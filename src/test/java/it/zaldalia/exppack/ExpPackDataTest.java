/*
 * Checks that a pack's install state is read only from what its folder holds. Each stateWith call
 * adds to files that earlier calls left in place, so the single test's assertions depend on
 * running in the order written.
 */
package it.zaldalia.exppack;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ExpPackDataTest {
	private final Context mContext = RuntimeEnvironment.getApplication();
	private final ExpPackData mPack = new ExpPackData("it.zaldalia.x;pack;http://www.packs.example/p.zip;Pack");

	private int stateWith(String... files) throws IOException {
		File dir = mPack.getExpPackDir(mContext);
		dir.mkdirs();
		for (String f : files)
			try (FileWriter w = new FileWriter(new File(dir, f))) {
				// The checklist names a.jpg and b.png, so the pack can read as installed only once
				// both exist; every other file gets a one-character body.
				w.write(f.equals(ExpPackData.CHECKLIST_FILENAME) ? "a.jpg\nb.png\n" : "x");
			}
		mPack.checkState(mContext);
		return mPack.getInstallState();
	}

	@Test
	public void theFolderTellsTheInstallState() throws IOException {
		mPack.checkState(mContext);
		assertEquals(ExpPackData.STATE_NOT_INST, mPack.getInstallState());
		assertEquals(ExpPackData.STATE_DOWNLOADING, stateWith("tmp.zip"));
		assertEquals(ExpPackData.STATE_UNZIPPING, stateWith("a.jpg"));
		// With tmp.zip gone and a.jpg left, loose files with no archive or checklist read as
		// broken, and so does a checklist whose b.png is still missing.
		new File(mPack.getExpPackDir(mContext), "tmp.zip").delete();
		assertEquals(ExpPackData.STATE_BROKEN, stateWith());
		assertEquals(ExpPackData.STATE_BROKEN, stateWith(ExpPackData.CHECKLIST_FILENAME));
		assertEquals(ExpPackData.STATE_INSTALLED, stateWith("b.png"));
	}
}
