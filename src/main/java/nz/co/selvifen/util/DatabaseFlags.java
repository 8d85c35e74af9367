package nz.co.selvifen.util;

/**
 * Bits of the cat.flags column. The raw bits 1, 128, 512 and 2048 are tested directly in the
 * queries, so these stay clear of them.
 */
public enum DatabaseFlags {

	SHOW_ON_MENU(2),
	CATEGORY_MAJOR(4),
	CATEGORY_OTHERS(8),
	DO_NOT_SHOW(16),
	FACILITY(32);

	private final int value;

	private DatabaseFlags(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}
}
