/*
 * Loads four typefaces once and hands out the same instances. GetInstance builds the singleton on
 * its first call, reading three font files from the assets, so the application context must be
 * available by then.
 */
package nz.co.selvifen.util;

import android.graphics.Typeface;

import nz.co.selvifen.SelviFenApplication;
import nz.co.selvifen.menu.Column;
import nz.co.selvifen.reskin.CustomDetailView;

/**
 * Shared typefaces, loaded once from the assets through the application context.
 */
public class FontFactory {

	private static FontFactory fontFactory;

	private final Typeface medium;
	private final Typeface bold;
	private final Typeface mediumItalic;
	private final Typeface boldItalic;

	private FontFactory() {
		medium = load(Column.fontNormal);
		bold = load(Column.fontBold);
		// CustomDetailView.fontBold names the bold italic file.
		boldItalic = load(CustomDetailView.fontBold);
		// Medium italic has no file of its own; it is derived by asking Typeface for an italic
		// style of medium.
		mediumItalic = Typeface.create(medium, Typeface.ITALIC);
	}

	public static synchronized FontFactory GetInstance() {
		if (fontFactory == null) {
			fontFactory = new FontFactory();
		}
		return fontFactory;
	}

	private static Typeface load(String path) {
		return Typeface.createFromAsset(SelviFenApplication.getAppContext().getAssets(), path);
	}

	public Typeface medium() {
		return medium;
	}

	public Typeface bold() {
		return bold;
	}

	public Typeface mediumItalic() {
		return mediumItalic;
	}

	public Typeface boldItalic() {
		return boldItalic;
	}
}
