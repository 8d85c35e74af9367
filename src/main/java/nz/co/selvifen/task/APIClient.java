package nz.co.selvifen.task;

import java.io.IOException;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

import nz.co.selvifen.util.SettingsParser;
import nz.co.welrolor.GalleryImage;
import nz.co.telvelix.http.SimpleHTTPClient;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Static helpers for the photo API.
 */
public class APIClient {
	
    
	/**
	 * Gets a list of gallery images for a specified POI ID. Performs a blocking
	 * network request on the calling thread, so it must not be called on the UI thread.
	 * @param poiId (long)
	 * @return (List<GalleryImage>), or null if the request or parsing fails
	 */
	public static List<GalleryImage> getImagesForPOI(long poiId){
		SimpleHTTPClient httpClient = new SimpleHTTPClient();
		String apiUrl = SettingsParser.getAPIPathPhotos();
		List<GalleryImage> images = new ArrayList<GalleryImage>();
		
		SimpleHTTPClient.URIParameterBuilder builder = new SimpleHTTPClient.URIParameterBuilder();
		builder.setHost(apiUrl).appendPath("list?poi_id=" + poiId);
		
		try {
			String src = httpClient.grabPageHTML(SimpleHTTPClient.HTTP_GET, builder);
			// The response body must be a JSON array of objects, one per image.
			JSONArray json = new JSONArray(src);
			for(int i = 0; i < json.length(); i++){
				images.add(new GalleryImage(json.getJSONObject(i)));
			}
			
			return images;
		} catch (IOException e) {
			e.printStackTrace();
		} catch (URISyntaxException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Any failure returns null, while an empty array returns an empty list, so callers can
		// tell "no images" from "request failed".
		return null;
	}

}
