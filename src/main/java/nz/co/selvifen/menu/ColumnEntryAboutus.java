/*
 * Fixed menu row titled "About " followed by the constructor argument, drawn with icon 63 from the
 * bitmap set that typeIcon selects.
 */
package nz.co.selvifen.menu;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import nz.co.selvifen.poi.CategorieKey;
import nz.co.selvifen.util.FontFactory;
import nz.co.brivator.R;

public class ColumnEntryAboutus extends ColumnEntry {

	String who;

	public ColumnEntryAboutus(Context context, String about) {
		// categoryID is 0 and categoryName is null; the title comes from who instead.
		super(context, R.layout.yha_menu_entry, 0, null, 63, TYPE_ICON_SLIDER);
		who = about;

	}

	@Override
	public void fillContent(View rowView) {
		TextView txtTitle = (TextView) rowView.findViewById(R.id.textViewTitle);
		txtTitle.setTypeface(FontFactory.GetInstance().medium());
		// String concatenation turns a null about value into the text "About null".
		txtTitle.setText("About " + who);

		if (iconID != -1) {
			if (typeIcon == TYPE_ICON_POINTER)
				((ImageView) rowView.findViewById(R.id.imageViewLogo)).setImageBitmap(CategorieKey.getBitmapPointer(
						mContext, iconID));
			else
				((ImageView) rowView.findViewById(R.id.imageViewLogo)).setImageBitmap(CategorieKey.getBitmapSlider(
						mContext, iconID));
		}

		// Only a selected row gets a background set; an unselected row keeps whatever background
		// the view already had.
		if (isSelected)
			if (isSelected)
				rowView.setBackgroundResource(R.drawable.gradient_menu_selected);

	}
}
