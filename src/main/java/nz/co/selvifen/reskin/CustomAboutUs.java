/*
 * Shows an HTML page from the app settings in a full-screen WebView. The "contentKey" intent extra
 * picks an entry under "pages" in app_settings.json, and that entry's HTML becomes the page
 * content. Leaving the screen with back plays a slide animation.
 */
package nz.co.selvifen.reskin;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import nz.co.selvifen.util.JSONFormatter;
import nz.co.brivator.R;

import org.json.JSONException;
import org.json.JSONObject;

public class CustomAboutUs extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String content = "";
		String contentKey = getIntent().getStringExtra( "contentKey" );
		JSONObject object = new JSONFormatter().JSONObjectify( "app_settings.json", this );
		try {
			JSONObject pages = object.getJSONObject( "pages" );
			// If "pages" or the key is missing, the JSONException is caught and content stays "",
			// so an empty page is loaded instead of the activity failing.
			content = pages.getString( contentKey );
		}
		catch (JSONException e)
		{
			Log.e(this.getClass().getSimpleName(), "MENU JSON object failed");
			e.printStackTrace();
		}
		WebView webview = (WebView) View.inflate( this.getApplicationContext(), R.layout.yha_about_us, null );
		webview.getSettings().setJavaScriptEnabled( true );
		webview.getSettings().setAllowFileAccess( true );
		webview.getSettings().setDefaultTextEncodingName( "utf-8" );
		webview.setWebChromeClient( new WebChromeClient() );
		// The base URL lets relative image, style and script paths in the HTML resolve against the
		// app's assets folder, and the file access enabled above allows them to load.
		webview.loadDataWithBaseURL( "file:///android_asset/", content, "text/html", "utf-8", "" );
		webview.setWebViewClient(new WebViewClient() {
		    @Override
		    public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
		        return false;
		    }
		});
		this.setContentView( webview );
	}
	
	@Override
	public boolean onCreateOptionsMenu( Menu menu ) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate( R.menu.yhaabout_us, menu );
		return true;
	}
	
	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
		// Set right after the superclass call finishes the activity, so the closing transition
		// slides instead of using the default animation.
		overridePendingTransition(R.anim.player_push_left_in, R.anim.player_push_right_out);
	}
}
