/*
 * Collects a Salik account number and PIN, checks them, saves them through SalikStorage and
 * returns RESULT_OK to the activity that started it, such as SalikCardRechargeActivity. Leaving
 * without submitting sets no result, which Android reports as RESULT_CANCELED, and the recharge
 * screen then closes as well.
 */
package com.dalnodor.uvs.salik;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.google.analytics.tracking.android.EasyTracker;
import com.dalnodor.uvs.MiniLib;
import com.dalnodor.uvs.R;
import com.dalnodor.uvs.storage.SalikStorage;

/*
 * This activity gets the Salik account info
 */
public class SalikAccountInfoActivity extends Activity {

	/**
	 * Static reference set on each resume and used as the Context for messages and storage calls
	 * from the click listener.
	 */
	private static SalikAccountInfoActivity mAccountInfoActivity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// show the view of this activity
		setContentView(R.layout.activity_salik_account_info);

		Button submitButton = (Button) findViewById(R.id.salik_account_info_button_submit);
		submitButton.setOnClickListener(new SubmitButtonClickListener());
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// Analytics tracking starts and stops in step with the activity's visible lifetime.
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

		mAccountInfoActivity = this;
	}

	private class SubmitButtonClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// check if account info is valid
			String accountNo = ((EditText) findViewById(R.id.salik_account_info_account_no))
					.getText().toString();
			String pinNo = ((EditText) findViewById(R.id.salik_account_info_pin_no))
					.getText().toString();

			// This is computed before the length checks but only reported once both lengths pass.
			// So an 8-character account containing a letter, with a 4-character PIN, reaches the
			// third message.
			boolean allDigits = MiniLib.isAllDigits(accountNo)
					&& MiniLib.isAllDigits(pinNo);

			if (accountNo.length() != 8) {
				MiniLib.showMessage(mAccountInfoActivity,
						"Account No. has to be 8 digits");
			} else if (pinNo.length() != 4) {
				MiniLib.showMessage(mAccountInfoActivity,
						"PIN No. has to be 4 digits");
			} else if (!allDigits) {
				MiniLib.showMessage(mAccountInfoActivity,
						"Account/PIN have to contain only digits");
			} else {
				// Both values are saved only after all three checks pass.
				SalikStorage.setAccountNo(mAccountInfoActivity, accountNo);
				SalikStorage.setPinNo(mAccountInfoActivity, pinNo);

				// done successfully, return to the parent activity
				Intent intent = new Intent();
				intent.putExtra("placeholder_key", "placeholder"); // placeholder
																	// data to
																	// pass
																	// back to
																	// the
																	// parent
																	// activity
				setResult(RESULT_OK, intent);
				// setResult must come before finish so the caller's onActivityResult sees
				// RESULT_OK.
				finish();
			}
		}

	}
}
