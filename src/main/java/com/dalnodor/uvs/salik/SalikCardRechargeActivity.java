/*
 * Sends a recharge-card SMS for a Salik account. On each resume it checks for a saved account
 * number; if there is none, it starts SalikAccountInfoActivity for a result, and a non-OK result
 * closes this screen. On submit it builds the message from the card number plus the saved account
 * number and PIN, sends it and closes.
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
 * This activity is shown when a user clicks on the recharge button
 */
public class SalikCardRechargeActivity extends Activity {

	/**
	 * Request code matched in onActivityResult to recognise the result from the account info
	 * screen.
	 */
	private static final int CID_SALIK_ACCOUNT_INFO_ACTIVITY = 15006;

	private static SalikCardRechargeActivity mCardRechargeActivity;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// show the view of this activity
		setContentView(R.layout.activity_salik_card_recharge);

		Button salikCardRechargeSubmitButton = (Button) findViewById(R.id.salik_card_recharge_button_submit);
		salikCardRechargeSubmitButton
				.setOnClickListener(new SubmitButtonClickListener());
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
		
		// Stored so the inner click listener can pass this activity as the Context.
		mCardRechargeActivity = this;
		
		String accountNo = SalikStorage.getAccountNo(this);
		// This check runs on every resume, so returning from the info screen with an account saved
		// does not start that screen again.
		if (accountNo.isEmpty()) {
			// the user didn't save the account or pin no. before
			Intent intent = new Intent(this, SalikAccountInfoActivity.class);
			startActivityForResult(intent, CID_SALIK_ACCOUNT_INFO_ACTIVITY);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		if (requestCode == CID_SALIK_ACCOUNT_INFO_ACTIVITY) {
			// Any result other than RESULT_OK, such as backing out, finishes this screen too,
			// since the message needs the account details.
			if (resultCode != RESULT_OK) {
				finish();
			}
		}
	}

	private class SubmitButtonClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			String cardNo = ((EditText) findViewById(R.id.salik_card_recharge_card_no)).getText().toString();
			// Only the content is checked here, not the length.
			if (!MiniLib.isAllDigits(cardNo)) {
				MiniLib.showMessage(mCardRechargeActivity, "Recharge card number must contain only digits");
			} else {
				// The message has the shape R*<card>*<account>*<pin>, with the account and PIN
				// read from storage at send time.
				String message = "R*" + cardNo + "*" + SalikStorage.getAccountNo(mCardRechargeActivity) + "*" + SalikStorage.getPinNo(mCardRechargeActivity);
				MiniLib.sendSms("5959", message);
				finish();
			}
		}

	}

}
