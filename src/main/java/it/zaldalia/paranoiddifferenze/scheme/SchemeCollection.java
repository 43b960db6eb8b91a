package it.zaldalia.paranoiddifferenze.scheme;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Collections;

public class SchemeCollection {
	private static final String ONE_OF_THREE_SUFFIXES = FindItScheme.ERRD_SUFF;	
	private File dir;
	private int numSchemes;
	
	private int n;
	private ArrayList<FindItScheme> schemePool;
	
	public SchemeCollection(Context c, String path) {
		dir = new File(path);
		File[] tmp = dir.listFiles(new FilenameFilter() {
			public boolean accept(File dir, String filename) {
				return filename.endsWith(ONE_OF_THREE_SUFFIXES);
			}
		});
		numSchemes = tmp.length;
		schemePool = new ArrayList<FindItScheme>(numSchemes);
		// Caricami 'sti schemi!
		// Only index the schemes for now
		int suffLength = ONE_OF_THREE_SUFFIXES.length();
		for(File f : tmp) {
			String fName = f.getName();
			String id = fName.substring(0, fName.length()-suffLength);
			Log.d("SchemeCollection","Loading scheme "+id);
			schemePool.add(new FindItScheme(c, dir, id));
		}
		
		newRound();
	}
	
	/**
	 * Pick a scheme from schemePool.
	 * 
	 * @return
	 * The next scheme of the round, or null if the round is over.
	 */
	public FindItScheme getRandScheme() {
		return (n==-1) ? null : schemePool.get(n--);
	}
	
	public int getLeftSchemes() {
		return n+1;
	}
	
	public void newRound() {
		n = numSchemes-1;
		Collections.shuffle(schemePool);
	}

	public int getNumSchemes() {
		return numSchemes;
	}
}
