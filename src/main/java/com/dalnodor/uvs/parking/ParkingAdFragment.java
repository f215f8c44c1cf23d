/*
 * Sets up the parking form for the first city, with a parking type radio group, an hour picker and
 * a submit button wired to the base fragment's listeners. Changing the type resets the picker
 * limits and the price label. On submit, processParking validates the hours, stores the end time
 * and city, builds SMS fields from the current vehicle's database record and sends the SMS. All
 * helpers read widgets through the static mView that ParkingFragment sets on resume.
 */
package com.dalnodor.uvs.parking;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.dalnodor.uvs.MiniLib;
import com.dalnodor.uvs.R;
import com.dalnodor.uvs.constants.ParkingConstants;
import com.dalnodor.uvs.storage.DbOperations;
import com.dalnodor.uvs.storage.ParkingStorage;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import net.simonvt.numberpicker.NumberPicker;

public class ParkingAdFragment extends ParkingFragment {
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View fragmentView = inflater.inflate(R.layout.fragment_parking_ad, container, false);
		
		RadioGroup parkingTypeRgs = (RadioGroup) fragmentView.findViewById(R.id.parking_radiogroup_parking_type_choice);
		parkingTypeRgs.setOnCheckedChangeListener(new ParkingTypeOnCheckedChangeListener());
		
		Button submitButton = (Button) fragmentView.findViewById(R.id.parking_button_submit);
		submitButton.setOnClickListener(new SubmitClickListener());
	
		NumberPicker parkingPeriodNp = (NumberPicker) fragmentView.findViewById(R.id.parking_numberpicker);
		// Blocks keyboard entry into the picker, so values only change through scrolling, which
		// fires HourPickerValueChanged.
		parkingPeriodNp.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
		parkingPeriodNp.setOnValueChangedListener(new HourPickerValueChanged());
		
		return fragmentView;
	}
	
	@Override
	protected ParkingConstants.ParkingStatus processParking() {
		// Only the DURATION status is reported to the user. Any other status falls through to
		// sending the SMS.
		ParkingConstants.ParkingStatus parkingStatus = ParkingLogic.validateParking(getParkingPeriod());

		if(parkingStatus == ParkingConstants.ParkingStatus.DURATION) {
			MiniLib.showMessage(mActivity, "Please choose a longer parking duration");
		}
		else {			
			int parkingPeriod = getParkingPeriod();
			
			// Storing the end time and city first is what makes the container show the active
			// screen once the parent is notified.
			String endTime = ParkingLogic.getEndTimeInMillis(parkingPeriod);
			ParkingStorage.setEndTime(mActivity, endTime);
			ParkingStorage.setParkingCity(mActivity, ParkingConstants.ParkingCity.ad);

			String vehicle = ParkingStorage.getCurrentVehicle(mActivity);
			// The record is indexed by position: 0 goes in as the plate number and 1 as the
			// category.
			ArrayList<String> record = DbOperations.getVehicleRecordByNickname(
					mActivity.getApplicationContext(), vehicle
			);
			Map<String, String> vehicleProperties = new HashMap<String, String>();
			vehicleProperties.put(ParkingConstants.SmsProperties.plateNo, record.get(0));
			vehicleProperties.put(ParkingConstants.SmsProperties.category, record.get(1));
			vehicleProperties.put(ParkingConstants.SmsProperties.parkingType, getParkingType());
			vehicleProperties.put(ParkingConstants.SmsProperties.duration, Integer.toString(parkingPeriod));
			
			// The helper returns the SMS recipient at index 0 and the message body at index 1.
			ArrayList<String> properties = ParkingLogic.prepareAbuDhabiSms(vehicleProperties);
			MiniLib.sendSms(properties.get(0), properties.get(1));

			// Any non-DURATION status is turned into SUCCESS here, so the submit listener shows
			// its message and notifies the parent.
			parkingStatus = ParkingConstants.ParkingStatus.SUCCESS;
		}
		
		return parkingStatus;
	}
	
	@Override
	protected void updateNumberPicker() {
		NumberPicker parkingPeriodNp = (NumberPicker) mView.findViewById(R.id.parking_numberpicker);
		String parkingType = getParkingType();
		
		// With no type checked, getParkingType returns "" and the picker limits stay unchanged.
		if(parkingType.equals("S")) { // Standard
			parkingPeriodNp.setMinValue(ParkingConstants.NumberPickerLimits.adStandardMin);
			parkingPeriodNp.setMaxValue(ParkingConstants.NumberPickerLimits.adStandardMax);
		}
		else if(parkingType.equals("P")) { // Premium
			parkingPeriodNp.setMinValue(ParkingConstants.NumberPickerLimits.adPremiumMin);
			parkingPeriodNp.setMaxValue(ParkingConstants.NumberPickerLimits.adPremiumMax);
		}
	}
	
	@Override
	protected void updatePriceIndicator(int hours) {
		// Stays 0 when no type is checked, which gives a displayed price of 0.
		double rate = 0;
		double price;
		String parkingType = getParkingType();
		
		if(parkingType.equals("S")) { // Standard
			rate = ParkingConstants.ParkingPrice.adStandard;
		}
		else if(parkingType.equals("P")) { // Premium
			rate = ParkingConstants.ParkingPrice.adPremium;
		}
		
		price = rate * hours;
		
		// The total is capped at 15. For example, a rate of 3 for 6 hours gives 18, which is shown
		// as 15.
		if(price > 15) { 
			price = 15;
		}
		
	    TextView priceIndicator = (TextView) mView.findViewById(R.id.parking_textview_price);
	    // "##" prints no decimals. DecimalFormat rounds half-even by default, so 2.5 shows as "2"
	    // and 3.5 as "4".
	    DecimalFormat decimalFormat = new DecimalFormat("##");
		priceIndicator.setText(decimalFormat.format(price) + " AED");
	}
	
	
	/* <---- This block deals with parking type ----> */
	private static String getParkingType() {
		RadioGroup rgs = (RadioGroup) mView.findViewById(R.id.parking_radiogroup_parking_type_choice);
		int radioButtonId = rgs.getCheckedRadioButtonId();
		String parkingType = "";

		if(radioButtonId == R.id.parking_radiobutton_parking_type_premium) {
			parkingType = "P";
		}
		else if(radioButtonId == R.id.parking_radiobutton_parking_type_standard) {
			parkingType = "S";
		}
		
		return parkingType;
	}
	
	private class ParkingTypeOnCheckedChangeListener implements RadioGroup.OnCheckedChangeListener {  
	    public void onCheckedChanged(RadioGroup group, int checkedId) {
	    	// Reapplies the picker limits for the new type before recalculating the price.
	    	updateNumberPickerSet();
	    }
	}
}
