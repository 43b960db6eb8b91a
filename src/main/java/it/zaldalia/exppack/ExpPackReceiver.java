/*
 * Runs inside each expansion pack app to answer the ExpPackManager poll, adding this package's
 * entry to the list carried by the ordered broadcast.
 */
package it.zaldalia.exppack;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;

public abstract class ExpPackReceiver extends BroadcastReceiver {

	protected static final String TAG = ExpPackReceiver.class.getName();
	public static final String EXP_PACK_LIST_KEY = "exp_pack_list";
	// Action for pinging exppacks
	public static final String ACTION_POLL_EXPPACKS = "it.zaldalia.exppack.ACTION_POLL_EXPPACKS";
	
	@Override
	public void onReceive(Context context, Intent intent) {
		// The result code starts at 0 and goes up by one per answering pack, so the manager logs
		// it as the count.
		setResultCode(getResultCode() + 1);

		Bundle results = getResultExtras(true);
		ArrayList<String> expPacksList = results
				.getStringArrayList(EXP_PACK_LIST_KEY);
		if (expPacksList == null)
			expPacksList = new ArrayList<String>();
		
		String data = context.getPackageName() + ";" + getExpPackInfo();
		expPacksList.add(data);
		Log.i(TAG, "Answer from exppack " + data);
		results.putStringArrayList(EXP_PACK_LIST_KEY, expPacksList);
	}
	
	/**
	 * Must return "name;link;readable name", because ExpPackData splits the full entry on ';' into
	 * package, name, link and readable name.
	 */
	protected abstract String getExpPackInfo();
}
