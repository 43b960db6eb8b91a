/*
 * Binds each ExpPackData to an ExpPackListItemView row and sends that row's button clicks to the
 * one listener its owner registers.
 */
package it.zaldalia.exppack;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.ArrayList;

public class ExpPackDataAdapter extends ArrayAdapter<ExpPackData> {

	ExpPackButtonClickListener expPackButtonClickListener;
	
	public ExpPackDataAdapter(Context context, int textViewResourceId,
			ArrayList<ExpPackData> objects) {
		super(context, textViewResourceId, objects);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Recycled rows are reused as they are; the cast holds because getView only ever returns
		// ExpPackListItemView rows.
		ExpPackListItemView tmp = (ExpPackListItemView) convertView;
		if (tmp == null)
			tmp = new ExpPackListItemView(getContext());
		final ExpPackListItemView row = tmp;

		ExpPackData packData = getItem(position);
		row.setExpPackData(packData, new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The field is read at click time, so a listener set after the rows exist still
				// gets clicks, and with none set a click does nothing.
				if (expPackButtonClickListener != null)
					expPackButtonClickListener.onExpPackButtonClick(row);
			}
		});
		
		return row;
	}

	public void setExpPackButtonClickListener(ExpPackButtonClickListener l) {
		expPackButtonClickListener = l;
	}
	
	public interface ExpPackButtonClickListener {
		void onExpPackButtonClick(ExpPackListItemView v);
	}
}
