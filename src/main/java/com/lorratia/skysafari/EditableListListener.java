/*
 * Callbacks through which EditableListView asks its owner to move or delete the item at a
 * position; returning true makes the view update its selection and refresh the adapter.
 */
package com.lorratia.skysafari;

import android.widget.BaseAdapter;

public interface EditableListListener
{
	public boolean listItemMoveUp(int position);
	public boolean listItemMoveDown(int position);
	public boolean deleteItem(int position);

	public BaseAdapter getListAdapter();
}
