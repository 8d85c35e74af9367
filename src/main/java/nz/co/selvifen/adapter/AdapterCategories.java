/*
 * Builds the rows of a category menu list as ColumnEntry items, choosing the DataManager query by
 * the typeSearch given to the constructor. updateContent fills a new list and then swaps it into
 * _columns, which getCount, getItem and getView read. searchFor stores the text and posts
 * notifyDataSetInvalidated on mHandler, which rebuilds the rows before telling the list to
 * refresh; only the fallback priority-list branch passes search to its query.
 */
package nz.co.selvifen.adapter;

import android.app.Activity;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import nz.co.selvifen.Category;
import nz.co.selvifen.db.DataManager;
import nz.co.selvifen.menu.Column;
import nz.co.selvifen.menu.ColumnEntry;
import nz.co.selvifen.poi.Categories;
import nz.co.selvifen.poi.tables.Table_category;
import nz.co.selvifen.util.Translator;
import nz.co.brivator.R;

/**
 * Adapter listing categories as menu entries, depending on the search type.
 */
public class AdapterCategories extends BaseAdapter {

	private Activity act;
	/**
	 * Each adapter's own rows, so a screen's list keeps them while another screen's adapter is
	 * built.
	 */
	ArrayList<Column> _columns = new ArrayList<Column>();
	private String selected = "";

	public final static int TYPE_SEARCH_NORMAL=10;
	public final static int TYPE_SEARCH_PRIORITY_LIST=11;
	public final static int TYPE_SEARCH_SHOW_ON_MENU=9;
	public final static int TYPE_SEARCH_MINOR=12;
	public final static int TYPE_SEARCH_USER_EDITABLE=15;
	public final static int TYPE_SEARCH_USER_EDITABLE_MINOR=16;
	
	/**
	 * A no-argument Handler binds to the constructing thread's looper, so searchFor's rebuild runs
	 * there, after the current work.
	 */
	final Handler mHandler = new Handler();
	String search=null;
	/**
	 * Fixed at construction; it picks one updateContent branch for the adapter's whole life.
	 */
	final int typeSearch;
	/**
	 * Read only by the TYPE_SEARCH_USER_EDITABLE_MINOR query; the String constructor leaves it at
	 * 0.
	 */
	int catIdToNotShow;
	
	public AdapterCategories(Activity act,int typeSearch, int catIdToNotShow) {
		this.act = act;
		// The initial list is dropped here and updateContent assigns a fresh one, so _columns is
		// non-null once the constructor returns.
		_columns = null;
		this.typeSearch=typeSearch;
		this.catIdToNotShow=catIdToNotShow;
		updateContent();
	}
	
	public AdapterCategories(Activity act,int typeSearch, String selected) {
		this.act = act;
		_columns = null;
		this.typeSearch=typeSearch;
		this.selected=selected;
		updateContent();
	}

	@Override
	public int getCount() {
		// Safe only after updateContent has run, since every path through it assigns a list,
		// possibly empty.
		return _columns.size();
	}

	@Override
	public Column getItem(int position) {
		return _columns.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row position is used as the id; the category id lives in the Column itself.
		return position;
	}

	/**
	 * Returns the View in charge of drawing the Column.<br>
	 * The column objects have a layout attribute and a fillContent method,<br>
	 * so it is as easy as loading the layout, assigning the values and return it.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// convertView is never reused, so every call inflates a new row from the column's layout.
		LayoutInflater inflater = act.getLayoutInflater();  
		View rowView = inflater.inflate(_columns.get(position).layout, null);
		_columns.get(position).fillContent(rowView);
		return rowView;
	}

	private void updateContent(){
		ArrayList<Column> columns = new ArrayList<Column>();
		// The five known types each call their own DataManager query; TYPE_SEARCH_PRIORITY_LIST
		// and any other value fall to the final else.
		if (typeSearch == TYPE_SEARCH_NORMAL){
			Categories tree = DataManager.GetInstance().getCategoryList(act, TYPE_SEARCH_NORMAL, null, true);
			if (tree != null){
				for (int i = 0; i <tree.size() ; i++) {
					HashMap<String,Object> category = tree.get(i);
					// The loop stops at the first null entry, so any rows after it are not shown.
					if (category == null) {
						break;
					}
					// The map must hold the id as a Long and "icon__id" as an Integer, or these
					// casts throw; the "display" value is translated before it is shown.
					ColumnEntry columnEntry = new ColumnEntry(act, R.layout.menu_entry, (Long) category.get(Table_category.ID),
							Translator.GetInstance(act).getResource((String) category.get("display")),(Integer)category.get("icon__id"),ColumnEntry.TYPE_ICON_POINTER);
					columns.add(columnEntry);
				}
				// The tree is emptied once its rows are built, so it cannot be read again
				// afterwards.
				tree.clear();
			}
		}
		else if (typeSearch == TYPE_SEARCH_MINOR){
			Categories tree = DataManager.GetInstance().getCategoryListMinor(act);
			if (tree != null){
				for (int i = 0; i <tree.size() ; i++) {
					HashMap<String,Object> category = tree.get(i);
					if (category == null) {
						break;
					}
					ColumnEntry columnEntry = new ColumnEntry(act, R.layout.menu_entry, (Long) category.get(Table_category.ID),
							Translator.GetInstance(act).getResource((String) category.get("display")),(Integer)category.get("icon__id"),ColumnEntry.TYPE_ICON_POINTER);
					columns.add(columnEntry);
				}
				tree.clear();
			}
		}
		else if (typeSearch == TYPE_SEARCH_SHOW_ON_MENU){
			Categories tree = DataManager.GetInstance().getShowOnMenuCategoryList(act);
			if (tree != null){
				for (int i = 0; i <tree.size() ; i++) {
					HashMap<String,Object> category = tree.get(i);
					if (category == null) {
						break;
					}
					ColumnEntry columnEntry = new ColumnEntry(act, R.layout.menu_entry, (Long) category.get(Table_category.ID),
							Translator.GetInstance(act).getResource((String) category.get("display")),(Integer)category.get("icon__id"),ColumnEntry.TYPE_ICON_POINTER);
					columns.add(columnEntry);
				}
				tree.clear();
			}
		}
		else if (typeSearch == TYPE_SEARCH_USER_EDITABLE){
			Categories tree = DataManager.GetInstance().getUserEditableMajorCategoryList(act);
			if (tree != null){
				for (int i = 0; i <tree.size() ; i++) {
					HashMap<String,Object> category = tree.get(i);
					if (category == null) {
						break;
					}
					ColumnEntry columnEntry = new ColumnEntry(act, R.layout.menu_entry, (Long) category.get(Table_category.ID),
							Translator.GetInstance(act).getResource((String) category.get("display")),(Integer)category.get("icon__id"),ColumnEntry.TYPE_ICON_POINTER);
					columns.add(columnEntry);
				}
				tree.clear();
			}
		}
		else if (typeSearch == TYPE_SEARCH_USER_EDITABLE_MINOR){
			Categories tree = DataManager.GetInstance().getUserEditableMinorCategoryList(act,catIdToNotShow);
			if (tree != null){
				for (int i = 0; i <tree.size() ; i++) {
					HashMap<String,Object> category = tree.get(i);
					if (category == null) {
						break;
					}
					ColumnEntry columnEntry = new ColumnEntry(act, R.layout.menu_entry, (Long) category.get(Table_category.ID),
							Translator.GetInstance(act).getResource((String) category.get("display")),(Integer)category.get("icon__id"),ColumnEntry.TYPE_ICON_POINTER);
					columns.add(columnEntry);
				}
				tree.clear();
			}
		}
		else {
			// Only this branch filters by search, and its names are used as given, without the
			// Translator.
			ArrayList<Category> cateroriesList = DataManager.GetInstance().getCategoriesListOrderByPriorityList(act,search);
			if (cateroriesList != null){
				for (Iterator<Category> iterator = cateroriesList.iterator(); iterator.hasNext();) {
					Category cat = iterator.next();
					ColumnEntry columnEntry = new ColumnEntry(act, R.layout.menu_entry, cat._id, cat.name,cat.icon_id,ColumnEntry.TYPE_ICON_POINTER);
					columns.add(columnEntry);
				}		
				cateroriesList.clear();
			}
		}
		// The new list replaces the old one in a single assignment, so readers see either the old
		// rows or the full new set.
		_columns = columns;
	}
	
	/**
	 * When the search updates or the adapter has data to travel we need the column to be rearranged.
	 */
	@Override
	public void notifyDataSetInvalidated() {
		// Rows are rebuilt first so the list sees the new count and items when the base class
		// notifies it.
		updateContent();
		super.notifyDataSetInvalidated();
	}

	/**
	 * Search for the input text
	 * @param search String - text to search
	 */
	public void searchFor(String search) {
		this.search = search;
		// Posting defers the rebuild to mHandler's thread instead of running it inside the
		// caller's call.
		mHandler.post(new Runnable() {
			@Override
			public void run() {	
				notifyDataSetInvalidated();
			}
		});
	}

}
