/*
 * A bound Android service that downloads URLs into files on background AsyncTasks and reports
 * begin, progress and finish events to one optional listener. A client binds, gets the service
 * through LocalBinder, sets a listener, then calls download with an id of its choosing, and that
 * id comes back in every callback. Each running task stays in mDownloads until it finishes, and
 * the service stops itself once the list is empty. Listener callbacks come from AsyncTask's
 * main-thread hooks.
 */
package org.jaltanor.lib.services;

import android.app.Service;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

public class DownloaderService extends Service {
	/**
	 * A download returns this when any IOException happens while connecting, reading or writing.
	 */
	public static final int RESULT_BADDOWNLOAD = -1;
	public static final int RESULT_OK=0;
	
	/**
	 * Holds the value returned by execute, which is the task itself, so downloadFinish can remove
	 * a task by identity.
	 */
	protected ArrayList<AsyncTask> mDownloads;
	private LocalBinder mBinder = new LocalBinder();
	protected EventListener mListener;

	public interface EventListener {
		void onDownloadProgressUpdate(Object id, int progress);
		void onDownloadBeginning(Object id);
		void onDownloadFinish(Object id, int result);
	}
	
	public class LocalBinder extends Binder {
		public DownloaderService getService() {
			return  DownloaderService.this;
		}
	}
	
	public void setEventListener(EventListener l) {
		mListener=l;
	}
	
	public void unsetEventListener() {
		mListener=null;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		mDownloads = new ArrayList<AsyncTask>();
	}
	
	/**
	 * Creating the task throws IllegalArgumentException for a null url or file, so nothing is
	 * added to mDownloads in that case.
	 */
	public synchronized void download(Object id, URL url, File saveFile) {
		DownloadTask dt = new DownloadTask(id, url, saveFile);
		mDownloads.add(dt.execute());
	}

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	@Override
	public void onDestroy() {
		Log.d("DownloaderService","destroyed");
		mListener=null;
		super.onDestroy();
	}

	protected void downloadProgressUpdate(Object id, int value) {
		if(mListener!=null)
			mListener.onDownloadProgressUpdate(id, value);
	}
	
	protected void downloadBegin(Object id) {
		if(mListener!=null)
			mListener.onDownloadBeginning(id);
	}
	
	/**
	 * If this was the last pending download, the service stops itself, even if a client is still
	 * bound.
	 */
	protected void downloadFinish(AsyncTask task, Object id, int result, File saveFile) {
		if(mListener!=null)
			mListener.onDownloadFinish(id,result);
		mDownloads.remove(task);
		if(mDownloads.isEmpty()) {
			stopSelf();
		}
	}

	private class DownloadTask extends AsyncTask<Void, Integer, Integer> {
		private URL url;
		private File saveFile;
		private Object id;

		private DownloadTask(Object id, URL url, File saveFile) {
			// A null id is accepted and is passed back unchanged in the callbacks.
			if(url==null||saveFile==null)
				throw new IllegalArgumentException("nulls not accepted");

			this.id=id;
			this.url=url;
			this.saveFile=saveFile;
		}
		
		@Override
		protected void onPreExecute() {
			downloadBegin(id);
		}

		@Override
		protected Integer doInBackground(Void... values) {
			BufferedInputStream input = null;
			FileOutputStream output = null;
			try {
				URLConnection conn= url.openConnection();
				conn.connect();
				// This is -1 when the server sends no length, and then no progress is published.
				int lenghtOfFile = conn.getContentLength();
				File saveDir = saveFile.getParentFile();
				saveDir.mkdirs();
				long total = 0;
				input = new BufferedInputStream(url.openStream());
				output = new FileOutputStream(saveFile);
				byte data[] = new byte[1024];
				int count;
				
				for(;(count = input.read(data)) != -1;) {
					// total is a long so total*100 cannot overflow on large files; for example,
					// 512 of 2048 bytes gives 25.
					total+=count;
					// Progress is only known when the server reports the length
					if(lenghtOfFile > 0)
						publishProgress((int) (total*100/lenghtOfFile));
					output.write(data,0, count);
				}

				output.flush();
				output.close();
				input.close();
			} catch (IOException ioe) {
				ioe.printStackTrace();
				return RESULT_BADDOWNLOAD;
			} finally {
				// Closes both streams when a read or write failed too; a second close does nothing.
				try {
					if(output != null)
						output.close();
					if(input != null)
						input.close();
				} catch (IOException ioe) {
					ioe.printStackTrace();
				}
			}
			return RESULT_OK;
		}

		@Override
		protected void onProgressUpdate (Integer... values) {
			downloadProgressUpdate(id, values[0]);
		}
		
		@Override
		protected void onPostExecute (Integer result) {
			// Reports the result first and then unregisters this task, which may stop the service.
			downloadFinish(this, id, result, saveFile);
		}
	}
}
