/*
 * Base class for the city booking forms. On resume it saves the view and activity in static fields
 * and refreshes the hour picker and price label through hooks the subclasses override. The submit
 * listener runs the subclass's processParking and, on SUCCESS, shows a confirmation and tells the
 * parent fragment, which must implement OnMessageSentListener. The shared statics always point at
 * the most recently resumed form.
 */
package com.dalnodor.uvs.parking;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.view.View;

import com.dalnodor.uvs.MiniLib;
import com.dalnodor.uvs.R;
import com.dalnodor.uvs.constants.ParkingConstants;

import net.simonvt.numberpicker.NumberPicker;

public class ParkingFragment extends Fragment {
    /**
     * Static so that static helpers here and in subclasses can reach them. They are assigned only
     * in onResume.
     */
    protected static Activity mActivity;
    protected static View mView;
    
    // Parent fragment must implement this interface
    OnMessageSentListener mCallback;
    public interface OnMessageSentListener {
        public void onMessageSent();
    }
    
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // Requires the parent fragment, not the activity, to implement the callback. Otherwise
            // attaching fails.
            mCallback = (OnMessageSentListener) getParentFragment();
        }
        catch (ClassCastException e) {
            throw new ClassCastException(getParentFragment().toString() + 
                " must implement OnMessageSentListener");
        }
    }
    
    @Override
    public void onResume() {
        super.onResume();
        mView = getView();
        mActivity = getActivity();
        // Runs on every resume, so the limits and price are recalculated each time the form
        // becomes visible.
        updateNumberPickerSet(); // Sets the hour indicator and price indicator
    }
    
    protected ParkingConstants.ParkingStatus processParking() {
        // Subclasses that do not override this never report success, so the parent is never
        // notified.
        return ParkingConstants.ParkingStatus.FAILURE;
    }
    
    protected class SubmitClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            ParkingConstants.ParkingStatus parkingStaus = processParking();
            
            // Failure statuses are handled by the subclass, which has already shown its own
            // message.
            if(parkingStaus == ParkingConstants.ParkingStatus.SUCCESS) {
                MiniLib.showMessage(mActivity, "Please check your confirmation SMS");
                mCallback.onMessageSent();
            }
        }
    }
    
    
    /* <---- This block deals with the NumberPicker ----> */
    protected void updateNumberPicker() {
    }
    
    protected class HourPickerValueChanged implements NumberPicker.OnValueChangeListener {
        @Override
        public void onValueChange(NumberPicker picker, int oldValue, int newValue) {
            // Uses the new value from the picker event directly instead of reading the picker
            // again.
            updatePriceIndicator(newValue);
        }
    }
    
    
    /* <---- This block deals with the price label ----> */
    protected void updatePriceIndicator(int hours) {
    }
    
    protected void updateNumberPickerSet() {
        // The limits are set before the period is read, so the price is computed from the picker
        // value as it stands under the new limits.
        updateNumberPicker();
        int hours = getParkingPeriod();
        updatePriceIndicator(hours);
    }
    
    
    // <----- This function is used in child classes ----> 
    protected static int getParkingPeriod() {
        // Depends on mView, so it is only valid after some form has resumed.
        NumberPicker parkingPeriodNp = (NumberPicker) mView.findViewById(R.id.parking_numberpicker);
        int parkingPeriod = parkingPeriodNp.getValue();
        
        return parkingPeriod;
    }
}
