/*
 * Colours buttons, plain views and deal detail layouts using values taken from SettingsManager.
 * GetInstance creates the single instance and calls setContext, which parses the settings' colour
 * strings into the static int fields. The gradient methods build StateListDrawables from the three
 * button colours. populateDealView fills a deal layout, turning prices into dollar strings through
 * formatForCurrency. Callers must get the instance first, because the drawing and deal methods
 * read the static fields that setContext fills.
 */
package nz.co.drasavel;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.GradientDrawable.Orientation;
import android.graphics.drawable.StateListDrawable;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import nz.co.selvifen.deal.Deal;
import nz.co.selvifen.util.ErrorReporter;
import nz.co.selvifen.util.FontFactory;
import nz.co.selvifen.util.LogSelviFen;
import nz.co.selvifen.util.SettingsManager;
import nz.co.brivator.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The Decorator applies the colour scheme from the settings to certain views independently from any layouts.
 * The colours are held in static fields and are reloaded whenever an instance is requested.
 */
public class Decorator {
	/**
	 * Consecutive integer build-type identifiers; setBuildType stores one of them on the shared
	 * instance.
	 */
	final public static int YHA = 9876;
	final public static int SELVIFEN = 9877;
	final public static int HOLIDAY_PARKS = 9878;
	final public static int WICKED = 9879;
	final public static int BBH = 9880;
	final public static int JUCY = 9881;
	final public static int MANZ = 9882;	
	
	public static boolean decorateMenu = true;
	
	/**
	 * Guards creation in GetInstance, so the same Decorator is returned on every later call.
	 */
	private static boolean instantiated = false;
	
	private static Decorator  decorator = null;
	
	/**
	 * Stays -1 until setBuildType is called, so -1 means no build type has been chosen yet.
	 */
	public int currentBuildType = -1;
	
	/**
	 * Colour JSON from settings; setContext reads the keys BUTTONBG, BUTTONBG2 and BUTTONBG3 from
	 * it.
	 */
	private static JSONObject colors = null;
	
	//Colour strings from SettingsManager
	private static String button;
	private static String button2;
	private static String button3;
	private static String text;
	private static int textColor;
	private static Typeface boldItalic;
	private static int highlightColor;
	private static Activity mactivity = null;
	
	/**
	 * Parsed ARGB values of the three button colour strings, used by every gradient method; they
	 * hold 0 until setContext has run.
	 */
	static int buttonColor;
	static int buttonColor2;
	static int buttonColor3;
	
	
	/**
	 * Synchronized so that two threads cannot both see instantiated as false and create separate
	 * instances; setContext still runs on every call, so each caller triggers a fresh read of the
	 * settings.
	 */
	public synchronized static Decorator GetInstance(Context context) {
		
		if(!instantiated) {
			decorator = new Decorator();
			instantiated = true;
		}
		
		setContext(context);
		
		return decorator;
				
	}
	
	/**
	 * The parsing steps sit outside the try, so when a JSONException stops the reads, the strings
	 * from the previous call are parsed again and the earlier colours stay in effect.
	 */
	public static void setContext(Context context) {
		SettingsManager settings = SettingsManager.GetInstance(context);
		
		try {
			colors = settings.getColors();
			
			button = colors.getString("BUTTONBG");  
			button2 = colors.getString("BUTTONBG2");
			button3 = colors.getString("BUTTONBG3");
			
			text = settings.getTextColour();
			
			// Highlight colour comes from settings as an int already, so unlike the text colour it
			// needs no parsing.
			highlightColor = settings.getHighlightColor();
			
			
		} catch (JSONException e) {
			Log.e("DECORATOR", "MENU JSON object failed");
			e.printStackTrace();
		}
		
		buttonColor = Color.parseColor(button);
		buttonColor2 = Color.parseColor(button2);
		buttonColor3 = Color.parseColor(button3);
		

		textColor = Color.parseColor(text);
		// Shared typeface applied to every title label in populateDealView.
		boldItalic = FontFactory.GetInstance().boldItalic();
	}
	

	
	public void setBuildType(int buildtype) {
		currentBuildType = buildtype;
	}
	
	public int getBuildType() {
		return currentBuildType;
	}
	
	
	/**
	 * Builds three gradients with 16-pixel corners for the pressed, enabled and disabled states;
	 * the pressed one rotates the colour order to {3, 1, 2}, so a press visibly shifts the
	 * shading.
	 */
	public void applyButtonGradient(Button button, int color) {
		
		// Button text is always white, whatever text colour the settings give.
		button.setTextColor(Color.WHITE);
		
		GradientDrawable gdPressed = new GradientDrawable(
				Orientation.TOP_BOTTOM, new int[] {buttonColor3,buttonColor,buttonColor2});			
		gdPressed.setCornerRadius(16f);
		gdPressed.setGradientType(GradientDrawable.LINEAR_GRADIENT); 		
		// Bounds are copied from the button's current layout position, which is zero before the
		// button has been laid out.
		gdPressed.setBounds(button.getLeft(), button.getTop(), button.getRight(), button.getBottom());		

		GradientDrawable gd = new GradientDrawable(
				Orientation.TOP_BOTTOM, new int[] {buttonColor,buttonColor2,buttonColor3});
		gd.setCornerRadius(16f);
		gd.setGradientType(GradientDrawable.LINEAR_GRADIENT);

		gd.setBounds(button.getLeft(), button.getTop(), button.getRight(), button.getBottom());
		
		// Disabled buttons always use fixed greys, independent of the settings colours.
		int buttonColorDisabled = Color.LTGRAY;
		int buttonColorDisabled2 = Color.GRAY;
		int buttonColorDisabled3 = Color.DKGRAY;
		GradientDrawable gdDisabled = new GradientDrawable(
				Orientation.TOP_BOTTOM, new int[] {buttonColorDisabled,buttonColorDisabled2,buttonColorDisabled3});
		gdDisabled.setCornerRadius(16f);
		gdDisabled.setGradientType(GradientDrawable.LINEAR_GRADIENT);
		gdDisabled.setBounds(button.getLeft(), button.getTop(), button.getRight(), button.getBottom());		

		// Create and populate the StateListDrawable and add it to the button
		StateListDrawable stateListDrawable = new StateListDrawable();
		// A StateListDrawable uses the first state that matches, so pressed must be added before
		// enabled; otherwise a pressed enabled button would match the enabled entry and show no
		// change.
		stateListDrawable.addState(new int[] {android.R.attr.state_pressed},
				gdPressed);
		stateListDrawable.addState(new int[] {android.R.attr.state_enabled}, gd);
		// The negated attribute matches buttons whose enabled state is false.
		stateListDrawable.addState(new int[] {-android.R.attr.state_enabled}, gdDisabled);
				 
		button.setBackgroundDrawable(stateListDrawable);	

	}
	
	/**
	 * Same two-colour-order scheme as the button method, but with radial gradients of radius 180
	 * and 90-pixel corners, and with no disabled state.
	 */
	public void applyRadialGradient(View view, int centerColor) {		
		//Set the Shape Gradient
		GradientDrawable gdPressed = new GradientDrawable(
				Orientation.LEFT_RIGHT, new int[] {buttonColor3,buttonColor,buttonColor2});			
		gdPressed.setCornerRadius(90f);
		gdPressed.setGradientType(GradientDrawable.RADIAL_GRADIENT); 
		gdPressed.setGradientRadius(180);
		gdPressed.setBounds(view.getLeft(), view.getTop(), view.getRight(), view.getBottom());		

		GradientDrawable gd = new GradientDrawable(
				Orientation.TOP_BOTTOM, new int[] {buttonColor,buttonColor2,buttonColor3});
		gd.setCornerRadius(90f);
		gd.setGradientType(GradientDrawable.RADIAL_GRADIENT);
		gd.setGradientRadius(180);
		gd.setBounds(view.getLeft(), view.getTop(), view.getRight(), view.getBottom());
		
		// Create and populate the StateListDrawable and add it to the view
		StateListDrawable stateListDrawable = new StateListDrawable();
		stateListDrawable.addState(new int[] {android.R.attr.state_pressed},
				gdPressed);
		// An empty state set matches any state, so it acts as the fallback and has to come after
		// the pressed entry.
		stateListDrawable.addState(new int[] {}, gd);
				 
		view.setBackgroundDrawable(stateListDrawable);	
	}
	
	/**
	 * Returns a drawable that is not attached to any view and has no corner radius or bounds set,
	 * so the caller decides where it is used.
	 */
	public StateListDrawable getStateList() {
		//Set the Shape Gradient
		GradientDrawable gdPressed = new GradientDrawable(
				Orientation.TOP_BOTTOM, new int[] {buttonColor3,buttonColor,buttonColor2});			
		gdPressed.setGradientType(GradientDrawable.RADIAL_GRADIENT); 

		GradientDrawable gd = new GradientDrawable(
				Orientation.TOP_BOTTOM, new int[] {buttonColor,buttonColor2,buttonColor3});
		gd.setGradientType(GradientDrawable.RADIAL_GRADIENT);
		
		// Create and populate the StateListDrawable
		StateListDrawable stateListDrawable = new StateListDrawable();
		stateListDrawable.addState(new int[] {android.R.attr.state_pressed},
				gdPressed);
		stateListDrawable.addState(new int[] {}, gd);
		
		return stateListDrawable;
	}

	/**
	 * Reads the string as a count of cents and places the decimal point two digits from the right:
	 * "" gives "$0.00", "5" gives "$0.05", "75" gives "$0.75" and "1999" gives "$19.99". No digit
	 * check is done.
	 */
	public String formatForCurrency(String string) {
		String amount = "";
		int moneyLength = string.length();
		switch(moneyLength) {
			case 0: amount = "$0.00";
				break;
			case 1: amount = "$0.0" + string;
				break;
			case 2: amount = "$0." + string;
				break;
			default: int centPos = moneyLength - 2;
				String dollars = string.substring(0, centPos);
				String cents = string.substring(centPos);
				amount = "$" + dollars + "." + cents;
				break;
		}
		return amount;
	}
	
	/**
	 * Looks up each child by id in dealView and returns the same view. Titles get the highlight
	 * colour and the bold italic face, and values get the text colour.
	 */
	public View populateDealView(View dealView, Deal currentDeal) {
		
		TextView title = (TextView) dealView.findViewById(R.id.textViewDealTitle);		
		title.setTextColor(highlightColor);
		title.setTypeface(boldItalic);
		title.setText(currentDeal.getTitle());
		
		TextView description = (TextView) dealView.findViewById(R.id.textViewDealDescription);		
		description.setTextColor(textColor);
		description.setText(currentDeal.getDescription());
		
		TextView amountTitle = (TextView) dealView.findViewById(R.id.textViewAmountTitle);				
		amountTitle.setTextColor(highlightColor);
		amountTitle.setTypeface(boldItalic);
			
		LogSelviFen.i("", "DEAL ob "  + currentDeal.getPrice());
		TextView regularAmountTextTitle = (TextView) dealView.findViewById(R.id.textViewRegularAmountTitle);
		TextView regularAmountText = (TextView) dealView.findViewById(R.id.textViewRegularAmount);		
		regularAmountTextTitle.setTextColor(highlightColor);
		regularAmountTextTitle.setTypeface(boldItalic);
		regularAmountText.setTextColor(textColor);
		
		// The regular price is converted to text by string concatenation and then passed to the
		// cents formatter.
		String regularAmountString = formatForCurrency(currentDeal.getPrice()+"");
			
		regularAmountText.setText(" " + regularAmountString);
		
		TextView amountText = (TextView) dealView.findViewById(R.id.textViewAmount);
		amountText.setTextColor(textColor);
		
		TextView discountTitle = (TextView) dealView.findViewById(R.id.TextViewDiscount);
		discountTitle.setTextColor(highlightColor);
		discountTitle.setTypeface(boldItalic);		
		TextView discountText = (TextView) dealView.findViewById(R.id.TextViewDiscountText);
		discountText.setTextColor(textColor);
		// A discount of 100 shows as " 100 %". Any other value is rounded up by Math.ceil, which
		// returns a double, so 25 displays as " 25.0 %".
		discountText.setText(currentDeal.getDiscount() == 100 ? " 100 %" : " " + Math.ceil(currentDeal.getDiscount()) + " %" );
						
		float realAmount = currentDeal.getPrice();	
		float percent = 1;
		
		try{
			percent = 1 - (currentDeal.getDiscount() / 100);
		}
		catch(Exception e){
			Log.i("",e.getMessage());
			ErrorReporter.GetInstance().report(e, this.getClass().getSimpleName());
		}
		
		float discountAmount = realAmount * percent;    	    	
		
		// The discounted amount is rounded up to a whole number and then read as cents, so 1874.25
		// becomes 1875 and displays as "$18.75".
		int discountInt = (int) Math.ceil(discountAmount);
		String discount = discountInt + "";
		Log.i("","Price " + discount + " discount percent " + percent + " currentDeal.getDiscount() " + currentDeal.getDiscount());
		String currentAmount = formatForCurrency(discount);
		// A full discount replaces the computed amount with " FREE ".
		amountText.setText(currentDeal.getDiscount() == 100 ? " FREE " : currentAmount);
		
		// A zero or negative price hides every price and discount label and value, leaving only
		// the description and terms.
		if(currentDeal.getPrice() <= 0){
			regularAmountTextTitle.setVisibility(View.GONE);
			regularAmountText.setVisibility(View.GONE);
			discountText.setVisibility(View.GONE);
			discountTitle.setVisibility(View.GONE);
			amountText.setVisibility(View.GONE);
			amountTitle.setVisibility(View.GONE);
		}
		
		TextView termsAndConditionsTitle = (TextView) dealView.findViewById(R.id.textViewTermaAndConditionsTitle);
		termsAndConditionsTitle.setTextColor(highlightColor);
		termsAndConditionsTitle.setTypeface(boldItalic);
		
		TextView termsAndConditionsText = (TextView) dealView.findViewById(R.id.textViewTermaAndConditions);
		// With empty terms only the title is hidden; the text view keeps whatever the layout gave
		// it.
		if(currentDeal.getTerms_and_conditions().length() > 0){
			termsAndConditionsText.setTextColor(textColor);
			termsAndConditionsText.setText(currentDeal.getTerms_and_conditions());
		}
		else{
			termsAndConditionsTitle.setVisibility(View.GONE);
		}			
		
		return dealView;				
		
	}
}
