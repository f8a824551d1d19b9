/*
 * Lists the stored alerts and lets the user delete one with the delete button on its row. onCreate
 * loads the list from AlertMgr into the alerts field and attaches the inner adapter, which builds
 * one row per alert and tags each delete button with its row position. onClick reads that tag and
 * cancels the matching broadcast alarm with AlarmManager. It then replaces alerts with the list
 * AlertMgr returns after the deletion and redraws the list. The adapter and the click handler
 * share the alerts field, so it must be set before the list asks for its first row.
 */
package com.lorratia.skysafari;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

public class SettingsAlertsViewActivity extends CustomTitleActivity implements AdapterView.OnItemClickListener, View.OnClickListener, Constants
{
    public static final String INDEX_KEY = "Index";
	
	/**
	 * Indexed by the row positions stored in button tags. It is replaced as a whole after each
	 * delete, so positions past the deleted one shift down by one.
	 */
	ArrayList<AlertInfo> alerts;
	AlertListAdapter listAdapter;
	ListView mainList;
	
    @Override
    public void onClick(View view)
    {
        // The tag is the position that getView set. It stays correct only because the list is
        // redrawn after every delete.
        int index = (Integer)view.getTag();

        // Delete the alert
        AlertInfo info = alerts.get(index);
        
        // Android matches a PendingIntent by its component and request code, not by its extras.
        // The extras mirror the alert's fields.
        Intent intent = new Intent(getApplicationContext(), AlarmHandler.class);
        Bundle extras = new Bundle();

        extras.putDouble("com.lorratia.satellitesafari.AlarmJD", info.jd);
        extras.putString("com.lorratia.satellitesafari.AlarmMessage", info.message);  
        extras.putDouble("com.lorratia.satellitesafari.AlarmWarningAmt", info.warningTimeInMinutes);
        intent.putExtras(extras);
        
        // The request code must agree with the scheduling side or cancel finds no matching alarm.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(getApplicationContext(), AlertMgr.alarmRequestCode(info.jd, info.message), intent, 0);
        AlarmManager alarmMgr =(AlarmManager) getSystemService(Context.ALARM_SERVICE);
        
        alarmMgr.cancel(pendingIntent);
 
        // The delete runs after the cancel, so info is still valid while the intent is built. The
        // returned list replaces alerts, so getCount and getView see the shorter list.
        alerts = AlertMgr.deleteAlert(index);
        listAdapter.notifyDataSetChanged();
        // The list is also invalidated here to force rows to redraw with fresh position tags.
        mainList.invalidateViews();
    }

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
        //Turn on full-screen mode
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.settings_alerts_view);
		
		alerts = AlertMgr.readFromDefaults();

        mainList = (ListView)findViewById(R.id.settingsAlertsView_mainList);
		// onItemClick is empty, so tapping a row does nothing. Only the row's delete button acts.
		mainList.setOnItemClickListener(this);

		listAdapter = new AlertListAdapter();
		mainList.setAdapter(listAdapter);
        
        Utility.removeOverscroll(mainList);  // disables overscroll
        
        Utility.colorize(mainList.getRootView(), true, false);
        
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);  
	}
	
	/**
	 * Reads rows straight from the outer alerts field, so it always shows the current list.
	 */
	private class AlertListAdapter extends BaseAdapter
	{
	    @Override
	    public boolean areAllItemsEnabled()
	    {
	      return true;
	    }
	    
	    @Override
	    public boolean isEnabled(int position)
	    {
	      return true;
	    }
	    
	    /**
	     * Observers are registered with the base adapter so notifyDataSetChanged reaches the list.
	     */
	    @Override
	    public void registerDataSetObserver(DataSetObserver observer)
	    {
	    	super.registerDataSetObserver(observer);
	    }
	    
	    @Override
	    public void unregisterDataSetObserver(DataSetObserver observer)
	    {
	    	super.unregisterDataSetObserver(observer);
	    }
	    
	    @Override
	    public int getCount()
	    {
	      return alerts.size();
	    }
	    
	    @Override
	    public Object getItem(int position)
	    {
	      // Returns null because rows are built from alerts by position instead of through this
	      // method.
	      return null;
	    }
	    
	    @Override
	    public long getItemId(int position)
	    {
	      return position;
	    }
	    
	    @Override
	    public boolean hasStableIds()
	    {
	      // IDs are positions, and those change after a delete, so they cannot be stable.
	      return false;
	    }
	    
	    @Override
	    public View getView(int position, View convertView, ViewGroup parent)
	    {
	        LayoutInflater inflater = getLayoutInflater();
	        // A new row is inflated on every call and convertView is ignored, so each row gets a
	        // fresh tag and listener.
	        View rowView= inflater.inflate(R.layout.settings_alerts_view_row, null,true);

	        Button  btn  = (Button)   rowView.findViewById(R.id.settingsAlertsViewRow_deleteBtn);
	        TextView msg = (TextView) rowView.findViewById(R.id.settingsAlertsViewRow_mainText);
	        TextView jd  = (TextView) rowView.findViewById(R.id.settingsAlertsViewRow_subText);
	        
	        AlertInfo info = alerts.get(position);
	        msg.setText(info.message);
	        
	        String jdStr = SkyChart.formatLocalDateTime(info.jd);
	        // The cast drops the fractional part, so 2.7 minutes shows as 2.
	        int warningTime = (int) info.warningTimeInMinutes;
	       
	        String postfix = "minutes";
	        // Only exactly 1 takes the singular, so 1 gives "(warn 1 minute before)" and 0 gives
	        // "(warn 0 minutes before)".
	        if (warningTime == 1)
	        	postfix = "minute";
	        
	        jdStr = String.format("%s (warn %d %s before)", jdStr, 
	        		warningTime, postfix);
	        			
	        jd.setText(jdStr);
	        btn.setTag(position);
	        btn.setOnClickListener(SettingsAlertsViewActivity.this);
	        
	        Utility.colorize(rowView, true, false);
        
	        return rowView;
	    }
	    
	    @Override
	    public int getItemViewType(int position)
	    {
	      // This type tells the ListView not to recycle these rows.
	      return IGNORE_ITEM_VIEW_TYPE;
	    }
	    
	    @Override
	    public int getViewTypeCount()
	    {
	      return 1;
	    }
	    
	    @Override
	    public boolean isEmpty()
	    {
	      // Returns false even when there are no alerts, so the list never reports itself as
	      // empty.
	      return false;
	    }
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int row, long id)
	{
	}
}
