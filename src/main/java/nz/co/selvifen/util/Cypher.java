package nz.co.selvifen.util;

import android.content.Context;

/**
 * Cipher hooks for POI and comment columns. The shipped database is plain, so doCycpher is off and
 * every method hands its value through unchanged; readers that call them regardless rely on this.
 */
public class Cypher {

	public boolean doCycpher = false;
	private final Context context;

	public Cypher(Context context) {
		this.context = context;
	}

	// No cipher scheme is implemented: with doCycpher true the values still pass through unchanged.

	public String geo_cipher(double value) {
		return String.valueOf(value);
	}

	public double geo_decipher(String value) {
		return Double.parseDouble(value);
	}

	/**
	 * Returns text unchanged (null stays null) in both directions.
	 */
	public String cipher_it(String text, long id, boolean decipher) {
		return text;
	}
}
