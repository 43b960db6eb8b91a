/*
 * Links two ZoomImageViews so a drag, fling or fling stop on either is repeated on the other.
 * setCouple registers this object as both views' scroll, fling and abort listener, replacing any
 * listeners set before.
 */
package org.jaltanor.lib.widgets;

public class ZoomImageViewCoupler implements ZoomImageView.OnScrollListener,
ZoomImageView.OnAbortAnimationListener, ZoomImageView.OnFlingListener {
	private ZoomImageView img1,img2;
	public ZoomImageViewCoupler(ZoomImageView v1, ZoomImageView v2) {setCouple(v1, v2);}
	public ZoomImageViewCoupler() {}
	public void setCouple(ZoomImageView v1, ZoomImageView v2) {
		img1 = v1;
		img2 = v2;
		v1.setOnScrollListener(this);
		v2.setOnScrollListener(this);
		v1.setOnFlingListener(this);
		v2.setOnFlingListener(this);
		v1.setOnAbortAnimationListener(this);
		v2.setOnAbortAnimationListener(this);
	}

	@Override
	public void onScroll(ZoomImageView v, float x, float y) {
		// scrollTo does not call the scroll listener, so mirroring cannot bounce back; the partner
		// clamps to its own bounds.
		if(v == img1)img2.scrollTo((int)x, (int)y);
		else img1.scrollTo((int)x, (int)y);
	}

	@Override
	public void onAbortAnimation(ZoomImageView v) {
		img1.abortFlingAnim();
		img2.abortFlingAnim();
	}

	@Override
	public void onFling(ZoomImageView v, int startx, int starty, int vx, int vy,
			int minx, int maxx, int miny, int maxy) {
		if(v == img1){
			// Starting the same fling on the partner's Scroller and invalidating it lets the
			// partner's onDraw animate it.
			img2.getScroller().fling(startx, starty, vx, vy,minx, maxx, miny, maxy);
			img2.invalidate();
		}
		else {
			img1.getScroller().fling(startx, starty, vx, vy, minx, maxx, miny, maxy);
			img1.invalidate();
		}
	}
}
