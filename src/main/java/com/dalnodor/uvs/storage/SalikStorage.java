/*
 * Keeps the Salik account details (username, password, credit, account number and pin number) as
 * strings in the app's default SharedPreferences, with keys read from string resources. Each
 * getter returns a fixed default when its key has never been set. Each setter commits at once, so
 * the matching getter sees the new value on its next call.
 */
package com.dalnodor.uvs.storage;

import android.app.Activity;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.dalnodor.uvs.R;

public class SalikStorage {

    // Private constructor (non-instantiatable).
    private SalikStorage() {}

    // Getters.

    public static String getUsername(Activity activity) {
        // The application context is passed so every call resolves to the same default preferences
        // file, whichever activity asks.
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(
                activity.getApplicationContext());
        // The key text comes from a string resource, so changing that resource's value would leave
        // values stored under the old key unread.
        String username = sharedPref.getString(activity.getString(R.string.PFK_SALIK_USERNAME), "");
        return username; // Default: empty string.
    }

    public static String getPassword(Activity activity) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(
                activity.getApplicationContext());
        String password = sharedPref.getString(activity.getString(R.string.PFK_SALIK_PASSWORD), "");
        return password; // Default: empty string.
    }

    public static String getCredit(Activity activity) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(
                activity.getApplicationContext());
        // The credit default is "00.00" rather than empty, so callers can show it as an amount
        // before any credit has been stored.
        String credit = sharedPref.getString(activity.getString(R.string.PFK_SALIK_CREDIT), "00.00");
        return credit; // Default: "00.00".
    }

    public static String getAccountNo(Activity activity) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(
                activity.getApplicationContext());
        String accountNo = sharedPref.getString(activity.getString(R.string.PFK_SALIK_ACCOUNT_NO), "");
        return accountNo; // Default: empty string.
    }

    public static String getPinNo(Activity activity) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(
                activity.getApplicationContext());
        String pinNo = sharedPref.getString(activity.getString(R.string.PFK_SALIK_PIN_NO), "");
        return pinNo; // Default: empty string.
    }

    // Setters.

    public static void setUsername(Activity activity, String username) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(
                activity.getApplicationContext());
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString(activity.getString(R.string.PFK_SALIK_USERNAME), username);
        // commit writes synchronously and blocks until the preferences are saved; its boolean
        // result is ignored here.
        editor.commit();
    }

    public static void setPassword(Activity activity, String password) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(
                activity.getApplicationContext());
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString(activity.getString(R.string.PFK_SALIK_PASSWORD), password);
        editor.commit();
    }

    public static void setCredit(Activity activity, String credit) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(
                activity.getApplicationContext());
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString(activity.getString(R.string.PFK_SALIK_CREDIT), credit);
        editor.commit();
    }

    public static void setAccountNo(Activity activity, String accountNo) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(
                activity.getApplicationContext());
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString(activity.getString(R.string.PFK_SALIK_ACCOUNT_NO), accountNo);
        editor.commit();
    }

    /**
     * Each setter opens its own editor and commits only its one key, so setting several fields
     * means several separate writes.
     */
    public static void setPinNo(Activity activity, String pinNo) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(
                activity.getApplicationContext());
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString(activity.getString(R.string.PFK_SALIK_PIN_NO), pinNo);
        editor.commit();
    }
}
