/*
 * List wrapper inflated from XML whose edit mode shows up, down and trash buttons around a
 * single-choice list. onFinishInflate binds the child views, and setEditing switches the choice
 * mode and swaps in a row click listener that enables the buttons. A button press passes the
 * checked position to the EditableListListener, and on success moves or clears the check and
 * redraws. setEditableListListener must be called before any button press, since onClick and
 * deletedItemAt read the listener without a null check.
 */
package com.lorratia.skysafari;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

public class EditableListView extends LinearLayout implements View.OnClickListener
{
	EditableListListener editableListListener;

	ListView listView;
	View bottomBtns;
	View topSeparator, bottomSeparator;
	Button moveUpBtn, moveDownBtn, trashBtn;
	boolean editing;

	AdapterView.OnItemClickListener oldOnItemClickListener;
	AdapterView.OnItemClickListener editItemClickListener;

  /**
   * Clears the check at pos before refreshing so no row stays marked, then disables the buttons
   * since nothing is selected; owners can call this after deleting an item themselves.
   */
  public void deletedItemAt(int pos)
	{
		BaseAdapter listAdapter = editableListListener.getListAdapter();
		listView.setItemChecked(pos, false);
		listAdapter.notifyDataSetChanged();
		listView.invalidateViews();
		enableBtns(false);
	}

	private void enableBtns(boolean enable)
	{
		moveUpBtn.setEnabled(enable);
		moveDownBtn.setEnabled(enable);
		trashBtn.setEnabled(enable);
	}

  public EditableListListener getEditableListListener()
	{
		return editableListListener;
	}

  public boolean isEditing()
	{
		return editing;
	}

  /**
   * When no row is checked the buttons do nothing. The listener decides bounds: if it moves the
   * row at 3 up and returns true, row 2 becomes checked and is scrolled into view, while returning
   * false leaves the check where it was.
   */
  public void onClick(View v)
	{
		BaseAdapter listAdapter = editableListListener.getListAdapter();

		int pos = listView.getCheckedItemPosition();

		if(pos != listView.INVALID_POSITION){
			if(v == moveUpBtn){
				if(editableListListener.listItemMoveUp(pos)){
					listView.setItemChecked(pos-1, true);
					listAdapter.notifyDataSetChanged();
					listView.invalidateViews();
					listView.smoothScrollToPosition(pos - 1);
					}
				}
			else if(v == moveDownBtn){
				if(editableListListener.listItemMoveDown(pos)){
					listView.setItemChecked(pos+1, true);
					listAdapter.notifyDataSetChanged();
					listView.invalidateViews();
					listView.smoothScrollToPosition(pos + 1);
					}
				}
			else if(v == trashBtn){
				if(editableListListener.deleteItem(pos)){
					deletedItemAt(pos);
				}
			}
		}
	}

	public EditableListView(Context context)
	{
		super(context);
	}

	public EditableListView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public EditableListView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

	/**
	 * Requires the inflated layout to contain every editableList_ id looked up here. The edit-mode
	 * row listener only enables the buttons, because single-choice mode already checks the tapped
	 * row.
	 */
	@Override protected void onFinishInflate()
	{
		listView = (ListView)findViewById(R.id.editableList_mainList);
		bottomBtns = findViewById(R.id.editableList_bottomBtns);
		moveUpBtn = (Button)findViewById(R.id.editableList_upBtn);
		moveDownBtn = (Button)findViewById(R.id.editableList_downBtn);
		trashBtn = (Button)findViewById(R.id.editableList_trashBtn);
		topSeparator = findViewById(R.id.editableList_topBtnsSeparator);
		bottomSeparator = findViewById(R.id.editableList_bottomBtnsSeparator);

		moveUpBtn.setOnClickListener(this);
		moveDownBtn.setOnClickListener(this);
		trashBtn.setOnClickListener(this);

		Utility.colorize(bottomBtns, true, true);

		editItemClickListener =
			new AdapterView.OnItemClickListener()
			{
				public void onItemClick(AdapterView parent, View v, int pos, long id)
				{
					enableBtns(true);
				}
			};

		Utility.colorize(topSeparator, false, true);
		Utility.colorize(bottomSeparator, false, true);
	}

	public void setEditableListListener(EditableListListener editableListListener)
	{
		this.editableListListener = editableListListener;
	}

  /**
   * Buttons start enabled only if a row is already checked. The listener saved on entering edit
   * mode is restored on leaving it, so calls should alternate true then false for the saved
   * listener to be the one set before editing.
   */
  public void setEditing(boolean editing)
	{
		this.editing = editing;

		listView.setChoiceMode(editing ? ListView.CHOICE_MODE_SINGLE : ListView.CHOICE_MODE_NONE);

		enableBtns(listView.getCheckedItemPosition() != listView.INVALID_POSITION);

		bottomBtns.setVisibility(editing ? View.VISIBLE : View.GONE);
		topSeparator.setVisibility(editing ? View.VISIBLE : View.GONE);
		bottomSeparator.setVisibility(editing ? View.VISIBLE : View.GONE);

		if(editing){
			oldOnItemClickListener = listView.getOnItemClickListener();
			listView.setOnItemClickListener(editItemClickListener);
			}
		else{
			listView.setOnItemClickListener(oldOnItemClickListener);
			oldOnItemClickListener = null;
			}
	}
}
