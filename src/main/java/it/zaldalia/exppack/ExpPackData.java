package it.zaldalia.exppack;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Scanner;

public class ExpPackData {

	public static final String TAG = "ExpPackData";
	public static final int PKG = 0, NAME = 1, LINK = 2, READABLE_NAME = 3;
	public static final String TMP_ZIP_FILENAME = "tmp.zip", CHECKLIST_FILENAME = "checkList.exppack";
	public static final int STATE_INSTALLED = 0, STATE_NOT_INST = 1, STATE_DOWNLOADING = 2, STATE_UNZIPPING = 3,
			STATE_BROKEN = 4, STATE_TO_CHECK = 5;

	/**
	 * 'pkg' is the Application package name
	 */
	public final String pkg;
	/**
	 * 'name' is the name of the expansion pack directory
	 */
	public final String name;
	/**
	 * 'link' is the link from where the expansion file can be downloaded
	 */
	public final String link;
	/**
	 * 'readablename' is the expansion pack name that has to be displayed within
	 * the app
	 */
	public final String readableName;

	/**
	 * Stays STATE_TO_CHECK until checkState runs.
	 */
	private int installState = STATE_TO_CHECK;

	/**
	 * Expects "pkg;name;link;readableName", as built by ExpPackReceiver. Fewer than four
	 * ';'-separated fields throws ArrayIndexOutOfBoundsException, and extra fields are ignored.
	 */
	public ExpPackData(String data) {
		String[] s = data.split(";");
		pkg = s[PKG];
		name = s[NAME];
		link = s[LINK];
		readableName = s[READABLE_NAME];
	}

	public File getExpPackDir(Context c) {
		File packDir;
		// Before API 8 getExternalFilesDir is not available, so the same app-specific path is
		// built by hand under external storage.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
			File ext = Environment.getExternalStorageDirectory();
			packDir = new File(ext, "Android/data/" + c.getPackageName()
					+ "/files/" + name);
		} else
			packDir = new File(c.getExternalFilesDir(null), name);

		return packDir;
	}

	public void checkState(Context context) {
		File dir = getExpPackDir(context);

		int installState;
		File[] files = dir.listFiles();
		// check download state
		if (files == null || files.length <= 0)
			installState = STATE_NOT_INST;
		else {
			File zip = new File(dir, TMP_ZIP_FILENAME);
			// check STATE_DOWNLOADING or STATE_UNZIPPING
			if (zip.isFile()) {
				// tmp.zip with other files beside it means extraction has started. tmp.zip alone
				// means the download is still running.
				if (files.length > 1)
					installState = STATE_UNZIPPING;
				else
					installState = STATE_DOWNLOADING;
			} else {// check STATE_BROKEN or STATE_INSTALLED
				if (isPackIntact(dir, files))
					installState = STATE_INSTALLED;
				else
					installState = STATE_BROKEN;
			}
		}
		setInstallState(installState);
	}

	private boolean isPackIntact(File dir, File[] files) {
		boolean isIntact = false;
		// read checklist file
		Scanner s = null;
		try {
			s = new Scanner(new File(dir, CHECKLIST_FILENAME));
		} catch (FileNotFoundException e) {
			Log.i(TAG, e.getMessage());
			// A missing checklist makes the pack count as broken.
			return isIntact;
		}
		ArrayList<String> checkList = new ArrayList<String>();
		while (s.hasNextLine())
			checkList.add(s.nextLine());

		if (s.ioException() != null)
			Log.e(TAG, "IO Exception while scanning checklist file!");
		else {
			// check if all files in packlist are in the pack dir
			isIntact = true;
			// binarySearch needs a sorted array. File compares by path, so new File(dir, f)
			// matches a listFiles entry only when f names a direct child of dir.
			Arrays.sort(files);
			for (String f : checkList) {
				if (Arrays.binarySearch(files, new File(dir, f)) < 0) {// not in
																		// dir
					isIntact = false;
					break;
				}
			}
		}
		s.close();
		return isIntact;
	}

	public int getInstallState() {
		return installState;
	}

	public void setInstallState(int installState) {
		this.installState = installState;
	}

	@Override
	public String toString() {
		return readableName;
	}
}
