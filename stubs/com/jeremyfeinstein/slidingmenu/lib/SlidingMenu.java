package com.jeremyfeinstein.slidingmenu.lib;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Stand-in for the SlidingMenu library's SlidingMenu: holds the behind (menu) view. toggle() lays
 * it over the activity's content (android.R.id.content), leaving the behind offset free on the
 * right, or hides it again. No sliding, shadow or scroll effects.
 */
public class SlidingMenu extends FrameLayout {
	private final Activity activity;
	private int behindOffset;

	public SlidingMenu(Activity activity) {
		super(activity);
		this.activity = activity;
		setClickable(true); // taps on the menu do not reach the content below
		setVisibility(GONE);
	}

	/** Replaces the behind view. */
	public void setMenu(View menu) {
		removeAllViews();
		addView(menu, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public boolean isMenuShowing() {
		return getParent() != null && getVisibility() == VISIBLE;
	}

	public void toggle() {
		if (isMenuShowing()) {
			setVisibility(GONE);
			return;
		}
		if (getParent() == null) {
			LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT,
					LayoutParams.MATCH_PARENT);
			lp.rightMargin = behindOffset;
			((ViewGroup) activity.getWindow().getDecorView()
					.findViewById(android.R.id.content)).addView(this, lp);
		}
		setVisibility(VISIBLE);
	}

	/** Width of content left visible beside the open menu. */
	public void setBehindOffsetRes(int resId) {
		behindOffset = getResources().getDimensionPixelSize(resId);
	}

	public void setShadowWidthRes(int resId) {
	}

	public void setShadowDrawable(int resId) {
	}

	public void setBehindScrollScale(float scale) {
	}
}
