package com.dalnodor.uvs;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import com.google.analytics.tracking.android.EasyTracker;
import com.dalnodor.uvs.addtc.AddTcLoadingActivity;
import com.dalnodor.uvs.addtc.AddTcStorage;
import com.dalnodor.uvs.fines.FinesContainerFragment;
import com.dalnodor.uvs.parking.ParkingContainerFragment;
import com.dalnodor.uvs.salik.SalikContainerFragment;
import com.dalnodor.uvs.salik.SalikLoginActivity;
import com.dalnodor.uvs.storage.DbOperations;

import java.util.ArrayList;

/**
 * The start screen: the fines, parking and Salik sections, and the menu that adds a traffic
 * code or vehicles and logs in to Salik.
 */
public class MainActivity extends FragmentActivity {

	/**
	 * Nicknames of the stored vehicles, read by the fines and parking sections. Reloaded in
	 * onResume, which runs before the fragments resume.
	 */
	public ArrayList<String> mVehicles;

	private static final int CID_ADD_TC_LOADING_ACTIVITY = 15001;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		// A restored activity gets its fragments back from the saved state.
		if (null == savedInstanceState) {
			getSupportFragmentManager().beginTransaction()
					.add(R.id.main_fines, new FinesContainerFragment())
					.add(R.id.main_parking, new ParkingContainerFragment())
					.add(R.id.main_salik, new SalikContainerFragment())
					.commit();
		}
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
		mVehicles = DbOperations.getNicknameList(getApplicationContext());
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.main_menu_add_tc:
			promptForTc();
			return true;
		case R.id.main_menu_add_vehicle:
			startActivity(new Intent(this, AddVehicleActivity.class));
			return true;
		case R.id.main_menu_edit_vehicles:
			startActivity(new Intent(this, EditVehiclesActivity.class));
			return true;
		case R.id.main_menu_salik_login:
			startActivity(new Intent(this, SalikLoginActivity.class));
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * Asks for the traffic code number and the Emirates ID that the police page needs. The ID
	 * is stored for the page script and offered again next time.
	 */
	private void promptForTc() {
		final View dialogView = getLayoutInflater().inflate(R.layout.dialog_add_tc, null);
		final EditText tcEditText = (EditText) dialogView.findViewById(R.id.add_tc_dialog_tc_number);
		final EditText emiratesIdEditText = (EditText) dialogView.findViewById(R.id.add_tc_dialog_emirates_id);
		emiratesIdEditText.setText(AddTcStorage.getEmiratesID(this));

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.add_tc_dialog_title);
		builder.setView(dialogView);
		builder.setPositiveButton(R.string.add_tc_dialog_positive,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						AddTcStorage.setEmiratesID(MainActivity.this,
								emiratesIdEditText.getText().toString().trim());
						Intent intent = new Intent(MainActivity.this, AddTcLoadingActivity.class);
						intent.putExtra("tc_number", tcEditText.getText().toString().trim());
						startActivityForResult(intent, CID_ADD_TC_LOADING_ACTIVITY);
					}
				});
		builder.setNegativeButton(R.string.add_tc_dialog_negative, null);

		builder.show();
	}
}
