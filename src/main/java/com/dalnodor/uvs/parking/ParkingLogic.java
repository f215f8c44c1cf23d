/*
 * Static helpers for the parking screens. They fill the vehicle spinner and keep it in line with
 * the stored current vehicle. They turn an hour count into an end time, kept as a decimal string
 * of epoch milliseconds, then format and test that end time. They also validate the chosen period
 * and zone, and build SMS payloads as two-entry lists. The string made by getEndTimeInMillis is
 * the form that getFormatedEndTime and endTimeExpired parse back, so all three must agree on it.
 */
package com.dalnodor.uvs.parking;

import android.text.format.Time;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.dalnodor.uvs.MainActivity;
import com.dalnodor.uvs.R;
import com.dalnodor.uvs.constants.ParkingConstants.AdVehicleCategories;
import com.dalnodor.uvs.constants.ParkingConstants.ParkingStatus;
import com.dalnodor.uvs.constants.ParkingConstants.SmsProperties;
import com.dalnodor.uvs.storage.ParkingStorage;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

public class ParkingLogic {

	private ParkingLogic() {
		// prevent instantiation
	}

	public static void updateVehicleSpinner(MainActivity mainActivity, View view) {
		// The ArrayList constructor copies the entries, so the adapter gets its own list rather
		// than mainActivity.mVehicles. With no vehicles the spinner is left untouched.
		ArrayList<String> vehicles = new ArrayList<String>(
				mainActivity.mVehicles);

		// add all vehicles to the spinner if there is any
		if (vehicles.size() > 0) {
			ArrayAdapter<String> vehicleAdapter = new ArrayAdapter<String>(
					mainActivity, android.R.layout.simple_spinner_dropdown_item,
					vehicles);

			Spinner vehicleSpinner = (Spinner) view
					.findViewById(R.id.parking_spinner_vehicle);

			vehicleSpinner.setAdapter(vehicleAdapter);

			String vehicle = ParkingStorage.getCurrentVehicle(mainActivity);
			int currentVehiclePosition = vehicles.indexOf(vehicle);
			// A stored vehicle that is missing from the list, including none stored at all,
			// selects the first entry. That entry is written back to storage so the spinner and
			// storage agree.
			if (currentVehiclePosition == -1) {
				// the current vehicle is not in the spinner
				// the default value
				vehicleSpinner.setSelection(0);
				String defaultVehicle = vehicleSpinner.getSelectedItem()
						.toString();
				ParkingStorage.setCurrentVehicle(mainActivity, defaultVehicle);
			} else {
				vehicleSpinner.setSelection(currentVehiclePosition);
			}
		}
	}

	/**
	 * Passing true to toMillis tells Time to ignore its daylight-saving flag when converting to
	 * epoch milliseconds.
	 */
	public static long getCurrentTimeInMillis() {
		Time currentTime = new Time(Time.getCurrentTimezone());
		currentTime.setToNow();
		long currentTimeMillis = currentTime.toMillis(true);
		return currentTimeMillis;
	}

	public static String getEndTimeInMillis(int parkingPeriod) {
		// The long literals keep the multiplication in long arithmetic. For example, 2 hours gives
		// 2 * 3,600,000 = 7,200,000 ms added to now.
		long parkingPeriodMillis = parkingPeriod * 60L * 60L * 1000L;
		long endTimeMillis = getCurrentTimeInMillis() + parkingPeriodMillis;
		return Long.toString(endTimeMillis);
	}

	public static String getFormatedEndTime(String endTime) {
		Date date = new Date(Long.parseLong(endTime));
		// The pattern hh:mm aa gives a 12-hour clock with an AM/PM marker, so an end time at 14:05
		// shows as 02:05 PM in an English locale. Long.parseLong throws NumberFormatException if
		// endTime is not a decimal number.
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("hh:mm aa",
				Locale.getDefault());
		String formatedEndTime = simpleDateFormat.format(date);
		return formatedEndTime;
	}

	public static boolean endTimeExpired(String endTime) {
		// The comparison is strict, so at the exact end millisecond the parking still counts as
		// not expired.
		boolean endTimeExpired = getCurrentTimeInMillis() > Long
				.parseLong(endTime);
		return endTimeExpired;
	}
	
	public static ParkingStatus validateParking(int parkingPeriod) {
		ParkingStatus parkingStatus;
		// Only exactly 0 yields DURATION; any other value, negative included, yields SUCCESS.
		if (parkingPeriod == 0) {
			parkingStatus = ParkingStatus.DURATION;
		} else {
			parkingStatus = ParkingStatus.SUCCESS;
		}
		return parkingStatus;
	}
	
	public static ParkingStatus validateDxbParking(int parkingPeriod, String zoneNo) {
		ParkingStatus parkingStatus;

		// Checks run in a fixed order and the first failure wins: period, length, first three
		// characters, then the fourth. For example "12" gives ZONE_NO, "1A3B" gives
		// ZONE_NO_DIGITS, "1234" gives ZONE_NO_LETTER and "123B" gives SUCCESS. Any non-digit
		// fourth character passes, not only letters.
		if (parkingPeriod == 0) {
			// duration error
			parkingStatus = ParkingStatus.DURATION;
		} else if (zoneNo.length() != 4) {
			// zone error
			parkingStatus = ParkingStatus.ZONE_NO;
		} else {
			boolean isFirstDigit = Character.isDigit(zoneNo.charAt(0));
			boolean isSecondDigit = Character.isDigit(zoneNo.charAt(1));
			boolean isThirdDigit = Character.isDigit(zoneNo.charAt(2));
			if (!(isFirstDigit && isSecondDigit && isThirdDigit)) {
				// first three characters don't contain only digits
				parkingStatus = ParkingStatus.ZONE_NO_DIGITS;
			} else {
				boolean isFourthDigit = Character.isDigit(zoneNo.charAt(3));
				if (isFourthDigit) {
					// fourth character is a digit instead of a letter
					parkingStatus = ParkingStatus.ZONE_NO_LETTER;
				} else {
					parkingStatus = ParkingStatus.SUCCESS;
				}
			}
		}
		
		return parkingStatus;
	}
	
	public static ArrayList<String> prepareAbuDhabiSms(Map<String, String> adParkingProperties) {
		// parking message
		String messageString = "Red";
		// The index categoryNum - 4 maps a category number to its array slot, so a number of 4
		// reads slot 0. The first category text found inside the category property appends its
		// number and a space and ends the loop. With no match, nothing is appended.
		for (int categoryNum : AdVehicleCategories.INT) {
			if (adParkingProperties.get(SmsProperties.category).contains(AdVehicleCategories.STRING[categoryNum - 4])) {
				// The number follows the fixed "Red" prefix with no space in between.
				messageString += AdVehicleCategories.INT[categoryNum - 4] + " ";
				break;
			}
		}

		messageString += adParkingProperties.get(SmsProperties.plateNo) + " ";

		messageString += adParkingProperties.get(SmsProperties.parkingType);
		// Duration is appended only when above 1, so "1" leaves the message ending with the
		// parking type while "3" adds " 3". A non-numeric duration makes parseInt throw.
		if (Integer.parseInt(adParkingProperties.get(SmsProperties.duration)) > 1) {
			messageString += " " + adParkingProperties.get(SmsProperties.duration);
		}
		
		// Entry 0 is the fixed number string and entry 1 is the message text.
		ArrayList<String> smsProperties = new ArrayList<String>();
		smsProperties.add("3009");
		smsProperties.add(messageString);
		
		return smsProperties;
	}
	
	/**
	 * Fields are separated by single spaces. For example, plate A12345, zone 123A and duration 2
	 * give "A12345 123A 2".
	 */
	public static ArrayList<String> prepareDubaiSms(String plateNo, String zoneNo, int duration) {
		// parking message
		String messageString = plateNo + " " + zoneNo + " " + duration;
		
		ArrayList<String> smsProperties = new ArrayList<String>();
		smsProperties.add("7275");
		smsProperties.add(messageString);
		
		return smsProperties;
	}
}
