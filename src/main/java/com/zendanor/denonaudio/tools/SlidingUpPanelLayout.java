/*
 * Lays out a content view that fills the layout and a panel over its bottom edge, shown either as
 * a strip or whole. The expanded flag is the only position state. expandPanel and collapsePanel
 * set it, call requestLayout so that onLayout moves the panel, and then tell the listener.
 * onTouchEvent turns a tap on the panel into one of those two calls, so the panel jumps between
 * the two positions without animation.
 */
package com.zendanor.denonaudio.tools;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

/**
 * A layout of two children: the first fills it, the second is a panel anchored at its bottom
 * edge. Collapsed, only a strip of the panel shows; expanded, the whole panel. expandPanel()
 * expands, collapsePanel() collapses, a tap on the panel switches between the two.
 */
public class SlidingUpPanelLayout extends ViewGroup {

	/**
	 * Panel events: onPanelCollapsed, onPanelExpanded, and onPanelSlide with the panel's new
	 * offset (0 collapsed, 1 expanded).
	 */
	public interface PanelSlideListener {
		void onPanelCollapsed(View panel);

		void onPanelExpanded(View panel);

		void onPanelSlide(View panel, float slideOffset);
	}

	private static final int COLLAPSED_HEIGHT_DP = 68;

	private final int collapsedHeight;
	/**
	 * The only panel position state, read by onLayout and by the tap toggle.
	 */
	private boolean expanded = false;
	/**
	 * Set on ACTION_DOWN when the touch lands on the panel. A tap counts only if the up also lands
	 * there.
	 */
	private boolean tapOnPanel = false;
	private PanelSlideListener listener;

	public SlidingUpPanelLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Converts dp to pixels, rounded: at density 1.5, 68 × 1.5 + 0.5 = 102.5, which casts to
		// 102 px.
		collapsedHeight = (int) (COLLAPSED_HEIGHT_DP * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	/** Sets the listener of the panel events. */
	public void setPanelSlideListener(PanelSlideListener listener) {
		this.listener = listener;
	}

	/** Expands the panel. */
	public void expandPanel() {
		expanded = true;
		requestLayout();
		// The listener runs after requestLayout but before the new layout happens. It hears every
		// call, even when the panel was already in that state, and gets null if there is no second
		// child.
		if (listener != null) {
			View panel = getChildAt(1);
			listener.onPanelSlide(panel, 1f);
			listener.onPanelExpanded(panel);
		}
	}

	/** Collapses the panel. */
	public void collapsePanel() {
		expanded = false;
		requestLayout();
		if (listener != null) {
			View panel = getChildAt(1);
			listener.onPanelSlide(panel, 0f);
			listener.onPanelCollapsed(panel);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		setMeasuredDimension(width, height);

		int innerWidth = MeasureSpec.makeMeasureSpec(width - getPaddingLeft() - getPaddingRight(), MeasureSpec.EXACTLY);
		int innerHeight = MeasureSpec.makeMeasureSpec(height - getPaddingTop() - getPaddingBottom(), MeasureSpec.EXACTLY);
		View content = getChildAt(0);
		if (content != null) {
			// The content is sized exactly to the area inside the padding.
			content.measure(innerWidth, innerHeight);
		}
		View panel = getChildAt(1);
		if (panel != null) {
			// measureChild subtracts the padding and applies the panel's own layout params, so a
			// wrap_content panel can be shorter than the layout.
			measureChild(panel, MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int bottomEdge) {
		int left = getPaddingLeft();
		int top = getPaddingTop();
		int right = r - l - getPaddingRight();
		int bottom = bottomEdge - t - getPaddingBottom();

		View content = getChildAt(0);
		if (content != null) {
			content.layout(left, top, right, bottom);
		}
		View panel = getChildAt(1);
		if (panel != null) {
			int panelHeight = panel.getMeasuredHeight();
			// A collapsed panel shorter than the strip shows whole. Example: a 600 px panel with a
			// 102 px strip gets panelTop = bottom − 102, and its other 498 px lie below the bottom
			// edge.
			int shown = expanded ? panelHeight : Math.min(collapsedHeight, panelHeight);
			int panelTop = bottom - shown;
			panel.layout(left, panelTop, left + panel.getMeasuredWidth(), panelTop + panelHeight);
		}
	}

	/** Touches the children leave unhandled; a tap that starts and ends on the panel switches it. */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		View panel = getChildAt(1);
		if (panel == null) {
			return super.onTouchEvent(event);
		}
		int x = (int) event.getX();
		int y = (int) event.getY();
		// Event coordinates are in this view's space, which is the same space as the child's
		// bounds.
		boolean onPanel = x >= panel.getLeft() && x < panel.getRight() && y >= panel.getTop() && y < panel.getBottom();

		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			tapOnPanel = onPanel;
			// Returning false for a down outside the panel means the rest of that gesture is not
			// delivered here.
			return onPanel;
		case MotionEvent.ACTION_UP:
			// No movement check is made, so a drag that starts and ends on the panel also toggles
			// it.
			if (tapOnPanel && onPanel) {
				if (expanded) {
					collapsePanel();
				} else {
					expandPanel();
				}
			}
			tapOnPanel = false;
			return true;
		case MotionEvent.ACTION_CANCEL:
			tapOnPanel = false;
			return true;
		default:
			// Moves during a panel gesture are claimed so that the up still arrives here.
			return tapOnPanel;
		}
	}
}
