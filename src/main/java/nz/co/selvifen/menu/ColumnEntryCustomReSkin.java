/*
 * Menu row that starts selected and shows its category name and icon, with the gradient background
 * applied while isSelected stays true.
 */
package nz.co.selvifen.menu;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import nz.co.selvifen.poi.CategorieKey;
import nz.co.selvifen.util.FontFactory;
import nz.co.brivator.R;

public class ColumnEntryCustomReSkin extends ColumnEntry {

	String display = "";

	public ColumnEntryCustomReSkin(Context context, long categoryID, String categoryName, int iconID, int type) {
		// Passing true for isSelected means every instance starts with the selected gradient until
		// the public flag is cleared.
		super(context, R.layout.yha_menu_entry, categoryID, categoryName, iconID, type, true);
		// display holds the same text as categoryName and is what fillContent writes to the title.
		display = categoryName;
	}

	@Override
	public void fillContent(View rowView) {
		TextView txtTitle = (TextView) rowView.findViewById(R.id.textViewTitle);
		txtTitle.setTypeface(FontFactory.GetInstance().medium());
		txtTitle.setText(display);

		// An iconID of -1 leaves the logo untouched; TYPE_ICON_POINTER picks the pointer bitmap,
		// anything else the slider one.
		if (iconID != -1) {
			if (typeIcon == TYPE_ICON_POINTER)
				((ImageView) rowView.findViewById(R.id.imageViewLogo)).setImageBitmap(CategorieKey.getBitmapPointer(
						mContext, iconID));
			else
				((ImageView) rowView.findViewById(R.id.imageViewLogo)).setImageBitmap(CategorieKey.getBitmapSlider(
						mContext, iconID));
		}

		// The background is set only when selected; otherwise the view keeps its previous
		// background.
		if (isSelected)
			if (isSelected)
				rowView.setBackgroundResource(R.drawable.gradient_menu_selected);

	}

}
