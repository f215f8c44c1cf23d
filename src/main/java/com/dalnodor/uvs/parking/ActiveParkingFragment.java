/*
 * Shows a running parking session. On resume it reads the stored end time and either reports the
 * session finished to the parent fragment or prints the formatted end time. The parent must
 * implement OnActiveParkingFinishListener, which also receives cancel clicks. Subclasses supply
 * the extend behaviour through getExtendButtonListener. The static setEndTimeView writes into the
 * view saved by the last onResume, so it needs a resume first.
 */
package com.dalnodor.uvs.parking;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.dalnodor.uvs.R;
import com.dalnodor.uvs.storage.ParkingStorage;

public class ActiveParkingFragment extends Fragment {
	/**
	 * Static so that setEndTimeView can reach it. It holds the view of whichever instance resumed
	 * last.
	 */
	private static View mView;
	
	OnActiveParkingFinishListener mCallback;
	// Parent fragment must implement this interface
	public interface OnActiveParkingFinishListener {
		public void onActiveParkingFinish();
	}
	
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
        	// The callback is the parent fragment, not the activity. A parent without the
        	// interface fails here, at attach time.
        	mCallback = (OnActiveParkingFinishListener) getParentFragment();
        } catch (ClassCastException e) {
            throw new ClassCastException(getParentFragment().toString() + " must implement OnMessageSentListener");
        }
    }
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View fragmentView = inflater.inflate(
			R.layout.fragment_parking_active, 
			container,
			false
		);
		
		Button extendButton = (Button) fragmentView.findViewById(R.id.parking_active_extend);
		// Goes through the overridable hook, so a subclass listener replaces the base listener,
		// which does nothing.
		extendButton.setOnClickListener(getExtendButtonListener());
		
		Button cancelButton = (Button) fragmentView.findViewById(R.id.parking_active_cancel);
		cancelButton.setOnClickListener(new CancelButtonListener());
		
		return fragmentView;
	}
	
	@Override
	public void onResume() {
	    super.onResume();
	    mView = getView();
	    
	    String endTime = ParkingStorage.getEndTime(getActivity());

	    // An expired session is handed back to the parent to clear and replace, instead of being
	    // displayed.
	    if(ParkingLogic.endTimeExpired(endTime)) {
	    	mCallback.onActiveParkingFinish();
	    }
		else {
		    setEndTimeView(endTime);
		}
	}
	
	// This method is designed to be overridden by child classes
	protected ExtendButtonListener getExtendButtonListener() {
		return new ExtendButtonListener();
	}
	
	protected class ExtendButtonListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			
		}
	}
	
	private class CancelButtonListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// Cancelling takes the same path as expiry, so the parent clears the stored session.
			mCallback.onActiveParkingFinish();
		}
	}
	
	// Note this function is a static function
	protected static void setEndTimeView(String endTime) {
		String formatededEndTime = ParkingLogic.getFormatedEndTime(endTime);
		
	    // Reads from the shared static view, which onResume must already have set.
	    TextView estimatedTimeTextView = (TextView) mView.findViewById(R.id.parking_active_remaining);
		estimatedTimeTextView.setText(formatededEndTime);
	}
	
	// Used by child fragments
	protected void notifySms() {
		// Called by the subclass extend listeners after the SMS is sent, to show a long toast.
		Context context = getActivity();
		CharSequence text = "Please check your confirmation SMS";
		int duration = Toast.LENGTH_LONG;

		Toast toast = Toast.makeText(context, text, duration);
		toast.show();
	}
}
