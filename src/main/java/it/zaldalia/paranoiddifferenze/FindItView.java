/*
 * Draws markers on top of the zoomable picture. Up to 25 points are kept in image coordinates as
 * interleaved x,y pairs in one array. putMarker appends a point and redraws, and setBitmap clears
 * the points so they never outlive their picture. onDraw paints the picture first and then the
 * marker bitmap centred on each point.
 */
package it.zaldalia.paranoiddifferenze;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.util.Log;

import org.jaltanor.lib.widgets.ZoomImageView;

public class FindItView extends ZoomImageView {

	private final int MAX_MARKERS = 25;
	/**
	 * Slot 2*i holds the x of marker i and slot 2*i+1 holds its y.
	 */
	private int[] mMarkers = new int[MAX_MARKERS * 2];
	private int mMarkersCount;
	private Bitmap mMarkerBmp;
	
	public FindItView(Context context) {
		this(context, null);
	}
	
	public FindItView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		this.setLongPressEnabled(true);
		this.setFadingEdgeLength(10);
	}

	public void setMarkerBitmap(Bitmap marker) {
		mMarkerBmp = marker;
		invalidate();
	}
	
	public void putMarker(int x, int y) {
		if(mMarkersCount >= MAX_MARKERS)
			Log.e("FindItView", "MAX_MARKERS (" + MAX_MARKERS + ") reached");
		else {
			mMarkers[mMarkersCount * 2] = x;
			mMarkers[mMarkersCount * 2 + 1] = y;
			mMarkersCount++;
			invalidate();
		}
	}
	
	/* (non-Javadoc)
	 * @see org.jaltanor.lib.widgets.ZoomImageView#setBitmap(android.graphics.Bitmap)
	 */
	@Override
	public void setBitmap(Bitmap b) {
		mMarkersCount = 0;
		super.setBitmap(b);
	}

	/* (non-Javadoc)
	 * @see org.jaltanor.lib.widgets.ZoomImageView#onDraw(android.graphics.Canvas)
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float x, y;
		for(int i = 0; i < mMarkersCount * 2;) {
			// The point is scaled by the current zoom and then shifted by half the marker size to
			// centre it; point (100, 40) at zoom 2 with a 20x20 marker is drawn at (190, 70).
			x = mMarkers[i++] * getZoom() - mMarkerBmp.getWidth() / 2;
			y = mMarkers[i++] * getZoom() - mMarkerBmp.getHeight() / 2;
			canvas.drawBitmap(mMarkerBmp, x, y, null);
		}
	}
}
