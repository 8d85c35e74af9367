/*
 * Holder for one stored user input: database id, JSON content, sent flag and a type string. The
 * TYPE_ constants give the type strings it can carry, and UserInputDAO fills it from a cursor row.
 */
package nz.co.welrolor;

import org.json.JSONObject;

public class UserInput {

	public static final String TYPE_PHOTO = "photo";
	public static final String TYPE_COMMENT = "comment";
	public static final String TYPE_PROBLEM = "problem";
	public static final String TYPE_POI = "poi";
	public static final String TYPE_EVENT_TRACKING = "event_tracking";
	
	private long id;
	private JSONObject userInput;
	private boolean isSent;
	private String type;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public JSONObject getUserInput() {
		return userInput;
	}

	public void setUserInput(JSONObject userInput) {
		this.userInput = userInput;
	}

	public boolean isSent() {
		return isSent;
	}

	public void setSent(boolean isSent) {
		this.isSent = isSent;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

}
