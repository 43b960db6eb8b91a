package it.zaldalia.paranoiddifferenze;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Initial activity: opens the main menu and finishes.
 */
public class AndroiDifferenze extends Activity {
	
	/* (non-Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// No layout of its own: it hands over to the main menu and leaves the back stack.
		super.onCreate(savedInstanceState);
		startActivity(new Intent(this, MainMenu.class));
		finish();
	}

}
