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
		medium = load(Column.fontNormal, Typeface.DEFAULT);
		bold = load(Column.fontBold, Typeface.DEFAULT_BOLD);
		// CustomDetailView.fontBold names the bold italic file.
		boldItalic = load(CustomDetailView.fontBold, Typeface.create(Typeface.DEFAULT, Typeface.BOLD_ITALIC));
		mediumItalic = Typeface.create(medium, Typeface.ITALIC);
	}

	public static synchronized FontFactory GetInstance() {
		if (fontFactory == null) {
			fontFactory = new FontFactory();
		}
		return fontFactory;
	}

	/**
	 * A missing asset falls back to the given system typeface.
	 */
	private static Typeface load(String path, Typeface fallback) {
		try {
			return Typeface.createFromAsset(SelviFenApplication.getAppContext().getAssets(), path);
		} catch (RuntimeException e) {
			ErrorReporter.GetInstance().report(e, "FontFactory");
			return fallback;
		}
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
