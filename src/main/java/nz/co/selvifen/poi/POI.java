package nz.co.selvifen.poi;

import android.location.Location;

import nz.co.selvifen.SelviFenApplication;
import nz.co.selvifen.preference.SelviFenPreferences;

/**
 * One place as read from the poi table (joined with its cat row where the query has one).
 * Fields follow the poi columns; major, custom and cat come from the cat row.
 */
public class POI {

	private long id;
	private double latitude;
	private double longitude;
	private float priority;
	private String name;
	private String address;
	private String contact;
	private String hours;
	private String fees;
	private String details;
	private String directions;
	private String comment;
	private String website;
	private String rating;
	private String status;
	private String image;
	private String icon;
	private String major;
	private String diplayLanguage;
	private boolean hasBookingLink;

	// cat.custom ('' or a JSON object) and cat._id, read directly by CustomDetailView
	public String custom;
	public long cat;

	public POI() {

	}

	/**
	 * Every caller passes false for the flag; nothing reads it back.
	 */
	public POI(long id, boolean flag) {
		this.id = id;
	}

	public POI(long id, double latitude, double longitude, float priority, String name,
			String address, String icon, String image, String language) {
		this.id = id;
		this.latitude = latitude;
		this.longitude = longitude;
		this.priority = priority;
		this.name = name;
		this.address = address;
		this.icon = icon;
		this.image = image;
		this.diplayLanguage = language;
	}

	/**
	 * Straight-line distance in kilometres from the location last stored in preferences
	 * (0,0 when none was stored). Used to sort POIs nearest first.
	 */
	public double getDistanceToUser() {
		Location userLocation = SelviFenPreferences.getLocation(SelviFenApplication.getAppContext());
		Location poiLocation = new Location("");
		poiLocation.setLatitude(latitude);
		poiLocation.setLongitude(longitude);
		return userLocation.distanceTo(poiLocation) / 1000.0;
	}

	public long getID() {
		return id;
	}

	public void setID(long id) {
		this.id = id;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public void setPriority(float priority) {
		this.priority = priority;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getContact() {
		return contact;
	}

	public void setContact(String contact) {
		this.contact = contact;
	}

	public String getHours() {
		return hours;
	}

	public void setHours(String hours) {
		this.hours = hours;
	}

	public String getFees() {
		return fees;
	}

	public void setFees(String fees) {
		this.fees = fees;
	}

	public String getDetails() {
		return details;
	}

	public void setDetails(String details) {
		this.details = details;
	}

	public String getDirections() {
		return directions;
	}

	public void setDirections(String directions) {
		this.directions = directions;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public String getWebsite() {
		return website;
	}

	public void setWebsite(String website) {
		this.website = website;
	}

	public void setRating(String rating) {
		this.rating = rating;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	/**
	 * Never null: "" means the POI has no image.
	 */
	public String getImage() {
		return image == null ? "" : image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getMajor() {
		return major;
	}

	public void setMajor(String major) {
		this.major = major;
	}

	public void setCustom(String custom) {
		this.custom = custom;
	}

	public long getCat() {
		return cat;
	}

	public void setCat(long cat) {
		this.cat = cat;
	}

	public boolean isHasBookingLink() {
		return hasBookingLink;
	}

	public void setHasBookingLink(boolean hasBookingLink) {
		this.hasBookingLink = hasBookingLink;
	}

	public String getDiplayLanguage() {
		return diplayLanguage;
	}

	public void setDiplayLanguage(String diplayLanguage) {
		this.diplayLanguage = diplayLanguage;
	}

}
