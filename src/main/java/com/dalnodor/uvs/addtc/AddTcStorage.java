/*
 * Keeps the ID used by the add-TC scrape in the default shared preferences, under one key from
 * AddTcConstants.
 */
package com.dalnodor.uvs.addtc;

import android.app.Activity;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.dalnodor.uvs.constants.AddTcConstants.AddTcSheardPref;

/**
 * Methods to handle persistent storage for general TC adding functionality.
 *
 */

public final class AddTcStorage
{
	private AddTcStorage() {}

	/**
	 * commit writes synchronously, so a read made right after this call sees the new value.
	 */
	public static void setEmiratesID(Activity activity, String emiratesID)
	{
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext());
		SharedPreferences.Editor editor = sharedPref.edit();
		editor.putString(AddTcSheardPref.PFK_ADD_TC_EMIRATES_ID, emiratesID);
		editor.commit();
	}

	public static String getEmiratesID(Activity activity)
	{
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext());
		// Falls back to "" when no ID was saved.
		String emiratesID = sharedPref.getString(AddTcSheardPref.PFK_ADD_TC_EMIRATES_ID, "");
		return emiratesID;
	}
}
