/*
 * Shows one bitmap scaled by a zoom factor and lets the user pan it by dragging and flinging,
 * storing the pan in the View's own scroll offset. Any change of bitmap, view size or zoom
 * recomputes the per-axis scroll bounds. Every scroll goes through the overridden scrollTo, which
 * clamps to those bounds and reports when an axis first reaches an edge. A fling runs in a
 * Scroller that onDraw steps each frame, and a touch down stops it. Listeners let other code
 * follow taps, scrolls, flings and aborts.
 */
package org.jaltanor.lib.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

import it.zaldalia.paranoiddifferenze.R;

/**
 * Componente ImageView istandabile
 */
public class ZoomImageView extends View {
	/**
	 * Shared by every instance; bitmap filtering smooths the image when the zoom is not 1.
	 */
	private static final Paint mPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
	private final GestureDetector mGD;

	private Bitmap mBitmap;
	private final Scroller mScroller;
	/**
	 * Scroll range per axis, filled by calculateScrollBounds.
	 */
	private int mMaxScrollX;

	private int mMinScrollX;
	private int mMaxScrollY;
	private int mMinScrollY;

	private Matrix mImageMatrix = new Matrix();
	/**
	 * Uniform scale copied into mImageMatrix; a value of 0 makes calculateScrollBounds replace it
	 * with the fit zoom.
	 */
	private float mZoom;

	private OnTapListener tapListener;
	private OnLongPressListener longPressListener;
	private OnScrollListener scrollListener;
	private OnFlingListener flingListener;
	private OnAbortAnimationListener abortAnimationListener;
	private OnReachedBoundsListener reachedBoundsListener;

	public void setOnTapListener(OnTapListener l) {this.tapListener = l;}
	public void setOnLongPressListener(OnLongPressListener l) {this.longPressListener = l;}
	public void setOnScrollListener(OnScrollListener l) {this.scrollListener = l;}
	public void setOnFlingListener(OnFlingListener l) {this.flingListener = l;}
	public void setOnAbortAnimationListener(OnAbortAnimationListener l) {this.abortAnimationListener = l;}
	public void setOnReachedBoundsListener(OnReachedBoundsListener l) {this.reachedBoundsListener = l;}

	public ZoomImageView(Context c) {this(c, null);}
	public ZoomImageView(Context c, AttributeSet attributeSet) {
		super(c, attributeSet);
		final TypedArray ta = c.obtainStyledAttributes(attributeSet, R.styleable.ZoomImageView, 0, 0);
		Drawable d = ta.getDrawable(0);
		if(d != null) {
			// onDraw can only draw a Bitmap, so any other drawable type is refused.
			if(!(d instanceof BitmapDrawable))throw new IllegalArgumentException("Only Bitmap Drawables!!!!!!");
			setBitmap(((BitmapDrawable)d).getBitmap());
		}
		mGD = buildGestureDetector();
		// Long press starts off; setLongPressEnabled turns it on.
		mGD.setIsLongpressEnabled(false);
		mScroller = new Scroller(c);
		setVerticalFadingEdgeEnabled(true);
		setHorizontalFadingEdgeEnabled(true);
		setFadingEdgeLength(7);
		setWillNotCacheDrawing(true);
		setDrawingCacheEnabled(false);
		// mZoom is 0 here, so both focus terms are 0/0 in float, which is NaN, and the int cast
		// makes it 0, leaving the scroll at 0,0.
		setZoom(1, 0, 0);
	}

	public void setLongPressEnabled(boolean enab) {mGD.setIsLongpressEnabled(enab);}

	public void setBitmap(Bitmap b) {
		mBitmap = b;
		calculateScrollBounds();
		invalidate();
	}

	public Bitmap getBitmap() {return mBitmap;}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		calculateScrollBounds();
		// Re-clamps the current offset into the bounds for the new size.
		centerIfNeeded();
	}

	private void centerIfNeeded() {
		scrollTo(getScrollX(), getScrollY());
	}

	/**
	 * Picks the smaller ratio so the whole bitmap fits, e.g. a 600x800 view and a 300x200 bitmap
	 * give min(4, 2) = 2.
	 */
	public float calculateFitZoom() {
		final float hZs = (float)getHeight()/mBitmap.getHeight(),
				wZs = (float)getWidth()/mBitmap.getWidth();
		return Math.min(hZs, wZs);
	}

	public void setZoom(float z, float ftx, float fty) {
		final float oldZoom = mZoom;
		mZoom = z;
		// Keeps the content point under the focus at the same screen spot, e.g. scroll 100, focus
		// 50, zoom 1 to 2 gives (150*2)-50 = 250.
		final int ftxl = (int)((getScrollX()+ftx)*mZoom / oldZoom - ftx),
		ftyl = (int)((getScrollY()+fty) * mZoom / oldZoom - fty);
		// Bounds must match the new zoom before scrollTo clamps the new offset.
		calculateScrollBounds();
		scrollTo(ftxl, ftyl);
		mImageMatrix.setScale(mZoom, mZoom);
		invalidate();
	}

	public float getZoom() {return mZoom;}

	private void calculateScrollBounds() {
		if(mZoom == 0)mZoom = calculateFitZoom();
		if(mBitmap!=null){
			// E.g. a 400-wide bitmap at zoom 2 in a 600-wide view gives dX 200, so x may run from
			// 0 to 200.
			final int dX = (int)(mBitmap.getWidth()*mZoom) - getWidth();
			final int dY = (int)(mBitmap.getHeight()*mZoom) - getHeight();

			if(dX>=0) {
				mMinScrollX = 0;
				mMaxScrollX = dX;
			}else mMinScrollX = mMaxScrollX = dX/2;

			if(dY>=0){
				mMinScrollY = 0;
				mMaxScrollY = dY;
			}else mMinScrollY = mMaxScrollY = dY/2;
		}
		else mMaxScrollY = mMaxScrollX = 0;
	}

	@Override
	protected void onDraw(Canvas c) {
		if(mBitmap!=null){
			c.drawBitmap(mBitmap, mImageMatrix, mPaint);
			// Each frame advances the fling and asks for the next one, since View.scrollTo
			// invalidates only when the rounded position changes.
			if(mScroller.computeScrollOffset()) {
				scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
				invalidate();
			}
		}
	}

	@Override
	public void scrollBy(int x, int y) {
		scrollTo(getScrollX()+x, getScrollY()+y);
	}

	private boolean onXBounds = false, onYBounds = false;
	private int distX, distY;
	private float spd;
	@Override
	public void scrollTo(int x, int y) {
		boolean reachedXBounds = true,
		reachedYBounds = true;
		// Measured before clamping, so spd is the requested move, not the applied one.
		distX = getScrollX() - x;
		distY = getScrollY() - y;
		spd = Math.abs((float)Math.hypot(distX, distY));
		//Correzione
		if(x<=mMinScrollX)x=mMinScrollX;
		else if(x>=mMaxScrollX)x=mMaxScrollX;
		else reachedXBounds = false;

		if(y<=mMinScrollY)y=mMinScrollY;
		else if(y>=mMaxScrollY)y=mMaxScrollY;
		else reachedYBounds = false;

		// Fires only when an axis goes from inside to on a bound, so resting on an edge reports
		// once, not on every scroll.
		if((!onXBounds && reachedXBounds) || (!onYBounds && reachedYBounds)) {
			if(reachedBoundsListener != null)reachedBoundsListener.onReachedBounds(this, reachedXBounds, reachedYBounds, spd);
		}
		onXBounds = reachedXBounds;
		onYBounds = reachedYBounds;
		super.scrollTo(x, y);
	}

	private GestureDetector buildGestureDetector() {
		return new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
			// Set when a touch down stops a fling, so the tap that stopped it is not passed on as
			// a tap.
			private boolean justAbortedAnim = false;

			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				if(justAbortedAnim) justAbortedAnim = false;
				else {
					if(tapListener != null) {
						tapListener.onTap(ZoomImageView.this, e.getX(), e.getY());
					}
				}
				return true;
			}

			@Override
			public void onLongPress(MotionEvent e) {
				if(longPressListener != null) longPressListener.onLongPress(ZoomImageView.this, e.getX(), e.getY());
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float x, float y) {
				scrollBy((int)x, (int)y);
				if(scrollListener != null) {
					scrollListener.onScroll(ZoomImageView.this, getScrollX(), getScrollY());
				}
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float vX, float vY) {
				// Velocity is negated because the scroll offset moves opposite to the finger; the
				// Scroller keeps the final position inside the bounds.
				mScroller.fling(getScrollX(), getScrollY(), -(int)vX, -(int)vY, mMinScrollX, mMaxScrollX, mMinScrollY, mMaxScrollY);
				invalidate();
				if(flingListener != null) {
					// Gets the same arguments given to the Scroller, so a listener can replay the
					// identical fling.
					flingListener.onFling(ZoomImageView.this, getScrollX(), getScrollY(), -(int)vX, -(int)vY, mMinScrollX,
							mMaxScrollX, mMinScrollY, mMaxScrollY);
				}
				return true;
			}

			@Override
			public boolean onDown(MotionEvent e) {
				if(!mScroller.isFinished()) {
					abortFlingAnim();
					justAbortedAnim = true;
					if(abortAnimationListener != null) abortAnimationListener.onAbortAnimation(ZoomImageView.this);
				}
				// Returning true consumes the down event so the detector keeps getting the rest of
				// the gesture.
				return true;
			}
		});
	}

	public void abortFlingAnim() {
		mScroller.forceFinished(true);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return mGD.onTouchEvent(event);
	}

	public Scroller getScroller(){
		return mScroller;
	}

	@Override
	protected float getLeftFadingEdgeStrength() {
		final int ver = getVerticalFadingEdgeLength();
		// Strength ramps from 0 at scroll 0 to 1 at the fade length, e.g. scroll 3 with length 7
		// gives 3/7.
		return getScrollX()<ver?getScrollX()/(float)ver:1;
	}
	@Override
	protected float getTopFadingEdgeStrength() {
		final int ver = getVerticalFadingEdgeLength();
		return getScrollY()<ver?getScrollY()/(float)ver:1;
	}
	@Override
	protected float getRightFadingEdgeStrength() {
		final int ver = getVerticalFadingEdgeLength();
		// Same ramp measured from the right bound instead of from 0.
		final int diff = mMaxScrollX - getScrollX();
		return diff<ver?diff/(float)ver:1;
	}
	@Override
	protected float getBottomFadingEdgeStrength() {
		final int ver = getVerticalFadingEdgeLength();
		final int diff = mMaxScrollY - getScrollY();
		return diff<ver?diff/(float)ver:1;
	}

	public static interface OnReachedBoundsListener {
		void onReachedBounds(ZoomImageView v, boolean onX, boolean onY, float spd);
	}

	public static interface OnTapListener {
		void onTap(ZoomImageView v, float x, float y);
	}

	public static interface OnLongPressListener {
		void onLongPress(ZoomImageView v, float x, float y);
	}

	public static interface OnScrollListener {
		void onScroll(ZoomImageView v, float x, float y);
	}

	public static interface OnFlingListener {
		void onFling(ZoomImageView v, int startx, int starty, int vx, int vy, int minx, int maxx,
				int miny, int maxy);
	}

	public static interface OnAbortAnimationListener {
		void onAbortAnimation(ZoomImageView v);
	}
}
