/*
 * Stand-in for the Google Maps v1 add-on (com.google.android.maps). It draws no tiles: it keeps a
 * centre and a zoom, places its child views at their points, hands every touch to its overlays,
 * pans on a drag and offers a tap to the overlays' items.
 */
package com.google.android.maps;

import android.content.Context;
import android.graphics.Point;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class MapView extends ViewGroup {
	GeoPoint center = new GeoPoint(0, 0);
	int zoom = 1;

	private final MapController controller = new MapController(this);
	private final Projection projection = new Projection(this);
	private final List<Overlay> overlays = new ArrayList<Overlay>();
	private final int touchSlop;
	private float lastX, lastY, downX, downY;
	private boolean panning;

	/**
	 * The real MapView throws when its context is not a MapActivity or no apiKey is given; this
	 * stub checks neither.
	 */
	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public MapController getController() {
		return controller;
	}

	public List<Overlay> getOverlays() {
		return overlays;
	}

	public Projection getProjection() {
		return projection;
	}

	public GeoPoint getMapCenter() {
		return center;
	}

	/**
	 * The argument is ignored: the real MapView shows its own zoom buttons when this is true, this
	 * stub never does.
	 */
	public void setBuiltInZoomControls(boolean on) {
		// The layout's own ZoomControls stand for the built-in ones.
	}

	void postRequestLayout() {
		post(new Runnable() {
			public void run() {
				requestLayout();
			}
		});
	}

	/**
	 * The real map may be invalidated from any thread.
	 */
	@Override
	public void invalidate() {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			super.invalidate();
		} else {
			postInvalidate();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent e) {
		for (Overlay overlay : new ArrayList<Overlay>(overlays)) {
			if (overlay.onTouchEvent(e, this)) {
				return true;
			}
		}
		switch (e.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = lastX = e.getX();
			downY = lastY = e.getY();
			panning = false;
			break;
		case MotionEvent.ACTION_MOVE:
			panning |= Math.abs(e.getX() - downX) > touchSlop || Math.abs(e.getY() - downY) > touchSlop;
			if (panning) {
				Point c = projection.toPixels(center, null);
				center = projection.fromPixels(Math.round(c.x - (e.getX() - lastX)), Math.round(c.y - (e.getY() - lastY)));
				lastX = e.getX();
				lastY = e.getY();
				requestLayout();
			}
			break;
		case MotionEvent.ACTION_UP:
			if (!panning) {
				GeoPoint p = projection.fromPixels((int) e.getX(), (int) e.getY());
				for (Overlay overlay : new ArrayList<Overlay>(overlays)) {
					if (overlay.onTap(p, this)) {
						break;
					}
				}
			}
			break;
		}
		return true;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		measureChildren(widthMeasureSpec, heightMeasureSpec);
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		Point at = new Point();
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			int w = child.getMeasuredWidth();
			int h = child.getMeasuredHeight();
			int x = 0, y = 0;
			if (child.getLayoutParams() instanceof LayoutParams) {
				LayoutParams lp = (LayoutParams) child.getLayoutParams();
				projection.toPixels(lp.point, at);
				x = at.x + lp.x;
				y = at.y + lp.y;
				int horizontal = lp.alignment & Gravity.HORIZONTAL_GRAVITY_MASK;
				int vertical = lp.alignment & Gravity.VERTICAL_GRAVITY_MASK;
				x -= horizontal == Gravity.CENTER_HORIZONTAL ? w / 2 : horizontal == Gravity.RIGHT ? w : 0;
				y -= vertical == Gravity.CENTER_VERTICAL ? h / 2 : vertical == Gravity.BOTTOM ? h : 0;
			}
			child.layout(x, y, x + w, y + h);
		}
	}

	@Override
	protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
		return p instanceof LayoutParams;
	}

	@Override
	protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
		return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, center, 0, 0, LayoutParams.CENTER);
	}

	@Override
	protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
		return generateDefaultLayoutParams();
	}

	/**
	 * A child placed at a point, moved by x and y pixels, and aligned to it by a Gravity.
	 */
	public static class LayoutParams extends ViewGroup.LayoutParams {
		public static final int CENTER = Gravity.CENTER;
		public static final int BOTTOM_CENTER = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;

		public GeoPoint point;
		public int x;
		public int y;
		public int alignment;

		public LayoutParams(int width, int height, GeoPoint point, int x, int y, int alignment) {
			super(width, height);
			this.point = point;
			this.x = x;
			this.y = y;
			this.alignment = alignment;
		}
	}
}
