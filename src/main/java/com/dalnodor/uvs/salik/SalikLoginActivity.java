/*
 * Collects a Salik username and password, requires both to be non-empty after trimming, saves them
 * with the credit set to "Loading", and closes. SalikLoggedInFragment shows that stored credit on
 * resume until a web refresh replaces it. SalikContainerFragment treats a non-empty stored
 * username as logged in.
 */
package com.dalnodor.uvs.salik;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.google.analytics.tracking.android.EasyTracker;
import com.dalnodor.uvs.MiniLib;
import com.dalnodor.uvs.R;
import com.dalnodor.uvs.storage.SalikStorage;

public class SalikLoginActivity extends Activity {
	
	/**
	 * Set in onStart and used as the Context by the click listener.
	 */
	private static SalikLoginActivity mSalikLoginActivity;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// show the view of this activity
		setContentView(R.layout.activity_salik_login);
		
		Button loginButton = (Button) findViewById(R.id.salik_login_button_login);
		loginButton.setOnClickListener(new LoginButtonClickListener());
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		
		mSalikLoginActivity = this;
		
		EasyTracker.getInstance(this).activityStart(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		EasyTracker.getInstance(this).activityStop(this);
	}
	
	private String getUsernameViewValue() {
		final EditText usernameView = (EditText) findViewById(R.id.salik_login_edittext_username);
		// Trimmed, so a field of only spaces counts as empty and leading or trailing spaces are
		// never saved.
		String username = usernameView.getText().toString().trim();
		
		return username;
	}
	
	private String getPasswordViewValue() {
		final EditText passwordView = (EditText) findViewById(R.id.salik_login_edittext_password);
		String password = passwordView.getText().toString().trim();
		
		return password;
	}

	private boolean validateInputs() {
		// Both fields must have text after trimming; the password is read only if the username
		// passes.
		boolean valid = !getUsernameViewValue().isEmpty()
				&& !getPasswordViewValue().isEmpty();

		return valid;
	}
	
	private class LoginButtonClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			
			boolean valid = validateInputs();
			if (!valid) {
				MiniLib.showMessage(mSalikLoginActivity, "Please enter a username and password");
			} else {
				// The values are read again rather than reused from validateInputs, with the same
				// trimming applied.
				String username = getUsernameViewValue();
				String password = getPasswordViewValue();
				
				SalikStorage.setUsername(mSalikLoginActivity, username);
				SalikStorage.setPassword(mSalikLoginActivity, password);
				// Overwrites any credit stored for a previous account so it is not shown after
				// this login.
				SalikStorage.setCredit(mSalikLoginActivity, "Loading");

				finish();
			}
		}

	}

}
