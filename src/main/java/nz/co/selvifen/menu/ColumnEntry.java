/*
 * Row model for a menu entry: it stores the icon family and text colour, and fillContent paints
 * the title, an optional subtitle, the icon and the background into a row view with textViewTitle,
 * textViewSubtitle and imageViewLogo. The other constructors chain into the six-argument one,
 * which reads the text colour from SettingsManager, and then add a selection flag or a subtitle.
 * Subclasses reuse typeIcon, textColor and iconID but supply their own fillContent.
 */
package nz.co.selvifen.menu;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import nz.co.selvifen.poi.CategorieKey;
import nz.co.selvifen.util.FontFactory;
import nz.co.selvifen.util.SettingsManager;
import nz.co.brivator.R;

public class ColumnEntry extends Column {
	/**
	 * TYPE_ICON_POINTER selects the pointer bitmap and the configured text colour; any other value
	 * falls to the slider bitmap and the layout's own text colour.
	 */
	public static final int TYPE_ICON_POINTER = 1;
	public static final int TYPE_ICON_SLIDER = 2;
	public int typeIcon;
	int textColor;

	public ColumnEntry(Context context, int layout, long categoryID, String categoryName, int iconID,
			int iconType) {
		super(context, TypeColumn.ENTRY, layout, categoryID, categoryName, iconID);
		typeIcon = iconType;
		// Color.parseColor throws IllegalArgumentException when the settings string is not a
		// colour it recognises, so a bad setting makes construction fail.
		textColor = Color.parseColor(SettingsManager.GetInstance(context).getTextColour());
	}

	public ColumnEntry(Context context, int layout, long categoryID, String categoryName, int iconID,
			int iconType, boolean isSelected) {
		this(context, layout, categoryID, categoryName, iconID, iconType);
		// isSelected starts false in Column, so this overload is the constructor route to a row
		// drawn with the selected gradient.
		this.isSelected = isSelected;
		typeIcon = iconType;
		textColor = Color.parseColor(SettingsManager.GetInstance(context).getTextColour());
	}

	public ColumnEntry(Context context, int layout, long categoryID, String categoryName, int iconID, String sub,
			int iconType) {
		this(context, layout, categoryID, categoryName, iconID, iconType);
		isSelected = isSelected;
		typeIcon = iconType;
		textColor = Color.parseColor(SettingsManager.GetInstance(context).getTextColour());
		// sub is set only by this constructor; the other two leave it null, so their subtitle view
		// is hidden.
		this.sub = sub;
	}

	private String sub;

	@Override
	public void fillContent(View rowView) {

		// A null row view makes the whole call a no-op.
		if (rowView != null) {
			TextView txtTitle = (TextView) rowView.findViewById(R.id.textViewTitle);
			txtTitle.setTypeface(FontFactory.GetInstance().medium());
			txtTitle.setText(categoryName);

			if (typeIcon == TYPE_ICON_POINTER) {
				txtTitle.setTextColor(textColor);
			}

			/**
			 * Subtitle
			 */
			TextView txtSub = (TextView) rowView.findViewById(R.id.textViewSubtitle);
			// A subtitle needs at least two characters. Null, empty or one-character text sets the
			// view to GONE, so it takes no space; a row view used again shows it again.
			if (sub != null && sub.length() > 1) {
				txtSub.setText(sub);
				txtSub.setVisibility(View.VISIBLE);

				if (typeIcon == TYPE_ICON_POINTER)
					txtSub.setTextColor(textColor);
			} else {
				txtSub.setVisibility(View.GONE);
			}

			// An iconID of -1 skips the icon, and the ImageView keeps whatever bitmap it already
			// holds.
			if (iconID != -1) {
				if (typeIcon == TYPE_ICON_POINTER)
					((ImageView) rowView.findViewById(R.id.imageViewLogo)).setImageBitmap(CategorieKey
							.getBitmapPointer(mContext, iconID));
				else
					((ImageView) rowView.findViewById(R.id.imageViewLogo)).setImageBitmap(CategorieKey
							.getBitmapSlider(mContext, iconID));
			}

			// Both branches set a background, so a reused row never keeps the previous entry's
			// selection look.
			if (isSelected)
				rowView.setBackgroundResource(R.drawable.gradient_menu_selected);
			else
				rowView.setBackgroundResource(R.drawable.menu_entry_background);
		}

	}

}
