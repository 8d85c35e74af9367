/*
 * Fixed "Membership" row drawn with icon 61 from the bitmap set that typeIcon selects.
 */
package nz.co.selvifen.menu;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import nz.co.selvifen.poi.CategorieKey;
import nz.co.selvifen.util.FontFactory;
import nz.co.brivator.R;

public class ColumnEntryYHAMembership extends ColumnEntry {

	public ColumnEntryYHAMembership(Context context) {
		// categoryID is 0 and categoryName is null; the title is fixed in fillContent.
		super(context, R.layout.yha_menu_entry, 0, null, 61, TYPE_ICON_SLIDER);
	}

	@Override
	public void fillContent(View rowView) {
		TextView txtTitle = (TextView) rowView.findViewById(R.id.textViewTitle);
		txtTitle.setTypeface(FontFactory.GetInstance().medium());
		txtTitle.setText("Membership");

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
