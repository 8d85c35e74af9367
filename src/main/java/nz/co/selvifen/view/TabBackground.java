/*
 * A tab view that inflates tab_background into itself, shows a caption with an optional icon above
 * it, and swaps its background by press and selection state.
 */
package nz.co.selvifen.view;

import android.content.Context;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import nz.co.brivator.R;

public class TabBackground extends LinearLayout {

	/**
	 * Type ids meant for the constructor's type argument.
	 */
	public static final int TAB_TYPE_DEAL = 3678;
	public static final int TAB_TYPE_DETAILS = 3679;
	public static final int TAB_TYPE_COMMENTS = 3688;
	public static final int TAB_TYPE_PHOTO = 3778;

	Context mContext;

	public TabBackground(Context context, AttributeSet attrs, String text,
			int resId, int type) {
		super(context, attrs);
		mContext = context;
		LayoutInflater inflater = LayoutInflater.from(context);

		// With attachToRoot true, inflate returns this layout itself, so the background set below
		// applies to the tab.
		View view = inflater.inflate(
				R.layout.tab_background, this, true);

		TextView titleTextView = (TextView) view.findViewById(R.id.textView1);
		titleTextView.setText(text);

		// A resId of 0 means no icon; otherwise the icon is placed in the top slot, above the
		// text.
		if (resId != 0)
			titleTextView.setCompoundDrawablesWithIntrinsicBounds(0, resId, 0,
					0);

		// StateListDrawable uses the first state set that matches, so pressed takes precedence
		// over selected, and the empty set, added last, is the fallback.
		StateListDrawable states = new StateListDrawable();

		states.addState(new int[] { android.R.attr.state_pressed }, context
				.getResources().getDrawable(R.layout.tab_background_pressed));

		states.addState(new int[] { android.R.attr.state_selected }, context
				.getResources()
				.getDrawable(R.drawable.tab_background_selected));

		states.addState(new int[] {}, context.getResources().getDrawable(
				R.layout.tab_background_idle));

		view.setBackgroundDrawable(states);

	}

}
