/*
 * Holds one deal's values and fills them from a JSON object. The JSONObject constructor reads each
 * key through a JSONHelper getter and stores it with the matching setter. The two dates go through
 * getDateSafe, which parses the voucher-table text. Most JSON keys equal the field names, but
 * latitude, longitude and redemption_type land in lat, lon and redemptionType. getLocation turns
 * lat and lon into an android Location, and getTerms_and_conditions hides a null value behind an
 * empty string. No field is checked or derived from another.
 */
package nz.co.selvifen.deal;

import android.location.Location;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import nz.co.selvifen.util.JSONHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A deal as sent in the poll reply array "deal" and stored in the voucher table. Price is in
 * cents, discount in percent, distance in km.
 */
public class Deal {

	private long id;
	private long poi_id;
	private String title;
	private String description;
	private String terms_and_conditions;
	private long price;
	private float discount;
	private int fee;
	/**
	 * Either date is null when its key is absent or its text does not match the pattern, so
	 * readers must check before comparing.
	 */
	private Date starts_at;
	private Date ends_at;
	private int claimed_count;
	private int redemptions;
	private int maximum_redemptions;
	private int maximum_redemptions_per_user;
	private float radius;
	private boolean active;
	private double lat;
	private double lon;
	private int poi_icon;
	/**
	 * Taken as sent in the JSON; nothing here recomputes it from lat, lon or the user's position.
	 */
	private double distance;
	/**
	 * Filled from the JSON key redemption_type, not from a key with this field's name.
	 */
	private String redemptionType;

	public Deal() {

	}

	/**
	 * Values are read through the JSONHelper safe getters, keyed by the voucher column names.
	 * Dates use the same "yyyy-MM-dd HH:mm:ss" text as the voucher table; active is 1 or 0.
	 */
	public Deal(JSONObject map) throws JSONException {
		setId(JSONHelper.getLongSafe(map, "id"));
		setPoi_id(JSONHelper.getLongSafe(map, "poi_id"));
		setTitle(JSONHelper.getStringSafe(map, "title"));
		setDescription(JSONHelper.getStringSafe(map, "description"));
		setTerms_and_conditions(JSONHelper.getStringSafe(map, "terms_and_conditions"));
		setPrice(JSONHelper.getLongSafe(map, "price"));
		setDiscount(JSONHelper.getFloatSafe(map, "discount"));
		setFee(JSONHelper.getIntSafe(map, "fee"));
		setStarts_at(getDateSafe(map, "starts_at"));
		setEnds_at(getDateSafe(map, "ends_at"));
		setClaimed_count(JSONHelper.getIntSafe(map, "claimed_count"));
		setRedemptions(JSONHelper.getIntSafe(map, "redemptions"));
		setMaximum_redemptions(JSONHelper.getIntSafe(map, "maximum_redemptions"));
		setMaximum_redemptions_per_user(JSONHelper.getIntSafe(map, "maximum_redemptions_per_user"));
		setRadius(JSONHelper.getFloatSafe(map, "radius"));
		setActive(JSONHelper.getBooleanSafe(map, "active"));
		// The JSON names are latitude and longitude; they are stored in lat and lon and later read
		// by getLocation.
		setLat(JSONHelper.getDoubleSafe(map, "latitude"));
		setLon(JSONHelper.getDoubleSafe(map, "longitude"));
		setPoi_icon(JSONHelper.getIntSafe(map, "poi_icon"));
		setDistance(JSONHelper.getDoubleSafe(map, "distance"));
		setRedemptionType(JSONHelper.getStringSafe(map, "redemption_type"));
	}

	// absent, null or unparseable text gives null, as DAO.getDate does
	private static Date getDateSafe(JSONObject map, String key) throws JSONException {
		String value = JSONHelper.getStringSafe(map, key);
		if (value != null) {
			try {
				// A new formatter is made on each call, since SimpleDateFormat keeps internal
				// state and is not thread-safe. Locale.ENGLISH keeps the parsing of digits and
				// separators independent of the device language. The text is read in the device's
				// default time zone because the pattern carries none.
				return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).parse(value);
			} catch (ParseException e) {
				// Parse failures are only printed; control falls through to the null return below.
				e.printStackTrace();
			}
		}
		return null;
	}

	public Location getLocation() {
		// An empty provider name is enough because only the coordinates are set. Each call builds
		// a new Location, so changing it leaves this deal untouched.
		Location location = new Location("");
		location.setLatitude(lat);
		location.setLongitude(lon);
		return location;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public long getPoi_id() {
		return poi_id;
	}

	public void setPoi_id(long poi_id) {
		this.poi_id = poi_id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getTerms_and_conditions() {
		// Only this getter maps null to an empty string; the stored field and the other String
		// getters can still give null.
		return terms_and_conditions == null ? "" : terms_and_conditions;
	}

	public void setTerms_and_conditions(String terms_and_conditions) {
		this.terms_and_conditions = terms_and_conditions;
	}

	public long getPrice() {
		return price;
	}

	public void setPrice(long price) {
		this.price = price;
	}

	public float getDiscount() {
		return discount;
	}

	public void setDiscount(float discount) {
		this.discount = discount;
	}

	public int getFee() {
		return fee;
	}

	public void setFee(int fee) {
		this.fee = fee;
	}

	public Date getStarts_at() {
		return starts_at;
	}

	public void setStarts_at(Date starts_at) {
		this.starts_at = starts_at;
	}

	public Date getEnds_at() {
		return ends_at;
	}

	public void setEnds_at(Date ends_at) {
		this.ends_at = ends_at;
	}

	public int getClaimed_count() {
		return claimed_count;
	}

	public void setClaimed_count(int claimed_count) {
		this.claimed_count = claimed_count;
	}

	public int getRedemptions() {
		return redemptions;
	}

	public void setRedemptions(int redemptions) {
		this.redemptions = redemptions;
	}

	public int getMaximum_redemptions() {
		return maximum_redemptions;
	}

	public void setMaximum_redemptions(int maximum_redemptions) {
		this.maximum_redemptions = maximum_redemptions;
	}

	public int getMaximum_redemptions_per_user() {
		return maximum_redemptions_per_user;
	}

	public void setMaximum_redemptions_per_user(int maximum_redemptions_per_user) {
		this.maximum_redemptions_per_user = maximum_redemptions_per_user;
	}

	public float getRadius() {
		return radius;
	}

	public void setRadius(float radius) {
		this.radius = radius;
	}

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public double getLat() {
		return lat;
	}

	public void setLat(double lat) {
		this.lat = lat;
	}

	public double getLon() {
		return lon;
	}

	public void setLon(double lon) {
		this.lon = lon;
	}

	public int getPoi_icon() {
		return poi_icon;
	}

	public void setPoi_icon(int poi_icon) {
		this.poi_icon = poi_icon;
	}

	public double getDistance() {
		return distance;
	}

	public void setDistance(double distance) {
		this.distance = distance;
	}

	public String getRedemptionType() {
		return redemptionType;
	}

	public void setRedemptionType(String redemptionType) {
		this.redemptionType = redemptionType;
	}

}
