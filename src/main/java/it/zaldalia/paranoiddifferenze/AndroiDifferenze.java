package it.zaldalia.paranoiddifferenze;

import android.app.Activity;
import android.os.Bundle;

/**
 * Initial activity.
 */
public class AndroiDifferenze extends Activity {
	
	/* (non-Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Only delegates to the superclass; no layout or state is set up here.
		super.onCreate(savedInstanceState);
	}

}
