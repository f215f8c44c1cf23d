/*
 * Shows the stored fines for the vehicle named in the "current_vehicle" extra as a list with a
 * header and a footer, and writes the totals of two numeric columns into the footer. onCreate
 * loads the rows from DbOperations, has createFinesListAdapter add a "nickname" entry to each row
 * and bind the rows through a SimpleAdapter, then sums the rows. onStart and onStop report the
 * activity's start and stop to EasyTracker.
 */
package com.dalnodor.uvs.fines;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.dalnodor.uvs.R;
import com.dalnodor.uvs.storage.DbOperations;

import java.util.ArrayList;
import java.util.Map;

public class FineListActivity extends Activity {
    
    // INITIALIZATION METHODS
    //////////////////////////////////////////////////////////////////////////
    // CREATE
	@Override
	protected void onCreate(Bundle savedInstanceState) {
    	// Set up Activity
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fine_list);
		Intent intent = getIntent();
		
        // FinesActiveFragment.viewFines sends the spinner's current selection here, either "All"
        // or a vehicle nickname, and it goes straight to getFineList.
        String currentVehicle  = intent.getStringExtra("current_vehicle");
		
		// Get Fines
		ArrayList<Map<String, String>> fines = DbOperations.getFineList(getApplicationContext(), currentVehicle);

		// Get the List View
		ListView fineListView = (ListView) findViewById(R.id.fines_list_listview);
		
		// Add header and footer to list view
        LayoutInflater inflater = getLayoutInflater();
		// Inflated with no parent because addHeaderView attaches it. The header and footer are
		// added before setAdapter, which older platform versions require.
		LinearLayout fineListViewHeader = (LinearLayout) inflater.inflate(R.layout.fine_list_header, null);
		fineListView.addHeaderView(fineListViewHeader);
		LinearLayout fineListViewFooter = (LinearLayout) inflater.inflate(R.layout.fine_list_footer, null);
		fineListView.addFooterView(fineListViewFooter);
		
		// Create a Simple Adapter for the Fine List View
		ListAdapter fineListAdapter = createFinesListAdapter(fines);
		fineListView.setAdapter(fineListAdapter);
		
		// Set footer totals
		int totalBlackPoints = 0;
		int totalPrice = 0;
		// Each row must hold integer strings under "black_points" and "fine_discounted_cost", or
		// Integer.parseInt throws NumberFormatException. For example, rows with 4 and 0 points and
		// costs 600 and 300 give totals of 4 and 900, and an empty list gives 0 and 0.
		for (int i=0; i<fines.size(); i++) {
			totalBlackPoints += Integer.parseInt(fines.get(i).get("black_points"));
			totalPrice += Integer.parseInt(fines.get(i).get("fine_discounted_cost"));
		}
		
		// Found through the activity's view tree, which includes the footer added above.
		TextView footerTotalBlackPoints = (TextView) findViewById(R.id.fine_footer_black_points);
		footerTotalBlackPoints.setText(Integer.toString(totalBlackPoints));
		TextView footerTotalPrice = (TextView) findViewById(R.id.fine_footer_price);
		footerTotalPrice.setText(Integer.toString(totalPrice));

	}
    
    // ACTIVITY LIFE CYCLE METHODS
    //////////////////////////////////////////////////////////////////////////
    // START
    @Override
    protected void onStart() {
      super.onStart();
      EasyTracker.getInstance(this).activityStart(this);
     }
    
    // onStop
    @Override
    protected void onStop() {
      super.onStop();
      EasyTracker.getInstance(this).activityStop(this);
    }	
    
	// UTILITY METHODS
	//////////////////////////////////////////////////////////////////////////
	// CREATE FINES LIST ADAPTER (adds vehicle nicknames to each fine)
	private ListAdapter createFinesListAdapter(ArrayList<Map<String, String>> fines) {

		// The row maps are changed in place, so the list returned by getFineList also gains the
		// "nickname" key. The new list holds the same map objects in the same order.
		ArrayList<Map<String, String>> finesWithNicknames = new ArrayList<Map<String,String>>();
		for (int i=0; i<fines.size(); i++) {
			Map<String, String> fine = fines.get(i);
			String plateNoString = fine.get("plate_number");
			// One database lookup per row, keyed by the row's plate number.
			String nicknameString = DbOperations.getNicknameFromPlateNo(getApplicationContext(), plateNoString);
			fine.put("nickname", nicknameString);
			finesWithNicknames.add(fine);
		}
		
		// Keys and view ids pair by position: nickname, date, black_points and
		// fine_discounted_cost fill the four item views in that order.
		SimpleAdapter adapter = new SimpleAdapter(this, 
				finesWithNicknames, 
				R.layout.fine_list_item,
				new String[] {"nickname", "date", "black_points", "fine_discounted_cost"},
				new int[] { R.id.fine_item_nickname, R.id.fine_item_date, R.id.fine_item_black_points, R.id.fine_item_price });
		
		return adapter;
	}
    
}
