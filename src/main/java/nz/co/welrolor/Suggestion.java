/*
 * Model of one suggestion built from a JSON object, holding ids, four language titles and a
 * distance. Each field is read through JSONHelper's safe getters. getTitleInDeviceLang picks a
 * title from the device language suffix, and getDistance returns the distance rounded to two
 * decimals.
 */
package nz.co.welrolor;

import java.text.DecimalFormat;

import nz.co.selvifen.SelviFenApplication;
import nz.co.selvifen.util.JSONHelper;
import nz.co.selvifen.util.Translator;

import org.json.JSONException;
import org.json.JSONObject;

public class Suggestion {

	// properties of suggestion model
	private long id;
	private long poiId;
	private String titleEN;
	private String titleZH;
	private String titleDE;
	private String titleFR;
	private double distance;

	/**
	 * Reads the keys id, poi_id, title_de, title_en, title_fr, title_zh and distance.
	 */
	public Suggestion(JSONObject map) throws JSONException {
		setId(JSONHelper.getLongSafe(map, "id"));
		setPoiId(JSONHelper.getLongSafe(map, "poi_id"));
		setTitleDE(JSONHelper.getStringSafe(map, "title_de"));
		setTitleEN(JSONHelper.getStringSafe(map, "title_en"));
		setTitleFR(JSONHelper.getStringSafe(map, "title_fr"));
		setTitleZH(JSONHelper.getStringSafe(map, "title_zh"));
		setDistance(JSONHelper.getDoubleSafe(map, "distance"));
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public long getPoiId() {
		return poiId;
	}

	public void setPoiId(long poiId) {
		this.poiId = poiId;
	}

	public String getTitleEN() {
		return titleEN;
	}

	public void setTitleEN(String titleEN) {
		this.titleEN = titleEN;
	}

	public String getTitleZH() {
		return titleZH;
	}

	public void setTitleZH(String titleZH) {
		this.titleZH = titleZH;
	}

	public String getTitleDE() {
		return titleDE;
	}

	public void setTitleDE(String titleDE) {
		this.titleDE = titleDE;
	}

	public String getTitleFR() {
		return titleFR;
	}

	public void setTitleFR(String titleFR) {
		this.titleFR = titleFR;
	}

	public double getDistance() {
		// "#.##" keeps at most two decimals using DecimalFormat's default half-even rounding, so
		// 3.14159 becomes "3.14". Locales that use a comma separator produce "3,14", which is why
		// the comma is replaced before parsing.
		DecimalFormat df = new DecimalFormat("#.##");
		return Double.parseDouble(df.format(distance).toString().replace(",", "."));
	}

	public void setDistance(double distance) {
		this.distance = distance;
	}

	public String getTitleInDeviceLang() {

		// The suffix is compared without regard to case; any suffix other than _de, _fr or _zh
		// falls through to the English title.
		String lang_suffix = Translator.getDeviceLanguageSuffix(SelviFenApplication.getAppContext());
		if (lang_suffix.equalsIgnoreCase("_de")) {
			return titleDE;
		} else if (lang_suffix.equalsIgnoreCase("_fr")) {
			return titleFR;
		} else if (lang_suffix.equalsIgnoreCase("_zh")) {
			return titleZH;
		} else {
			return titleEN;
		}

	}

}
