package it.zaldalia.paranoiddifferenze.scheme;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.io.StreamCorruptedException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

public class FindItScheme {

	// Files' suffixes:
	static final String ORIG_SUFF = "_o.jpg";
	static final String ERR_SUFF = "_e.png";
	static final String ERRD_SUFF = "_e.dat";

	// The files:
	private File mOrig;		//  .jpg of the original scheme
	private File mErr;		//  .png with the error tiles on transparent backgorund
	private File mErrd;	//  .dat with the error areas data

	// Scheme currently loaded:
	private Bitmap mImg1;
	private Bitmap mImg2;

	private Context mContext;

	// Errors:
	private List<Error>mErrors;
	private int mErrorsLeft;

	private String mIdString;

	FindItScheme(Context c, File dir, String idString) {
		mContext = c;
		mIdString = idString;
		mOrig = new File(dir, idString+ORIG_SUFF);
		mErr = new File(dir, idString+ERR_SUFF);
		mErrd = new File(dir, idString+ERRD_SUFF);
	}

	public String getIdString() {
		return mIdString;
	}

	/**
	 * Load the scheme files.
	 */
	public void buildScheme(int nErrs) {
		mErrors = getRandomErrors(nErrs);
		if(nErrs==0)
			nErrs=mErrors.size();
		mErrorsLeft=nErrs;
		Paint filterPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
		Bitmap orig = BitmapFactory.decodeFile(mOrig.getAbsolutePath());
		mImg1 = Bitmap.createBitmap(orig.getWidth(), orig.getHeight(), orig.getConfig());
		mImg2 = Bitmap.createBitmap(orig.getWidth(), orig.getHeight(), orig.getConfig());

		Canvas canv1 = new Canvas(mImg1);
		Canvas canv2 = new Canvas(mImg2);

		canv1.drawBitmap(orig, 0f, 0f, filterPaint);
		canv2.drawBitmap(orig, 0f, 0f, filterPaint);

		// The original is no longer needed once copied
		orig.recycle();		
		Bitmap errors = BitmapFactory.decodeFile(mErr.getAbsolutePath());

		// The errors goes randomly on one of the 2 imgs
		Random rand = new Random();
		int partitioning = rand.nextInt(nErrs);
		int index = 0;
		for(Error e : mErrors) {
			Canvas current = (index++<partitioning ) ? canv1 : canv2;
			current.drawBitmap(errors, e.area, e.area, filterPaint);
		}

		errors.recycle();
	}

	public Bitmap getImg1() {
		return mImg1;
	}

	public Bitmap getImg2() {
		return mImg2;
	}

	public void unloadScheme() {
		mImg1.recycle();
		mImg2.recycle();
		mImg2=null;
		mImg1=null;
		mErrors.clear();
		mErrors=null;
	}

	public boolean checkIfError(int x, int y, int range, int[] center) {
		boolean foundError = false;

		for(Error e : mErrors) {
			if(!e.isChecked() && e.checkError(x, y)){
				foundError = true;
				--mErrorsLeft;
				center[0] = e.area.centerX();
				center[1] = e.area.centerY();

				// He found the error. Congratulations!
				break;
			}
		}

		return foundError;
	}

	public void solveAnError(int[] center) {
		for(Error e : mErrors) {
			if(!e.isChecked()){
				e.checkError();
				--mErrorsLeft;
				center[0] = e.area.centerX();
				center[1] = e.area.centerY();

				break;
			}
		}
	}

	public int errorsLeft() {
		return mErrorsLeft;
	}

	private void loadErrors() {
		mErrors = new ArrayList<Error>();

		int[] tmp = new int[0];

		FileInputStream datFile = null;
		try {
			// Gets the data out of the .dat
			datFile = new FileInputStream(mErrd);
			ObjectInputStream datIn = new ObjectInputStream(datFile) {
				@Override
				protected Class<?> resolveClass(ObjectStreamClass desc)
						throws IOException, ClassNotFoundException {
					// The .dat only ever holds an int[] of area coordinates
					if(!int[].class.getName().equals(desc.getName()))
						throw new InvalidClassException(desc.getName(), "unexpected class in dat");
					return super.resolveClass(desc);
				}
			};

			tmp = (int[])datIn.readObject();
			datIn.close();

		} catch (StreamCorruptedException e) {
			Toast.makeText(mContext, "dat rotto", Toast.LENGTH_SHORT).show();
			e.printStackTrace();
		} catch (FileNotFoundException e) {
			Toast.makeText(mContext, "non trovo il dat", Toast.LENGTH_SHORT).show();
			e.printStackTrace();
		} catch (IOException e) {
			Toast.makeText(mContext, "non leggo il dat", Toast.LENGTH_SHORT).show();
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} finally {
			// Closes the file when reading failed too.
			try {
				if(datFile != null)
					datFile.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}


		// Initializes the errors 
		for(int index = 0; index < tmp.length; ) {
			int x1 = tmp[index++];
			int y1 = tmp[index++];
			int x2 = tmp[index++];
			int y2 = tmp[index++];

			mErrors.add(new Error(new Rect(x1, y1, x2, y2)));
		}
	}

	private List<Error> getRandomErrors(int nErrors) {
		loadErrors();

		Collections.shuffle(mErrors);
		int end = (nErrors==0) ? mErrors.size() : nErrors;
		return mErrors.subList(0, end);
	}

	/**
	 *  An error is an area.
	 *  @field area: the rectangular area containing the error
	 *  @field checked: whether the user has "checked" that area or not
	 */
	private static class Error {
		private Rect area;
		private boolean checked;

		public Error(Rect r) {
			area = r;
			checked = false;
		}

		/**
		 * 
		 * @param x,y
		 * @return checked
		 * @brief sets checked attr.
		 */
		private boolean checkError(int x, int y) {
			return (checked = area.contains(x,y));
		}

		private void checkError() {
			checked=true;
		}

		private boolean isChecked() {
			return checked;
		}
	}
}
