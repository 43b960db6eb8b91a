/*
 * Drives the Game activity under Robolectric on a pack unzipped into external storage, checking
 * the countdown, hits and misses, hints, zoom, pause, win and time-out screens, rotation, scroll
 * sync, fling and the options menu. Each test calls start, which writes settings, installs the
 * pack, launches Game with that folder and runs what is already due. After that, game time moves
 * only when idle or frames advance the main looper's clock. Results are read back from view text
 * and visibility, shadow drawables and canvases, and the stored settings.
 */
package it.zaldalia.paranoiddifferenze;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.os.Vibrator;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLegacyCanvas;

@RunWith(RobolectricTestRunner.class)
public class GameTest {
	/** Centres of the 5 difference areas, the same in both pictures of the stand-in's pack. */
	private static final int[][] AREAS = {{40, 40}, {120, 50}, {220, 60}, {60, 180}, {240, 190}};
	/**
	 * Reads and writes the same stored preferences Game uses, so values set before start reach the
	 * activity and the records Game saves can be checked here.
	 */
	private final SettingsManager mSettings = new SettingsManager(RuntimeEnvironment.getApplication());
	private ActivityController<Game> mController;
	private Game mGame;

	/** Starts a 120 s game as the pack list does, on the stand-in server's pack. */
	private void start(boolean playedBefore) throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// Sounds and vibration on with a 120 s limit, so tests can check played sounds and the
		// vibrator and count down from 120.
		mSettings.setOpt(true, true, 120);
		// Without a last-played time Game opens with the long-press dialog over a pause curtain,
		// which would hold the timer the other tests measure.
		if (playedBefore)
			mSettings.setLastTimePlayed(System.currentTimeMillis());
		String dir = TestPacks.install(app, "caraibiincl").getAbsolutePath();
		// A one-element folder list means every scheme comes from this single pack.
		Intent i = new Intent(app, Game.class).putExtra(Game.COLL_NAME_LIST, new String[] {dir});
		mController = Robolectric.buildActivity(Game.class, i).setup();
		mGame = mController.get();
		// Runs the tasks Game posted while starting without moving the clock, so tests begin on a
		// loaded scheme.
		idle(0);
	}

	/**
	 * Advances the main looper's clock by ms and runs every task due by then; idle(0) runs only
	 * what is already due.
	 */
	private static void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	private String text(int id) {
		return ((TextView) mGame.findViewById(id)).getText().toString();
	}

	private int timer() {
		// The timer label holds whole seconds left as plain digits; parseInt fails the test on
		// anything else.
		return Integer.parseInt(text(R.id.timerLabel));
	}

	private void click(int id) {
		mGame.findViewById(id).performClick();
	}

	/** Long-presses the first picture where the unzoomed image has the point (x, y). */
	private void press(int x, int y) {
		FindItView v = (FindItView) mGame.findViewById(R.id.img1);
		// Maps image coordinates to view coordinates as the view draws them, scaling by the zoom
		// and subtracting the scroll: at zoom 2 with scroll (30, 0), point (40, 40) becomes (50,
		// 80).
		mGame.onLongPress(v, x * v.getZoom() - v.getScrollX(), y * v.getZoom() - v.getScrollY());
	}

	private void findAll() {
		// The 10 s spent here counts as time played; together with the 115 s idled later, it
		// pushes the total in the time-out test past 120000 ms.
		idle(10000);
		for (int[] a : AREAS)
			press(a[0], a[1]);
	}

	private int overlayImage(int id) {
		// Returns the resource id the overlay ImageView's drawable was created from, as recorded
		// by its shadow.
		return shadowOf(((ImageView) mGame.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	private int markersOn(int picture) {
		// Robolectric's legacy canvas records each draw call as text, so counting
		// "drawable/marker" in that text counts the markers drawn. The split limit of -1 keeps
		// trailing empty pieces, so a marker at the very end is still counted.
		Canvas c = new Canvas(Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888));
		mGame.findViewById(picture).draw(c);
		return ((ShadowLegacyCanvas) Shadow.extract(c)).getDescription().split("drawable/marker", -1).length - 1;
	}

	/**
	 * Runs ms of 16 ms frames as a device's renderer does: after a first frame that draws every
	 * picture, a picture is drawn again only once it has been invalidated.
	 */
	private static void frames(long ms, View... pictures) {
		// Frames fall at t = 0 and every 16 ms up to ms: frames(0, ...) draws once and
		// frames(3000, ...) draws 188 times.
		Canvas c = new Canvas(Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888));
		for (long t = 0; t <= ms; t += 16) {
			for (View v : pictures)
				if (t == 0 || v.isDirty())
					v.draw(c);
			// Each frame advances the clock 16 ms, so scroller animations and posted tasks move on
			// between draws.
			idle(16);
		}
	}

	@Test
	public void openingLoadsASchemeAndCountsDown() throws Exception {
		start(true);
		assertNotNull(((FindItView) mGame.findViewById(R.id.img1)).getBitmap());
		assertNotNull(((FindItView) mGame.findViewById(R.id.img2)).getBitmap());
		assertEquals("x5", text(R.id.labelErrors));
		assertEquals("x5", text(R.id.labelHint));
		View zoomIn = mGame.findViewById(R.id.buttonZoomIn);
		// The error label got a real width and the zoom-in button ends inside its parent, so the
		// layout left nothing off screen.
		assertTrue(mGame.findViewById(R.id.labelErrors).getWidth() > 0);
		assertTrue(zoomIn.getRight() <= ((View) zoomIn.getParent()).getWidth());
		int t = timer();
		// Either value is accepted, depending on whether the first tick has already run.
		assertTrue(t == 120 || t == 119);
		// 10.5 s must remove exactly 10 seconds; the extra half second keeps the tenth tick from
		// sitting on the boundary.
		idle(10500);
		assertEquals(t - 10, timer());
		// A returning player gets no dialog at start.
		assertEquals(null, ShadowDialog.getLatestDialog());
	}

	@Test
	public void aFirstGameShowsTheLongPressDialogPaused() throws Exception {
		start(false);
		AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(mGame.getString(R.string.dialogLongPress), shadowOf(d).getMessage().toString());
		assertEquals(View.VISIBLE, mGame.findViewById(R.id.overlay).getVisibility());
		assertEquals(mGame.getString(R.string.curtainPause), text(R.id.overlayMsg));
	}

	@Test
	public void aLongPressOnADifferenceMarksItOnBothPictures() throws Exception {
		start(true);
		press(40, 40);
		assertEquals("x4", text(R.id.labelErrors));
		assertEquals(1, markersOn(R.id.img1));
		assertEquals(1, markersOn(R.id.img2));
		assertTrue(TestPacks.played(R.raw.ok02));
	}

	@Test
	public void aWrongLongPressCostsFiveSecondsWithAnAlert() throws Exception {
		start(true);
		int t = timer();
		// (300, 120) lies away from every centre in AREAS, so this press is a miss.
		press(300, 120);
		// labelErrors counts the differences still to find, as the hit test's drop to x4 shows, so
		// a miss leaves it at x5.
		assertEquals("x5", text(R.id.labelErrors));
		assertEquals(View.VISIBLE, mGame.findViewById(R.id.redcurtain).getVisibility());
		// The miss vibrates for 100 ms.
		assertEquals(100, shadowOf((Vibrator) mGame.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
		assertTrue(TestPacks.played(R.raw.err03));
		idle(1500);
		// 1.5 s later the timer shows t − 6: five seconds of penalty plus one tick.
		assertEquals(t - 6, timer());
		assertEquals(View.GONE, mGame.findViewById(R.id.redcurtain).getVisibility());
	}

	@Test
	public void hintsMarkDifferencesUntilNoneAreLeft() throws Exception {
		start(true);
		// A hint finds one difference for the player: the hint count and the differences left both
		// drop to x4, and a marker shows on the second picture.
		click(R.id.buttonHint);
		assertEquals("x4", text(R.id.labelHint));
		assertEquals("x4", text(R.id.labelErrors));
		assertEquals(1, markersOn(R.id.img2));
		// Four more hints use up the stock and find the last difference, which wins the scheme;
		// tapping the overlay moves on to a new scheme with five differences.
		for (int i = 0; i < 4; i++)
			click(R.id.buttonHint);
		click(R.id.overlay);
		assertEquals("x5", text(R.id.labelErrors));

		// With no hints left, the button acts like a miss: the red curtain shows and no difference
		// is found.
		click(R.id.buttonHint);
		assertEquals("x0", text(R.id.labelHint));
		assertEquals("x5", text(R.id.labelErrors));
		assertEquals(View.VISIBLE, mGame.findViewById(R.id.redcurtain).getVisibility());
	}

	@Test
	public void zoomStepsThroughFourLevels() throws Exception {
		start(true);
		FindItView v = (FindItView) mGame.findViewById(R.id.img1);
		float fit = v.getZoom();
		assertFalse(mGame.findViewById(R.id.buttonZoomOut).isEnabled());
		// Three zoom-ins from the fitted zoom reach the top of four levels, each strictly larger,
		// and zoom-in is then disabled.
		for (int i = 0; i < 3; i++) {
			float z = v.getZoom();
			assertTrue(mGame.findViewById(R.id.buttonZoomIn).isEnabled());
			click(R.id.buttonZoomIn);
			assertTrue(v.getZoom() > z);
		}
		assertFalse(mGame.findViewById(R.id.buttonZoomIn).isEnabled());
		for (int i = 0; i < 3; i++)
			click(R.id.buttonZoomOut);
		// Three zoom-outs must land exactly on the fitted zoom, with delta 0, so the levels cannot
		// drift through rounding.
		assertEquals(fit, v.getZoom(), 0);
		assertFalse(mGame.findViewById(R.id.buttonZoomOut).isEnabled());
	}

	@Test
	public void pauseStopsTheTimerUntilATap() throws Exception {
		start(true);
		int t = timer();
		click(R.id.buttonPause);
		assertEquals(View.VISIBLE, mGame.findViewById(R.id.overlay).getVisibility());
		assertEquals(R.drawable.pause, overlayImage(R.id.overlayImage));
		// With the pause overlay up, 5 s pass without a tick.
		idle(5000);
		assertEquals(t, timer());
		click(R.id.overlay);
		assertEquals(View.GONE, mGame.findViewById(R.id.overlay).getVisibility());
		// After the tap resumes the game, 2.5 s remove 2 seconds.
		idle(2500);
		assertEquals(t - 2, timer());
	}

	@Test
	public void findingAllWinsAndTheNextSchemeHasLessTime() throws Exception {
		start(true);
		findAll();
		assertEquals(R.drawable.well_done, overlayImage(R.id.overlayImage));
		// The score text ends in " pts", and what remains must be a positive integer.
		assertTrue(Integer.parseInt(text(R.id.overlayScore).replace(" pts", "")) > 0);
		click(R.id.overlay);
		idle(0);
		assertEquals("x5", text(R.id.labelErrors));
		// The next limit is 93% of the last in milliseconds, cut to whole seconds: 120000 × 0.93 =
		// 111600 ms, shown as 111.
		assertEquals((int) (120000 * .93f) / 1000, timer());
	}

	@Test
	public void aRoundPlaysEachSchemeOnceThenStartsAgain() throws Exception {
		start(true);
		java.util.List<String> played = new java.util.ArrayList<String>();
		for (int i = 0; i < 3; i++) {
			// The shadow bitmap's description names the file it was decoded from, which tells
			// which of the pack's two schemes is showing.
			String picture = shadowOf(((FindItView) mGame.findViewById(R.id.img1)).getBitmap()).getDescription();
			played.add(picture.contains("s1_o.jpg") ? "s1" : "s2");
			findAll();
			click(R.id.overlay);
		}
		// The first two schemes must be the two different ones; after the third win the game still
		// shows a fresh scheme with five differences.
		assertTrue(played.subList(0, 2).containsAll(java.util.Arrays.asList("s1", "s2")));
		assertEquals("x5", text(R.id.labelErrors));
	}

	@Test
	public void timeOutShowsRecordWhenTheScoreBeatsTheBestElseLost() throws Exception {
		start(true);
		findAll();
		int score = Integer.parseInt(text(R.id.overlayScore).replace(" pts", ""));
		click(R.id.overlay);
		// 115 s is more than the 111 s the second scheme allows, so the game times out.
		idle(115000);
		assertEquals(R.drawable.great, overlayImage(R.id.overlayImage));
		assertEquals(score, mSettings.getHiScore());
		assertEquals(1, mSettings.getHiSchemes());
		// Time played is 10 s on the first scheme plus 111 s on the second, 121000 ms, which is
		// over 120000.
		assertTrue(mSettings.getHiTime() > 120000);
		click(R.id.overlay);
		// Tapping the end overlay closes the game.
		assertTrue(mGame.isFinishing());

		// A second game in the same test repeats the steps with the first game's record already
		// saved.
		start(true);
		findAll();
		click(R.id.overlay);
		idle(115000);
		// An equal score does not beat the saved best, so the time-up screen shows and the best
		// score is unchanged.
		assertEquals(R.drawable.time_is_up, overlayImage(R.id.overlayImage));
		assertEquals(mGame.getString(R.string.gameover), text(R.id.overlayMsg));
		assertEquals(score, mSettings.getHiScore());
	}

	@Test
	public void rotationLaysThePicturesSideBySideOrStacked() throws Exception {
		start(true);
		LinearLayout pictures = (LinearLayout) mGame.findViewById(R.id.layoutFIV);
		assertEquals(LinearLayout.VERTICAL, pictures.getOrientation());
		// The layout read before rotating must change its own orientation, so Game has to handle
		// the configuration change in place instead of being recreated.
		RuntimeEnvironment.setQualifiers("+land");
		mController.configurationChange();
		assertEquals(LinearLayout.HORIZONTAL, pictures.getOrientation());
		RuntimeEnvironment.setQualifiers("+port");
		mController.configurationChange();
		assertEquals(LinearLayout.VERTICAL, pictures.getOrientation());
	}

	@Test
	public void scrollingOnePictureScrollsTheOther() throws Exception {
		start(true);
		// Fully zoomed in, the picture is larger than the view, so there is room to scroll both
		// ways.
		for (int i = 0; i < 3; i++)
			click(R.id.buttonZoomIn);
		View v1 = mGame.findViewById(R.id.img1), v2 = mGame.findViewById(R.id.img2);
		int x = v1.getScrollX(), y = v1.getScrollY();
		long t = SystemClock.uptimeMillis();
		// A drag from (100, 100) to (60, 70) moves the content by 40 and 30 pixels, and the second
		// picture must end at the same scroll.
		v1.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
		v1.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 60, 70, 0));
		v1.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 60, 70, 0));
		assertTrue(v1.getScrollX() != x && v1.getScrollY() != y);
		assertEquals(v1.getScrollX(), v2.getScrollX());
		assertEquals(v1.getScrollY(), v2.getScrollY());
	}

	@Test
	public void aQuickFlingToTheEdgeRunsToItsEndOnBothPictures() throws Exception {
		start(true);
		for (int i = 0; i < 3; i++)
			click(R.id.buttonZoomIn);
		FindItView v1 = (FindItView) mGame.findViewById(R.id.img1), v2 = (FindItView) mGame.findViewById(R.id.img2);
		// One frame draws both pictures before any touch, as a device would.
		frames(0, v1, v2);
		long t = SystemClock.uptimeMillis();
		v1.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
		// Six moves of 6 px, 10 ms apart, make a 36 px swipe in 60 ms that ends at x 64, quick
		// enough to start a fling.
		for (int i = 1; i <= 6; i++)
			v1.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, 100 - 6 * i, 100, 0));
		v1.dispatchTouchEvent(MotionEvent.obtain(t, t + 70, MotionEvent.ACTION_UP, 64, 100, 0));
		// Because frames redraws a picture only when it is dirty, the fling moves on only if each
		// step invalidates the view again; 3 s gives it time to finish.
		frames(3000, v1, v2);
		for (FindItView v : new FindItView[] {v1, v2}) {
			assertTrue(v.getScroller().isFinished());
			// Each picture must rest at its own scroller's final x, so neither one stopped
			// part-way.
			assertEquals(v.getScroller().getFinalX(), v.getScrollX());
		}
	}

	@Test
	public void optionsMenuShowsAndFlipsTheSavedToggles() throws Exception {
		start(true);
		RoboMenu menu = new RoboMenu(mGame);
		mGame.onCreateOptionsMenu(menu);
		mGame.onPrepareOptionsMenu(menu);
		// start turned vibration on, so the item begins checked; selecting it saves it off, and
		// preparing the menu again swaps in the off indicator.
		MenuItem vib = menu.findItem(R.id.gameMenuVib);
		assertTrue(vib.isChecked());
		mGame.onOptionsItemSelected(vib);
		assertFalse(mSettings.getVibration());
		mGame.onPrepareOptionsMenu(menu);
		assertEquals(android.R.drawable.button_onoff_indicator_off, shadowOf(vib.getIcon()).getCreatedFromResId());
	}
}
