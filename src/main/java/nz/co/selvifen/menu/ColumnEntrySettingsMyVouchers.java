/*
 * fillContent writes the fixed title in the medium font, picks the bitmap set from typeIcon, and
 * changes the background only when the row is selected.
 */
package nz.co.selvifen.menu;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import nz.co.selvifen.poi.CategorieKey;
import nz.co.selvifen.util.FontFactory;
import nz.co.brivator.R;

/**
 * Fixed "My Vouchers" row with icon 3 from the slider set, as the menu's My Vouchers row.
 * categoryID is 0 and categoryName is null.
 */
public class ColumnEntrySettingsMyVouchers extends ColumnEntry {

	public ColumnEntrySettingsMyVouchers(Context context) {
		// The slider type passed here means getBitmapSlider supplies the icon.
		super(context, R.layout.yha_menu_entry, 0, null, 3, TYPE_ICON_SLIDER);

	}

	@Override
	public void fillContent(View rowView) {
		TextView txtTitle = (TextView) rowView.findViewById(R.id.textViewTitle);
		txtTitle.setTypeface(FontFactory.GetInstance().medium());
		txtTitle.setText("My Vouchers");

		// An iconID of -1 would skip the icon; TYPE_ICON_POINTER picks the pointer bitmap,
		// anything else the slider one.
		if (iconID != -1) {
			if (typeIcon == TYPE_ICON_POINTER)
				((ImageView) rowView.findViewById(R.id.imageViewLogo)).setImageBitmap(CategorieKey.getBitmapPointer(
						mContext, iconID));
			else
				((ImageView) rowView.findViewById(R.id.imageViewLogo)).setImageBitmap(CategorieKey.getBitmapSlider(
						mContext, iconID));
		}

		// Only a selected row gets the gradient; an unselected row keeps its current background.
		if (isSelected)
			if (isSelected)
				rowView.setBackgroundResource(R.drawable.gradient_menu_selected);

	}
}
