/*
 * A list row showing one expansion pack's app icon, its readable name, an action button and a
 * progress bar, laid out according to the pack's install state. setExpPackData stores the data and
 * the click handler, then calls refresh. refresh must be called again whenever the state changes.
 * Callers reach the bar and the button through the getters to show progress.
 */
package it.zaldalia.exppack;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class ExpPackListItemView extends RelativeLayout {

	private ImageView icon;
	private TextView label;
	private Button button;
	private ProgressBar bar;

	private ExpPackData packData;
	private View.OnClickListener buttonListener;

	public ExpPackListItemView(Context context) {
		super(context);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.exp_pack_list_item, this);
		
		icon = (ImageView) findViewById(R.id.expPackItemIcon);
		label = (TextView) findViewById(R.id.expPackItemLabel);
		button = (Button) findViewById(R.id.expPackItemButton);
		bar = (ProgressBar) findViewById(R.id.expPackItemProgressBar);
	}

	public void setExpPackData(ExpPackData packData,
			View.OnClickListener buttonListener) {
		this.packData = packData;
		this.buttonListener = buttonListener;
		
		Drawable iconDrawable;
		try {
			// The icon comes from the app named by pkg; if that package isn't installed, a stock
			// info icon is shown instead.
			iconDrawable = getContext().getPackageManager()
					.getApplicationIcon(packData.pkg);
		} catch (PackageManager.NameNotFoundException e) {
			Log.e("ExpPack", "Couldn't retrieve Application Icon for " + packData.pkg);
			iconDrawable = getResources().getDrawable(android.R.drawable.ic_dialog_info);
		}
		icon.setImageDrawable(iconDrawable);
		label.setText(packData.readableName);
		refresh();
	}

	/**
	 * Returns false and changes nothing until setExpPackData has been called. STATE_TO_CHECK has
	 * no case, so the views keep whatever the previous state set.
	 */
	public boolean refresh() {
		boolean result = false;
	
		if (packData != null) {
			switch (packData.getInstallState()) {
			case ExpPackData.STATE_INSTALLED:
				button.setVisibility(GONE);
				button.setOnClickListener(null);
				bar.setVisibility(GONE);

				break;
			case ExpPackData.STATE_NOT_INST:
				button.setText(getResources().getString(R.string.download));
				button.setVisibility(VISIBLE);
				// Only the not-installed and broken states attach the click handler. The installed
				// state clears it, and the two busy states just disable the button.
				button.setOnClickListener(buttonListener);
				button.setEnabled(true);
				bar.setVisibility(GONE);

				break;
			case ExpPackData.STATE_DOWNLOADING:
				// Determinate with a max of 100, so the caller can set a value from 0 to 100
				// through getProgressBar.
				bar.setIndeterminate(false);
				bar.setMax(100);
				bar.setVisibility(VISIBLE);
				bar.invalidate();

				button.setText(getResources().getString(R.string.download));
				button.setVisibility(VISIBLE);
				button.setEnabled(false);

				break;
			case ExpPackData.STATE_UNZIPPING:
				// UnzipTask publishes no progress, so the bar only spins.
				bar.setIndeterminate(true);
				bar.setVisibility(VISIBLE);
				bar.invalidate();

				button.setText(getResources().getString(R.string.download));
				button.setVisibility(VISIBLE);
				button.setEnabled(false);

				break;
			case ExpPackData.STATE_BROKEN:
				button.setText(getResources().getString(R.string.redownload));
				button.setVisibility(VISIBLE);
				button.setOnClickListener(buttonListener);
				button.setEnabled(true);
				bar.setVisibility(GONE);

				break;
			}
			result = true;
		}
		
		return result;
	}
	
	public ExpPackData getData() {
		return packData;
	}
	
	public ProgressBar getProgressBar() {
		return bar;
	}
	
	public Button getButton() {
		return button;
	}
}
