/*
 * Keeps one shared manager that holds the latest deal and suggestion lists, fills a bottom bar
 * with their rows, and runs deal claims against the deals server. populateBottomDealView reads the
 * dealObjects and suggestions fields directly and writes into dealHolder, so setHolder,
 * setActivity, setDeals and setSuggestions (or the lazy getters) must run before it does. A claim
 * goes from claimDeals to ClaimDealTasker, which sends a form POST on a background thread. On the
 * UI thread it then either swaps the tapped row for a view of voucher codes, saving them to
 * VoucherDataBase, or shows the server's error and clears the saved deal for that place.
 */
package nz.co.selvifen.deal;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import nz.co.selvifen.SelviFenApplication;
import nz.co.selvifen.preference.SelviFenPreferences;
import nz.co.selvifen.preference.DealPreferences;
import nz.co.selvifen.util.AlertDialogFactory;
import nz.co.selvifen.util.LogSelviFen;
import nz.co.selvifen.util.SettingsManager;
import nz.co.selvifen.util.SettingsParser;
import nz.co.selvifen.view.Profile;
import nz.co.drasavel.Decorator;
import nz.co.brivator.R;
import nz.co.welrolor.Suggestion;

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
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.CredentialsProvider;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.protocol.ClientContext;
import org.apache.http.impl.auth.BasicScheme;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.ExecutionContext;
import org.apache.http.protocol.HttpContext;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DealManager {

    String TAG = getClass().getSimpleName();
    private List<Deal> dealObjects;
    private List<Suggestion> suggestions;
    /**
     * Set from R.bool.dev in the constructor and read again before each claim; it picks the test
     * or the production claim URL.
     */
    private boolean devMode = false;
    /**
     * Sent as the User-Agent header on claim posts; the constructor replaces it with the settings
     * "user_agent" value when that key is present.
     */
    private String userAgent = "Android/2.5.3";
    Handler dealHandler = new Handler();
    Runnable mHandlerTask;
    public static final String KEY_USER_ID = "user_id";

    public static final String KEY_UPDATE_ID = "update_id";

    public static final String KEY_LATITUDE = "latitude";
    public static final String KEY_LONGITUDE = "longitude";
    public static final String KEY_MAX_ICON_ID = "max_icon_id";
    public static final String KEY_TIMESTAMP = "timestamp";
    public static final String KEY_POI = "poi";
    /**
     * Bottom bar container given by setHolder; removeBottomDealView and populateBottomDealView
     * dereference it, so setHolder has to be called first.
     */
    LinearLayout dealHolder = null;
    LayoutInflater inflater;
    /**
     * Used by the row click listeners to start Profile and set the slide animation, so setActivity
     * must run before any row is tapped.
     */
    Activity activity = null;
    private boolean hadDeals = false;

    /**
     * Inner, non-static task, so it uses the manager's inflater, highlightColour and dealObjects;
     * doInBackground runs the network call off the UI thread and onPostExecute changes views on
     * it.
     */
    public class ClaimDealTasker extends AsyncTask<Void, JSONObject, JSONObject> {
        LinearLayout dealHolder;
        LinearLayout parentView;
        String howMany;
        long dealId;
        Context context;
        Deal currentDeal;

        /**
         * Leaves every field unset; claimDeals only uses the five-argument constructor.
         */
        public ClaimDealTasker() {
            super();
        }

        /**
         * dealView is the row hidden on success, parent receives the claim view, and howMany is
         * sent as the "required" form field.
         */
        public ClaimDealTasker(LinearLayout dealView, long dealId, String howMany, LinearLayout parent, Context context) {
            super();
            this.dealHolder = dealView;
            this.parentView = parent;
            this.howMany = howMany;
            this.dealId = dealId;
            this.context = context;
        }
        @Override
        protected JSONObject doInBackground(Void... arg0) {


            // Stays null on every failure path, and onPostExecute then returns without touching
            // any view.
            JSONObject json = null;
            DefaultHttpClient httpClient = null;
            try {
                httpClient = new DefaultHttpClient();

                // Before each request, if no auth scheme has been chosen yet and the credentials
                // provider holds credentials for the target host and port, Basic auth is set so
                // the credentials go out with the first request instead of after a challenge.
                HttpRequestInterceptor preemptiveAuth = new HttpRequestInterceptor() {
                    public void process(final HttpRequest request,
                                        final HttpContext context) throws HttpException, IOException {
                        AuthState authState = (AuthState) context
                                .getAttribute(ClientContext.TARGET_AUTH_STATE);
                        CredentialsProvider credsProvider = (CredentialsProvider) context
                                .getAttribute(ClientContext.CREDS_PROVIDER);
                        HttpHost targetHost = (HttpHost) context
                                .getAttribute(ExecutionContext.HTTP_TARGET_HOST);

                        if (authState.getAuthScheme() == null) {
                            AuthScope authScope = new AuthScope(
                                    targetHost.getHostName(), targetHost.getPort());
                            Credentials creds = credsProvider
                                    .getCredentials(authScope);
                            if (creds != null) {
                                authState.setAuthScheme(new BasicScheme());
                                authState.setCredentials(creds);
                            }
                        }
                    }
                };
                // Index 0 puts this interceptor ahead of the client's own ones.
                httpClient.addRequestInterceptor(preemptiveAuth, 0);
                // Capacity matches the three form fields: id, user_id and required.
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(3);

                String url;
                devMode = SelviFenApplication.getAppContext().getResources().getBoolean(R.bool.dev);
                if (devMode)
                    url = "http://test.dev-server.example/api-v1/deals/claim";
                else
                    url = "https://business.deals-server.example/api-v1/deals/claim";

                HttpPost postRequest = new HttpPost(url);
                postRequest.setHeader("User-Agent", userAgent);
                nameValuePairs.add(new BasicNameValuePair("id", String.valueOf(dealId)));
                nameValuePairs.add(new BasicNameValuePair("user_id", SelviFenPreferences.getUserID(context)));
                nameValuePairs.add(new BasicNameValuePair("required", howMany));
                // Encoding the form can throw UnsupportedEncodingException, which is caught below
                // and leaves json null.
                postRequest.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                Log.i("", " CLAIM " + url + " " + dealId + " " + howMany + " " + SelviFenPreferences.getUserID(SelviFenApplication.getAppContext()));
                HttpResponse response = httpClient.execute(postRequest);
                HttpEntity entity = response.getEntity();
                if (entity != null) {

                    // A Simple JSON Response Read
                    InputStream instream = entity.getContent();
                    // convertStreamToString closes instream in its own finally block before the
                    // close further down.
                    String result = DealManager.convertStreamToString(instream);
                    // A Simple JSONObject Creation
                    try {
                        // A body that is not a JSON object leaves json null, which onPostExecute
                        // treats the same as no response.
                        json = new JSONObject(result);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // Closing the input stream will trigger connection release
                    instream.close();
                }

            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (ClientProtocolException e) {
                json = null;
                e.printStackTrace();
            } catch (IOException e) {
                json = null;
                e.printStackTrace();
            } finally {
                // A new client is built for each claim, and its connections are shut down here
                // whatever the outcome.
                if (httpClient != null)
                    httpClient.getConnectionManager().shutdown();
            }
            return json;
        }

        @Override
        protected void onPostExecute(JSONObject json) {
            // no response (e.g. network failure)
            if (json == null) {
                return;
            }
            // Success depends only on the "error" key being absent, so a body such as {} takes
            // this branch and shows a claim view with no codes.
            if (!json.has("error")) {
                dealHolder.setVisibility(View.GONE);
                // Inflated with no parent; it is attached to parentView at the end of this branch.
                RelativeLayout claimView = (RelativeLayout) inflater.inflate(R.layout.profile_claim_deal, null);

                LinearLayout voucherHolder = (LinearLayout) claimView.findViewById(R.id.LinearLayoutVoucherHolder);


                // Finds the cached deal to get its poi id and the deal used by the Book Now
                // button. A poll may have replaced the list meanwhile: with no match,
                // poiIdForDeal stays the place that ProfileDeals saved for the claim, currentDeal
                // stays null, and no deal row is written.
                List<Deal> deals = DealManager.GetInstance().getDeals();
                Deal dealToTest = null;
                long poiIdForDeal = SelviFenPreferences.getDealPoiID();
                for (int i = 0; i < deals.size(); i++) {
                    dealToTest = deals.get(i);
                    if (dealToTest.getId() == dealId) {
                        poiIdForDeal = dealToTest.getPoi_id();
                        currentDeal = dealToTest;
                        break;
                    }
                }
                // A missing or non-array "vouchers" leaves this null: no codes are shown or
                // stored, but the claim view is still added below.
                JSONArray vouchers = null;
                try {
                    vouchers = json.getJSONArray("vouchers");
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
                if (vouchers != null) {
                    for (int i = 0; i < vouchers.length(); i++) {
                        // Each code is a 50-size text in the settings highlight colour; a code
                        // that cannot be read shows a fixed error text in its place.
                        TextView id = new TextView(SelviFenApplication.getAppContext());
                        id.setTextSize(50);
                        id.setTextColor(highlightColour);
                        try {
                            id.setText(vouchers.getString(i));
                        } catch (JSONException e) {
                            id.setText("An Error occured");
                            e.printStackTrace();
                        }
                        voucherHolder.addView(id);
                    }

                    Button bookNowButton = (Button) claimView.findViewById(R.id.buttonBookNow);
                    // Builds the redirect URL from the availability path plus ua, poi_id and type,
                    // and opens it in a browser.
                    bookNowButton.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {

                            String userAgent = SettingsManager.GetInstance(SelviFenApplication.getAppContext()).getUserAgent();
                            String urlStr = SettingsParser.getAvailabilityPath() + "/redirect?ua=" + userAgent + "&poi_id=" + currentDeal.getPoi_id() + "&type=" + currentDeal.getRedemptionType();

                            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlStr));
                            context.startActivity(browserIntent);
                        }
                    });

                    // Hiding the button when there is no cached deal or no redemption type means
                    // onClick is only reachable with a currentDeal that has a type.
                    if (currentDeal == null || currentDeal.getRedemptionType() == null || currentDeal.getRedemptionType().isEmpty())
                        bookNowButton.setVisibility(View.GONE);
                    // Codes are stored as the array's JSON text, e.g. ["A1","B2"], under the place
                    // and deal ids; MyVouchersActivity later parses this text back into separate
                    // codes.
                    VoucherDataBase.GetInstance(context).insertVouchers(new Voucher(poiIdForDeal, dealId, vouchers.toString()));
                    DealDAO dDao = new DealDAO();
                    if (currentDeal != null) {
                        // The deal row goes only into the table named by voucher_table_name, and
                        // only when the deal was found in the cached list.
                        ContentValues vals = dDao.buildContentValues(currentDeal);
                        VoucherDataBase.GetInstance(context).insert(VoucherDBConstants.voucher_table_name, vals);
                    }
                }
                // Reads the deal back from the database instead of using currentDeal, so the view
                // is still filled when the list no longer holds the deal but an earlier claim
                // stored it.
                Deal deal = VoucherDataBase.GetInstance(context).getDeal(dealId);
                if (deal != null)
                    Decorator.GetInstance(context).populateDealView(claimView, deal);
                parentView.addView(claimView);
            } else {
                AlertDialogFactory alert = new AlertDialogFactory(context);
                try {
                    // Shows the server's "error" text followed by a retry hint; if "error" is not
                    // a string the alert is skipped.
                    alert.showCustomAlert("An Error Occured", json.getString("error") + "\n\n Please try again later");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Clears the saved deal state of the place of each cached deal with the claimed
                // id.
                for (Deal deal : dealObjects) {
                    if (deal.getId() == dealId) {
                        DealPreferences.clearDeal(deal.getPoi_id());
                    }
                }
            }
        }

    }

    /**
     * Creates an empty list on first use so callers can loop over it without a null check.
     */
    public List<Deal> getDeals() {
        if (dealObjects == null)
            dealObjects = new ArrayList<Deal>();
        return dealObjects;
    }


    /**
     * Keeps the caller's list reference; later changes by the caller show up in the next
     * populateBottomDealView.
     */
    public void setDeals(List<Deal> models) {
        this.dealObjects = models;
    }

    public List<Suggestion> getSuggestions() {
        if (suggestions == null)
            suggestions = new ArrayList<Suggestion>();
        return suggestions;
    }

    public void setSuggestions(List<Suggestion> models) {
        this.suggestions = models;
    }

    /**
     * GetInstance builds the manager on its first call and returns that same one afterwards; the
     * constructor needs the application context and settings to be ready.
     */
    private static boolean instantiated = false;

    private static DealManager dealManager = null;

    public static DealManager GetInstance() {
        if (!instantiated) {
            dealManager = new DealManager();
            instantiated = true;
        }
        return dealManager;
    }

    public void removeBottomDealView() {
        dealHolder.removeAllViews();
    }

    /**
     * Deal rows come first, at most two, followed by suggestion rows until three rows are shown,
     * with a separator before every row after the first. For example, one deal and four
     * suggestions give deal, line, suggestion 0, line, suggestion 1.
     */
    public void populateBottomDealView() {
        LogSelviFen.d("DealManager", "DealDB  populateBottomDealView");
        dealHolder.removeAllViews();

        int addedItems = 0;
        for (int i = 0; i < dealObjects.size(); i++) {
            // Only list positions 0 and 1 become rows; later deals are skipped.
            if (i < 2) {
                if (i >= 1) {
                    addLne(dealHolder);
                }
                addedItems++;
                final Deal currentDeal = dealObjects.get(i);
                RelativeLayout dealView = (RelativeLayout) inflater.inflate(R.layout.deal_view, null);
                TextView title = (TextView) dealView.findViewById(R.id.textViewDealTitle);
                title.setText(currentDeal.getTitle());
                TextView distance = (TextView) dealView.findViewById(R.id.text_view_distance);
                distance.setText(currentDeal.getDistance() + "km");
                // Final copies so the click listener can capture them.
                final long poi_id = currentDeal.getPoi_id();
                final long deal_id = currentDeal.getId();

                dealView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Saves the deal and place ids, which ClaimDealTasker later uses as a
                        // fallback place id, then opens Profile for the place as a "dealPopup".
                        SelviFenPreferences.setDealID(String.valueOf(deal_id));
                        SelviFenPreferences.setDealPoiID(String.valueOf(poi_id));
                        Intent intentyha = new Intent(activity, Profile.class);
                        intentyha.putExtra("poi_id",poi_id);
                        intentyha.putExtra("notificationType", "dealPopup");
                        intentyha.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        activity.startActivity(intentyha);
                        activity.overridePendingTransition(R.anim.player_push_right_in_fast, R.anim.player_push_left_out_fast);
                    }
                });
                dealHolder.addView(dealView);
            }
        }
        if (suggestions.size() > 0) {
            if (addedItems >= 0 && addedItems <= 3) {
                for (int i = 0; i < suggestions.size(); i++) {
                    // The loop goes over every suggestion, but a row is only added while fewer
                    // than three rows exist.
                    if (addedItems < 3) {
                        addedItems++;
                        // A line goes between rows, after the deal rows as well.
                        if (addedItems > 1) {
                            addLne(dealHolder);
                        }
                        final Suggestion suggestion = suggestions.get(i);
                        RelativeLayout dealView = (RelativeLayout) inflater.inflate(R.layout.deal_view, null);

                        ImageView phoneImage = (ImageView) dealView.findViewById(R.id.imageView1);
                        // Suggestion rows replace the layout's icon, so they look different from
                        // deal rows.
                        phoneImage.setImageResource(R.drawable.slider_40);

                        TextView title = (TextView) dealView.findViewById(R.id.textViewDealTitle);
                        title.setText(suggestion.getTitleInDeviceLang());

                        TextView distance = (TextView) dealView.findViewById(R.id.text_view_distance);
                        distance.setText(suggestion.getDistance() + "km");
                        final long poi_id = suggestion.getPoiId();

                        final long dealId = suggestion.getId();
                        dealView.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Only the place id is saved here; the deal id saved by an earlier
                                // deal click stays as it was.
                                SelviFenPreferences.setDealPoiID(String.valueOf(poi_id));

                                Intent intentyha = new Intent(activity, Profile.class);
                                intentyha.putExtra("poi_id",poi_id);
                                intentyha.putExtra("notificationType", "SuggestionPopup");
                                intentyha.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                activity.startActivity(intentyha );
                                activity.overridePendingTransition(R.anim.player_push_right_in_fast, R.anim.player_push_left_out_fast);
                            }
                        });
                        dealHolder.addView(dealView);
                    }
                }
            }
        }
        // INVISIBLE rather than GONE, so an empty bar still keeps its space in the layout.
        if (addedItems > 0) {
            dealHolder.setVisibility(View.VISIBLE);
        } else {
            dealHolder.setVisibility(View.INVISIBLE);
        }

    }

    /**
     * Starts the task and returns at once; network and parse failures surface only as a null
     * result inside the task, not as the declared exceptions.
     */
    public void claimDeals(LinearLayout dealView, long dealId, String howMany, LinearLayout parent, Context context) throws ClientProtocolException, IOException {
        this.new ClaimDealTasker(dealView, dealId, howMany, parent, context).execute();
    }

    /**
     * Reads line by line with the platform default charset and adds "\n" after every line, so
     * "a\nb" becomes "a\nb\n" and an empty stream gives an empty string. The stream is always
     * closed, and any error from that close is ignored.
     */
    public static String convertStreamToString(InputStream is) throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        StringBuilder sb = new StringBuilder();
        String line = null;
        try {
            while ((line = reader.readLine()) != null) {
                sb.append(line + "\n");
            }
        } finally {
            try {
                is.close();
            } catch (IOException e) {
            }
        }
        return sb.toString();
    }

    public boolean poiHasDeal() {
        return false;
    }

    /**
     * Body text and highlight colours are read once from the settings "colours" object in the
     * constructor; highlightColour colours the claimed voucher codes.
     */
    int textColour;
    private int highlightColour;
    private JSONObject colors;

    /**
     * Reads user_agent before colours, so a settings object without colours still keeps the
     * configured user agent. Any missing key logs the JSONException and skips the remaining reads.
     */
    private DealManager() {
        devMode = SelviFenApplication.getAppContext().getResources().getBoolean(R.bool.dev);
        inflater = (LayoutInflater) SelviFenApplication.getAppContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        JSONObject settings = SettingsManager.GetInstance(SelviFenApplication.getAppContext()).getSettings();
        String textColor = "";
        String highlightColor = "";
        try {
            userAgent = settings.getString("user_agent");
            colors = settings.getJSONObject("colours");
            textColor = colors.getString("BODYTEXT");
            highlightColor = colors.getString("HIGHLIGHT");

        } catch (JSONException e) {
            Log.e(getClass().getSimpleName(), "MENU JSONException DEAL JSON object failed");
            e.printStackTrace();
        }
        textColour = Color.parseColor(textColor);
        highlightColour = Color.parseColor(highlightColor);
    }

    /**
     * Adds a full-width, 4-pixel-high grey separator with 6-pixel side margins and a 5-pixel top
     * margin.
     */
    private void addLne(LinearLayout layout) {
        LinearLayout layoutLine = new LinearLayout(SelviFenApplication.getAppContext());
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, 4);

        lp.setMargins(6, 5, 6, 0);
        layoutLine.setLayoutParams(lp);
        layoutLine.setBackgroundColor(Color.parseColor("#ff666666"));
        layout.addView(layoutLine);


    }

    public void setHolder(LinearLayout dealHolder) {
        this.dealHolder = dealHolder;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    /**
     * Only stores the flag for serverResponseContainedDeals to return; nothing in this class acts
     * on it.
     */
    public void notifyServerResponseContainedDeals(boolean hadDeals) {
        this.hadDeals = hadDeals;
    }

    public boolean serverResponseContainedDeals() {
        return this.hadDeals;
    }

    /**
     * Static and 0 until setDealRadius is called; nothing in this class reads it except its
     * getter.
     */
    private static int dealRadius;

    public static int getDealRadius() {
        return dealRadius;
    }

    public static void setDealRadius(int dealRadius) {
        DealManager.dealRadius = dealRadius;
    }

}
