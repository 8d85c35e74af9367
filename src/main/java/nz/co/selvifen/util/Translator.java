/*
 * Maps a fixed set of English interface labels to localized string resources, but only when the
 * device language appears in the supported-languages setting read through SettingsManager. One
 * Translator is created on the first request and keeps that first Context. So getLanguage, and
 * every static helper that goes through GetInstance, reads the locale of that Context whatever
 * Context a later caller passes. getResource checks translateForThisApp first, then compares the
 * title against each known label in turn and returns the first matching resource, otherwise the
 * title itself.
 */
package nz.co.selvifen.util;

import android.content.Context;
import android.content.res.Configuration;
import android.util.Log;

import nz.co.selvifen.SelviFenApplication;
import nz.co.brivator.R;

public class Translator
{
	/**
	 * Context captured at construction; every resource lookup and language read on this instance
	 * goes through it.
	 */
	Context mContext;

	// SingleInstance
	private static boolean instantiated = false;
	/**
	 * Created once by GetInstance and then reused; the instantiated flag, not a null check, guards
	 * creation.
	 */
	private static Translator translator;

	private Translator(Context p_context)
	{
		mContext = p_context;
	}

	/**
	 * Synchronized so that two threads cannot both create an instance; a Context passed after the
	 * first call is ignored.
	 */
	public static synchronized Translator GetInstance(Context p_context)
	{
		if (!instantiated)
		{
			translator = new Translator(p_context);
			instantiated = true;
		}
		return translator;
	}

	/**
	 * Returns the full locale string of the given Context, such as fr_FR for French in France,
	 * whereas getLanguage returns only the language part.
	 */
	public static String getDeviceLanguageSuffix(Context context)
	{
		String ret = "";
		Configuration configuration = context.getResources().getConfiguration();
		if (configuration.locale.toString() == null)
		{
			ret = "";
		}
		else
		{
			ret = configuration.locale.toString();
		}

		return ret;
	}

	/**
	 * Builds the suffix from the singleton's language. With a German locale and a supported list
	 * containing de, the result is _de; any unsupported language falls back to _en.
	 */
	public static String getLanguageSuffix(Context context)
	{
		String ret = "";

		ret = GetInstance(context).getLanguage();

		if (isLanguageTranslationSupported(context))
		{
			ret = "_" + GetInstance(context).getLanguage();
		}
		else
		{
			ret = "_en";
		}
		return ret;
	}

	/**
	 * Matching is a case-insensitive substring test, so with a setting of en,fr,de a language of
	 * FR gives true. The language comes from the singleton's Context, not from the argument.
	 */
	public static boolean isLanguageTranslationSupported(Context context)
	{

		SettingsManager prefs = SettingsManager.GetInstance(context);
		String p_language = GetInstance(context).getLanguage();
		String supportedLanguages = prefs.getSupportedLanguages();
		if (supportedLanguages.toLowerCase().contains(p_language.toLowerCase()))
		{
			return true;
		}
		else
		{
			return false;
		}
	}

	/**
	 * Returns only the language part of the stored Context's locale, such as fr, which is what the
	 * suffix and support checks compare.
	 */
	public String getLanguage()
	{
		return mContext.getResources().getConfiguration().locale.getLanguage();
	}

	/**
	 * Uses the application Context for the settings lookup, so the answer does not depend on which
	 * screen calls it.
	 */
	public boolean translateForThisApp()
	{
		return isLanguageTranslationSupported(SelviFenApplication.getAppContext());
	}

	// getResource
	public String getResource(String title)
	{
		// Titles are compared in the order below and the first hit wins. Most checks compare whole
		// strings ignoring case, but the startsWith checks are case-sensitive prefix matches, so
		// About Us and About this app both map to about_us.
		if (translateForThisApp())
		{
			try
			{
				if (title.equalsIgnoreCase("Everything"))
				{
					return mContext.getResources().getString(R.string.everything);
				}
				if (title.equalsIgnoreCase("e-Mail Feedback"))
				{
					return mContext.getResources().getString(R.string.email_feedback);
				}
				if (title.equalsIgnoreCase("Visit Us on..."))
				{
					return mContext.getResources().getString(R.string.connect_with_us);
				}
				if (title.equalsIgnoreCase("Nearby deals"))
				{
					return mContext.getResources().getString(R.string.nearby_deals);
				}
				if (title.equalsIgnoreCase("Our Story"))
				{
					return mContext.getResources().getString(R.string.our_story_title);
				}
				if (title.equalsIgnoreCase("Find..."))
				{
					return mContext.getResources().getString(R.string.find);
				}
				if (title.startsWith("About"))
				{
					return mContext.getResources().getString(R.string.about_us);
				}
				// Shares its resource with e-Mail Feedback above, so both labels get one
				// translation.
				if (title.equalsIgnoreCase("e-Mail App Feedback"))
				{
					return mContext.getResources().getString(R.string.email_feedback);
				}
				if (title.equalsIgnoreCase("UPDATE LOCATION"))
				{
					return mContext.getResources().getString(R.string.update_location);
				}
				if (title.equalsIgnoreCase("IT'S SOMEWHERE"))
				{
					return mContext.getResources().getString(R.string.its_somewhere);
				}
				if (title.startsWith("Something "))
				{
					return mContext.getResources().getString(R.string.something_wrong_here);
				}
				if (title.equalsIgnoreCase("Website"))
				{
					return mContext.getResources().getString(R.string.website);
				}
				if (title.equalsIgnoreCase("Address"))
				{
					return mContext.getResources().getString(R.string.address);
				}
				if (title.equalsIgnoreCase("Contact"))
				{
					return mContext.getResources().getString(R.string.contact);
				}
				if (title.equalsIgnoreCase("Hours"))
				{
					return mContext.getResources().getString(R.string.hours);
				}
				if (title.equalsIgnoreCase("Price"))
				{
					return mContext.getResources().getString(R.string.price);
				}
				if (title.equalsIgnoreCase("Facilities"))
				{
					return mContext.getResources().getString(R.string.facilities);
				}
				if (title.equalsIgnoreCase("Directions"))
				{
					return mContext.getResources().getString(R.string.directions);
				}
				if (title.startsWith("Unfortunately"))
				{
					return mContext.getResources().getString(R.string.no_comments);
				}
				if (title.equalsIgnoreCase("Comments:"))
				{
					return mContext.getResources().getString(R.string.comments);
				}
				if (title.equalsIgnoreCase("Add a comment"))
				{
					return mContext.getResources().getString(R.string.add_a_comment);
				}
				if (title.equalsIgnoreCase("Replace your comment"))
				{
					return mContext.getResources().getString(R.string.replace_comment);
				}
				if (title.equalsIgnoreCase("Submit"))
				{
					return mContext.getResources().getString(R.string.submit);
				}
				if (title.equalsIgnoreCase("Next"))
				{
					return mContext.getResources().getString(R.string.next);
				}
				if (title.equalsIgnoreCase("Skip"))
				{
					return mContext.getResources().getString(R.string.skip);
				}
				if (title.equalsIgnoreCase("Cancel"))
				{
					return mContext.getResources().getString(R.string.cancel);
				}
				if (title.startsWith("Adding a new"))
				{
					return mContext.getResources().getString(R.string.adding_is_simple);
				}
				if (title.startsWith("What kind"))
				{
					return mContext.getResources().getString(R.string.what_kind_of_location);
				}
				if (title.startsWith("Is it anything"))
				{
					return mContext.getResources().getString(R.string.is_it_anything_else);
				}
				// Returned as a fixed literal even when translation is on, because no resource is
				// looked up for this label.
				if (title.startsWith("SELECT LOCATION"))
				{
					return "SELECT LOCATION";
				}
				if (title.equalsIgnoreCase("What's wrong"))
				{
					return mContext.getResources().getString(R.string.whats_wrong);
				}
				if (title.equalsIgnoreCase("MISSING/WRONG INFORMATION"))
				{
					return mContext.getResources().getString(R.string.missing_wrong_information);
				}
				if (title.equalsIgnoreCase("IT'S MORE COMPLICATED"))
				{
					return mContext.getResources().getString(R.string.its_more_complicated);
				}
				if (title.equalsIgnoreCase("LOCATION IS SLIGHTLY WRONG"))
				{
					return mContext.getResources().getString(R.string.location_slightly_wrong);
				}
				if (title.equalsIgnoreCase("DOESN'T APPEAR TO BE HERE"))
				{
					return mContext.getResources().getString(R.string.doesnt_appear_to_be_here);
				}
			}
			catch (Exception error)
			{
				// A missing resource, or a null title failing on the first comparison, ends up
				// here and then falls through to return the title as given.
				Log.e("", "String Resource not found ");
			}
		}
		// Reached for unsupported languages, unmatched titles and caught exceptions alike, so the
		// caller gets the input back in each of these cases.
		return title;
	}
}
