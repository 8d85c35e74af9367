package nz.co.selvifen.util;

public class BitMapData {
	
	/**
	 * Container for url and params for bitmap loader
	 */
	String[] params;
	String url;
	
	/**
	 * Stores the array reference as given rather than a copy.
	 */
	public BitMapData(String[] sentParams, String sentUrl){

		this.params = sentParams;
		this.url = sentUrl;
	}
	

}
