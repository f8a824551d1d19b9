package com.lorratia.skysafari;

import android.content.Intent;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

/********************************************************************************
 *
 * The AllObservationsActivity show a list of all of the observations for a selected object.
 *
 *******************************************************************************/

public class AllObservationsActivity extends CustomTitleActivity implements AdapterView.OnItemClickListener
{
  /**
   * Set by the caller just before this activity starts. It is read and cleared in onCreate.
   */
  public static SkyObjectID targetSkyObjectID;

  private ListView mainList;
  private SkyObjectID skyObjectID;
  private ArrayList<Observation> observations;
  private ObjectListAdapter listAdapter;
  private int numObservations;

  //
  // Private Methods
  //

  private void getObservations()
  {
    // Get the observations list
    observations = ObservingListsMgr.findObservationsFor(skyObjectID, false);
    this.numObservations = this.observations.size();
    // Fast scrolling is turned on only for long lists and is never turned off again here.
    if (this.numObservations > kFastScrollItemCount)
    {
      this.mainList.setFastScrollEnabled(true);
    }
  }

  //
  // Public Methods
  //

  /********************************************************************************
   * Method: onActivityResult
   *
   * Description: Called when the observation editor returns
   ********************************************************************************/

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data)
  {
    // Was this request for the ObservationEditActivity and was the result successful?
    if ( requestCode== 1 && resultCode == RESULT_OK)
    {
      // Reload the observations
      this.getObservations();
      // Only request code 1, from onItemClick, reloads the list.
      this.listAdapter.notifyDataSetChanged();
      this.mainList.invalidateViews();
    }
  }

  /********************************************************************************
   * Method: onCreate
   *
   * Description: Called when the activity is first created, set up the UI
   ********************************************************************************/

  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    setContentView(R.layout.object_list );

    // Remember the currently selected object
    skyObjectID = AllObservationsActivity.targetSkyObjectID;
    // Cleared so that a stale object is not reused by a later launch.
    AllObservationsActivity.targetSkyObjectID = null;

    // Get a handle to the ListView
    this.mainList = (ListView) this.findViewById(R.id.objectList_mainList);
    this.mainList.setOnItemClickListener(this);

    // Connect the list to the data adapter
    this.listAdapter = new ObjectListAdapter();
    this.mainList.setAdapter(this.listAdapter);

    // Remove the over-scroll indicator
    Utility.removeOverscroll(this.mainList);

    // Colorize the list
    Utility.colorize(this.mainList.getRootView(), true, false);
  }

  /********************************************************************************
   * Method: onItemClick
   *
   * Description: Show the selected observation
   ********************************************************************************/

  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position, long id)
  {
    // Fix the index
    --position;

    // Is this a valid index?
    if ( position >= 0)
    {
      // Get the object
      Observation observation = this.observations.get(position);

      // Show the selected observation
      Intent intent = new Intent( this.getBaseContext(), ObservationEditActivity.class);
      intent.putExtra(ObservationEditActivity.LIST_INDEX_KEY, observation.listIndex);
      intent.putExtra(ObservationEditActivity.OBJECT_INDEX_KEY, observation.objectIndex);

      this.startActivityForResult(intent, 1);
    }
  }

  /********************************************************************************
   * Method: onResume
   *
   * Description: Called when the activity is resumed
   ********************************************************************************/

  @Override
  public void onResume()
  {
    super.onResume();

    // Get the observations list
    this.getObservations();

    // Refresh the list
    this.listAdapter.notifyDataSetChanged();
    this.mainList.invalidateViews();
  }

  //////////////////////////////////////////////////////////////////////////////////

  /********************************************************************************
   * Class: ObjectListAdapter
   *
   * Description: Build and maintain a list of objects
   ********************************************************************************/

  private class ObjectListAdapter extends BaseAdapter
  {
    public boolean areAllItemsEnabled()
    {
      return false;
    }

    public int getCount()
    {
      // One extra row for the header, which is shown even when there are no observations.
      return AllObservationsActivity.this.numObservations + 1;
    }

    public Object getItem(int position)
    {
      return null;
    }

    public long getItemId(int position)
    {
      return position;
    }

    public int getItemViewType(int position)
    {
      return AdapterView.ITEM_VIEW_TYPE_IGNORE;
    }

    /**
     * Rows are inflated fresh every time and convertView is ignored, which matches the ignored
     * view type.
     */
    public View getView(int position, View convertView, ViewGroup parent)
    {
      // Fix the index
      --position;

      // Inflate the selected list item view
      View rowView;
      LayoutInflater inflater = AllObservationsActivity.this.getLayoutInflater();

      // Are we generating a list section header or a regular row?
      if ( position < 0)
      {
        // Get the name of the object
        String objectName = SkyObject.nameForObject( SkyChart.getCSkyChartPtr(), skyObjectID, true);

        // Are there any observations of this object?
        if ( AllObservationsActivity.this.numObservations == 0)
        {
          rowView = inflater.inflate( R.layout.no_observations, null, true);
          TextView mainTextView = (TextView) rowView.findViewById(R.id.noObservations_mainText);
          mainTextView.setText("There are no observations of " + objectName);
        }

        // Generate a list section header
        else
        {
          rowView = inflater.inflate( R.layout.list_section_heading, null, true);
          TextView mainTextView = (TextView) rowView.findViewById(R.id.listSection_mainText);
          mainTextView.setText(objectName);
        }
      }

      // Just generate a row
      else
      {
        // Create a new row
        rowView = inflater.inflate(R.layout.observing_list_row, null, true);

        // Set the background if the list is in night-vision mode
        if ( SkySafariActivity.isNightVision())
        {
          rowView.setBackgroundResource( R.drawable.selected_bkg_night);
        }

        // Initialize the labels
        TextView mainTextView = (TextView) rowView.findViewById(R.id.observingListRow_mainText);
        TextView subTextView = (TextView) rowView.findViewById(R.id.observingListRow_subText);

        Observation observation = observations.get(position);
        // Date and checkmark come from the entry stored in the observing list, not from the
        // selected object.
        SkyObjectID skyObjectID = observation.observingList.list.get(observation.objectIndex);

        // Format the observation date
        if (skyObjectID.jdObserved > 0)
        {
          mainTextView.setText(SkyChart.formatLocalDateTime(skyObjectID.jdObserved));
        }
        else
        {
          mainTextView.setText("Unobserved");
        }

        // Let user know which list this observation came from
        String listTitle = observation.observingList.title;
        if (listTitle != null && listTitle.length() > 0)
        {
          subTextView.setText(String.format("In %s List", listTitle));
        }
        else
        {
          subTextView.setText("");
        }

        // The checkmark is hidden only when jdObserved is exactly 0. Negative values still show
        // "Unobserved" above, but keep the checkmark.
        if ( skyObjectID.jdObserved == 0)
        {
          ImageView view = (ImageView) rowView.findViewById(R.id.observingListRow_checkmark);
          view.setVisibility( View.INVISIBLE);
        }
      }

      // Make areas of the row that are not visualized show up using the highlight color
      Utility.colorize( rowView, true, false);

      return rowView;
    }

    public int getViewTypeCount()
    {
      return 1;
    }

    public boolean hasStableIds()
    {
      return false;
    }

    public boolean isEmpty()
    {
      // Always reports non-empty because the header row is always present.
      return false;
    }

    public boolean isEnabled(int position)
    {
      // Header row 0 cannot be clicked. This matches the position check in onItemClick.
      return position != 0;
    }

    /**
     * Observers are not registered. The list refreshes through invalidateViews instead.
     */
    public void registerDataSetObserver(DataSetObserver observer)
    {
    }

    public void unregisterDataSetObserver(DataSetObserver observer)
    {
    }
  }
}
