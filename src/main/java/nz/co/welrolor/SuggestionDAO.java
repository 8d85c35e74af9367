/*
 * Turns a JSON array into Suggestion objects, keeping only those whose poi id exists in the shared
 * database. A JSONException on any element discards the items already built and returns null
 * instead of a partial list.
 */
package nz.co.welrolor;

import java.util.ArrayList;
import java.util.List;

import nz.co.selvifen.db.DataManager;
import nz.co.selvifen.deal.DAO;
import nz.co.selvifen.poi.POIDAO;

import org.json.JSONArray;
import org.json.JSONException;

public class SuggestionDAO extends DAO {
	
	
	public static List<Suggestion> getSuggestion(JSONArray json){
		try {
			List<Suggestion> suggestions = new ArrayList<Suggestion>();
			for(int i=0; i<json.length(); i++){
				Suggestion s = new Suggestion(json.getJSONObject(i));
				
				// checking if the current suggestion is a valid POI
				if(POIDAO.poiExists(DataManager.GetInstance().getDatabase(), s.getPoiId())){
					suggestions.add(s);	
				}
			}
			return suggestions;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

}
