/*
 * Extends the downloader service so that a finished download is unpacked in place. downloadFinish
 * replaces the download task in mDownloads with an UnzipTask, which extracts on a background
 * thread and reports through unzipFinished. Listener callbacks mark the end of the download, the
 * start of the unzip and the end of the unzip. The service stops itself once mDownloads is empty,
 * whether after a failed download or after a finished unzip.
 */
package it.zaldalia.exppack;

import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.jaltanor.java.FileUtils;
import org.jaltanor.lib.services.DownloaderService;

public class ExpPackDownloaderService extends DownloaderService {

	/**
	 * UnzipTask returns this when reading or writing the archive throws, including when an entry
	 * points outside the pack dir.
	 */
	public static final int RESULT_BADUNZIP = -2;
	
	@Override
	protected void downloadFinish(AsyncTask task, Object id, int result,
			File saveFile) {
		if (mListener != null)
			mListener.onDownloadFinish(id, result);

		// Result 0 means the download succeeded and extraction starts, its task taking the
		// download's place. On any other result the partial file is deleted, and the service
		// stops once no tasks remain.
		if (result == RESULT_OK)
			mDownloads.set(mDownloads.indexOf(task), (new UnzipTask(id, saveFile)).execute());
		else {
			mDownloads.remove(task);
			saveFile.delete();
			if (mDownloads.isEmpty())
			stopSelf();
		}
	}

	/**
	 * Runs on the main thread from onPreExecute; the listener must implement InstallerListener or
	 * the cast fails.
	 */
	protected void startUnzip(Object id) {
		if (mListener != null)
			((InstallerListener) mListener).onUnzipBeginning(id);
	}

	protected void unzipFinished(AsyncTask task, Object id, int result,
			File saveFile) {
		// On success only the archive is removed; on any other result the whole folder holding it
		// goes, so a half-extracted pack leaves nothing behind.
		if (result == RESULT_OK)
			saveFile.delete();
		else
			try {
				FileUtils.deleteRecursive(saveFile.getParentFile());
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}

		if (mListener != null)
			((InstallerListener) mListener).onUnzipFinish(id, result);

		mDownloads.remove(task);
		if (mDownloads.isEmpty())
			stopSelf();
	}

	class UnzipTask extends AsyncTask<Void, Integer, Integer> {

		Object id;
		File saveFile;

		public UnzipTask(Object id, File saveFile) {
			super();
			this.id = id;
			this.saveFile = saveFile;
		}

		@Override
		protected void onPreExecute() {
			startUnzip(id);
		}

		@Override
		protected Integer doInBackground(Void... v) {
			FileInputStream input = null;
			try {
				input = new FileInputStream(saveFile);
				File baseDir = saveFile.getParentFile();
				String basePath = baseDir.getCanonicalPath();
				
				ZipEntry entry;
				ZipInputStream zin = new ZipInputStream(
						new BufferedInputStream(input));
				int unpackedFiles = 0;
				while ((entry = zin.getNextEntry()) != null) {
					File oFile = new File(baseDir, entry.getName());
					// refuse entries that would end up outside the pack dir
					String outPath = oFile.getCanonicalPath();
					// Canonical paths resolve ".." and links: an entry "../x" in pack dir /p
					// resolves to a sibling of /p, matches neither test and aborts the whole
					// unzip.
					if (!outPath.equals(basePath)
							&& !outPath.startsWith(basePath + File.separator))
						throw new IOException("Zip entry outside pack dir: "
								+ entry.getName());
					if (entry.isDirectory())
						oFile.mkdirs();
					else {
						int count;
						int BUFFER = 2048;
						byte[] data = new byte[BUFFER];
						// An archive may list a nested file without an entry for its folder.
						oFile.getParentFile().mkdirs();
						FileOutputStream output = new FileOutputStream(oFile);
						BufferedOutputStream dest = new BufferedOutputStream(
								output, BUFFER);
						try {
							while ((count = zin.read(data, 0, BUFFER)) != -1)
								dest.write(data, 0, count);

							dest.flush();
						} finally {
							dest.close();
						}

						unpackedFiles++;
					}
				}

				Log.d("UnzipTask", "Unpacked files: " + unpackedFiles);
				// An archive with no entries, or with only folder entries, yields -1, which
				// unzipFinished treats as a failure and deletes the pack dir.
				if (unpackedFiles == 0)
					return -1;
				else {
					zin.close();

					// Delete temp zip file happily
					boolean deleted = saveFile.delete();
					Log.d("UnzipTask", "Temp zip file was happily deleted: " + deleted);

					return RESULT_OK;
				}

			} catch (IOException e) {
				e.printStackTrace();
				return RESULT_BADUNZIP;
			} finally {
				// Releases the archive on the -1 and error paths too; a second close does nothing.
				try {
					if (input != null)
						input.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		@Override
		protected void onPostExecute(Integer result) {
			// Runs back on the main thread, where mDownloads and the listener are touched.
			unzipFinished(this, id, result, saveFile);
		}
	}

	public interface InstallerListener extends DownloaderService.EventListener {

		void onUnzipBeginning(Object id);

		void onUnzipFinish(Object id, int result);
	}
}
