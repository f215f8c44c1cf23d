/*
 * Lists every stored vehicle's plate and expiry under a header row; tapping a row opens
 * AddVehicleActivity in edit mode for that plate. The list is rebuilt in onResume, so changes made
 * in the edit screen appear on return. Each record is read by position, taking the plate from
 * index 1 and the expiry from index 5.
 */
package com.dalnodor.uvs;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.dalnodor.uvs.storage.DbOperations;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EditVehiclesActivity extends Activity {
	
	ListView mEditVehiclesListView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_vehicles);

		mEditVehiclesListView = (ListView) findViewById(R.id.edit_vehicles_listview);
		LinearLayout editVehiclesListViewHeader = (LinearLayout) getLayoutInflater()
				.inflate(R.layout.edit_vehicles_list_header, null);
		// The header is added in onCreate, before onResume sets any adapter, since older ListView
		// versions reject headers added after an adapter.
		mEditVehiclesListView.addHeaderView(editVehiclesListViewHeader);
		mEditVehiclesListView
				.setOnItemClickListener(new EditVehiclesListViewClickListener());
	}

	@Override
	protected void onStart() {
		super.onStart();
		EasyTracker.getInstance(this).activityStart(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		EasyTracker.getInstance(this).activityStop(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloading on every resume picks up rows updated in the edit screen.
		ArrayList<ArrayList<String>> vehicles = DbOperations
				.getVehicleRecordList(getApplicationContext());

		ListAdapter editVehiclesListAdapter = createEditVehiclesListAdapter(vehicles);
		mEditVehiclesListView.setAdapter(editVehiclesListAdapter);
	}

	@SuppressWarnings("boxing")
	private ListAdapter createEditVehiclesListAdapter(
			ArrayList<ArrayList<String>> vehicles) {
		List<Map<String, String>> editVehiclesItems = new ArrayList<Map<String, String>>();
		
		Map<String, String> editVehiclesItem;
		for (int i = 0; i < vehicles.size(); ++i) {
			editVehiclesItem = new HashMap<String, String>();
			// Each record needs at least six entries, because index 1 is shown as the plate and
			// index 5 as the expiry.
			editVehiclesItem.put("plate_number", vehicles.get(i).get(1));
			editVehiclesItem.put("expiry", vehicles.get(i).get(5));
			editVehiclesItems.add(editVehiclesItem);
		}

		// Keys and view ids pair up by position: plate_number fills the plate view and expiry
		// fills the expiry view.
		SimpleAdapter adapter = new SimpleAdapter(this,
				editVehiclesItems, R.layout.edit_vehicles_list_item,
				new String[] { "plate_number", "expiry" }, new int[] {
						R.id.edit_vehicles_item_plate_no,
						R.id.edit_vehicles_item_expiry });
		return adapter;
	}

	private class EditVehiclesListViewClickListener implements
			ListView.OnItemClickListener {
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The header row reports an id of -1
			if (id != -1) {
				// The plate is read from the tapped row's own view, so the position shift caused
				// by the header row does not matter.
				TextView plateNoTextView = (TextView) view
						.findViewById(R.id.edit_vehicles_item_plate_no);
				String plateNo = plateNoTextView.getText().toString();
				Intent intent = new Intent(EditVehiclesActivity.this,
						AddVehicleActivity.class);
				// AddVehicleActivity reads this key in onCreate, and its presence switches that
				// screen from adding to updating.
				intent.putExtra("plate_number", plateNo);
				startActivity(intent);
			}
		}

	}
}
