/*
 * Wraps a private SharedPreferences file with typed getters and setters for the last play time,
 * last update notice, sound, vibration, time limit and record values. Setters skip null arguments,
 * so a caller changes only the fields it passes, and each setter commits at once. The time-limit
 * spinner choices pair two parallel array resources, loaded when first needed and cached per
 * instance.
 */
package it.zaldalia.paranoiddifferenze;

import android.content.Context;
import android.content.SharedPreferences;

public class SettingsManager {
	private static final String PREF_FILE = "main";
	private static final String LAST_TIME_PLAYED = "lastTimePlayed";
	private static final String LAST_UPDATE_NOTIFY = "lastUpdateNotify";
	private static final String HITIME = "hiTime";
	private static final String HISCORE = "hiScore";
	
	private static final String HISCHEMES = "hiSchemes";
	private static final String SOUND = "sound";
	private static final String VIBRATION = "vibration";
	private static final String TIME_LIMIT = "timeLimit";
	
	/**
	 * 7*24*60*60*1000 = 604,800,000 ms, which still fits in int arithmetic before it is widened to
	 * long.
	 */
	private static final long WEEK_MS = 7 * 24 * 60 * 60 * 1000;
	
	private SharedPreferences prefs;
	private String[] timeLabels;
	private int[] timeValues;
	private Context context;
	
	public SettingsManager(Context context) {
		this.context = context;
		prefs = context.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
	}
	/**
	 * Set the last time user played, used to notify an update to the expansion packs
	 * after a week of absence
	 * @param time
	 */
	public void setLastTimePlayed(Long time) {
		SharedPreferences.Editor editor = prefs.edit();
		if (time != null) editor.putLong(LAST_TIME_PLAYED, time);
		editor.commit();
	}
	
	public long getLastTimePlayed() {
		return prefs.getLong(LAST_TIME_PLAYED, 0);
	}
	
	public boolean notPlayedForAWeek() {
		long lastTime = getLastTimePlayed();
		// With nothing stored the last time is 0, so this is true until a play time is saved.
		return System.currentTimeMillis() - lastTime > WEEK_MS;
	}
	
	/**
	 * Last time an update has been notified to the user
	 * @param time
	 */
	public void setLastUpdateNotify(Long time) {
		SharedPreferences.Editor editor = prefs.edit();
		if (time != null) editor.putLong(LAST_UPDATE_NOTIFY, time);
		editor.commit();
	}
	
	public long getLastUpdateNotify() {
		return prefs.getLong(LAST_UPDATE_NOTIFY, 0);
	}
	
	/**
	 * A null argument keeps that stored value; SchemePackList passes only the time limit.
	 */
	public void setOpt(Boolean sound, Boolean vibration, Integer timeLimit) {
		SharedPreferences.Editor editor = prefs.edit();
		if (sound != null) editor.putBoolean(SOUND, sound);
		if (vibration != null) editor.putBoolean(VIBRATION, vibration);
		if (timeLimit != null) editor.putInt(TIME_LIMIT, timeLimit);
		editor.commit();
	}
	public boolean getVibration() { return prefs.getBoolean(VIBRATION, true); }
	public boolean getSounds() { return prefs.getBoolean(SOUND, true); }
	/**
	 * With no stored value the limit defaults to 2*60 = 120.
	 */
	public int getTimeLimit() {	return prefs.getInt(TIME_LIMIT, 2*60); }
	
	/**
	 * Scans from the last entry for the stored limit and stops at index 0 if none matches. With
	 * values {60,120,180}, a limit of 120 gives 1 and a limit of 90 gives 0.
	 */
	public int getTimeLimitIndex() {
		if (timeValues == null)
			timeValues = context.getResources().getIntArray(R.array.spinnerTimeValues);
		int timeLimit = getTimeLimit();
		int i = timeValues.length - 1;
		while (!(timeValues[i] == timeLimit || i <= 0))
			i--;
		return i;
	}
	class STime {
		String label;
		int value;
		
		STime(String label, int value) {
			this.label = label;
			this.value = value;
		}
		
		public String toString() {
			return label;
		}
	}
	/**
	 * Arrays of different lengths give an empty choice array rather than a partial pairing.
	 */
	STime[] buildSpinnerTimeChoicesFromTheArrayResources() {
		STime[] arr;
		
		if (timeLabels == null) {
			timeLabels = context.getResources().getStringArray(R.array.spinnerTimeLabels);
			timeValues = context.getResources().getIntArray(R.array.spinnerTimeValues);
		}
			
		if (timeLabels.length != timeValues.length)
			arr = new STime[]{};
		else {
			arr = new STime[timeLabels.length];
			for (int i=0; i<timeLabels.length; i++)
				arr[i] = new STime(timeLabels[i], timeValues[i]);
		}
		
		return arr;
	}
	
	/**
	 * Best record for the best number of differences recognized
	 * @param score
	 * @param time
	 * @param schemes
	 */
	public void setRecord(Integer score, Long time, Integer schemes) {
		SharedPreferences.Editor editor = prefs.edit();
		if (score != null) editor.putInt(HISCORE, score);
		if (time != null) editor.putLong(HITIME, time);
		if (schemes != null) editor.putInt(HISCHEMES, schemes);
		editor.commit();
	}
	
	public int getHiScore() {
		return prefs.getInt(HISCORE, 0);
	}
	
	public long getHiTime() {
		return prefs.getLong(HITIME, 0);
	}
	
	/**
	 * Drops leftover milliseconds: 125,000 ms is 125 s, giving m = 2, s = 5 and "2m05s".
	 */
	public static String formatTime(long t) {
		int tot_sec = (int)(t / 1000); // ms -> sec
		int m = tot_sec / 60;
		int s = tot_sec % 60;

		return String.format("%dm%02ds", m, s);
	}
	
	public int getHiSchemes() {
		return prefs.getInt(HISCHEMES, 0);
	}
	
}
