/*
 * Shows a fixed membership information page. onCreate builds the page as an HTML string,
 * percent-encodes it for WebView.loadData, inflates a WebView from a layout, keeps link navigation
 * inside that WebView and makes it the whole content view. Pressing back finishes the activity
 * with a custom slide animation instead of the default transition.
 */
package nz.co.selvifen.reskin;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.net.URLEncoder;

import nz.co.brivator.R;

public class CustomMembership extends Activity {
	
	/** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String html = "<h1>Membership</h1>"+
			"<h2>Why join Hostel Network?</h2>"+
			"<h4><img class=\"right\" src=\"http://www.hostel-network.example/assets/Membership/HN-Auckland-International-reception-3-2010.jpg\" alt=\"Hostel Network member checking in\" title=\"Hostel Network member checking in at Hostel Network Auckland International\" width=\"158\" height=\"150\"/>"+
			"<br />Hostels, savings and peace of mind</h4>"+
			"<p>Join the world's first and largest independent travel community and be assured of access to high quality, affordable hostels in over 4,000 locations worldwide. From modern inner city havens to castles, yachts, treehouses and ski resorts, each hostel offers a unique glimpse into local life and a relaxed place to meet other travellers. <br/><br/>Not only does Hostel Network membership save you money on accommodation, it also entitles you to over 2,000 travel discounts worldwide on transport, activities, equipment and entertainment.</p>"+
			"<p>If you're a Kiwi heading overseas, we can hook you up with 20% off Lonely Planet guidebooks and a free Kathmandu Summit Club membership for big savings on all your backpacking necessities.</p>"+
			"<h2><a title=\"Join Hostel Network Now\" href=\"http://m.hostel-network.example/membership/join-now/\">Join online now!</a></h2>"+
			"<p>Or <a href=\"http://www.hostel-network.example/membership/\">see more on our website</a></p>";
        
        // loadData without base64 reads its data as URL-encoded, so characters such as '%' or '#'
        // in the markup must be escaped first; URLEncoder writes spaces as '+', which would show
        // literally, so they are turned back into plain spaces.
        html = URLEncoder.encode(html).replaceAll("\\+", " ");
        
        // The layout's root view must be a WebView, or this cast throws ClassCastException.
        WebView webview = (WebView) View.inflate(getApplicationContext(), R.layout.yha_membership, null);
        webview.loadData(html, "text/html", "utf-8");
        
        // Tapped links load inside this same WebView, so following a link keeps the user in this
        // activity.
        webview.setWebViewClient(new WebViewClient() {
        	@Override
        	public boolean shouldOverrideUrlLoading(WebView view, String url) {
        		view.loadUrl(url);
        		return false;
        	}
        });

        setContentView(webview);
    }
    
    @Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	@Override
	public void onBackPressed() {
		// super.onBackPressed finishes the activity first; the transition override must come after
		// it to replace the default exit animation.
		super.onBackPressed();
		this.overridePendingTransition(R.anim.player_push_left_in, R.anim.player_push_right_out);
	}

}
