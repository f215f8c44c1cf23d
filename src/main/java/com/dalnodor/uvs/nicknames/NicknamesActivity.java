/*
 * Builds one row per stored vehicle at runtime, an editable nickname next to its plate number, and
 * saves the nicknames on submit unless two of them are equal. View ids come from fixed offsets
 * plus the row index, and each nickname's id travels with its entry so that markDuplicates can
 * find the field through findViewById. mRows keeps the rows in order, each with the EditText as
 * child 0 and the TextView as child 1, and both the gathering and error-clearing methods rely on
 * that layout. A clash leaves the screen open with error markers, while success saves through
 * DbOperations and finishes with RESULT_OK. Analytics tracking is started in onStart and stopped
 * in onStop.
 */
package com.dalnodor.uvs.nicknames;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.dalnodor.uvs.R;
import com.dalnodor.uvs.storage.DbOperations;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NicknamesActivity extends Activity implements OnClickListener {
	
	/**
	 * For row i the nickname field gets id 2000+i, the plate view gets 3000+i, and the submit
	 * button gets 1000.
	 */
	private static final int ID_EDITTEXT_OFFSET_NICKNAME = 2000;
	private static final int ID_BUTTON_SUBMIT = 1000;
	private static final int ID_TEXTVIEW_OFFSET_PLATE_NO = 3000;
	List<LinearLayout> mRows;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_nicknames);
		ArrayList<ArrayList<String>> vehicleList = DbOperations.getVehicleRecordList(getApplicationContext());
		final LinearLayout container = (LinearLayout) findViewById(R.id.add_nicknames_linearlayout_container);
		LayoutParams rowParams;
		mRows = new ArrayList<LinearLayout>();
		for (int i = 0; i < vehicleList.size(); i ++) {
			// 8 dp converted to pixels and rounded, e.g. 16 px at a density of 2.
			int padding = Math.round(getDpInPixels(8));
			final ArrayList<String> vehicle = vehicleList.get(i);
			EditText nickname = new EditText(this);
			nickname.setId(ID_EDITTEXT_OFFSET_NICKNAME + i);
			nickname.setPadding(padding, padding, padding, padding);
			nickname.setHint(R.string.add_nicknames_edittext_nickname);
			nickname.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS);
			// Index 0 holds the nickname and index 1 the plate; a nickname equal to the plate
			// counts as no nickname, so the field stays empty and shows its hint.
			String nicknameString = vehicle.get(0);
			String plateNoString = vehicle.get(1);
			if (!nicknameString.equals(plateNoString))
				nickname.setText(nicknameString);
			
			TextView plateNo = new TextView(this);
			plateNo.setId(ID_TEXTVIEW_OFFSET_PLATE_NO + i);
			plateNo.setPadding(padding, padding, padding, padding);
			plateNo.setText(vehicle.get(1));
			rowParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			LinearLayout row = new LinearLayout(this);
			row.setLayoutParams(rowParams);
			row.setGravity(Gravity.CENTER);
			row.setOrientation(LinearLayout.HORIZONTAL);
			row.addView(nickname);
			row.addView(plateNo);   
			container.addView(row);
			mRows.add(row);
		}
		rowParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		final Button submitButton = new Button(this);
		submitButton.setLayoutParams(rowParams);
		submitButton.setId(ID_BUTTON_SUBMIT);
		submitButton.setText(R.string.add_nicknames_button_submit);
		submitButton.setOnClickListener(this);
		container.addView(submitButton);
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
	public void onClick(View view) {
		switch (view.getId()) {
		
		case ID_BUTTON_SUBMIT:
			List<Map<String, String>> nicknames = getNicknamesAndPlateNosFromView();
			List<Map<String, String>> listDuplicates = checkNicknameDuplicatesFromList(nicknames);
			// Clears old errors before marking the new ones, so a field fixed since the last
			// submit loses its marker; nothing is saved in this branch.
			if (listDuplicates.size() > 0) {
				unmarkPreviousDuplicates();
				markDuplicates(listDuplicates);
				break;
			} else {
				// The list passed here holds only non-blank nicknames, already sorted by the
				// duplicate check.
				DbOperations.setNicknames(getApplicationContext(), nicknames);
				endActivity();
				break;
			}
		}
	}
	
	private List<Map<String, String>> getNicknamesAndPlateNosFromView() {
		List<Map<String, String>> nicknames = new ArrayList<Map<String, String>>();
		for (int i = 0; i < mRows.size(); i ++) {
			LinearLayout row = mRows.get(i);
			EditText nicknameEditText = (EditText) row.getChildAt(0);
			String nicknameString = nicknameEditText.getText().toString().trim();
			int nicknameEditTextId = nicknameEditText.getId();
			TextView plateNoTextView = (TextView) row.getChildAt(1);
			String plateNoString = plateNoTextView.getText().toString().trim();
			// Blank nicknames (after trim) are skipped, so they are neither saved nor checked for
			// duplicates.
			if (nicknameString.equals(""))
				continue;
			Map<String, String> nickname = new HashMap<String, String>();
			nickname.put("nickname", nicknameString);
			// The field id is kept as a string so that markDuplicates can parse it back and locate
			// the field.
			nickname.put("nickname_edittext_id", String.valueOf(nicknameEditTextId));
			nickname.put("plate_number", plateNoString);
			nicknames.add(nickname);
		}
		return nicknames;
	}
	
	private static List<Map<String, String>> checkNicknameDuplicatesFromList(List<Map<String, String>> nicknames) {
		
		Comparator<Map<String, String>> mapComparator;
		mapComparator = new Comparator<Map<String, String>>() {
			public int compare(Map<String, String> map1, Map<String, String> map2) {
				// String.compareTo is case-sensitive, so "Car" and "car" are not treated as
				// duplicates.
				return map1.get("nickname").compareTo(map2.get("nickname"));
			}
		};

		List<Map<String, String>> duplicates = new ArrayList<Map<String, String>>();
		// Sorts the caller's list in place, which puts equal nicknames next to each other.
		Collections.sort(nicknames, mapComparator);
		
		if (nicknames.size() > 1) {
			
			// addedFirst makes each group's first member be added only once, e.g. sorted
			// [A,B,B,B,C] yields the three B entries, and it resets whenever the value changes.
			boolean addedFirst = false;
			for (int i = 1; i < nicknames.size(); i++) {
				Map<String, String> nickname = nicknames.get(i);
				String nicknameValue = nickname.get("nickname");
				Map<String, String> prevNickname = nicknames.get(i - 1);
				String prevNicknameValue = prevNickname.get("nickname");
				if (nicknameValue.equals(prevNicknameValue)) {
					if (!addedFirst) {
						duplicates.add(prevNickname);
						addedFirst = true;
					}
					duplicates.add(nickname);
				} else {
					addedFirst = false;
				}
			}
		}
		return duplicates;
	}
	
	private void unmarkPreviousDuplicates() {
		for (int i = 0; i < mRows.size(); i ++) {
			LinearLayout row = mRows.get(i);
			EditText nicknameEditText = (EditText) row.getChildAt(0);
			nicknameEditText.setError(null);
		}
	}
	
	private void markDuplicates(List<Map<String, String>> duplicates) {
		for (int i = 0; i < duplicates.size(); i++) {
			int nicknameId = Integer.parseInt(duplicates.get(i).get("nickname_edittext_id"));
			((EditText) findViewById(nicknameId)).setError("You cannot use the same nickname more than once!");
		}
	}

	private float getDpInPixels(int dp) {
		DisplayMetrics metrics = new DisplayMetrics();
		// Reads the metrics of the default display, which applyDimension uses to scale dp to
		// pixels.
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		float pixels = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, metrics);
		return pixels;
	}
	
	private void endActivity() {
		Intent intent = new Intent();
		intent.putExtra("placeholder_key", "placeholder");
		// Returns RESULT_OK with an intent carrying one fixed extra, then closes the screen.
		setResult(RESULT_OK, intent);
		finish();
	}
}
