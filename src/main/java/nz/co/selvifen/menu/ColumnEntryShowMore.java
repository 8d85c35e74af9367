/*
 * "Show all" row that writes that fixed text into TextViewShowAll of the show-more layout.
 */
package nz.co.selvifen.menu;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import nz.co.selvifen.util.FontFactory;
import nz.co.brivator.R;

public class ColumnEntryShowMore extends ColumnEntry {

	int nb_more = 0;

	public ColumnEntryShowMore(Context context, int nb_more) {
		// An iconID of -1 and the pointer type are passed; fillContent draws no icon either way.
		super(context, R.layout.menu_entry_show_more, 0, null, -1, TYPE_ICON_POINTER);
		this.nb_more = nb_more;
	}

	@Override
	public void fillContent(View rowView) {

		((TextView) rowView.findViewById(R.id.TextViewShowAll)).setTypeface(FontFactory.GetInstance().medium());
		((TextView) rowView.findViewById(R.id.TextViewShowAll)).setText("Show all");

	}

}
