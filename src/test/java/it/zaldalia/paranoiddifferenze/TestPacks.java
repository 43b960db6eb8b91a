package it.zaldalia.paranoiddifferenze;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import it.zaldalia.exppack.ExpPackReceiver;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.robolectric.shadows.ShadowSoundPool;

import packserver.PackServer;

/**
 * The stand-in pack server's files, and what the tests need to use them.
 */
final class TestPacks {
	static final File WWW = new File("stubs/packserver/www");

	private TestPacks() {}

	/**
	 * Unzips the stand-in server's free pack into the pack folder called name, as an install does.
	 */
	static File install(Context c, String name) throws IOException {
		File dir = new File(c.getExternalFilesDir(null), name);
		dir.mkdirs();
		try (ZipInputStream z = new ZipInputStream(new FileInputStream(new File(WWW, "downloads/caraibiincl.zip")))) {
			for (ZipEntry e; (e = z.getNextEntry()) != null;)
				Files.copy(z, new File(dir, e.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
		return dir;
	}

	/**
	 * Serves root on a free port and points the JVM's HTTP proxy at it.
	 */
	static PackServer serve(File root) throws IOException {
		PackServer s = new PackServer(root, 0);
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(s.getPort()));
		return s;
	}

	/**
	 * Runs the main looper while background tasks work, until done holds (10 s at most).
	 */
	static void idleUntil(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		assertTrue(done.getAsBoolean());
	}

	/**
	 * Whether the game's shared sound pool played the sound resource res since the last call.
	 */
	static boolean played(int res) throws ReflectiveOperationException {
		java.lang.reflect.Field pool = SoundFX.class.getDeclaredField("sSP");
		pool.setAccessible(true);
		ShadowSoundPool sounds = shadowOf((android.media.SoundPool) pool.get(null));
		boolean played = sounds.wasResourcePlayed(res);
		sounds.clearPlayed();
		return played;
	}

	/**
	 * Registers a second pack app's receiver, answering the poll with its own package.
	 */
	static void registerOtherPack(Context c) {
		IntentFilter f = new IntentFilter(ExpPackReceiver.ACTION_POLL_EXPPACKS);
		f.addCategory(Intent.CATEGORY_INFO);
		c.registerReceiver(new ExpPackReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				super.onReceive(new ContextWrapper(context) {
					@Override
					public String getPackageName() {
						return "it.zaldalia.otherpack";
					}
				}, intent);
			}

			@Override
			protected String getExpPackInfo() {
				return "otherpack;http://www.packs.example/downloads/otherpack.zip;Other pack";
			}
		}, f);
	}
}
