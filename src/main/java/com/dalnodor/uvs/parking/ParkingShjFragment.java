/*
 * Supplies the ParkingFragment hooks for the shj city. It inflates the layout and attaches the
 * submit button and hour picker to the inherited listeners. It also sets the picker range and
 * shows the price for a given hour count. On submit it validates the period, stores the end time
 * and city, then sends the parking SMS for the current vehicle.
 */
package com.dalnodor.uvs.parking;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.dalnodor.uvs.MiniLib;
import com.dalnodor.uvs.R;
import com.dalnodor.uvs.constants.ParkingConstants.NumberPickerLimits;
import com.dalnodor.uvs.constants.ParkingConstants.ParkingCity;
import com.dalnodor.uvs.constants.ParkingConstants.ParkingPrice;
import com.dalnodor.uvs.constants.ParkingConstants.ParkingStatus;
import com.dalnodor.uvs.constants.ParkingConstants.ShjSmsPlateSource;
import com.dalnodor.uvs.storage.DbOperations;
import com.dalnodor.uvs.storage.ParkingStorage;

import java.text.DecimalFormat;
import java.util.ArrayList;

import net.simonvt.numberpicker.NumberPicker;

public class ParkingShjFragment extends ParkingFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// inflate the layout for this fragment
		View view = inflater.inflate(R.layout.fragment_parking_shj, container,
				false);

		Button submitButton = (Button) view
				.findViewById(R.id.parking_button_submit);
		submitButton.setOnClickListener(new SubmitClickListener());

		NumberPicker numberPicker = (NumberPicker) view
				.findViewById(R.id.parking_numberpicker);
		// Blocking descendant focus keeps the picker's inner text field from taking focus, so the
		// hour is chosen by scrolling rather than typing.
		numberPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
		numberPicker
				.setOnValueChangedListener(new HourPickerValueChanged());

		return view;
	}

	@Override
	protected ParkingStatus processParking() {
		// must choose a period of time which is longer than 0
		ParkingStatus parkingStatus = ParkingLogic.validateParking(getParkingPeriod());
		// A zero period only shows a message and returns DURATION, leaving the stored end time and
		// city unchanged.
		if (parkingStatus == ParkingStatus.DURATION) {
			MiniLib.showMessage(mActivity,
					"Please choose a longer parking duration");
		} else {
			// get the chosen parking period
			int parkingPeriod = getParkingPeriod();

			// store the end time
			// in milliseconds
			String endTime = ParkingLogic.getEndTimeInMillis(parkingPeriod);
			// The end time and city are stored before the vehicle lookup and SMS, so they are
			// saved even if either of those steps throws.
			ParkingStorage.setEndTime(mActivity, endTime);
			ParkingStorage.setParkingCity(mActivity, ParkingCity.shj);

			// set parking message
			String vehicle = ParkingStorage.getCurrentVehicle(mActivity);
			// The record is looked up by the stored current vehicle nickname. Its first element
			// follows the plate-source prefix in the message, so the list needs at least one
			// entry.
			ArrayList<String> vehicleRecord = DbOperations
					.getVehicleRecordByNickname(
							mActivity.getApplicationContext(), vehicle);

			MiniLib.sendSms("5566", ShjSmsPlateSource.shj + " " + vehicleRecord.get(0));
			parkingStatus = ParkingStatus.SUCCESS;
		}

		return parkingStatus;
	}

	@Override
	protected void updateNumberPicker() {
		NumberPicker numberPicker = (NumberPicker) mView
				.findViewById(R.id.parking_numberpicker);
		// The picker range comes from the shj limits in NumberPickerLimits.
		numberPicker.setMinValue(NumberPickerLimits.shjMin);
		numberPicker.setMaxValue(NumberPickerLimits.shjMax);
	}

	@Override
	protected void updatePriceIndicator(int hours) {
		// DecimalFormat("##") prints no fraction digits and rounds half-even, so a price of 2.5
		// shows as "2 AED" and 3.5 as "4 AED".
		double price = ParkingPrice.shj * hours;
		TextView priceTextView = (TextView) mView
				.findViewById(R.id.parking_textview_price);
		String formattedPrice = new DecimalFormat("##").format(price);

		priceTextView.setText(formattedPrice + " AED");
	}

}
