/*
 * Builds the main menu screen and sends each button or logo tap through one click handler. A tap
 * plays a sound when sounds are on, then opens the pack list, a stats or help dialog, or a web
 * page in the browser. The sound and vibration flags are read from SettingsManager in onStart and
 * toggled from the options menu, which also saves them back. Creating the screen also loads the
 * sound effects and starts NewPacksService, so a pack check runs each time this activity is
 * created.
 */
package it.zaldalia.paranoiddifferenze;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

public class MainMenu extends Activity implements View.OnClickListener {
	private SettingsManager settings;
	
	/**
	 * Cached copies of the stored options, reloaded in onStart so changes made on other screens
	 * show up when this screen returns.
	 */
	private boolean mSounds;
	private boolean mVibrate;
	
	/**
	 * Ids passed to showDialog; onCreateDialog builds each dialog once and onPrepareDialog runs
	 * before every display.
	 */
	private static final int DIALOG_STATS	= 0;
	private static final int DIALOG_HELP    = 1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		settings = new SettingsManager(this);
		setContentView(R.layout.mainmenu);

		findViewById(R.id.buttonPlay).setOnClickListener(this); 
		findViewById(R.id.buttonStats).setOnClickListener(this); 
		findViewById(R.id.buttonHelp).setOnClickListener(this); 
		findViewById(R.id.logoSite).setOnClickListener(this); 
		findViewById(R.id.logoSmall).setOnClickListener(this); 
		
		// Listeners are set just above, but clicks only arrive after onCreate returns, so the
		// sounds are loaded before onClick can call playTap.
		SoundFX.prepare(getApplicationContext()); 
		startService(new Intent(this, NewPacksService.class));
	}

	@Override
	protected void onStart() {
		super.onStart();
		mSounds = settings.getSounds();
		mVibrate = settings.getVibration();
	}
	
	@Override
	public void onClick(View v) {
		// The tap sound plays before the switch, so it also plays for views the switch does not
		// match.
		if(mSounds) SoundFX.playTap();
		
		switch(v.getId()) {
		// Both logos fall through to the same browser intent.
		case R.id.logoSmall:
		case R.id.logoSite:
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.devstudio.example")));
			break;
		case R.id.buttonPlay:
			startActivity(new Intent(this, SchemePackList.class));
			break;
		case R.id.buttonStats:
			showDialog(DIALOG_STATS);
			break;
		case R.id.buttonHelp:
			showDialog(DIALOG_HELP);
			break;
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = new Dialog(this);
		// Both stay 0 for any id other than the two constants; this class passes no others.
		int title = 0;
		int layout = 0;
		
		switch(id) {
		case DIALOG_STATS:
			title = R.string.diagTitleStats;
			layout = R.layout.dialogstats;
			break;
		case DIALOG_HELP:
			title = R.string.diagTitleHelp;
			layout = R.layout.dialoghelp;
			break;
		}
		
		dialog.setCancelable(true);
		// The layout must be set before the WebView lookup below, since findViewById searches the
		// dialog's content.
		dialog.setContentView(layout);
		dialog.setTitle(title);
		
		// The help page is loaded here only, because onCreateDialog runs just the first time a
		// given id is shown.
		if(id == DIALOG_HELP) {
			WebView v = (WebView) dialog.findViewById(R.id.helpWebView);
			
			v.loadUrl("file:///android_asset/" + getString(R.string.assetHelpFile));
		}
		
		return dialog;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		// Runs on every showDialog, so the stats dialog shows the current high score, scheme count
		// and formatted time each time.
		if(id == DIALOG_STATS) {
			TextView score = (TextView) dialog.findViewById(R.id.dialogHiScore);
			TextView schemes = (TextView) dialog.findViewById(R.id.dialogHiSchemes);
			TextView time = (TextView) dialog.findViewById(R.id.dialogHiTime);
			
			score.setText(Integer.toString(settings.getHiScore()));
			schemes.setText(Integer.toString(settings.getHiSchemes()));
			time.setText(SettingsManager.formatTime(settings.getHiTime()));
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = this.getMenuInflater();
		inflater.inflate(R.menu.gamemenu, menu);

		return true;
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		super.onPrepareOptionsMenu(menu);

		// Runs each time the menu opens, so each item's check mark and on/off icon match the
		// cached flags.
		MenuItem s = menu.findItem(R.id.gameMenuSound);
		MenuItem v = menu.findItem(R.id.gameMenuVib);
		
		s.setChecked(mSounds);
		s.setIcon(getOnOffIcon(mSounds));
		v.setChecked(mVibrate);
		v.setIcon(getOnOffIcon(mVibrate));

		return true;
	}
	
	private int getOnOffIcon(boolean on) {
		return on ? android.R.drawable.button_onoff_indicator_on : android.R.drawable.button_onoff_indicator_off;
	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The state is flipped first and then read back, so a checked sound item becomes
		// unchecked, mSounds becomes false, and setOpt gets false with null in the other two
		// positions.
		item.setChecked(!item.isChecked());
		
		switch(item.getItemId()) {
			case R.id.gameMenuSound:
				mSounds = item.isChecked();
				settings.setOpt(mSounds, null, null);
				break;
			case R.id.gameMenuVib:
				mVibrate = item.isChecked();
				settings.setOpt(null, mVibrate, null);
				break;
		}
		
		return super.onOptionsItemSelected(item);
	}
	
}
