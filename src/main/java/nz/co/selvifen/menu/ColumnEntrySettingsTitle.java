/*
 * Settings heading row that writes a given title into TextViewMenuTitle in the medium font.
 */
package nz.co.selvifen.menu;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import nz.co.selvifen.util.FontFactory;
import nz.co.brivator.R;

public class ColumnEntrySettingsTitle extends ColumnEntry {

	String mTitle;

	public ColumnEntrySettingsTitle(Context context, String title) {
		// The icon 65 and the slider type are stored, but fillContent only fills the title view.
		super(context, R.layout.menu_entry_settings_title, 0, null, 65, TYPE_ICON_SLIDER);
		mTitle = title;

	}

	@Override
	public void fillContent(View rowView) {
		((TextView) rowView.findViewById(R.id.TextViewMenuTitle)).setTypeface(FontFactory.GetInstance().medium());
		((TextView) rowView.findViewById(R.id.TextViewMenuTitle)).setText(mTitle);
	}
}
