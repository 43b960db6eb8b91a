/*
 * Lists the expansion packs that ExpPackManager polls for, lets the user play one installed pack
 * or a mix of them, and downloads packs through a bound ExpPackDownloaderService. A pack button
 * either downloads at once or, with no service yet, parks its row in tmpExpPackView and binds, and
 * onServiceConnected then downloads that row. installSessions maps each pack name to its row, so
 * the service's listener callbacks, which carry that name as their id, can update the row's
 * install state, progress bar and a notification. The time-limit spinner writes straight to
 * SettingsManager, and the packs info dialog appears when SettingsManager reports a week without
 * play.
 */
package it.zaldalia.paranoiddifferenze;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.view.ContextMenu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import it.zaldalia.exppack.ExpPackData;
import it.zaldalia.exppack.ExpPackDataAdapter;
import it.zaldalia.exppack.ExpPackDownloaderService;
import it.zaldalia.exppack.ExpPackListItemView;
import it.zaldalia.exppack.ExpPackManager;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

import org.jaltanor.java.FileUtils;
import org.jaltanor.lib.services.DownloaderService;

/**
 * Lists the expansion packs, starts a pack or a mix of installed packs, and drives pack downloads
 * through ExpPackDownloaderService, setting the packs' install states as they go.
 */
public class SchemePackList extends ListActivity implements View.OnClickListener, AdapterView.OnItemSelectedListener  {
	/**
	 * Set only in onPollDone and handed to the adapter; getAvailablePacks reads it for the mix
	 * button.
	 */
	private ArrayList<ExpPackData> expPackList;
	private ExpPackDataAdapter adapter;
	private SettingsManager settings;
	
	// for the "expansion packs info" dialog 
	private static final int DIALOG_ABOUT_PACKS = 0;
	
	// EXP PACKS DOWNLOAD/INSTALL -->
	private ExpPackDownloaderService serviceHandle;
	/**
	 * Non-null once a bind has been requested; it stops a second connectService call and decides
	 * whether onDestroy unbinds.
	 */
	private ServiceConnection mConn;
    /**
     * Row whose button was pressed before the service was bound; onServiceConnected downloads it.
     * Only one row is held, so another click before the connection replaces it.
     */
    private ExpPackListItemView tmpExpPackView;
    /**
     * Pack name to row for each download or unzip under way; an entry is removed when the download
     * fails or the unzip finishes.
     */
    private HashMap<String, ExpPackListItemView> installSessions = new HashMap<String, ExpPackListItemView>();
    // <--
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.packlist);
		
		// The adapter and click listener are built only when the poll finishes, so the list stays
		// empty until then.
		ExpPackManager expPackManager = new ExpPackManager(this) {
			public void onPollDone() {
				expPackList = getExpPackList();
				adapter = new ExpPackDataAdapter(SchemePackList.this, 0, expPackList);
				adapter.setExpPackButtonClickListener(new ExpPackDataAdapter.ExpPackButtonClickListener() {
					public void onExpPackButtonClick(ExpPackListItemView expPackView) {
						if(serviceHandle == null){
							tmpExpPackView = expPackView;
							// A bind already under way downloads the parked row once it connects.
							if(mConn == null)
								connectService();
						} else{
							downloadAndUnpack(expPackView);
						}
					}
				});
				
				setListAdapter(adapter);
				adapter.notifyDataSetChanged();
			}
		};
		
		expPackManager.poll();
		findViewById(R.id.buttonGetPacks).setOnClickListener(this);
		findViewById(R.id.buttonMixPacks).setOnClickListener(this);
		registerForContextMenu(getListView());

		settings = new SettingsManager(this);
		Spinner spinnerTime = (Spinner) findViewById(R.id.spinnerTime);
		SettingsManager.STime[] items = settings.buildSpinnerTimeChoicesFromTheArrayResources();  
		ArrayAdapter<SettingsManager.STime> aa = new ArrayAdapter<SettingsManager.STime>(this, R.layout.spinner_time_view, android.R.id.text1, items);  
		aa.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);  
		spinnerTime.setAdapter(aa);  
		spinnerTime.setSelection(settings.getTimeLimitIndex());
		spinnerTime.setOnItemSelectedListener(this);
		
		// With no play time ever stored the saved value defaults to 0, so a first run also shows
		// the dialog.
		if (settings.notPlayedForAWeek())
			showDialog(DIALOG_ABOUT_PACKS);
		
	}
	// START THE SERVICE ------------->
	private void connectService() {

		// The service is both started and bound, so it keeps running after onDestroy unbinds and a
		// download can go on without this screen.
		mConn = new ServiceConnection() {
            public void onServiceConnected(ComponentName className, IBinder binder) {

                // The library's local binder hands back the service object itself; the cast
                // assumes the bound service is an ExpPackDownloaderService.
                serviceHandle = (ExpPackDownloaderService) ((DownloaderService.LocalBinder) binder).getService();
                serviceHandle.setEventListener(buildInstallerListener());
                Log.d("SchemePackList", "service connected");
                // Downloads the row parked by the click that started the bind.
                downloadAndUnpack(tmpExpPackView);

            }

            public void onServiceDisconnected(ComponentName className) {

                // mConn is left set, so a later click only parks its row instead of binding again.
                serviceHandle = null;
                Log.d("SchemePackList", "service disconnected");
            }
        };
        
        Log.d("SchemePackList", "connecting service");
        startService(new Intent(SchemePackList.this, ExpPackDownloaderService.class));
        bindService(new Intent(SchemePackList.this, ExpPackDownloaderService.class), mConn, BIND_AUTO_CREATE);
	}
	// <-------------

	@Override
	public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
		// save it immediately
		settings.setOpt(null, null, ((SettingsManager.STime) parent.getAdapter()
									.getItem(position)).value);	
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}

	/**
	 * Only an installed pack starts a game, as a list holding just its directory.
	 */
	protected void onListItemClick(ListView l, View v, int position, long id) {
		ExpPackData exppack = ((ExpPackListItemView)v).getData();
		
		if (exppack.getInstallState() != ExpPackData.STATE_INSTALLED)
			Toast.makeText(this, R.string.toastHaveYouInstalled, Toast.LENGTH_SHORT).show();
		else {
			String[] list = new String[] {exppack.getExpPackDir(this).getAbsolutePath()};
			play(list);
		}
	}

	/**
	 * Game receives absolute pack directory paths under COLL_NAME_LIST.
	 */
	private void play(String[] list) {
		Intent i = new Intent(this, Game.class);
		i.putExtra(Game.COLL_NAME_LIST, list);
		startActivity(i);
	}
	
	/**
	 * Collects the directories of installed packs only.
	 */
	private String[] getAvailablePacks() {
		ArrayList<String> tmp = new ArrayList<String>();
		for (ExpPackData pack: expPackList)
			if (pack.getInstallState() == ExpPackData.STATE_INSTALLED)
				tmp.add(pack.getExpPackDir(this).getAbsolutePath());
			
		String[] list = new String[tmp.size()];
		return tmp.toArray(list);
	}
	
	/**
	 * Only an activity that requested a bind unbinds; the started service itself is not stopped
	 * here.
	 */
	protected void onDestroy() {
		super.onDestroy();
		Log.d("SchemePackList", "destroying and unbinding service");
		if(mConn != null)
			unbindService(mConn);
	}
	
	//EXP PACS INSTALLATION ================== 
	private void downloadAndUnpack(ExpPackListItemView listItem) {
		ExpPackData packData = listItem.getData();
		URL packUrl;

		// A malformed link shows a toast and returns before any session entry is made.
		try {
			packUrl = new URL(packData.link);
		} catch(MalformedURLException e) {
			Toast.makeText(this, getResources().getString(R.string.broken_url), Toast.LENGTH_SHORT).show();
			return;
		}

		// The zip goes into the pack's own directory under a fixed temporary name.
		File tmpFile = new File(packData.getExpPackDir(this), ExpPackData.TMP_ZIP_FILENAME);
		// Registered before the download starts so the first callback finds the row by the pack
		// name.
		installSessions.put(packData.name, listItem);
		// serviceHandle is non-null here: one caller checks it and the other runs right after it
		// is set.
		serviceHandle.download(packData.name, packUrl, tmpFile);
	}

	// finds the visible list row showing the pack with the given name
	private ExpPackListItemView findListItemByExpPackName(String name) {
		// Only rows currently attached to the ListView are searched, so a pack scrolled off screen
		// gives null.
		ExpPackListItemView itemView = null;
		
		int itemsCount = getListView().getChildCount();

		for (int i = 0; i < itemsCount; i++) {
			ExpPackListItemView tmp = (ExpPackListItemView)getListView().getChildAt(i);

			if(tmp.getData().name.equals(name)) {
				itemView = tmp;
				break;
			}
		}

		return itemView;
	}

	/**
	 * An id missing from the map, such as one for a download this instance did not start, is
	 * looked up among the visible rows and cached when found. When no row matches, null is
	 * returned and callers skip the row but still post notifications.
	 */
	private ExpPackListItemView findListItemByInstallSessId(Object id) {
		ExpPackListItemView itemView = installSessions.get(id);

		if(itemView == null) {
			itemView = findListItemByExpPackName((String)id);

			if(itemView != null)
				installSessions.put((String)id, itemView);
			else
				Log.e("SchemePackList", "Looking for an exppack I know NOTHING about!!!!");
		}
		return itemView;
	}

	/**
	 * Each event updates the row's install state when the row can be found. Its notification id is
	 * the pack name's hashCode, so a later event for the same pack replaces the earlier
	 * notification.
	 */
	private ExpPackDownloaderService.InstallerListener buildInstallerListener() {
		return new ExpPackDownloaderService.InstallerListener() {
			// These select the notification text in shootNotification.
			private static final int START_DOWN = 0;
			private static final int STOP_DOWN = 1;
			private static final int START_UNZIP = 2;
			private static final int STOP_UNZIP = 3;

			// DOWNLOAD ---------------->
			public void onDownloadBeginning(Object id) {
				ExpPackListItemView listItem = findListItemByInstallSessId(id);

				if(listItem != null) {
					listItem.getData().setInstallState(ExpPackData.STATE_DOWNLOADING);
					listItem.refresh();
				}

				shootNotification(id.hashCode(), START_DOWN);
			}

			public void onDownloadProgressUpdate(Object id, int progress) {
				ExpPackListItemView listItem = findListItemByInstallSessId(id);

				if(listItem != null)
					listItem.getProgressBar().setProgress(progress);
			}

			// A successful download changes nothing here; its session entry stays for the unzip
			// callbacks.
			public void onDownloadFinish(Object id, int resultCode) {
				// a non-zero result code means the download failed
				if(resultCode != DownloaderService.RESULT_OK) {
					ExpPackListItemView listItem = findListItemByInstallSessId(id);

					if(listItem != null) {
						listItem.getData().setInstallState(ExpPackData.STATE_NOT_INST);
						listItem.refresh();
					}

					Toast.makeText(serviceHandle, getResources().getString(R.string.no_dl_or_write), Toast.LENGTH_SHORT).show();
					shootNotification(id.hashCode(), STOP_DOWN);
					// The failed download ends the session, so its entry is dropped.
					installSessions.remove(id);
				}
			}

			// UNZIP --------------->
			public void onUnzipBeginning(Object id) {
				ExpPackListItemView listItem = findListItemByInstallSessId(id);

				if(listItem != null) {
					listItem.getData().setInstallState(ExpPackData.STATE_UNZIPPING);
					listItem.refresh();
				}

				shootNotification(id.hashCode(), START_UNZIP);
			}

			public void onUnzipFinish(Object id, int resultCode) {
				ExpPackListItemView listItem = findListItemByInstallSessId(id);

				if(listItem != null) {
					if(resultCode != DownloaderService.RESULT_OK) {
						listItem.getData().setInstallState(ExpPackData.STATE_BROKEN);
						listItem.refresh();
					} else {
						// On success the state is recomputed from what checkState finds, not set
						// to installed directly.
						listItem.getData().checkState(serviceHandle);
						listItem.refresh();
					}
				}
				// A failed unzip tells of a broken download, as its row offers a redownload.
				shootNotification(id.hashCode(), resultCode != DownloaderService.RESULT_OK ? STOP_DOWN : STOP_UNZIP);
				// Every unzip end closes the session, whether or not the row was found.
				installSessions.remove(id);
			}

			// NOTIFICATIONS ---------->
			private void shootNotification(int id, int what) {
				// A what value outside the four cases leaves the text empty.
				String txt = "";

				switch(what) {
				case START_DOWN:
					txt = getResources().getString(R.string.start_download);
					break;
				case STOP_DOWN:
					txt = getResources().getString(R.string.broken_download);
					break;
				case START_UNZIP:
					txt = getResources().getString(R.string.start_unzip);
					break;
				case STOP_UNZIP:
					txt = getResources().getString(R.string.done_unzip);
					break;
				}

				NotificationManager mgr = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
				Notification notification = new Notification(R.drawable.icon, txt, System.currentTimeMillis());
				// Tapping opens MainMenu in a new task; request code and flags are 0.
				PendingIntent i = PendingIntent.getActivity(serviceHandle,
						0, new Intent(serviceHandle, MainMenu.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK),
						0);
				notification.setLatestEventInfo(serviceHandle, getResources().getString(R.string.notif_title), txt, i);
				// Auto-cancel removes the notification once it is tapped.
				notification.flags = Notification.FLAG_AUTO_CANCEL;
				mgr.notify(id, notification);
			}
		};
	}

	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.buttonMixPacks:
				String[] list = getAvailablePacks();
				// A mix needs at least two installed packs; with one or none a toast is shown
				// instead.
				if (list.length > 1)
					play(list);
				else
					Toast.makeText(this.getApplicationContext(), R.string.toastNoPacks, Toast.LENGTH_SHORT).show();
				
				break;
			case R.id.buttonGetPacks:
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pub:gamestudio.example")));
				break;
		}
	}
	
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		// The long-pressed row is the list item view, so its pack data drives both the header and
		// which items are enabled.
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		ExpPackData data = ((ExpPackListItemView)info.targetView).getData();
				
		View customHeader = getLayoutInflater().inflate(R.layout.contextmenuheader, null);
		((TextView)customHeader.findViewById(R.id.tvPack)).setText(data.readableName);
		menu.setHeaderView(customHeader);
		
		new MenuInflater(this).inflate(R.menu.schemepackcontext, menu);
		int state = data.getInstallState();
		// Uninstall is offered only for a not-installed pack whose package is not this app.
		// Deleting data is offered for every other state.
		if (state != ExpPackData.STATE_NOT_INST || data.pkg.equals(getPackageName()))
			menu.findItem(R.id.contextMenuUninst).setEnabled(false);
		if (state == ExpPackData.STATE_NOT_INST) 
			menu.findItem(R.id.contextMenuDelData).setEnabled(false);
	}
	
	/**
	 * Both actions act on the pack of the row that was long-pressed.
	 */
	public boolean onContextItemSelected(MenuItem item) {
		super.onContextItemSelected(item);
		AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		ExpPackData data = ((ExpPackListItemView)menuInfo.targetView).getData();

		switch(item.getItemId()) {
			case R.id.contextMenuUninst:
				// Asks the system to uninstall the package named by the pack's pkg field.
				startActivity(new Intent(Intent.ACTION_DELETE, Uri.parse("package:"+data.pkg)));
				break;
			case R.id.contextMenuDelData:
				deleteSchemePackFiles((ExpPackListItemView)menuInfo.targetView);
				break;
		}
		// Returns true for any item, including ids not handled above.
		return true;
	}
	 /**
	  * Only DIALOG_ABOUT_PACKS builds a dialog, with a message and a button that just closes it;
	  * any other id gives null.
	  */
	 @Override
	 protected Dialog onCreateDialog(int id) {
	     Dialog d = null;
	     switch(id) {
	     case DIALOG_ABOUT_PACKS:
	         AlertDialog.Builder builder = new AlertDialog.Builder(this);
	         builder.setMessage(R.string.dialogAboutPacks)
	                .setPositiveButton(R.string.dialogAboutPacksOk, null);
	         d = builder.create();
	         break;
	     }
	     return d;
	 }
	 
	 /**
	  * Deletes the pack directory off the UI thread behind a progress dialog that cannot be
	  * cancelled, then shows the result.
	  */
	 private void deleteSchemePackFiles(final ExpPackListItemView packView) {
		 new AsyncTask<File, Void, Boolean>() {
			 ProgressDialog d;
			 protected void onPreExecute() {
				 d = ProgressDialog.show(SchemePackList.this, null, 
						 SchemePackList.this.getString(R.string.deleting), true, false);
			 };

			protected Boolean doInBackground(File... params) {
				// The boolean result chooses the toast; the state is re-checked whatever it is.
				boolean deleted = FileUtils.deleteRecursiveNE(params[0]);
				// checkState runs here in the background, but the row refresh waits for
				// onPostExecute on the UI thread.
				packView.getData().checkState(getApplicationContext());
				return deleted;
			}

			protected void onPostExecute(Boolean result) {
				d.dismiss();
				int msg, l;
				// A failed delete gets the long toast so its message stays on screen longer.
				if (result) {
					msg = R.string.deleted;
					l = Toast.LENGTH_SHORT;
				} else {
					msg = R.string.notDeleted;
					l = Toast.LENGTH_LONG;
				}
				Toast.makeText(getApplicationContext(), msg, l).show();
				packView.refresh();
			};
			
		}.execute(packView.getData().getExpPackDir(getApplicationContext()));

	 }
}
