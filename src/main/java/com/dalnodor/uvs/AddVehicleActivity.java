/*
 * Adds a vehicle to the local vehicle table, or edits that vehicle's row when the screen is opened
 * with a "plate_number" extra. Submit reads the plate and expiry fields, runs the two validators,
 * and then inserts or updates. Each validator shows its own message and returns a nonzero code
 * when a check fails. After a successful add, the user can enter another vehicle or move on to a
 * nickname prompt that may open NicknamesActivity; this screen finishes once that activity
 * returns. The static validators show their messages on the static mActivity, which onResume sets.
 */
package com.dalnodor.uvs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.google.analytics.tracking.android.EasyTracker;
import com.dalnodor.uvs.nicknames.NicknamesActivity;
import com.dalnodor.uvs.storage.DbOperations;
import com.dalnodor.uvs.storage.UvsDbHelper;

import java.util.ArrayList;

public class AddVehicleActivity extends Activity {

	/**
	 * Static and filled from the intent in onCreate; null means the screen adds a vehicle, and a
	 * value names the row to update.
	 */
	private static String mPlateNo;

	/**
	 * Lets the static validators show messages; it is set in onResume, so it points at the most
	 * recently resumed instance.
	 */
	private static Activity mActivity;

	private static final int CID_ADD_NICKNAMES_ACTIVITY = 15002;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_vehicle);

		mPlateNo = getIntent().getStringExtra("plate_number");

		Button submitButton = (Button) findViewById(R.id.add_vehicle_button_submit);
		submitButton.setOnClickListener(new SubmitButtonClickListener());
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
		mActivity = this;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any result code, including cancel, closes this screen once NicknamesActivity returns.
		if (CID_ADD_NICKNAMES_ACTIVITY == requestCode) {
			finish();
		}
	}

	private class SubmitButtonClickListener implements View.OnClickListener {

		@Override
		public void onClick(View view) {
			EditText plateNoEditText = (EditText) findViewById(R.id.add_vehicle_edittext_plate_no);
			String plateNo = plateNoEditText.getText().toString();
			EditText expiryEditText = (EditText) findViewById(R.id.add_vehicle_edittext_expiry);
			String expiry = expiryEditText.getText().toString();
			// New vehicles are stored with their plate as nickname, so this lookup followed by the
			// record fetch acts as a duplicate check on the typed plate.
			String nickname = DbOperations.getNicknameFromPlateNo(
					getApplicationContext(), plateNo);

			if (null == mPlateNo) {
				ArrayList<String> vehicle = DbOperations
						.getVehicleRecordByNickname(getApplicationContext(),
								nickname);
				// An empty record means the plate is free; validation happens inside addVehicle,
				// and the follow-up dialog appears only when it returns 0.
				if (0 == vehicle.size()) {
					int returnCode = addVehicle(plateNo, expiry);
					if (0 == returnCode) {
						promptAnotherVehicle();
					}
				} else {
					MiniLib.showMessage(mActivity, "Vehicle " + plateNo
							+ " already exists.");
				}
			} else if (0 == validatePlateNo(plateNo) && 0 == validateExpiry(expiry)) {
				// Edit mode runs the same validators as an add; if either fails, its message is
				// shown and the screen stays open with nothing written.
				UvsDbHelper dbHelper = new UvsDbHelper(getApplicationContext());
				SQLiteDatabase db = dbHelper.getWritableDatabase();
				ContentValues values = new ContentValues();
				// The row matched is the plate this screen was opened with; the typed plate and
				// expiry, checked as for a new vehicle, overwrite it.
				String[] selectionArgs = { mPlateNo };

				try {
					values.put("plate_number", plateNo);
					values.put("reg_expiry", expiry);
					db.update("vehicle", values,
							"plate_number=?", selectionArgs);
				} finally {
					// Closing in finally releases the database even if the update throws.
					db.close();
				}

				MiniLib.showMessage(mActivity, "Vehicle updated");
				finish();
			}
		}
	}

	/**
	 * The positive choice clears both fields and focuses the plate for the next entry; the
	 * negative choice leads to the nickname prompt.
	 */
	private void promptAnotherVehicle() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.add_vehicle_another_vehicle_dialog_title);

		builder.setPositiveButton(
				R.string.add_vehicle_another_vehicle_dialog_positive,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						EditText plateNoEditText = (EditText) findViewById(R.id.add_vehicle_edittext_plate_no);
						plateNoEditText.setText("");
						EditText expiryEditText = (EditText) findViewById(R.id.add_vehicle_edittext_expiry);
						expiryEditText.setText("");
						plateNoEditText.requestFocus();
					}
				});
		builder.setNegativeButton(
				R.string.add_vehicle_another_vehicle_dialog_negative,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						promptForNicknames();
					}
				});

		builder.show();
	}

	/**
	 * Returns 0 once both checks pass and the row has been inserted, and 1 for any validation
	 * failure, folding the validators' specific codes into one value.
	 */
	private int addVehicle(String plateNo, String expiry) {
		int returnCode;

		returnCode = validatePlateNo(plateNo);
		if (0 == returnCode) {
			returnCode = validateExpiry(expiry);
			if (0 == returnCode) {
				UvsDbHelper dbHelper = new UvsDbHelper(
						getApplicationContext());
				SQLiteDatabase db = dbHelper.getWritableDatabase();
				ContentValues values = new ContentValues();

				try {
					// The nickname defaults to the plate, and the other columns take fixed values,
					// which is what the duplicate check in onClick depends on.
					values.put("nickname", plateNo);
					values.put("plate_number", plateNo);
					values.put("plate_category", "");
					values.put("plate_source", "DUBAI");
					values.put("plate_kind", "");
					values.put("reg_expiry", expiry);
					values.put("tc_id", Long.valueOf(1));
					db.insert("vehicle", null, values);
				} finally {
					// The database is closed even if the insert throws.
					db.close();
				}
			} else {
				returnCode = 1;
			}
		} else {
			returnCode = 1;
		}

		return returnCode;
	}

	/**
	 * Codes: 0 valid, 1 empty, 2 first character not a letter, 3 a single character, 4 longer than
	 * six, 5 a non-digit after the first character. Checks run in that order, so an empty plate
	 * gives 1 even though it also fails the letter test. Examples: "A1234" gives 0, "1234" gives
	 * 2, "A1234567" gives 4, and "A12B" gives 5 at index 3.
	 */
	private static int validatePlateNo(String plateNo) {
		int returnCode = 0;

		Boolean invalidCharacter;

		if (plateNo.length() > 0 && Character.isLetter(plateNo.charAt(0))) {
			invalidCharacter = false;
		} else {
			invalidCharacter = true;
		}

		if (0 == plateNo.length()) {
			returnCode = 1;
			MiniLib.showMessage(mActivity, "Please enter a plate number");
		} else if (invalidCharacter) {
			returnCode = 2;
			MiniLib.showMessage(mActivity, "The plate number has to start with a letter");
		} else if (1 == plateNo.length()) {
			returnCode = 3;
			MiniLib.showMessage(mActivity, "The plate number has to be a letter followed by numbers");
		} else if (6 < plateNo.length()) {
			returnCode = 4;
			MiniLib.showMessage(mActivity, "The plate number is too long");
		} else {
			for (int index = 1; index < plateNo.length(); ++index) {
				if (Character.isDigit(plateNo.charAt(index))) {
					invalidCharacter = false;
				} else {
					invalidCharacter = true;
				}
				if (invalidCharacter) {
					returnCode = 5;
					MiniLib.showMessage(mActivity, "The plate number has to be a letter followed by numbers");
					break;
				}
			}
		}

		return returnCode;
	}

	/**
	 * Checks only the shape: exactly 10 characters, '/' at indices 2 and 5, and digits everywhere
	 * else. Day and month ranges are not checked, so "12/34/5678" passes. Codes: 1 empty, 2 wrong
	 * length, 3 bad separator, 4 non-digit; the first failing position decides, so "12-34-5678"
	 * gives 3 at index 2.
	 */
	private static int validateExpiry(String expiry) {
		int returnCode = 0;

		Boolean invalidCharacter;

		if (0 == expiry.length()) {
			returnCode = 1;
			MiniLib.showMessage(mActivity, "Please enter a date");
		} else if (10 != expiry.length()) {
			returnCode = 2;
			MiniLib.showMessage(mActivity, "Please enter a proper date");
		} else {
			for (int index = 0; index < expiry.length(); ++index) {
				if (2 == index || 5 == index) {
					if ('/' != expiry.charAt(index)) {
						returnCode = 3;
						MiniLib.showMessage(mActivity,
								"Please enter date seperators properly");
						break;
					}
				} else {
					if (Character.isDigit(expiry.charAt(index))) {
						invalidCharacter = false;
					} else {
						invalidCharacter = true;
					}
					if (invalidCharacter) {
						returnCode = 4;
						MiniLib.showMessage(mActivity,
								"Only digits are allowed in expiry date");
						break;
					}
				}
			}
		}

		return returnCode;
	}

	/**
	 * Accepting opens NicknamesActivity for a result, which onActivityResult uses to close this
	 * screen; declining closes it straight away.
	 */
	private void promptForNicknames() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.add_tc_nicknames_dialog_title);

		builder.setPositiveButton(
				R.string.add_tc_nicknames_dialog_positive,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						startNicknamesActivity();
					}
				});
		builder.setNegativeButton(
				R.string.add_tc_nicknames_dialog_negative,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						finish();
					}
				});

		builder.show();
	}
	
	private void startNicknamesActivity() {
		Intent intent = new Intent(this, NicknamesActivity.class);
		startActivityForResult(intent, CID_ADD_NICKNAMES_ACTIVITY);
	}
}
