/*
 * Checks once per intent whether the server's test file has changed and posts a notification when
 * it has. IntentService runs onHandleIntent on a worker thread, so the blocking HEAD request is
 * allowed there. The flow checks for an active network, reads the Last-Modified time and compares
 * it with the time stored in SettingsManager. When the server time is newer, the service notifies
 * and stores that time. No network, an IOException or a bad date only logs and returns, leaving
 * the stored time unchanged.
 */
package it.zaldalia.paranoiddifferenze;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.http.AndroidHttpClient;
import android.util.Log;

import java.io.IOException;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpHead;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.cookie.DateParseException;
import org.apache.http.impl.cookie.DateUtils;

public class NewPacksService extends IntentService {
	private static final String TEST_FILE_URI = "http://www.devstudio.example/files/spotgame/testfile";
	private static final String TAG = "NewPacksService";
	
	public NewPacksService() {
		super("NewPacksService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if(!isConnectionActive()) {
			Log.d(TAG, "no connection.");
			return;
		}
		long lastModDate;
		
		try {
			lastModDate = getLastUpdate();
		} catch (IOException e) {
			Log.e(TAG, "IOException downloading lastupdate file.");
			return;
		} catch (DateParseException e) {
			Log.e(TAG, "Malformed Last-Modified value.");
			return;
		}
		
		SettingsManager settings = new SettingsManager(this);
		long lastNotifyMod = settings.getLastUpdateNotify();
		
		// A strict comparison, so an unchanged server date never notifies twice.
		if(lastNotifyMod < lastModDate) {
			shootNotify();
			// The time is stored only after notifying; on the next run with the same header, equal
			// values skip the notification.
			settings.setLastUpdateNotify(lastModDate);
		}
	}
	
	private boolean isConnectionActive() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
		
	    NetworkInfo ni = cm.getActiveNetworkInfo();
	    
	    // getActiveNetworkInfo returns null when there is no active network.
	    if(ni == null)
	    	return false;
	    else
	    	return ni.isConnected();
	}
	
	private long getLastUpdate() throws IOException, DateParseException {
		AndroidHttpClient httpClient =
			AndroidHttpClient.newInstance("ParanoidDifferenze");
			
		HttpUriRequest request = new HttpHead(TEST_FILE_URI);
		HttpResponse resp;
		long lastModDate;
		
		// The client is closed whether execute succeeds or throws; an exception then reaches
		// onHandleIntent's catch.
		try { resp = httpClient.execute(request); }
		finally { httpClient.close(); }
		
		Header lastMod = resp.getLastHeader("Last-Modified");								
		// A missing header yields 1, which counts as newer only if the stored value is below 1: a
		// stored 0 notifies once and stores 1, then 1 < 1 stops further notifications.
		if(lastMod != null)
			lastModDate = DateUtils.parseDate(lastMod.getValue()).getTime();
		else
			lastModDate = 1;
		
		Log.d(TAG, "last mod date: "+lastModDate);
		return lastModDate;
	}
	
	private void shootNotify() {
		NotificationManager mgr = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		
		String notifStr = getString(R.string.newPacksAvailable);
		Notification notification = new Notification(
				R.drawable.icon,
				notifStr,
				System.currentTimeMillis());
		
		Intent intent = new Intent(Intent.ACTION_VIEW,
				Uri.parse("market://search?q=pub:devstudio.example"));

		// FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from outside an
		// activity context.
		PendingIntent i = PendingIntent.getActivity(getApplicationContext(), 0, intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK), 0);
		notification.setLatestEventInfo(
				getApplicationContext(),
				getResources().getString(R.string.notif_title),
				notifStr,
				i);
            
		// Auto-cancel removes the notification when it is tapped; the fixed id 0 replaces any
		// earlier one.
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		mgr.notify(0, notification);
	}
}
