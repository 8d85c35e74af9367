/*
 * Turns category marker ids or names into bitmaps for map pointers and menu sliders, either from
 * files in the assets folder or from drawable resources looked up by name. Asset paths are built
 * from folder, prefix, id and a size suffix read from the string resource asset_size_name.
 * Drawable names are prefix plus name. Each loader falls back to decoding the unknown drawable
 * when the image cannot be found or decoded.
 */
package nz.co.selvifen.poi;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.InputStream;

import nz.co.selvifen.SelviFenApplication;
import nz.co.selvifen.util.ErrorReporter;
import nz.co.selvifen.util.LogSelviFen;
import nz.co.brivator.R;

/**
 * <p>
 * <code>CategorieKey</code> or {@link Categories}
 * </p>
 */
public class CategorieKey {
	private static final int DEFAULT_IMAGE = R.drawable.unknown;
	
	private static final String TAG = CategorieKey.class.getName();

	private static final String SLIDER_PREFIX = "slider_";
	public static final String POINTER_PREFIX = "pointer_";
	public static final String POINTER_PATH = "images/pointer/";
	private static final String SLIDER_PATH = "images/slider/";
	
	@Deprecated
	public static Bitmap getBitmapPointer(Context to,int name)
	{
		// Reads from the assets: id 12 gives images/pointer/pointer_12 followed by the size
		// suffix.
		return getBitmapFrom(to, POINTER_PATH, POINTER_PREFIX, name);
	}
	
	public static Bitmap getBitmapPointer(Context to,String name)
	{
		// Looks up a drawable named pointer_ plus the name, not an asset file.
		return getBitmapFrom(to,POINTER_PREFIX, name);
	}	
		
	public static Bitmap getBitmapSlider(Context to,int name)
	{
		// Also a drawable lookup: id 5 becomes the name slider_5.
		return getBitmapFrom(to, SLIDER_PREFIX, String.valueOf(name));
	}

	// Loads a bitmap from the assets, falling back to the default image
	private static Bitmap getBitmapFrom(Context to,String pathPointer, String prefixName, int name) {
		Bitmap b  =  null;
		try {
		// Any failure to open or decode is reported and logged, then the default image is used.
		String path = GetPathAsset(pathPointer,prefixName,name);
		InputStream is = to.getAssets().open(path);
		 b = BitmapFactory.decodeStream(is);
		 is.close();
		}catch(Exception e)
		{
			ErrorReporter.GetInstance().report(e,TAG);
			LogSelviFen.w(TAG, "",e);
		}
		if (b==null)
		{
			b = BitmapFactory.decodeResource(to.getResources(), DEFAULT_IMAGE);
		}
		return b;
	}
	
	// Looks up a drawable resource by name, falling back to the default image
	private static Bitmap getBitmapFrom(Context to, String prefixName,
			String name) {
			// getIdentifier returns 0 when no drawable has that name, which selects the default
			// image.
			int idResource = to.getResources().getIdentifier(prefixName+name, "drawable", to.getPackageName());
			if (idResource == 0)
				return BitmapFactory.decodeResource(to.getResources(), DEFAULT_IMAGE);
			else 
				return BitmapFactory.decodeResource(to.getResources(), idResource);
	}
	
	// Loads a bitmap from the assets, falling back to the default image
	private static Bitmap getBitmapFrom(Context to,String pathPointer, String prefixName,
			String name) {
			Bitmap b  =  null;
			try {
			// Same steps as the int asset loader, with the name already a string; it also logs the
			// built path.
			String path = GetPathAsset(pathPointer,prefixName,name);
			Log.i("", " PATH IMAGE "+path + " "+name);
			InputStream is = to.getAssets().open(path);
			 b = BitmapFactory.decodeStream(is);
			 is.close();
			}catch(Exception e)
			{
				ErrorReporter.GetInstance().report(e,TAG);
				LogSelviFen.w(TAG, "",e);
			}	
			if (b==null)
			{
				b = BitmapFactory.decodeResource(to.getResources(), DEFAULT_IMAGE);
			}
			return b;
	}
      
	public static String GetPathToAssetPointer(int marker_id)
	{
		return GetPathAsset(POINTER_PATH, POINTER_PREFIX, marker_id);
	}

	public static String GetPathToAssetSlider(int marker_id)
	{
		return GetPathAsset(SLIDER_PATH, SLIDER_PREFIX, marker_id);
	}

	private static String GetPathAsset(String path,String prefixe, int name)
	{

		// The suffix comes from a string resource, so it may differ with the resource
		// configuration.
		LogSelviFen.i("", " IMAGE PATH "+path+prefixe+name
				+ SelviFenApplication.getAppContext().getResources().getString(R.string.asset_size_name));
		
		return path+prefixe+name
				+ SelviFenApplication.getAppContext().getResources().getString(R.string.asset_size_name);
	}
	
	
	private static String GetPathAsset(String path,String prefixe, String name)
	{

		LogSelviFen.i("", " IMAGE PATH  string "+path+prefixe+name
				+ SelviFenApplication.getAppContext().getResources().getString(R.string.asset_size_name));
		
		return path+prefixe+name
				+ SelviFenApplication.getAppContext().getResources().getString(R.string.asset_size_name);
	}


}
