/*
 * Sets up the parking form for Dubai, with an hour picker, a zone number field and a submit button
 * wired to the base fragment's listeners. processParking validates the period and zone number
 * together and maps each failure status to a message. On success it stores the end time and city,
 * builds the SMS from the current vehicle's plate, the zone and the hours, and sends it. Widgets
 * are read through the static mView set by ParkingFragment.onResume, and the picker limits are
 * fixed rather than depending on any type choice.
 */
package com.dalnodor.uvs.parking;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.dalnodor.uvs.MiniLib;
import com.dalnodor.uvs.R;
import com.dalnodor.uvs.constants.ParkingConstants;
import com.dalnodor.uvs.storage.DbOperations;
import com.dalnodor.uvs.storage.ParkingStorage;

import java.text.DecimalFormat;
import java.util.ArrayList;

import net.simonvt.numberpicker.NumberPicker;

public class ParkingDxbFragment extends ParkingFragment {
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
        Bundle savedInstanceState)
    {
        View fragmentView = inflater.inflate(
            R.layout.fragment_parking_dxb, 
            container, 
            false
        );
        
        Button sb = (Button) fragmentView.findViewById(R.id.parking_button_submit);
        sb.setOnClickListener(new SubmitClickListener());
        
        NumberPicker parkingPeriodNp = (NumberPicker) fragmentView.findViewById(R.id.parking_numberpicker);
        // Stops keyboard editing of the picker, so changes arrive only through its value listener.
        parkingPeriodNp.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        parkingPeriodNp.setOnValueChangedListener(new HourPickerValueChanged());
        
        return fragmentView;
    }

    @Override
    protected ParkingConstants.ParkingStatus processParking() {
        // A single validation call covers both inputs. Only the four statuses tested below get a
        // message.
        ParkingConstants.ParkingStatus parkingStaus = ParkingLogic.validateDxbParking(getParkingPeriod(), getZoneNo());
        
        if(parkingStaus == ParkingConstants.ParkingStatus.DURATION) {
            MiniLib.showMessage(mActivity, "Please choose a longer parking duration");
        }
        else if(parkingStaus == ParkingConstants.ParkingStatus.ZONE_NO) {
            MiniLib.showMessage(mActivity, "Please enter a proper zone No");
        }
        else if(parkingStaus == ParkingConstants.ParkingStatus.ZONE_NO_DIGITS) {
            MiniLib.showMessage(mActivity, "Zone No.:\nThe first 3 characters have to be digits");
        }
        else if(parkingStaus == ParkingConstants.ParkingStatus.ZONE_NO_LETTER) {
            MiniLib.showMessage(mActivity, "Zone No.:\nThe last character has to be alphabetical");
        }
        else {
            int parkingPeriod = getParkingPeriod();
            
            String endTime = ParkingLogic.getEndTimeInMillis(parkingPeriod);
            ParkingStorage.setEndTime(mActivity, endTime);
            // The stored city constant is what the container uses later to choose the Dubai active
            // screen.
            ParkingStorage.setParkingCity(mActivity, ParkingConstants.ParkingCity.dxb);
            
            String vehicle = ParkingStorage.getCurrentVehicle(mActivity);
            ArrayList<String> record = DbOperations.getVehicleRecordByNickname(
                    mActivity.getApplicationContext(), vehicle
            );
            
            // Only the plate, at record index 0, is taken from the vehicle. The result holds the
            // recipient at index 0 and the body at index 1.
            ArrayList<String> properties = ParkingLogic.prepareDubaiSms(
                record.get(0), getZoneNo(), parkingPeriod
            );
            
            MiniLib.sendSms(properties.get(0), properties.get(1));
            
            // Forcing SUCCESS lets the submit listener confirm and tell the parent to show the
            // active screen.
            parkingStaus = ParkingConstants.ParkingStatus.SUCCESS;
        }
        
        return parkingStaus;
    }
    
    
    /* <---- This block deals with the NumberPicker ----> */
    @Override
    protected void updateNumberPicker() {
        NumberPicker parkingPeriodNp = (NumberPicker) mView.findViewById(R.id.parking_numberpicker);
        // Unlike the form for the first city, the limits do not depend on any type choice, so the
        // same bounds apply on every resume.
        parkingPeriodNp.setMinValue(ParkingConstants.NumberPickerLimits.dxbMin);
        parkingPeriodNp.setMaxValue(ParkingConstants.NumberPickerLimits.dxbMax);
    }
    
    
    /* <---- This block deals with the price label ----> */
    @Override
    protected void updatePriceIndicator(int hours) {
        double rate = ParkingConstants.ParkingPrice.dxb;
        // Unlike the form for the first city, there is no price cap: the rate times the hours is
        // shown as it is. For example, a rate of 2 for 3 hours shows 6.
        double price = rate * hours;
        
        TextView priceIndicator = (TextView) mView.findViewById(R.id.parking_textview_price);
        // "##" drops the fraction with half-even rounding, so 4.5 is shown as "4".
        DecimalFormat decimalFormat = new DecimalFormat("##");
        String priceStr = decimalFormat.format(price);
        priceIndicator.setText(priceStr + " AED");
    }
    
    /* <---- This block deals with zone No. ----> */
    private static String getZoneNo() {
        EditText zoneNoEdt = (EditText) mView.findViewById(R.id.parking_edittext_zone_no);
        // Returns the raw text, with no trimming. Checking the format is left to
        // validateDxbParking.
        String zoneNo = zoneNoEdt.getText().toString();
        return zoneNo;
    }
}
