package nz.co.welrolor;

import nz.co.selvifen.util.JSONHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One photo of a POI, as listed by the photos API: "url" is the full address of the photo and
 * "title" its caption (may be null).
 */
public class GalleryImage {

	private String url;
	private String title;

	public GalleryImage(JSONObject map) throws JSONException {
		url = JSONHelper.getStringSafe(map, "url");
		title = JSONHelper.getStringSafe(map, "title");
	}

	public String getUrl() {
		return url;
	}

	public String getTitle() {
		return title;
	}

}
