package com.dalnodor.uvs;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.SmsManager;
import android.widget.Toast;

/**
 * Small helpers shared by the screens: messages, network state, input checks and SMS orders.
 */
public final class MiniLib {

	private MiniLib() {}

	/**
	 * Shows the message as a long Toast. The JavaScript interfaces call this off the UI thread,
	 * so the Toast is posted to it.
	 */
	public static void showMessage(final Activity activity, final String message) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
			}
		});
	}

	public static boolean isNetworkConnected(Activity activity) {
		ConnectivityManager connectivityManager = (ConnectivityManager) activity
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		return null != networkInfo && networkInfo.isConnected();
	}

	/**
	 * Returns false for an empty string.
	 */
	public static boolean isAllDigits(String string) {
		if (string.isEmpty()) {
			return false;
		}
		for (int index = 0; index < string.length(); ++index) {
			if (!Character.isDigit(string.charAt(index))) {
				return false;
			}
		}
		return true;
	}

	public static void sendSms(String number, String message) {
		SmsManager.getDefault().sendTextMessage(number, null, message, null, null);
	}
}
