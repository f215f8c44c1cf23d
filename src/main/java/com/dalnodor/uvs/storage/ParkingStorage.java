/*
 * Keeps the parking section's end time, city and current vehicle as strings in the app's default
 * shared preferences, each under the text of a string resource as its key. Every getter reads
 * through getValue and every setter or remover writes through setValue, so all values share one
 * preferences file and one read and write path. A remover writes null for its key, which takes the
 * value out, and the getter then falls back to its default.
 */
package com.dalnodor.uvs.storage;

import android.app.Activity;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.dalnodor.uvs.R;

public class ParkingStorage {

    // Private constructor (non-instantiatable).
    private ParkingStorage() {}

    // Getters.

    public static String getEndTime(Activity activity) {
        // Because missing keys read as the default, a caller can't tell a stored empty end time
        // from one never set.
        return getValue(activity, R.string.PFK_PARKING_END_TIME); // Default: empty string.
    }

    public static String getParkingCity(Activity activity) {
        return getValue(activity, R.string.PFK_PARKING_CITY); // Default: empty string.
    }

    public static String getCurrentVehicle(Activity activity) {
        return getValue(activity, R.string.PFK_PARKING_CURRENT_VEHICLE); // Default: empty string.
    }

    // Setters.

    public static void setEndTime(Activity activity, String endTime) {
        setValue(activity, R.string.PFK_PARKING_END_TIME, endTime);
    }

    public static void setParkingCity(Activity activity, String parkingCity) {
        setValue(activity, R.string.PFK_PARKING_CITY, parkingCity);
    }

    public static void setCurrentVehicle(Activity activity, String currentVehicle) {
        setValue(activity, R.string.PFK_PARKING_CURRENT_VEHICLE, currentVehicle);
    }

    // Removers.

    public static void clearEndTime(Activity activity) {
        // After this, getEndTime returns the empty default again.
        setValue(activity, R.string.PFK_PARKING_END_TIME, null);
    }

    public static void clearParkingCity(Activity activity) {
        setValue(activity, R.string.PFK_PARKING_CITY, null);
    }

    // Helper functions.

    private static String getValue(Activity activity, int keyId) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(
                activity.getApplicationContext());
        // The key is looked up by the resource's text, not its id, so changing that text leaves
        // earlier stored values unreachable.
        return sharedPref.getString(activity.getString(keyId), "");
    }

    // Putting null removes the key.
    private static void setValue(Activity activity, int keyId, String value) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(
                activity.getApplicationContext());
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString(activity.getString(keyId), value);
        // commit writes synchronously on the calling thread, so a getter called right after sees
        // the new value.
        editor.commit();
    }
}
