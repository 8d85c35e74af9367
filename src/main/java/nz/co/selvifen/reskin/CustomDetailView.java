/*
 * Detail screen for one point of interest, whose id arrives as the "POI_ID" intent extra. onCreate
 * pulls the category, subtitle, POI record, category list and a raw detail row from the
 * DataManager singleton. It also reads colours, a custom title and a default category from
 * app_settings.json, styles the fixed views, and then calls fillUI. fillUI fills each section,
 * hides sections whose value is missing or too short, and wires taps to open a map, a browser, the
 * dialer, the problem report and the comment screen. fillUI reads fields that onCreate sets (poi,
 * the colours, customtitle, category), so it must run after them.
 */
package nz.co.selvifen.reskin;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

import nz.co.selvifen.AddCommentActivity;
import nz.co.selvifen.act.notcorrect.NotCorrect_1;
import nz.co.selvifen.db.DataManager;
import nz.co.selvifen.poi.CategorieKey;
import nz.co.selvifen.poi.Categories;
import nz.co.selvifen.poi.POI;
import nz.co.selvifen.util.BitMapLoader;
import nz.co.selvifen.util.FontFactory;
import nz.co.selvifen.util.JSONFormatter;
import nz.co.brivator.R;

import org.json.JSONException;
import org.json.JSONObject;

public class CustomDetailView extends Activity {
	
	String TAG = "HostelDetailView";
	/**
	 * Category id looked up for this POI; its long value is passed to getPOIInformation to load
	 * the full record.
	 */
	Long cat;
	private JSONObject colors;
	
	TextView textViewTitle;
	TextView textViewSubtitle;
	TextView textViewSubtext;
	ImageView photo;
	TextView textViewTitleAddress;
	TextView textViewAddress;
	TextView textViewTitleWebsite;
	TextView textViewWebsite;
	TextView textViewTitleContact;
	TextView textViewContact;
	String phone;
	String website;
	TextView textViewTitleFees;
	TextView textViewFees;
	TextView textViewTitleDetails;
	TextView textViewDetails;
	TextView textViewTitleDirections;
	TextView textViewDirections;
	TextView textViewTitleHours;
	TextView textViewHours;
	TextView textViewTitleWhatsHere;
	private POI poi;
	/**
	 * Parsed BODYTEXT colour, kept so fillUI can colour the category rows it creates.
	 */
	int text;
	private String textColor;
	private String titleColor;
	TextView textViewPoiCommentTitle;
	TextView textViewPoiComment;
	
	
	Button commentButton ;
	
	TextView textViewDebugID;
	
	/**
	 * Set in onCreate from DataManager; together with hasComments it decides in fillUI whether the
	 * comment header and holder stay visible.
	 */
	private boolean canAddInformation = false;
	private boolean hasComments = false;	
	private Categories categories;
	
	String userHasPreviouslyCommented = null; 
	
	TextView textViewLoadingImage;
	
	public static final String fontNormal = "fonts/OPENSANS-REGULAR.TTF";
	public static final String fontBold = "fonts/OPENSANS-BOLDITALIC.TTF";
	
	/**
	 * Created while the activity is built on the main thread, so posted runnables run there after
	 * the current click has been handled.
	 */
	private final Handler mHandler = new Handler();
	/**
	 * Request code the comment screen is started with, so its result can be told apart from other
	 * results.
	 */
	public static final int REQUEST_CODE_COMMENT = 1323243;

	/**
	 * Read from settings; fillUI shows it as the heading when the POI's category equals the
	 * default category, and also uses it to skip a matching category row.
	 */
	private String customtitle;
	private int category;

	private String subtitle;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate( savedInstanceState );
		setContentView( R.layout.yha_details_view );
		// Requires the intent to carry extras; getLong returns 0 when "POI_ID" is absent.
		Long poiId = getIntent().getExtras().getLong("POI_ID");
		cat = DataManager.GetInstance().getCategroyByPOIId( poiId );
		subtitle = DataManager.GetInstance().getSubtitle( poiId );
		poi = DataManager.GetInstance().getPOIInformation( this, poiId, cat.longValue() );
		canAddInformation = DataManager.GetInstance().canAddInformation(this, poiId);
		categories = DataManager.GetInstance().getPOICategories(this, poiId);
		
		// Row positions used below: 2 title, 3 details, 4 website, 5 phone, 6 image asset name, so
		// the list needs at least seven entries or get throws.
		ArrayList<String> data = DataManager.GetInstance().getYHADetailsPOI( this, poiId );
		String title = data.get( 2 );
		String details = data.get( 3 );
		phone = data.get( 5 );
		String image = data.get( 6 );
		String url = data.get( 4 );

		if (url.startsWith( "http://" )) {
			website = data.get( 4 );
		}
		else {
			website = "http://" + data.get( 4 );
		}
		
		JSONObject settings = new JSONFormatter().JSONObjectify( "app_settings.json", this );
		
		// Reads stop at the first missing key, and the later fields keep their defaults (null or
		// 0).
		try {
			colors = settings.getJSONObject( "colours" );
			textColor = colors.getString( "BODYTEXT" );
			titleColor = colors.getString("HIGHLIGHT");
			customtitle =  settings.getString( "custom_title" );
			category = settings.getInt( "default_cat" );
		}
		catch (JSONException e)
		{
			Log.e(this.getClass().getSimpleName(), "MENU JSON object failed");
			e.printStackTrace();
		}
		
		// Both colour strings must be in a format Color.parseColor accepts, e.g. "#336699".
		text = Color.parseColor( textColor );
		int titleCol = Color.parseColor(titleColor);
		
		
		Typeface titlefont = FontFactory.GetInstance().boldItalic();
		Typeface detailsfont = FontFactory.GetInstance().medium();
		Typeface headerfont = FontFactory.GetInstance().mediumItalic();
		
		//check if we need to hide the something wrong with this button 
		if ( DataManager.GetInstance().hideSomethingWrongButtonForPoi( poi.getID() ) )
		{
			// INVISIBLE keeps the button's layout space; the styling and listener below are
			// applied either way.
			findViewById( R.id.buttonReportProblem ).setVisibility( View.INVISIBLE );
		}
		((Button)findViewById( R.id.buttonReportProblem )).setTypeface( FontFactory.GetInstance().bold());
		((Button)findViewById( R.id.buttonReportProblem )).setTextColor( Color.WHITE );		
		((Button)findViewById( R.id.buttonReportProblem )).setOnClickListener( new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Starting the report screen is posted to the handler, so it runs after this click
				// dispatch returns.
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						
						Intent intent = new Intent( CustomDetailView.this, NotCorrect_1.class );
						intent.putExtra( "poi_id", poi.getID() );
						startActivity( intent );
						overridePendingTransition( R.anim.player_push_right_in, R.anim.player_push_left_out );
					}
				});			
			}
		});

		ImageView imageView = (ImageView)findViewById( R.id.imageViewMapType );
		// Loads the named image from assets into the image view; the picture frame layout is
		// handed over along with it.
		new BitMapLoader().getBitmapFromAssets( image, imageView, getResources(), (RelativeLayout)findViewById( R.id.relative_layout_picture_frame ) );
		
		
		// Any exception here, such as the header view being absent from this layout, is swallowed
		// and only the font is skipped.
		try {	
			TextView textViewHeader = (TextView)findViewById( R.id.yha_header_title );
			textViewHeader.setTypeface( headerfont );
		} catch (Exception e) {}
		
		TextView textView = (TextView)findViewById( R.id.yha_detail_view_title );
		textView.setTypeface( titlefont );
		textView.setText( title );
		textView = (TextView)findViewById( R.id.yha_detail_view_details );
		textView.setTypeface( detailsfont );
		textView.setText( details );
		
		ImageView imageBack = (ImageView)findViewById( R.id.yha_detail_view_back_button );
		imageBack.setOnClickListener( new OnClickListener() {
			@Override
			public void onClick( View v ) {
				quit();
			}
		} );
		
		// Same view as the title set just above; it is fetched again into a field so the colour
		// pass and fillUI can reach it, as is the details view below.
		textViewTitle = (TextView)findViewById( R.id.yha_detail_view_title );
		
		//create all big text views
		textViewSubtitle = (TextView) findViewById( R.id.textViewSubTitle);
		
		textViewSubtext = (TextView)findViewById( R.id.yha_detail_view_details );
		textViewTitleAddress = (TextView)findViewById( R.id.textViewTitleAddress );
		textViewAddress = (TextView)findViewById( R.id.textViewAddress );
		textViewTitleWebsite = (TextView)findViewById( R.id.textViewTitleWebsite );
		textViewWebsite = (TextView)findViewById( R.id.textViewWebsite );
		textViewContact = (TextView)findViewById( R.id.textViewContact );
		textViewTitleContact = (TextView)findViewById( R.id.textViewTitleContact );
		textViewTitleFees = (TextView)findViewById( R.id.textViewTitleFees );
		textViewFees = (TextView)findViewById( R.id.textViewFees );
		textViewTitleDetails = (TextView)findViewById( R.id.textViewTitleDetails );
		textViewDetails = (TextView)findViewById( R.id.textViewDetails );
		textViewTitleWhatsHere = (TextView)findViewById( R.id.whats_here );
		textViewTitleDirections = (TextView)findViewById( R.id.textViewTitleDirections );
		textViewDirections = (TextView)findViewById( R.id.textViewDirections );
		textViewTitleHours = (TextView)findViewById( R.id.textViewTitleHours );
		textViewHours = (TextView)findViewById( R.id.textViewHours );
		textViewTitleHours.setTypeface( FontFactory.GetInstance().bold() );
		
		// Replaced further down, when all section titles get the HIGHLIGHT colour.
		textViewTitleHours.setTextColor( getResources().getColor( R.color.yha_text_color ) );
		
		textViewPoiCommentTitle = (TextView)findViewById( R.id.textViewTitlePoiComment );
		textViewPoiComment = (TextView)findViewById( R.id.textViewPoiComment );
		
		//debug id text view
		textViewDebugID = (TextView) findViewById( R.id.textViewID);
		
		//waiting image text bar
		textViewLoadingImage = (TextView) findViewById( R.id.textViewLoadingIMage);
		
		//sets text colours
		textViewTitle.setTextColor( titleCol );
		// Section headings use the HIGHLIGHT colour and their bodies the BODYTEXT colour.
		textViewTitleAddress.setTextColor( titleCol );
		textViewTitleWebsite.setTextColor( titleCol );
		textViewTitleDirections.setTextColor( titleCol );
		textViewTitleDetails.setTextColor( titleCol );
		textViewTitleContact.setTextColor( titleCol );
		textViewTitleWhatsHere.setTextColor( titleCol );
		textViewTitleHours.setTextColor( titleCol );
		textViewTitleFees.setTextColor( titleCol );
		textViewPoiCommentTitle.setTextColor( titleCol );
		
		
		
		textViewSubtext.setTextColor( text );	
		textViewSubtitle.setTextColor( text );
		textViewAddress.setTextColor( text );
		textViewFees.setTextColor( text );
		textViewDirections.setTextColor( text );	
		textViewDetails.setTextColor( text );
		textViewHours.setTextColor( text );
		textViewWebsite.setTextColor( text );
		textViewWebsite.setLinkTextColor( text );
		textViewContact.setTextColor( text );
		textViewPoiComment.setTextColor( text );
		textViewDebugID.setTextColor( text );
		textViewLoadingImage.setTextColor( titleCol );
		
		// Gives pressed-state feedback to the three headings that act as buttons: address, website
		// and contact.
		textViewTitleAddress.setBackgroundResource(R.layout.custom_reskin_information_button_selector);
        textViewTitleWebsite.setBackgroundResource(R.layout.custom_reskin_information_button_selector);
        textViewTitleContact.setBackgroundResource(R.layout.custom_reskin_information_button_selector);
		
		// Runs last because it needs every view field and setting assigned above.
		fillUI();
	}
	
	private void fillUI() {
		
        
        // Builds a geo URI that centres at zoom 10 and labels the point, e.g. lat -41.29, lon
        // 174.78, name "Hut" gives "geo:-41.29,174.78?z=10&q=-41.29,174.78(Hut)". The explicit
        // class name targets one maps activity, so startActivity throws ActivityNotFoundException
        // when that app is not installed.
        textViewTitleAddress.setOnClickListener(new OnClickListener() {
			
			@Override 
			public void onClick(View arg0) {
				StringBuilder uri = new StringBuilder();
                uri.append("geo:");
                uri.append(poi.getLatitude()).append(",").append(poi.getLongitude()).append("?z=10");
                uri.append("&q=");
                uri.append(poi.getLatitude()).append(",").append(poi.getLongitude()).append("(").append(poi.getName()).append(")");
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri.toString()));
                intent.setClassName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");
                startActivity(intent);
            }
		});
        
        textViewSubtitle.setText( subtitle );
		
        
		
		//shows the address, or a plain "Location" title when there is none
		if ( poi.getAddress()!=null && poi.getAddress().length()> 2 )
		{
			textViewTitleAddress.setTypeface(  FontFactory.GetInstance().bold() );
			textViewAddress.setTypeface(  FontFactory.GetInstance().medium() );
			textViewAddress.setText( poi.getAddress() );
		}
		else
		{
			textViewAddress.setText( "" );
			textViewTitleAddress.setText( "Location" );
		}
		if ( poi.getWebsite()!=null && poi.getWebsite().length()>2 )
		{
			textViewTitleWebsite.setTypeface( FontFactory.GetInstance().bold() );
			textViewWebsite.setTypeface( FontFactory.GetInstance().medium() );
			textViewWebsite.setLinkTextColor( Color.parseColor( textColor ) );
			textViewWebsite.setText( poi.getWebsite() );
			textViewTitleWebsite.setOnClickListener( new OnClickListener() {
				@Override
				public void onClick(View v) {
					String website = null;
					if ( poi.getWebsite().startsWith( "http://" ) || poi.getWebsite().startsWith( "https://" ) )
					{
						website = poi.getWebsite();
					}
					else
					{
						website = "http://"+poi.getWebsite();
					}
					Intent intent = new Intent( Intent.ACTION_VIEW, Uri.parse( website ) );
					startActivity( intent );
				}
			} );
		}
		else
		{
			textViewWebsite.setVisibility( View.GONE );
			textViewTitleWebsite.setVisibility( View.GONE );
		}
		
		
		// The contact must start with '(', '+' or a digit, continue with at least four digits,
		// parentheses, hyphens or spaces, and end with ')' or a digit, so it is at least 6
		// characters long. "+64 9 123 4567" matches and "call us" does not. On a mismatch only the
		// value is hidden; the heading stays but gets no call listener.
		if ( poi.getContact()!=null && poi.getContact().length()>=2 && poi.getContact().matches( "[\\(\\+0-9][\\(\\)\\-0-9 ]{4,}[\\)0-9]" ) )
		{
			textViewTitleContact.setTypeface( FontFactory.GetInstance().bold() );
			textViewContact.setTypeface( FontFactory.GetInstance().medium() );
			textViewContact.setText( poi.getContact() );
			textViewTitleContact.setOnClickListener( new OnClickListener() {
				@Override
				public void onClick(View v) {
					String number = "tel:" + poi.getContact();
					// ACTION_CALL places the call directly and needs the CALL_PHONE permission,
					// otherwise startActivity throws SecurityException.
					Intent callIntent = new Intent(Intent.ACTION_CALL, Uri.parse(number));
					startActivity(callIntent);
					
				}
			} );
		}
		else
		{
			textViewContact.setVisibility( View.GONE );
		}
		
		if ( poi.getFees()!=null && poi.getFees().length()>=2 )
		{
			textViewTitleFees.setTypeface( FontFactory.GetInstance().bold() );
			textViewFees.setTypeface( FontFactory.GetInstance().medium() );
			textViewFees.setText( poi.getFees() );
		}
		else
		{
			textViewTitleFees.setVisibility( View.GONE );
			textViewFees.setVisibility( View.GONE );
		}
		
		if ( poi.getDirections()!=null && poi.getDirections().length()>=2 )
		{							
			textViewTitleDirections.setTypeface( FontFactory.GetInstance().bold()) ;
			textViewDirections.setTypeface( FontFactory.GetInstance().medium()) ;
			textViewDirections.setText( poi.getDirections() );					
		}
		else
		{
			textViewTitleDirections.setVisibility( View.GONE );
			textViewDirections.setVisibility( View.GONE );
		}
		// This listener is attached even when the directions heading was hidden above; it opens
		// the same map intent as the address heading.
		findViewById( R.id.textViewTitleDirections).setOnClickListener( new View.OnClickListener() {								
			public void onClick( View v ) {
				StringBuilder uri = new StringBuilder();
				uri.append("geo:");
				uri.append(poi.getLatitude()).append(",").append(poi.getLongitude()).append("?z=10");
				uri.append("&q=");
				uri.append(poi.getLatitude()).append(",").append(poi.getLongitude()).append("(").append(poi.getName()).append(")");
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri.toString()));
				intent.setClassName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");
				startActivity(intent);
			}
		});
		// Hours need only 1 character, unlike the other sections.
		if ( poi.getHours()!=null && poi.getHours().length()>=1 )
		{
			textViewHours.setText( poi.getHours() );
		}
		else
		{
			textViewTitleHours.setVisibility( View.GONE );
			textViewHours.setVisibility( View.GONE );
		}
		
		if ( poi.getComment()!=null && poi.getComment().length() >= 2 )
		{
			textViewPoiCommentTitle.setTypeface( FontFactory.GetInstance().bold() );
			textViewPoiComment.setTypeface( FontFactory.GetInstance().medium() );
			textViewPoiComment.setText( poi.getComment() );
		}
		else
		{
			textViewPoiCommentTitle.setVisibility( View.GONE );
			textViewPoiComment.setVisibility( View.GONE );
		}
		
		// The separate details section is always hidden; the description is shown in the details
		// view filled in onCreate.
		textViewDetails.setVisibility( View.GONE );
		textViewTitleDetails.setVisibility( View.GONE );
		
		commentButton = (Button) findViewById( R.id.addComentButton);
		
		
		// The default category shows only the custom title; in that case the comment button is
		// left unstyled and has no click listener.
		if (poi.cat != this.category  ) {
			
			// A fixed icon id is passed to CategorieKey here instead of the POI's own icon.
			if ( customtitle.equalsIgnoreCase( "Holiday Parks Member" ) && poi.cat == 4  ) {
				textViewTitleWhatsHere.setText( "Holiday Parks Member" );
				final int bitMap = 69;
				BitmapDrawable dr = new BitmapDrawable(CategorieKey.getBitmapPointer(this, bitMap));
				//sets the bounds (dimensions) of the icon
				dr.setBounds(0, 0, 60, 80);
				textViewTitleWhatsHere.setCompoundDrawables(dr, null, null, null);
				
			} else {
				textViewTitleWhatsHere.setText( poi.getMajor() );
				
				BitmapDrawable dr = new BitmapDrawable(CategorieKey.getBitmapPointer(this, poi.getIcon()));
				//sets the bounds (dimensions) of the icon
				dr.setBounds(0, 0, 60, 80);
				textViewTitleWhatsHere.setCompoundDrawables(dr, null, null, null);
			}
			
			
			if (categories != null && categories.size() != 0) {
				LinearLayout ll = (LinearLayout) findViewById( R.id.linearlayoutCategories);
				// Each category is a map with a "display" string; one row is added per entry,
				// skipping the entry equal to the custom title (case-insensitive) so that heading
				// is not repeated.
				for ( HashMap<String, Object> category : categories ) {
					
					//skip the category matching the custom title
					if (customtitle.equalsIgnoreCase((String) category.get( "display" ))) continue;
					
					TextView tv = new TextView( this );
					tv.setTypeface( FontFactory.GetInstance().medium() );
					tv.setText( (String)category.get( "display" ) );
					tv.setTextColor( text );
					ll.addView( tv );
				}
			}
			commentButton.setTypeface( FontFactory.GetInstance().bold() );
			commentButton.setTextColor( Color.WHITE );		
			commentButton.setOnClickListener( new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							Intent intent = new Intent( CustomDetailView.this, AddCommentActivity.class );
							intent.putExtra( "poi_id", poi.getID() );
							// The comment screen is started for a result under
							// REQUEST_CODE_COMMENT, after the click has been handled.
							startActivityForResult( intent, REQUEST_CODE_COMMENT );
							overridePendingTransition( R.anim.player_push_right_in, R.anim.player_push_left_out );
						}
					});			
				}
			});
			LinearLayout commentHolder = (LinearLayout) findViewById(R.id.commentHolder);
			// Both flags must be true; otherwise the comment header and holder are hidden.
			if (hasComments && canAddInformation) {
				String previousComment = userHasPreviouslyCommented;
				
				TextView textViewCommentHeader = (TextView)findViewById( R.id.textViewCommentHeader );
				textViewCommentHeader.setTextColor( Color.BLACK );
				
				if (previousComment != null) {
					TextView textViewPrevComment = new TextView( this );
					textViewPrevComment.setText( previousComment );
					textViewPrevComment.setPadding( 5, 5, 5, 5 );
					textViewPrevComment.setBackgroundResource( R.layout.users_comment_background );
					commentHolder.addView( textViewPrevComment );
				}
			} else {
				// no comments or information can't be added, so hide the comment header and holder
				TextView textViewCommentHeader = (TextView)findViewById( R.id.textViewCommentHeader );
				textViewCommentHeader.setVisibility( View.GONE );
				commentHolder.setVisibility( View.GONE );
			}
		} else {
			textViewTitleWhatsHere.setText( customtitle );
		}
		// Applies in both branches, so DataManager can hide the comment button and holder even
		// after they were set up above.
		LinearLayout commentHolder = (LinearLayout) findViewById(R.id.commentHolder);
		if (!DataManager.GetInstance().userCanComment(poi.getID()))
		{
			commentButton.setVisibility( View.GONE );
			commentHolder.setVisibility( View.GONE );
			
		}
		//set the debug textview
		textViewDebugID.setText( poi.getID()+"" );
		textViewDebugID.setTextSize( 10 );
	}


	private void quit() {
		finish();
		// Called right after finish so the closing uses the slide animation; onBackPressed does
		// the same.
		overridePendingTransition( R.anim.player_push_left_in, R.anim.player_push_right_out );
	}

	

	@Override
	public boolean onCreateOptionsMenu( Menu menu ) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate( R.menu.hostel_detail_view, menu );
		return true;
	}
	
	@Override
	public void onBackPressed()
	{
		finish();
		overridePendingTransition( R.anim.player_push_left_in, R.anim.player_push_right_out );
	}
	
	/**
	 * AsyncTask to download an image from a URL. Passed a reference to an imageView when created
	 * so it can be updated once the image has been asynchronously downloaded. 
	 */
	private class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {
	    ImageView bmImage;

	    public DownloadImageTask(ImageView bmImage) {
	        this.bmImage = bmImage;
	    }

	    /**
	     * Runs off the main thread and uses only the first URL. It returns null on an IOException
	     * or when the stream cannot be decoded.
	     */
	    protected Bitmap doInBackground(String... urls) {
	    	Bitmap bit = null;	    	
	    	try {
	    		URL url = new URL( urls[0] );
	    		HttpURLConnection connection = (HttpURLConnection) url.openConnection();
	            connection.setDoInput( true );
	            connection.connect();
	            InputStream input = connection.getInputStream();
	            bit = BitmapFactory.decodeStream( input );
	    	} catch ( IOException e) {
	    		e.printStackTrace();
	    	}
	        return bit;
	    }

	    protected void onPostExecute( Bitmap result ) {
	        // Runs on the main thread; a null result clears the image view.
	        bmImage.setImageBitmap( result );
	    }
	}	
	
}
