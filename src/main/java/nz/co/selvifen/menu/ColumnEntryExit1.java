/*
 * Plain entry row that passes every argument to ColumnEntry and keeps its fillContent, with no
 * subtitle and no selection.
 */
package nz.co.selvifen.menu;

import android.content.Context;

public class ColumnEntryExit1 extends ColumnEntry {

	public ColumnEntryExit1(Context context, int rowexitlayout, long id, String categoryName, int iconID,
			int iconType) {
		super(context, rowexitlayout, id, categoryName, iconID, iconType);
	}
}
