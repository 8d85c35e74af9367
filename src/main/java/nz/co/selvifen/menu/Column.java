package nz.co.selvifen.menu;

import android.content.Context;
import android.view.View;

/**
 * Base for one menu row. layout names the resource the row view is built from, and each subclass
 * binds its own data to that view in fillContent.
 */
public abstract class Column {

	public static final String fontNormal = "fonts/OPENSANS-REGULAR.TTF";
	public static final String fontBold = "fonts/OPENSANS-BOLD.TTF";
	protected final Context mContext;

	public enum TypeColumn {
		SEARCH, TITLE, ENTRY
	}

	/**
	 * Type of the column
	 */
	protected final TypeColumn type;

	public final int layout;
	public final String categoryName;
	public final int iconID;
	public final long categoryID;

	public boolean isSelected = false;

	/**
	 * 
	 * @param type
	 *            Type of the column
	 * @param layout
	 *            Ressource Layou (ex: R.layout.row_title)
	 * @param categoryID
	 * @param categoryName
	 *            Name of the category
	 * @param iconID
	 *            Res ID
	 */
	public Column(Context context, TypeColumn type, int layout, long categoryID, String categoryName, int iconID) {
		mContext = context;
		this.type = type;
		this.layout = layout;
		this.categoryName = categoryName;
		this.categoryID = categoryID;
		this.iconID = iconID;
	}

	public interface ColumnClickOptionListener {
		void onClick(View v, Menu menu);

	}

	/**
	 * Static, so every column shares one listener; each setListener call replaces it, and null
	 * turns option clicks off because ColumnTitle checks before calling.
	 */
	protected static ColumnClickOptionListener _listener = null;

	public static void setListener(ColumnClickOptionListener c) {
		_listener = c;
	}

	/**
	 * rowView must come from this column's layout, since subclasses look up their view ids in it.
	 */
	public abstract void fillContent(View rowView);

}
