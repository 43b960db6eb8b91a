/*
 * Finds installed expansion packs by sending an ordered broadcast to which each pack's
 * ExpPackReceiver appends its entry. The collected strings are then parsed into ExpPackData, each
 * pack's install state is checked on disk, and the onPollDone hook is called. Until the first
 * answer arrives, getExpPackList returns null and isPollDone returns false.
 */
package it.zaldalia.exppack;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import java.util.ArrayList;

public class ExpPackManager {

	public static final String TAG = "ExpPackManager";
	
	private Context context;
	private boolean pollDone = false;
	private ArrayList<ExpPackData> expPackList;
	private ExpPackFinalReceiver receiver;

	public ExpPackManager(Context context) {
		this.context = context;
		receiver = new ExpPackFinalReceiver();
	}

	/**
	 * Poll is asynchronous. Result is retrieved with onPollDone method.
	 */
	public void poll() {
		Intent intent = new Intent(ExpPackReceiver.ACTION_POLL_EXPPACKS);
		intent.addCategory(Intent.CATEGORY_INFO);
		// From API 12 on, packs that have never been started would otherwise not receive the
		// broadcast.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1)
			intent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
		context.sendOrderedBroadcast(intent, null, receiver, null, 0, null,
				null);
	}

	/**
	 * Empty hook for subclasses; by the time it runs, every listed pack has its install state set.
	 */
	public void onPollDone() {
	}

	public boolean isPollDone() {
		return pollDone;
	}

	public ArrayList<ExpPackData> getExpPackList() {
		return expPackList;
	}
	
	private void pollDone() {
		for (ExpPackData epd : expPackList)
			epd.checkState(context);

		pollDone = true;
		onPollDone();
	}

	private class ExpPackFinalReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			expPackList = new ArrayList<ExpPackData>();

			Log.d(this.getClass().getSimpleName(),
					"N\u00b0 of exp packs that answered: " + getResultCode());
			ArrayList<String> expPackStrings = getResultExtras(true)
					.getStringArrayList(ExpPackReceiver.EXP_PACK_LIST_KEY);
			if (expPackStrings != null)
				for (String s : expPackStrings)
					expPackList.add(new ExpPackData(s));

			pollDone();
		}
	}
}
