/*
 * Uploads the queued user inputs to the server as one multipart request, then applies the server's
 * JSON reply to preferences, the deal manager and the local databases. doInBackground builds the
 * request from DataManager's inputs and the photo files. parseResponsePostUserInputs stores ids,
 * comments, suggestions, deals, messages, categories and POIs, and counts database changes.
 * onPostExecute refreshes the bottom deal view. While the server reports a full buffer, it starts
 * a new Extractor on the app handler instead of finishing, so the callback runs only once the
 * buffer is drained. postToserver and convertStreamToString are a plain JSON POST with preemptive
 * Basic authentication and its response reader.
 */
package nz.co.selvifen;

import android.content.ContentValues;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.LinearLayout;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import nz.co.selvifen.db.DataManager;
import nz.co.selvifen.db.DataSQLBatchQueryBuilder;
import nz.co.selvifen.deal.Deal;
import nz.co.selvifen.deal.DealDAO;
import nz.co.selvifen.deal.DealManager;
import nz.co.selvifen.deal.VoucherDBConstants;
import nz.co.selvifen.deal.VoucherDataBase;
import nz.co.selvifen.poi.Categories;
import nz.co.selvifen.poi.POIs;
import nz.co.selvifen.preference.SelviFenPreferences;
import nz.co.selvifen.task.TaskCallback;
import nz.co.selvifen.util.ErrorReporter;
import nz.co.selvifen.util.FileWrite;
import nz.co.selvifen.util.JSONFormatter;
import nz.co.selvifen.util.JSONHelper;
import nz.co.selvifen.util.LogSelviFen;
import nz.co.selvifen.util.MultipartRequest;
import nz.co.selvifen.util.SettingsManager;
import nz.co.selvifen.util.SettingsParser;
import nz.co.brivator.R;
import nz.co.welrolor.Suggestion;
import nz.co.welrolor.SuggestionDAO;
import nz.co.welrolor.UserInput;

import org.apache.http.HttpEntity;
import org.apache.http.HttpException;
import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;
import org.apache.http.HttpRequestInterceptor;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.AuthState;
import org.apache.http.auth.Credentials;
import org.apache.http.client.CredentialsProvider;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.protocol.ClientContext;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.auth.BasicScheme;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.ExecutionContext;
import org.apache.http.protocol.HTTP;
import org.apache.http.protocol.HttpContext;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Extractor extends AsyncTask<Void, Integer, Boolean>
{
	/**
	 * Endpoint used by postToserver in production; the dev URL below replaces it when the dev
	 * boolean resource is true.
	 */
	public static final String URL_POST = "https://v1.poll.example/appserver/poll.php";
	public static final String URL_POST_DEV = "http://test.poll.example/appserver/poll.php";
	
	public static final String TAG = Extractor.class.getName();
	
	/**
	 * Keys of the map returned by postToserver: the status code goes under HTTP_RESULT and the
	 * body text under CONTENT.
	 */
	public static enum EnumPostResult { HTTP_RESULT, CONTENT };

	private Context context;
	TaskCallback callback;
	LinearLayout dealHolder;
	/**
	 * Both constructors overwrite this with the user agent from the settings, and it is sent on
	 * both the multipart request and the plain POST.
	 */
	private String userAgent = "Android/2.8";
	/**
	 * Set from the buffer_full field of each reply; onPostExecute reads it to choose between
	 * repolling and completing.
	 */
	boolean bufferFull = false;
	private boolean devMode = false;
	/**
	 * True from construction until onPostExecute completes without a full buffer; it stays true on
	 * this instance while a repoll chain runs.
	 */
	private boolean isBusy = true;

	/**
	 * Category counters, reset each time a reply carries a cat array. nbNewFound and
	 * nbUpdatedFound hold list sizes, while the other two hold the counts returned by the
	 * database.
	 */
	int newcCatAdded = 0;
	int updatedCat = 0;
	int nbNewFound = 0;
	int nbUpdatedFound = 0;

	DealManager dealManager;

	public Extractor(Context context)
	{
		this.context = context;
		SettingsManager settings = 
				SettingsManager.GetInstance(SelviFenApplication.getAppContext());  
        userAgent = settings.getUserAgent();
        devMode = context.getResources().getBoolean(R.bool.dev);
        
        dealManager = DealManager.GetInstance();
	}
	
	/**
	 * Unlike the one-argument constructor, this one does not set dealManager;
	 * parseResponsePostUserInputs assigns it before use. The callback is handed on to every repoll
	 * Extractor.
	 */
	public Extractor(Context context,TaskCallback callback)
	{
		this.context = context;
		this.callback = callback;
		SettingsManager settings = 
				SettingsManager.GetInstance(SelviFenApplication.getAppContext());  
        userAgent = settings.getUserAgent();
        devMode = context.getResources().getBoolean(R.bool.dev);
	}
	
	public void setDealLayout(LinearLayout dealView)
	{
		dealHolder = dealView;
	}

	protected void onPreExecute(){
		isBusy = true;
	} 
	
	protected Boolean 	doInBackground(Void... params)
    { 
		boolean hasFoundResult = false;
		try 
		{	
			List<UserInput> inputs = 
     				DataManager.GetInstance().getUserInputs();
			
			//set the filename of the photos' userinput
			for(UserInput userInput : inputs){
				if(userInput.getType().equals("photo")){
					JSONObject j = userInput.getUserInput();
					j.put("file_id", userInput.getId());
					userInput.setUserInput(j);
				}
			}

			// Formatting happens after the file_id step, so the ids are part of the jsondata
			// field.
			String jsonToSend = JSONFormatter.FormatToPost(
     				SelviFenApplication.getAppContext(), inputs);

			try{
			MultipartRequest multipart = new MultipartRequest(
					SettingsParser.getAPIPath(), 
					HTTP.UTF_8, userAgent);
			multipart.addFormField("jsondata", jsonToSend);
			
			for(UserInput userInput : inputs){
				if(userInput.getType().equals("photo")){
					File image = 
							FileWrite.loadFileFromStorage(
									context, 
									"file_" + 
									userInput.getId() + ".jpg");
					
					// The part name is the file name without its extension, cut at the last dot;
					// for example, file_42.jpg becomes file_42. A name with no dot, or only a
					// leading dot, is kept whole because pos must be above zero.
					String name = image.getName();
					int pos = name.lastIndexOf(".");
					if (pos > 0) {
					    name = name.substring(0, pos);
					}
					
					multipart.addFilePart(name, image);
				}
			}
			
            LogSelviFen.d(TAG, "POLLING started");
			// finish sends the request and returns the body, which must be JSON. A parse failure
			// throws into the outer catch and skips the mark-and-clear steps, so the inputs stay
			// queued.
			String response = multipart.finish(); 
			
			int updates = parseResponsePostUserInputs(response);
			
			// Inputs are marked sent and cleared only after the reply has been parsed.
			DataManager.GetInstance().markInputsAsSent(inputs);
			DataManager.GetInstance().clearSentUserInputs();
    		
			// Only category and POI database changes are counted, so a reply carrying only deals
			// or suggestions returns false.
			if(updates != 0)
    		{
    			hasFoundResult = true;
    		}
					

			} catch(IOException ex){
				// An IOException is only printed and the method returns false; other exceptions go
				// to the error reporter.
				System.err.println(ex);
			}
     	} 
		catch (Exception e) 
		{
			ErrorReporter.GetInstance().report(e, TAG);
			LogSelviFen.d(TAG, "", e);
		}
		
		return hasFoundResult;
    }
	
	/**
	 * result is in json format 
	 * @param result
	 * @throws JSONException 
	 */
	private int parseResponsePostUserInputs(String result) throws JSONException
	{
		JSONObject response = new JSONObject(result);
		DataSQLBatchQueryBuilder sqlBuilder = new DataSQLBatchQueryBuilder();

		Log.i("", " Extractor message from server parseResponsePostUserInputs " + result);

		boolean success = false;
		int nbChanges = 0;
		
		// The user id is stored only while the saved id is still "0" and the reply carries
		// user_id, so a stored id is not overwritten here.
		if(SelviFenPreferences.getUserID(SelviFenApplication.getAppContext()).equals("0")
				&& !response.isNull("user_id"))
		{
			String userID = response.getString("user_id");
			SelviFenPreferences.setUserID(SelviFenApplication.getAppContext(), userID);
		}
		// A present update_id is saved to both preferences and DataManager, and it marks the reply
		// as successful, which gates storing the message below.
		if(!response.isNull("update_id"))
		{
			long updateID = response.getLong("update_id");
			SelviFenPreferences.setUpdateID(SelviFenApplication.getAppContext(), updateID);
			DataManager.GetInstance().setUpdateId(updateID);
			success = true;
		}
		
		// A missing buffer_full counts as false, so a reply without it ends any repoll chain.
		if(!response.isNull("buffer_full"))
		{
			bufferFull = response.getBoolean("buffer_full");
		}
		else
		{
			bufferFull = false;
		}
		
		if(!response.isNull("user_comment"))
		{
			JSONArray jsonArray = response.getJSONArray("user_comment");
			DataManager.GetInstance().handleComments(jsonArray);
		}

		// The deals flag is cleared first and set again only if suggestions or deals arrive;
		// onPostExecute reads it to show or remove the bottom deal view.
		DealManager.GetInstance().notifyServerResponseContainedDeals(false);
		
		// Assigned here so the field is set even when the two-argument constructor was used.
		dealManager = DealManager.GetInstance();
	
		if(!response.isNull("suggestion"))
		{
    		JSONArray jsonArray = response.getJSONArray("suggestion");
    		List<Suggestion> suggestions = SuggestionDAO.getSuggestion(jsonArray);

			dealManager.setSuggestions(suggestions);
			
			dealManager.notifyServerResponseContainedDeals(true);
		}
		else
		{
			// An absent suggestion key installs an empty list, so suggestions from an earlier
			// reply do not linger. Deals below work the same way, but deal_radius is updated only
			// when deals are present.
			dealManager.setSuggestions(new ArrayList<Suggestion>());
		}

		if(!response.isNull("deal"))
		{
			Log.d(TAG, "Polling: deals found");
    		JSONArray jsonArray = response.getJSONArray("deal");
    		List<Deal> deals = DealDAO.getDeals(jsonArray);

			dealManager.setDeals(deals);
			
			dealManager.notifyServerResponseContainedDeals(true);
			DealManager.setDealRadius(JSONHelper.getIntSafe(response, "deal_radius"));
		}
		else
		{
			dealManager.setDeals(new ArrayList<Deal>());
		}
		
		// The message is saved to the voucher message table only when this reply also carried an
		// update_id.
		if (success && !response.isNull("message")) {
			String message = response.getString("message");
			
			ContentValues dataToInsert = new ContentValues();
			dataToInsert.put(VoucherDBConstants.messageContent, message);
			VoucherDataBase.GetInstance(context).insert(
					VoucherDBConstants.message_table_name, dataToInsert);
		}
		
		// Categories are parsed twice from the same array, once for rows to insert and once for
		// rows to update, and the list is cleared between passes so the update pass starts empty.
		// Example: 3 inserted and 2 updated categories plus 4 inserted POIs give nbChanges 9.
		if(!response.isNull("cat"))
		{
			JSONArray jsonArray = 
					response.getJSONArray("cat");
			Categories categories = new 
					Categories(SelviFenApplication.getAppContext());
			nbUpdatedFound=0;
			newcCatAdded = 0;
			nbNewFound = 0;
			newcCatAdded=0;

			if(categories.extractContentFromJsonToInsert(jsonArray))
			{
				newcCatAdded = 
						DataManager.GetInstance().insert(categories);
				nbChanges+=newcCatAdded;
				nbNewFound = categories.size();
			}
			else
			{
				ErrorReporter.GetInstance().report
				("Cats could not be added to database Line - 173 + JSON :: "+jsonArray.toString());
				LogSelviFen.d(TAG, 
						"EXTRACTOR Something went wrong while creating database");
			}
			categories.clear();
			
			if(categories.extractContentFromJsonToUpdate(jsonArray))
			{
				updatedCat = DataManager.GetInstance().update(categories);
				nbChanges+=updatedCat;
				nbUpdatedFound = categories.size();
			}
			else
			{
				ErrorReporter.GetInstance().
				report(getClass().getSimpleName() + " an error occured line 189");
				LogSelviFen.d(TAG, 
						"Something went wrong while creating database");
			}
			categories.clear();
		}
		
		// POIs are parsed and inserted in one pass, and the insert count adds to nbChanges; a
		// parse failure is reported together with the raw array.
		if(!response.isNull("poi"))
		{
			JSONArray jsonArray = 
					response.getJSONArray("poi");
			POIs pois = new POIs();
			if(pois.extractContentFromJson(jsonArray))
			{
				nbChanges+=DataManager.GetInstance().insert(pois);
			}
			else
			{
				ErrorReporter.GetInstance().report("Something went wrong with  " + jsonArray.toString()  + " Class - Extractor  Line - 208");
				LogSelviFen.d(TAG, 
						"Something went wrong with  " + jsonArray.toString()  + " while creating database");
			}
			pois.clear();
		}
		
		ErrorReporter.GetInstance().report(sqlBuilder.getBatchQuery());
		
		return nbChanges;
	}
    
	public boolean isBusy(){
		return isBusy;
	}
	
	protected void onProgressUpdate(Integer progress)
    {

    }
	
	@Override
	protected void onPostExecute(Boolean result)
	{
		// The flag was set during parsing in the background; this method runs on the UI thread,
		// where the deal view can be changed.
		if(DealManager.GetInstance().serverResponseContainedDeals())
			DealManager.GetInstance().populateBottomDealView();
		else
			DealManager.GetInstance().removeBottomDealView();
			
      // Each repoll builds a new Extractor with the same context and callback, since an AsyncTask
      // instance can execute only once.
      Runnable repoll = new Runnable(){
			@Override
			public void run() {
				   Log.i("", "Extractor Buffer Runnable repolling ");
					
				new Extractor(context, callback).execute();
			}};

	    // While the server reports a full buffer, the next upload is posted to the app handler at
	    // once, and the callback and isBusy are left untouched.
	    if(bufferFull )
	    {
	    	SelviFenApplication.getAppHandler().removeCallbacks(repoll);
	    	//keep doing it until buffer not full
	    	SelviFenApplication.getAppHandler().post(repoll);
	    }
	    else
	    {
	    	SelviFenApplication.getAppHandler().removeCallbacks(repoll);
	    	
	    	// Reached once per chain, after the reply whose buffer is no longer full; the callback
	    	// always receives true, whatever doInBackground returned.
	    	if(callback != null)callback.taskComplete(true);
			isBusy = false;
	    }
	}
	
	/**
	 * Perform a post to server
	 * @param jsonToSend
	 * @return a hashmap containing the http result and the content
	 * @throws IOException
	 */
	private HashMap<Extractor.EnumPostResult, Object> 
		postToserver(String jsonToSend ) throws IOException
	{
		HashMap<Extractor.EnumPostResult, Object> result = 
				new HashMap<Extractor.EnumPostResult, Object>();
		DefaultHttpClient client = null; 
		String content = null;
		int http_code;

		try {
		    client = new DefaultHttpClient();
		    
		    // authentication
	        HttpRequestInterceptor preemptiveAuth = new HttpRequestInterceptor() {
	        	
	            // Runs before each request. When no auth scheme is set yet, it looks up
	            // credentials for the target host and port and attaches Basic auth, so the first
	            // request carries them without waiting for a challenge. When no credentials are
	            // found, nothing is set.
	            public void process(HttpRequest request, HttpContext context) throws HttpException, IOException {
	                AuthState authState = (AuthState) context.getAttribute(ClientContext.TARGET_AUTH_STATE);
	                CredentialsProvider credsProvider = (CredentialsProvider) context.getAttribute(ClientContext.CREDS_PROVIDER);
	                HttpHost targetHost = (HttpHost) context.getAttribute(ExecutionContext.HTTP_TARGET_HOST);

	                if (authState.getAuthScheme() == null) {
	                    AuthScope authScope = new AuthScope(targetHost.getHostName(), targetHost.getPort());
	                    Credentials creds = credsProvider.getCredentials(authScope);
	                    if (creds != null) {
	                        authState.setAuthScheme(new BasicScheme());
	                        authState.setCredentials(creds);
	                    }
	                }

	            }

	        };
	        // Index 0 places the interceptor first in the chain.
	        client.addRequestInterceptor(preemptiveAuth, 0);

		    List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
		    HttpPost httppost = new HttpPost(devMode?
		    		URL_POST_DEV:
		    		URL_POST);

		    httppost.setHeader("User-Agent", userAgent);
			
			Log.i("", "Extractor json to send " + jsonToSend);
			// The JSON is parsed and serialised again; if parsing fails, the error is logged and
			// the POST is sent with no body.
			try {
				JSONObject j = new JSONObject(jsonToSend);
				httppost.setEntity(new StringEntity(j.toString(), HTTP.UTF_8));
			} catch(JSONException e) {
				Log.i("", "Extractor json to send failed  " + e.getMessage());
				e.printStackTrace();
			}
		    
		    // Execute HTTP Post Request
		    HttpResponse response = client.execute(httppost);

		    http_code = response.getStatusLine().getStatusCode();
		    
		    HttpEntity entity = response.getEntity();
		    // content stays null when the response has no entity, and that null is what the map
		    // returns under CONTENT.
		    if (entity != null)
		    {
		        InputStream instream = entity.getContent();
		        content = convertStreamToString(instream);
		        // now you have the string representation of the HTML request
		        instream.close();
		    }
		}
		finally 
		{
		   // Shutting down the connection manager in finally releases connections even when
		   // execute throws; the exception still propagates to the caller.
		   if(client != null)
		      client.getConnectionManager().shutdown();
		}
		
		result.put(EnumPostResult.CONTENT, content);
		result.put(EnumPostResult.HTTP_RESULT, http_code);
		
		return result;
	}
	
	/**
	 * Pull in the result, returns a String
	 * 
	 * @param is
	 * @return
	 * @throws IOException
	 */
	public static String convertStreamToString(InputStream is)
			throws IOException 
	{
		// InputStreamReader here uses the platform default charset. Each line gets a trailing
		// newline, so line endings become \n and a non-empty result always ends with one, while an
		// empty stream gives an empty string.
		BufferedReader reader = new BufferedReader(new InputStreamReader(is));
		StringBuilder sb = new StringBuilder();
		String line = null;
		try 
		{
			while ((line = reader.readLine()) != null) 
			{
				sb.append(line + "\n");
			}
		} 
		finally 
		{
			// The stream is closed here even if reading fails, and a close error is reported
			// rather than thrown, so it never masks a read exception.
			try 
			{
				is.close();
			} 
			catch (IOException e) 
			{
				ErrorReporter.GetInstance().report(e, TAG);
			}
		}
		
		return sb.toString();
	}

}
