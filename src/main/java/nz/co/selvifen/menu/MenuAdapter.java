/*
 * Feeds the sliding menu list from a MenuHandler. The adapter listens for the handler's rebuilds.
 * In onDone it swaps in a shallow copy of the handler's column list and marks the selected
 * category again by id. Its notifyDataSetInvalidated starts a rebuild instead of redrawing.
 */
package nz.co.selvifen.menu;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;

import nz.co.selvifen.util.ErrorReporter;
import nz.co.selvifen.util.LogSelviFen;

public class MenuAdapter extends BaseAdapter implements MenuHandler.MenuListener
{
	static MenuHandler menuHandler = null;

	/**
	 * Shallow copy: the handler's update clears its own list, while this copy keeps rows on screen
	 * until onDone. The Column objects are shared, so selection marks made through the handler
	 * show here.
	 */
	static ArrayList<Column> _columns = new ArrayList<Column>();

	static long _current_categoryID = 0;

	Activity act = null;

	final Handler mHandler = new Handler();

	int currentlyFocusedRow = 0;

	public MenuAdapter(Activity act, String current_category, long current_categoryID)
	{

		_current_categoryID = current_categoryID;
		// The handler constructor registers this adapter and posts a rebuild, so the copy taken
		// next is still empty and rows appear only after onDone.
		menuHandler = new MenuHandler(act, this);
		this.act = act;
		_columns = null;
		_columns = (ArrayList<Column>) menuHandler.getColumns().clone();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		LayoutInflater inflater = (LayoutInflater) act.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View rowView = inflater.inflate(_columns.get(position).layout, null);
		_columns.get(position).fillContent(rowView);

		return rowView;
	}

	@Override
	public boolean areAllItemsEnabled()
	{
		return false;
	}

	@Override
	public boolean isEnabled(int position)
	{
		try
		{
			// Title rows are disabled, except the favourites title. An exception, such as a bad
			// position, is reported and the row counts as enabled.
			if (_columns.get(position) instanceof ColumnTitle)
			{
				if (((ColumnTitle) _columns.get(position)).getMenu() == Menu.FAVOURITES)
				{
					return true;
				} else
				{
					return false;
				}
			} else
			{
				return true;
			}
		} catch (Exception e)
		{
			ErrorReporter.GetInstance().report(e, this.getClass().getName());
			LogSelviFen.d(this.getClass().getName(), "", e);
		}
		return true;
	}

	/**
	 * Redraws straight from the marked columns, skipping the rebuild that this class's
	 * notifyDataSetInvalidated would start.
	 */
	private void setChecked(int position, String caller)
	{
		menuHandler.setChecked(position, caller);
		_columns = (ArrayList<Column>) menuHandler.getColumns().clone();
		super.notifyDataSetInvalidated();
	}

	public void setChecked(long id, String caller)
	{
		// getPosition returns 0 for an unknown id, so an unknown id selects the first row.
		int position = menuHandler.getPosition(id);
		if (position >= 0)
		{
			_current_categoryID = id;
			LogSelviFen.d(MenuAdapter.class.getName(), "MenuAdapter debug Search is " + "setChecked" + " found at " + position);
			setChecked(position, caller);
		}
	}

	public Column getColumnAtPosition(int i)
	{
		// Reads the handler's live list, which is empty while a rebuild is pending, unlike
		// getItem.
		return menuHandler.getColumns().get(i);
	}

	public void setListenerMenu(Column.ColumnClickOptionListener cccl)
	{
		menuHandler.setListenerMenu(cccl);
	}

	@Override
	public int getCount()
	{
		return _columns.size();
	}

	@Override
	public Column getItem(int position)
	{
		return _columns.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	public ArrayList<Column> getColumns()
	{
		return menuHandler.getColumns();
	}

	public Column getItem(String category)
	{
		if (_columns != null)
		{
			for (Column c : _columns)
			{
				if (c.categoryName != null && c.categoryName.equals(category))
				{
					return c;
				}
			}
		}

		return null;
	}

	@Override
	public void notifyDataSetInvalidated()
	{
		menuHandler.update();

	}

	public void showAllChannels()
	{
		menuHandler.showALL();
		this.notifyDataSetInvalidated();
	}

	@Override
	public void onStart()
	{

	}

	@Override
	public void onDone(ArrayList<Column> columns)
	{
		// Posting keeps the list swap and redraw on the thread that created this adapter.
		mHandler.post(new Runnable()
		{

			@Override
			public void run()
			{
				_columns = (ArrayList<Column>) menuHandler.getColumns().clone();
				long position = menuHandler.getPosition(_current_categoryID);
				menuHandler.setChecked(position, "Menu adapter onDone");
				MenuAdapter.super.notifyDataSetInvalidated();
			}
		});
	}

}
