/*
 * Fixed "Like us on facebook" row drawn with icon 64 from the bitmap set that typeIcon selects.
 */
package nz.co.selvifen.menu;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import nz.co.selvifen.poi.CategorieKey;
import nz.co.selvifen.util.FontFactory;
import nz.co.brivator.R;

public class ColumnEntrySettingsLikeFacebook extends ColumnEntry {

	public ColumnEntrySettingsLikeFacebook(Context context) {
		// categoryID is 0 and categoryName is null; only the icon and type are used when drawing.
		super(context, R.layout.yha_menu_entry, 0, null, 64, TYPE_ICON_SLIDER);

	}

	@Override
	public void fillContent(View rowView) {
		((TextView) rowView.findViewById(R.id.textViewTitle)).setTypeface(FontFactory.GetInstance().medium());
		((TextView) rowView.findViewById(R.id.textViewTitle)).setText("Like us on facebook");

		// No background is set, so the row keeps whatever background the view had, whatever
		// isSelected holds.
		if (iconID != -1) {
			if (typeIcon == TYPE_ICON_POINTER)
				((ImageView) rowView.findViewById(R.id.imageViewLogo)).setImageBitmap(CategorieKey.getBitmapPointer(
						mContext, iconID));
			else
				((ImageView) rowView.findViewById(R.id.imageViewLogo)).setImageBitmap(CategorieKey.getBitmapSlider(
						mContext, iconID));
		}

	}
}
