/*
 * Shows the Salik credit for a logged-in user and refreshes it from the web. On resume it displays
 * the stored credit. When online, it then clears cookies and runs a HeadlessBrowser with a script
 * and a JavaScript interface. The interface gives the script the stored username and password, and
 * receives back the credit, an error, a timeout or a maintenance notice. The activity, browser and
 * latest credit live in static fields shared with those callbacks, and the credit is saved to
 * storage on pause.
 */
package com.dalnodor.uvs.salik;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.widget.Button;
import android.widget.TextView;

import com.dalnodor.AndroidHeadlessBrowser.HeadlessBrowser;
import com.dalnodor.AndroidHeadlessBrowser.JavaScriptInterface;
import com.dalnodor.uvs.MiniLib;
import com.dalnodor.uvs.R;
import com.dalnodor.uvs.constants.JavaScriptOperations.JsRta;
import com.dalnodor.uvs.storage.SalikStorage;

public class SalikLoggedInFragment extends Fragment {

	/**
	 * Static so the static nested interface and its static callbacks can reach it; reassigned on
	 * each resume.
	 */
	private static Activity mActivity;
	private static HeadlessBrowser mHeadlessBrowser;
	/**
	 * Latest credit passed to setCreditViewValue, written back to storage in onPause.
	 */
	private static String mCredit;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View mainView = inflater.inflate(R.layout.fragment_salik_logged_in,
				container, false);

		Button rechargeSalikCardButton = (Button) mainView
				.findViewById(R.id.salik_button_recharge_scratch_card);
		rechargeSalikCardButton
				.setOnClickListener(new SalikRechargeButtonClickListener());

		return mainView;
	}

	@Override
	public void onResume() {
		super.onResume();

		mActivity = getActivity();

		// update the credit with the value saved in the preferences
		String credit = SalikStorage.getCredit(mActivity);
		setCreditViewValue(credit);
		
		boolean networkConnected = MiniLib.isNetworkConnected(mActivity);
		if (!networkConnected) {
			MiniLib.showMessage(mActivity, "No internet connection detected");
		} else {
			// remove all cookies
			CookieManager.getInstance().removeAllCookie();

			// then load the url which gets the credit value
			updateCreditFromWeb();
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
		
		// the browser only exists once a web update has been started
		if (mHeadlessBrowser != null) {
			mHeadlessBrowser.stopLoading();
		}
		// Saves the last credit seen, whether it came from storage in onResume or from
		// processCredit.
		SalikStorage.setCredit(mActivity, mCredit);
	}

	private static void updateCreditFromWeb() {
		
		// A new browser is made on each call. The field keeps only the newest one, which is the
		// one onPause stops.
		HeadlessBrowser headlessBrowser = new HeadlessBrowser(mActivity);
		headlessBrowser.setUrl("https://customers.salik.ae/ModuleCustomer/Default.aspx");
		headlessBrowser.setJsInterface(new SalikBalanceRetrievalJsInterface());
		headlessBrowser.setJs(JsRta.SALIK_BALANCE_RETRIEVAL);
		
		headlessBrowser.runScrapper();
		
		mHeadlessBrowser = headlessBrowser;
	}

	private static void setCreditViewValue(String value) {		
		// mCredit is set even when the view cannot be found, so onPause still saves the newest
		// value.
		mCredit = value;
		
		// update the app credit value only if the view is loaded before
		if (mActivity != null) {
			// Looked up through the activity, so the text view is found anywhere in the activity's
			// current layout.
			TextView creditTextView = (TextView) mActivity.findViewById(R.id.salik_textview_credit);
			if (creditTextView != null) {
				creditTextView.setText(value);
			}
		}		
	}

	private static class SalikBalanceRetrievalJsInterface extends JavaScriptInterface {
		
		@Override
		@JavascriptInterface
		public void processError() {
			// clear the stored credentials and show error message
			SalikStorage.setUsername(mActivity, "");
			// With the stored username empty, SalikContainerFragment loads the not-logged-in
			// fragment on its next resume.
			SalikStorage.setPassword(mActivity, "");
			MiniLib.showMessage(mActivity,
					"Salik" + "\n" + "Username or password is incorrect"
							+ "\n" + "Please change it from the menu");
		}

		@Override
		@JavascriptInterface
		public void processTimeout() {
			MiniLib.showMessage(mActivity, "RTA Salik service is currently down");
		}

		@JavascriptInterface
		public static void processMaintenance() {
			MiniLib.showMessage(mActivity, "RTA Salik service is currently under maintenance");
		}
		
		@JavascriptInterface
		public static String getUsername() {
			return SalikStorage.getUsername(mActivity);
		}
		
		@JavascriptInterface
		public static String getPassword() {
			return SalikStorage.getPassword(mActivity);
		}
		
		@JavascriptInterface
		public static void processCredit(final String credit) {
			
			// Required to change UI elements from non-UI native thread
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
					// Updates the view and storage together so both hold the credit returned by
					// the script.
					setCreditViewValue(credit);
					SalikStorage.setCredit(mActivity, credit);
                }
            });
		}
	}

	private class SalikRechargeButtonClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Opens the recharge screen, which first asks for account details if none are saved.
			Intent intent = new Intent(mActivity,
					SalikCardRechargeActivity.class);
			startActivity(intent);
		}

	}

}
