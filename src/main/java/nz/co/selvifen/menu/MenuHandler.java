package nz.co.selvifen.menu;

import android.content.Context;
import android.os.Handler;

import java.util.ArrayList;
import java.util.HashMap;

import nz.co.selvifen.db.DataManager;
import nz.co.selvifen.deal.VoucherDBConstants;
import nz.co.selvifen.deal.VoucherDataBase;
import nz.co.selvifen.poi.Categories;
import nz.co.selvifen.poi.tables.Table_category;
import nz.co.selvifen.util.APP_CONSTANTS;
import nz.co.selvifen.util.SettingsManager;
import nz.co.selvifen.util.Translator;
import nz.co.brivator.R;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Class which will manage categories display in sliding menu.
 */
public class MenuHandler
{
	/**
	 * Set only after a full doMenu pass and never reset.
	 */
	public static boolean MENU_LOADED_CORRECTLY = false;
	private static final String TAG = MenuHandler.class.toString();

	public static final int CATEGORY_SHOW_ALL_POIS_ID = 0;
	public static final String CATEGORY_SHOW_ALL_POIS = "Everything";

	private Context mContext;
	private Handler menuHandler;

	private Translator translator;

	/**
	 * Static, so listeners from every handler instance hear every rebuild. A listener is added
	 * once and removed when its screen is destroyed.
	 */
	private static ArrayList<MenuListener> listeners = new ArrayList<>();
	private Runnable updateMenu = new Runnable() {
		@Override
		public void run()
		{
			try
			{
				// On a JSON error the menu keeps its previous columns and no listener is called.
				doMenu();
			} catch (JSONException e)
			{
				e.printStackTrace();
			}
		}
	};

	/**
	 * Cap on category rows while showALL is false.
	 */
	private int NB_CHANNEL_TO_SHOW = 10;
	private boolean showALL = true; // default true

	private ArrayList<Column> _columns = new ArrayList<Column>();

	private JSONArray menuItems;

	public MenuHandler(Context context, MenuListener listener)
	{
		mContext = context;
		// Bound to the constructing thread's looper; doMenu runs there.
		menuHandler = new Handler();
		translator = Translator.GetInstance(mContext);
		
		//Load menu structure
		SettingsManager settingsManager = SettingsManager.GetInstance(mContext);
		menuItems = settingsManager.getMenuItems();

		if (!listeners.contains(listener))
		{
			listeners.add(listener);
		}

		// The build is only posted, so _columns is still empty when the constructor returns.
		updateMenu();
	}

	// Receive the categories from database and put it in Column. Call all
	// listeners on get control of column was given
	private void doMenu() throws JSONException
	{
		// The menu is built into a local list and swapped in at the end, so getColumns never
		// returns a half-built menu.
		ArrayList<Column> columns = new ArrayList<Column>();

		// Get all categories
		Categories cats = DataManager.GetInstance().getCategoryListReskin(mContext);

		//Top section
		if (menuItems.getJSONObject(0).getJSONArray("entry").length() > 0)
		{
			//For all items in this section
			for (int i = 0; i < menuItems.getJSONObject(0).getJSONArray("entry").length(); i++)
			{
				// Menu items entry 0 is the top section and entry 2 the bottom one. Each entry
				// needs icon, title and cat_id, or the whole build stops.
				int icon = menuItems.getJSONObject(0).getJSONArray("entry").getJSONObject(i).getInt("icon");
				String title = translator.getResource(menuItems.getJSONObject(0).getJSONArray("entry").getJSONObject(i).getString("title"));
				int cat_id = menuItems.getJSONObject(0).getJSONArray("entry").getJSONObject(i).getInt("cat_id");

				//Create columns for section
				columns.add(new ColumnEntryCustomReSkin(mContext, cat_id, title, icon, ColumnEntry.TYPE_ICON_SLIDER));
			}
		}

		//Centre section
		columns.add(new ColumnEntrySettingsTitle(mContext, translator.getResource("Find...")));

		if (cats != null)
		{
			int max;
			if (showALL)
			{
				max = cats.size();
			} else
			{
				// Example: with 25 categories and showALL false, only the first 10 are listed.
				max = Math.min(cats.size(), NB_CHANNEL_TO_SHOW);
			}
			for (int i = 0; i < max; i++)
			{
				HashMap<String, Object> cat = cats.get(i);
				if (cat == null)
				{
					// A null category ends the list early.
					break;
				}

				// The map must hold a Long id and an Integer icon__id, or the casts below throw.
				final String text = (String) cat.get("display");
				// use template
				columns.add(new ColumnEntry(mContext, R.layout.menu_entry,
				(long) cat.get(Table_category.ID),
						translator.getResource(text), (Integer) cat.get("icon__id"), translator.getResource((String) cat
								.get("subtitle")), ColumnEntry.TYPE_ICON_SLIDER));
			}
		}

		// add Everything
		// use the standard template
		// "Everything" uses id 0 as both its category id and its icon id.
		columns.add(new ColumnEntry(mContext, R.layout.menu_entry,
		CATEGORY_SHOW_ALL_POIS_ID, translator.getResource(CATEGORY_SHOW_ALL_POIS), CATEGORY_SHOW_ALL_POIS_ID, ColumnEntry.TYPE_ICON_SLIDER));

		// The fixed ids -1000 and -1001 mark the My Vouchers and Nearby deals rows.
		if (VoucherDataBase.GetInstance(mContext).hasClaimedVouchers())
		{
			// add My Vouchers, use custom layout
			columns.add(new ColumnEntryCustomReSkin(mContext, APP_CONSTANTS.MY_VOUCHERS,
					translator.getResource("My Vouchers"), 3, ColumnEntry.TYPE_ICON_SLIDER));
		}
		// add Deals Near Me
		// check that the deal table exists before querying it
		if (VoucherDataBase.GetInstance(mContext).isTableExists(VoucherDBConstants.voucher_table_name))
		{
			if (VoucherDataBase.GetInstance(mContext).getNearByDeals().size() > 0)
			{
				// use custom layout
				columns.add(new ColumnEntryCustomReSkin(mContext, APP_CONSTANTS.NEARBY_DEALS,
						translator.getResource("Nearby deals"), 60, ColumnEntry.TYPE_ICON_SLIDER));
			}
		}

		//Bottom section
		columns.add(new ColumnEntrySettingsTitle(mContext, translator.getResource("Visit Us on...")));

		//For all items in this section
		for (int i = 0; i < menuItems.getJSONObject(2).getJSONArray("entry").length(); i++)
		{
			int icon = menuItems.getJSONObject(2).getJSONArray("entry").getJSONObject(i).getInt("icon");
			String title = translator.getResource(menuItems.getJSONObject(2).getJSONArray("entry").getJSONObject(i).getString("title"));
			int cat_id = menuItems.getJSONObject(2).getJSONArray("entry").getJSONObject(i).getInt("cat_id");

			//Create columns for section
			columns.add(new ColumnEntryCustomReSkin(mContext, cat_id, title, icon, ColumnEntry.TYPE_ICON_SLIDER));
		}

		_columns = columns;

		if (listeners != null)
		{
			for (MenuListener listener : listeners)
			{
				// Each listener gets its own shallow copy, but the Column objects are shared.
				listener.onDone((ArrayList<Column>) _columns.clone());
			}
		}

		MENU_LOADED_CORRECTLY = true;
	}

	/**
	 * Posts a rebuild of the menu structure on the handler.
	 */
	public void updateMenu()
	{
		menuHandler.post(updateMenu);
	}

	/**
	 * The listener hears no more rebuilds.
	 */
	public static void removeListener(MenuListener listener)
	{
		listeners.remove(listener);
	}

	public ArrayList<Column> getColumns()
	{
		return _columns;
	}

	public void clear()
	{
		if (_columns != null)
		{
			_columns.clear();
		}
	}

	public Column[] toArray()
	{
		return _columns != null ? _columns.toArray(new Column[_columns.size()]) : null;
	}

	public void setListenerMenu(Column.ColumnClickOptionListener cccl)
	{
		Column.setListener(cccl);
	}

	public int getPosition(String category)
	{
		int i = 0;
		if (_columns != null)
		{
			for (Column c : _columns)
			{
				if (c.categoryName != null && c.categoryName.equals(category))
				{
					return i;
				}
				i++;
			}
		}
		// An unknown category maps to position 0.
		return 0;
	}

	public int getPosition(long categoryID)
	{
		int i = 0;
		if (_columns != null)
		{
			for (Column c : _columns)
			{
				// Only columns with a categoryName can match.
				if (c.categoryName != null && c.categoryID == categoryID)
				{
					return i;
				}
				i++;
			}
		}
		return 0;
	}

	public void setChecked(long position, String caller)
	{
		if (_columns != null)
		{
			for (Column c : _columns)
				c.isSelected = false; // clear
			// An out-of-range position clears every selection and selects nothing.
			if (_columns.size() > position && position >= 0)
			{
				_columns.get((int) position).isSelected = true; // set selected
																// to column at
																// wanted position
				// ensure to display extra item if needed
				if (!showALL && position > NB_CHANNEL_TO_SHOW)
				{
					showALL = true; // deactivate the reduction to 10 elements
					return;
				}
			}
		}
	}

	public void update()
	{
		// The live list is cleared, so getColumns returns an empty list until the posted rebuild
		// finishes.
		_columns.clear();
		updateMenu();
	}

	public void showALL()
	{
		// Takes effect only on the next doMenu.
		showALL = true;
	}

	public interface MenuListener
	{
		public void onStart();

		public void onDone(ArrayList<Column> columns);
	}
};
