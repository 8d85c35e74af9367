/*
 * Fixed "Follow us on Twitter!" row drawn with icon 65 from the bitmap set that typeIcon selects.
 */
package nz.co.selvifen.menu;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import nz.co.selvifen.poi.CategorieKey;
import nz.co.selvifen.util.FontFactory;
import nz.co.brivator.R;

public class ColumnEntrySettingsFollowTwitter extends ColumnEntry {

	public ColumnEntrySettingsFollowTwitter(Context context) {
		// categoryID is 0 and categoryName is null; only the icon and type matter for drawing.
		super(context, R.layout.yha_menu_entry, 0, null, 65, TYPE_ICON_SLIDER);

	}

	@Override
	public void fillContent(View rowView) {
		((TextView) rowView.findViewById(R.id.textViewTitle)).setTypeface(FontFactory.GetInstance().medium());
		((TextView) rowView.findViewById(R.id.textViewTitle)).setText("Follow us on Twitter!");

		// No background is set at all, so selection has no visible effect on this row.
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
