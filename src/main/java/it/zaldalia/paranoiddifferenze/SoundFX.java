/*
 * Holds one shared SoundPool that plays up to three streams at once, and the sample ids of eight
 * loaded sounds indexed by the private constants. prepare must run before any play method, since
 * sSounds stays null until then; later prepare calls do nothing. Each play method plays its sample
 * once at full volume and normal rate.
 */
package it.zaldalia.paranoiddifferenze;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

public class SoundFX {
	private static final int TOTAL_SOUNDS = 8;
	private static boolean sLoaded = false;
	private static int[] sSounds;
	private static final SoundPool sSP;
	
	private static final int TAP = 0;
	private static final int BUMP = 1;
	private static final int RIGHT = 2;
	private static final int LASTONE = 3;
	private static final int WRONG = 4;
	private static final int WIN = 5;
	private static final int LOSE = 6;
	private static final int RECORD = 7;
	
	static {
		// The pool is created when the class loads, before any Context is available, and only the
		// samples wait for prepare.
		sSP = new SoundPool(3, AudioManager.STREAM_MUSIC, 0);
	}
	
	private SoundFX() {}
	
	/**
	 * The Context of the first call loads every sample; later calls keep those ids.
	 */
	public static void prepare(Context c) {
		// initialize only the first time
		if (!sLoaded) {
			sSounds = new int[TOTAL_SOUNDS];
			
			sSounds[TAP] = sSP.load(c, R.raw.tap04, 1);
			sSounds[BUMP] = sSP.load(c, R.raw.bump, 1);
			sSounds[RIGHT] = sSP.load(c, R.raw.ok02, 1);
			sSounds[WRONG] = sSP.load(c, R.raw.err03, 1);
			sSounds[WIN] = sSP.load(c, R.raw.win01, 1);
			sSounds[LOSE] = sSP.load(c, R.raw.los02, 1);
			sSounds[RECORD] = sSP.load(c, R.raw.win03, 1);
			sSounds[LASTONE] = sSP.load(c, R.raw.ok04, 1);
			
			sLoaded = true;
		}
	}
	
	public static void playTap() {
		// SoundPool.play arguments: left and right volume 1, priority 1, loop 0 for a single play,
		// rate 1.
		sSP.play(sSounds[TAP], 1, 1, 1, 0, 1);
	}
	
	public static void playBump() {
		sSP.play(sSounds[BUMP], 1, 1, 1, 0, 1);
	}
	
	public static void playRight() {
		sSP.play(sSounds[RIGHT], 1, 1, 1, 0, 1);
	}
	
	public static void playLastOne() {
		sSP.play(sSounds[LASTONE], 1, 1, 1, 0, 1);
	}
	
	public static void playWrong() {
		sSP.play(sSounds[WRONG], 1, 1, 1, 0, 1);
	}
	
	public static void playWin() {
		sSP.play(sSounds[WIN], 1, 1, 1, 0, 1);
	}
	
	public static void playLose() {
		sSP.play(sSounds[LOSE], 1, 1, 1, 0, 1);
	}
	
	public static void playRecord() {
		sSP.play(sSounds[RECORD], 1, 1, 1, 0, 1);
	}
}
