/*
 * Section header for one Menu value: it writes the menu's name in bold, then picks the option area
 * by menu. CATEGORIES shows an option image whose clicks go to the static listener shared through
 * Column. FAVOURITES shows a count that is loaded on a background thread and then posted back
 * through the application handler. Every other menu hides both option views.
 */
package nz.co.selvifen.menu;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import nz.co.selvifen.SelviFenApplication;
import nz.co.selvifen.db.DataManager;
import nz.co.selvifen.util.FontFactory;
import nz.co.brivator.R;

public class ColumnTitle extends Column {

	private final Menu menu;

	public ColumnTitle(Context context, Menu menu) {
		// TITLE type with category 0, a null name and icon -1, since a header has no category or
		// icon.
		super(context, TypeColumn.TITLE, R.layout.menu_title, 0, null, -1);
		this.menu = menu;
	}

	@Override
	public void fillContent(View rowView) {
		((TextView) rowView.findViewById(R.id.textViewTitle)).setTypeface(FontFactory.GetInstance().bold());
		((TextView) rowView.findViewById(R.id.textViewTitle)).setText(menu.getName());

		// For enum constants equals behaves as identity, so this is the same test as ==.
		if (menu.equals(Menu.CATEGORIES)) {

			// Each branch sets both option views' visibility, so a row view reused from another
			// menu shows only the option its current menu needs.
			rowView.findViewById(R.id.imageViewOption).setVisibility(View.VISIBLE);
			rowView.findViewById(R.id.textViewOption).setVisibility(View.GONE);

			/**
			 * On click, the function is called
			 */
			rowView.findViewById(R.id.imageViewOption).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// _listener is read at click time, so a listener set later through
					// Column.setListener still receives clicks; while it is null the click is
					// dropped.
					if (_listener != null)
						_listener.onClick(v, menu);
				}
			});
		} else if (menu.equals(Menu.FAVOURITES)) {
			rowView.findViewById(R.id.imageViewOption).setVisibility(View.GONE);
			rowView.findViewById(R.id.textViewOption).setVisibility(View.VISIBLE);

			// Declared final so the posted Runnable can capture it.
			final TextView textViewOption = (TextView) rowView.findViewById(R.id.textViewOption);

			// The favourites count is queried off the calling thread, and each fillContent call on
			// a FAVOURITES header starts a new thread.
			new Thread(new Runnable() {
				public void run() {
					final int nb = DataManager.GetInstance().getNBFAvorites();

					// The text is set inside a Runnable posted to the application handler rather
					// than on the worker thread.
					SelviFenApplication.getHandler().post(new Runnable() {
						public void run() {
							// Appending "" turns the int into its decimal text, so a count of 3
							// shows as "3".
							textViewOption.setText(nb + "");
						}
					});
				}
			}).start();
		} else {
			// Headers other than CATEGORIES and FAVOURITES have no option, so both views are
			// hidden.
			rowView.findViewById(R.id.imageViewOption).setVisibility(View.GONE);
			rowView.findViewById(R.id.textViewOption).setVisibility(View.GONE);
		}

	}

	/**
	 * 
	 * @return The menu related to this title
	 */
	public Menu getMenu() {
		return menu;
	}

}
