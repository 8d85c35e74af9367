/*
 * Fixed "Exit" row that shows the platform close icon instead of a CategorieKey bitmap.
 */
package nz.co.selvifen.menu;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import nz.co.selvifen.util.FontFactory;
import nz.co.brivator.R;

public class ColumnEntryExit extends ColumnEntry {

	public ColumnEntryExit(Context context) {
		// The iconID of 0 and the slider type are stored, but fillContent reads neither.
		super(context, R.layout.yha_menu_entry, 0, null, 0, TYPE_ICON_SLIDER);
	}

	/**
	 * The icon goes in as the ImageView's background, so it sits underneath any bitmap the view
	 * already holds.
	 */
	@Override
	public void fillContent(View rowView) {
		((TextView) rowView.findViewById(R.id.textViewTitle)).setTypeface(FontFactory.GetInstance().medium());
		((TextView) rowView.findViewById(R.id.textViewTitle)).setText("Exit");
		((ImageView) rowView.findViewById(R.id.imageViewLogo))
				.setBackgroundResource(android.R.drawable.ic_menu_close_clear_cancel);
	}

}
