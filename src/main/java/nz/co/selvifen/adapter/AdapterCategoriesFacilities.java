package nz.co.selvifen.adapter;

import android.app.Activity;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.Iterator;

import nz.co.selvifen.Category;
import nz.co.selvifen.menu.Column;
import nz.co.selvifen.menu.ColumnEntry;
import nz.co.brivator.R;

/**
 * Adapter listing selectable categories as menu entries.
 */
public class AdapterCategoriesFacilities extends BaseAdapter {

	Activity act;
	/**
	 * Each adapter's own rows. The constructor resets them.
	 */
	ArrayList<Column> _columns = new ArrayList<Column>();
	final Handler mHandler = new Handler();
	String search=null;
	final ArrayList<Category> categories;
	private int typeIcon;
		
	/**
	 * Rows come from categories. typeIcon goes to every entry, and cat.selected sets its
	 * starting state.
	 */
	public AdapterCategoriesFacilities(Activity act, ArrayList<Category> categories, final int typeIcon) {
		this.act = act;
		_columns = null;
		this.categories=categories;
		this.typeIcon=typeIcon;
		updateContent();
	}
	

	@Override
	public int getCount() {
		return _columns.size();
	}

	@Override
	public Column getItem(int position) {
		return _columns.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Returns the View in charge of drawing the Column.<br>
	 * The column objects have a layout attribute and a fillContent method,<br>
	 * so it is as easy as loading the layout, assigning the values and return it.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = act.getLayoutInflater();  
		View rowView = inflater.inflate(_columns.get(position).layout, null);
		_columns.get(position).fillContent(rowView);
		return rowView;
	}

	private void updateContent(){
		ArrayList<Column> columns = new ArrayList<Column>();
		if (categories != null){
			for (Iterator<Category> iterator = categories.iterator(); iterator.hasNext();) {
				Category cat = iterator.next();
				ColumnEntry columnEntry = new ColumnEntry(act, R.layout.menu_entry, cat._id, cat.name,cat.icon_id,typeIcon,cat.selected);
				columns.add(columnEntry);
			}		
		}
		_columns = columns; 
	}
	



	
	
	/**
	 * When the search updates or the adapter has data to travel we need the column to be rearranged.
	 */
	@Override
	public void notifyDataSetInvalidated() {
		// A rebuild creates new entries, so toggles made in hasClickedOn are lost and each row
		// returns to cat.selected.
		updateContent();
		super.notifyDataSetInvalidated();
	}

	/**
	 * Search for the input text
	 * @param search String - text to search
	 */
	public void searchFor(String search) {
		// search is stored but not used when building rows. The posted call only rebuilds from
		// categories.
		this.search = search;
		mHandler.post(new Runnable() {
			@Override
			public void run() {	
				notifyDataSetInvalidated();
			}
		});
	}
	
	/**
	 * Toggles in place and calls the base notify directly. The overridden notify would rebuild and
	 * undo the toggle.
	 */
	public void hasClickedOn(final int position){
		_columns.get(position).isSelected=!_columns.get(position).isSelected;
		
		super.notifyDataSetInvalidated();
	}
	
	/**
	 * Returns ids in row order, and null rather than an empty array when nothing is selected.
	 */
	public long[] getListSelected(){
		ArrayList<Long> itemSelected=new ArrayList<Long>();
		for(Column c : _columns){
			if(c.isSelected){
				itemSelected.add(c.categoryID);
			}
		}
		if(itemSelected.size()>0){
			long[] ls = new long[itemSelected.size()];
			for(int i =0 ; i<itemSelected.size();i++){
				ls[i]=itemSelected.get(i);
			}
			return ls;
		}else{
			return null;
		}
	}

}
