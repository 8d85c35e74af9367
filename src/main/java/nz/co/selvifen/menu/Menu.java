/*
 * Top-level menus, each with a lookup number, a display name and a separate negative value that
 * getID returns. The two lookup methods scan values() and fall back to PROFILE when nothing
 * matches.
 */
package nz.co.selvifen.menu;

/**
 * List of the differents menus available in application
 */
public enum Menu {
	PROFILE(11, "Profile", -10), ADD_A_POI(12, "Add", -11), CATEGORIES(13, "Categories", -12), FAVOURITES(14,
			"Favourites", -13), SETTINGS(15, "Settings", -14);

	private Menu(int id, String name, int _id) {
		this.id = id;
		this.name = name;
		this._id = _id;
	}

	private final int id;
	private final String name;
	private final int _id;

	public String getName() {
		return name;
	}

	/**
	 * Returns the negative _id, such as -12 for CATEGORIES, not the id that getById compares
	 * against.
	 */
	public int getID() {
		return _id;
	}

	/**
	 * Instance method doing a linear search on id, e.g. 13 gives CATEGORIES; an unknown id gives
	 * PROFILE.
	 */
	public Menu getById(int id) {
		for (Menu k : values())
			if (k.id == id)
				return k;
		return PROFILE;
	}

	/**
	 * Case-sensitive exact match on the display name; a null or unknown name fails every equals
	 * test and gives PROFILE.
	 */
	public static Menu getByRessourceName(String name) {
		for (Menu k : values())
			if (k.name.equals(name))
				return k;
		return PROFILE;
	}

}
