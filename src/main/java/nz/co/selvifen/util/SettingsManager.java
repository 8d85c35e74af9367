/*
 * Loads app_settings.json once, in the private constructor reached through GetInstance, and keeps
 * it as one shared instance. Strings and ints come from the top-level object and its "colours"
 * object, then the colour strings are turned into int colours with Color.parseColor. Getters and
 * setters expose each value; a setter changes only its own field, so setting a colour string
 * leaves the parsed int alone. SettingsTask repeats the load on a background thread, writing into
 * the same outer fields.
 */
package nz.co.selvifen.util;

import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SettingsManager {

	/**
	 * Holds the "slider_menu" array, which only the constructor reads; SettingsTask does not
	 * reload it.
	 */
	private JSONArray menuItems;
	private JSONObject settingsData;
	private JSONObject colors;
	/**
	 * Guards GetInstance; set true once and never cleared here, so setSettings swaps the returned
	 * instance without running the constructor again.
	 */
	private static boolean instantiated = false;
	private static SettingsManager settings;
	/**
	 * Initial values like this stay in place when loading throws before their key is read.
	 */
	private String dbName = "camper.sql";
	private Context context;
	private String textColour;
	private String buttonbg;
	private int buttonColor;
	private int textColor;
	private int highlightColor;
	private int category = 0;
	private String text = "";
	private String button = "";
	private String customtitle;
	private String flurrykey = "YOUR_FLURRY_API_KEY";
	private String userAgent = "Android/0.0  ";
	private boolean done = false;
	private String facebook = "";
	private String twitter = "";
	private String feedback = "";
	private String link = "";
	private String instagram = "";
	private boolean showResponsibleButton;
	private String faceBookAPI = "";
	private String supportedLanguages;
	/**
	 * Initial colour strings, kept only when loading stops before HIGHLIGHT, TITLE_HIGHLIGHT or
	 * LIST_HIGHLIGHT is read.
	 */
	private String highlight = "#FFDD00";
	private String listhighlight = "#ffffff";
	private String titlehighlight = "#FFDD00";
	private int titleHightlightColor;
	private int listHighlightColor;

	/**
	 * Synchronized so two threads cannot both build the instance; only the first caller's context
	 * is used to load the file, and later contexts are ignored.
	 */
	public static synchronized SettingsManager GetInstance(Context context) {
		if (!instantiated) {
			settings = new SettingsManager(context);
			instantiated = true;
		}

		return settings;

	}

	public int getTitleHighlightColor() {
		return titleHightlightColor;
	}

	public int getListHighlightColor() {
		return listHighlightColor;
	}

	/**
	 * The context parameter is used only to open the file and is not stored, so getContext returns
	 * null until setContext or SettingsTask assigns it.
	 */
	private SettingsManager(Context context) {

		try {

			// Each getString and getInt throws JSONException on a missing key, so the first
			// missing required key stops the rest of the reads and later fields keep their initial
			// values.
			settingsData = new JSONFormatter().JSONObjectify(
					"app_settings.json", context);
			setMenuItems(settingsData.getJSONArray("slider_menu"));
			colors = settingsData.getJSONObject("colours");
			textColour = colors.getString("BODYTEXT");
			highlight = colors.getString("HIGHLIGHT");
			titlehighlight = colors.getString("TITLE_HIGHLIGHT");
			listhighlight = colors.getString("LIST_HIGHLIGHT");

			buttonbg = colors.getString("BUTTONBG");
			userAgent = settingsData.getString("user_agent");

			dbName = settingsData.getString("db_filename");
			category = settingsData.getInt("default_cat");
			customtitle = settingsData.getString("custom_title");
			flurrykey = settingsData.getString("flurry_key_android");
			facebook = settingsData.getString("facebook");
			twitter = settingsData.getString("twitter");
			feedback = settingsData.getString("feedback");
			link = settingsData.getString("link");
			instagram = settingsData.getString("instagram");
			faceBookAPI = settingsData.getString("facebook_api");
			supportedLanguages = settingsData.getString("languages");

			// Optional keys change a flag only when present; the flag is true only for the text
			// "true" in any case, e.g. "TRUE" gives true while "yes" or "1" gives false.
			if (settingsData.has("hide_user_comments")) {
				isHideComments = settingsData.getString("hide_user_comments")
						.equalsIgnoreCase("true") ? true : false;
			}

			if (settingsData.has("show_camp_responsible")) {
				setShowResponsibleButton(settingsData
						.getString("show_camp_responsible").equalsIgnoreCase(
								"true") ? true : false);
			}

		} catch (JSONException e) {
			// The failure is logged, reported and swallowed, so construction still goes on to the
			// colour parsing below.
			Log.e(getClass().getSimpleName(), "MENU JSON object failed "
					+ e.getMessage());
			ErrorReporter.GetInstance().report(e, getClass().getSimpleName());
			e.printStackTrace();
		}

		// Parsed once here; Color.parseColor turns "#RRGGBB" into an int with full alpha, e.g.
		// "#FFDD00" becomes 0xFFFFDD00.
		textColor = Color.parseColor(textColour);
		buttonColor = Color.parseColor(buttonbg);
		highlightColor = Color.parseColor(highlight);
		listHighlightColor = Color.parseColor(listhighlight);
		titleHightlightColor = Color.parseColor(titlehighlight);
	}

	public String getFaceBookAPIKey() {
		return faceBookAPI;
	}

	public void setFaceBookAPI(String api) {
		faceBookAPI = api;
	}

	/**
	 * Returns the same object as getSettingsData.
	 */
	public JSONObject getSettings() {
		return settingsData;
	}

	public String getUserAgent() {
		return userAgent;
	}

	public void setUserAgent(String userAgent) {
		this.userAgent = userAgent;
	}

	public JSONObject getSettingsData() {
		return settingsData;
	}

	public void setSettingsData(JSONObject settingsData) {
		this.settingsData = settingsData;
	}

	public String getButtonbg() {
		return buttonbg;
	}

	public void setButtonbg(String buttonbg) {
		this.buttonbg = buttonbg;
	}

	public String getDbName() {
		return dbName;
	}

	public void setDbName(String dbName) {
		this.dbName = dbName;
	}

	public int getCategory() {
		return category;
	}

	public void setCategory(int category) {
		this.category = category;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getButton() {
		return button;
	}

	public void setButton(String button) {
		this.button = button;
	}

	public String getCustomtitle() {
		return customtitle;
	}

	public void setCustomtitle(String customtitle) {
		this.customtitle = customtitle;
	}

	public String getFlurrykey() {
		return flurrykey;
	}

	public void setFlurrykey(String flurrykey) {
		this.flurrykey = flurrykey;
	}

	public String getFacebook() {
		return facebook;
	}

	public void setFacebook(String facebook) {
		this.facebook = facebook;
	}

	public String getTwitter() {
		return twitter;
	}

	public void setTwitter(String twitter) {
		this.twitter = twitter;
	}

	public String getFeedback() {
		return feedback;
	}

	public void setFeedback(String feedback) {
		this.feedback = feedback;
	}

	public String getLink() {
		return link;
	}

	public void setLink(String link) {
		this.link = link;
	}

	public String getInstagram() {
		return instagram;
	}

	public void setInstagram(String instagram) {
		this.instagram = instagram;
	}

	public JSONObject getColors() {
		return colors;
	}

	public void setColors(JSONObject colors) {
		this.colors = colors;
	}

	public int getButtonColor() {
		return buttonColor;
	}

	public void setButtonColor(int buttonColor) {
		this.buttonColor = buttonColor;
	}

	public int getHighlightColor() {
		return highlightColor;
	}

	public void setHighlightColor(int highlightColor) {
		this.highlightColor = highlightColor;
	}

	public String getTextColour() {
		return textColour;
	}

	public void setTextColour(String textColour) {
		this.textColour = textColour;
	}

	public Context getContext() {
		return context;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	/**
	 * Replaces the shared instance but leaves instantiated as it is, so a call before the first
	 * GetInstance is overwritten when GetInstance builds its own.
	 */
	public static void setSettings(SettingsManager settings) {
		SettingsManager.settings = settings;
	}

	/**
	 * Reads the same keys as the constructor except slider_menu and facebook_api, and reads
	 * TITLE_HIGHLIGHT and LIST_HIGHLIGHT last, so a missing earlier key leaves those two
	 * unchanged.
	 */
	private class SettingsTask extends AsyncTask<Void, Void, Void> {
		/**
		 * Stores the context in the outer field, which doInBackground then uses to open the file.
		 */
		public SettingsTask(Context context) {
			SettingsManager.this.context = context;
		}

		@Override
		protected Void doInBackground(Void... params) {

			try {

				settingsData = new JSONFormatter().JSONObjectify(
						"app_settings.json", context);
				colors = settingsData.getJSONObject("colours");
				textColour = colors.getString("BODYTEXT");
				highlight = colors.getString("HIGHLIGHT");
				buttonbg = colors.getString("BUTTONBG");
				userAgent = settingsData.getString("user_agent");

				dbName = settingsData.getString("db_filename");
				category = settingsData.getInt("default_cat");
				customtitle = settingsData.getString("custom_title");
				flurrykey = settingsData.getString("flurry_key_android");
				facebook = settingsData.getString("facebook");
				twitter = settingsData.getString("twitter");
				feedback = settingsData.getString("feedback");
				link = settingsData.getString("link");
				instagram = settingsData.getString("instagram");
				supportedLanguages = settingsData.getString("languages");
				if (settingsData.has("hide_user_comments")) {
					isHideComments = settingsData.getString(
							"hide_user_comments")
							.equalsIgnoreCase("true") ? true : false;
				}

				if (settingsData.has("show_camp_responsible")) {
					setShowResponsibleButton(settingsData
							.getString("show_camp_responsible")
							.equalsIgnoreCase("true") ? true : false);
				}

				titlehighlight = colors.getString("TITLE_HIGHLIGHT");
				listhighlight = colors.getString("LIST_HIGHLIGHT");

			} catch (JSONException e) {
				Log.e(getClass().getSimpleName(), "MENU JSON object failed "
						+ e.getMessage());
				ErrorReporter.GetInstance().report(e, getClass().getSimpleName());
				e.printStackTrace();
			}

			// Runs on the background thread, after the catch, so it also runs when loading failed
			// part way.
			textColor = Color.parseColor(textColour);
			buttonColor = Color.parseColor(buttonbg);
			highlightColor = Color.parseColor(highlight);
			listHighlightColor = Color.parseColor(listhighlight);
			titleHightlightColor = Color.parseColor(titlehighlight);
			return null;
		}

		/**
		 * Sets the flag that settingsInitiated reports.
		 */
		protected void onPostExecute() {
			done = true;
		}
	}

	/**
	 * The constructor never sets done, so this stays false unless SettingsTask.onPostExecute has
	 * run.
	 */
	public boolean settingsInitiated() {
		return done;
	}

	public JSONArray getMenuItems() {
		return menuItems;
	}

	public void setMenuItems(JSONArray menuItems) {
		this.menuItems = menuItems;
	}

	public String getSupportedLanguages() {
		return supportedLanguages;
	}

	public void setSupportedLanguages(String supportedLanguages) {
		this.supportedLanguages = supportedLanguages;
	}

	/**
	 * False unless hide_user_comments is present and reads "true".
	 */
	private boolean isHideComments;

	public boolean isHideComments() {
		return isHideComments;
	}

	public void setHideComments(boolean isHideComments) {
		this.isHideComments = isHideComments;
	}

	public boolean isShowResponsibleButton() {
		return showResponsibleButton;
	}

	public void setShowResponsibleButton(boolean showResponsibleButton) {
		this.showResponsibleButton = showResponsibleButton;
	}

}
