/*
 * Replaces the extend listener with one that sends its own fixed SMS, pushes the stored end time
 * back one hour, redisplays it and asks the user to check for the confirmation SMS.
 */
package com.dalnodor.uvs.parking;

import android.view.View;

import com.dalnodor.uvs.MiniLib;
import com.dalnodor.uvs.storage.ParkingStorage;

public class ActiveParkingDxbFragment extends ActiveParkingFragment {
	
	@Override
	protected ExtendButtonListener getExtendButtonListener() {
		return new ExtendButtonListener();
	}
	
	private class ExtendButtonListener extends ActiveParkingFragment.ExtendButtonListener {
		@Override
		public void onClick(View v) {
			MiniLib.sendSms("7275", "Y");
			
			// Adds 3,600,000 ms (one hour) to the stored millisecond end time. An empty or
			// non-numeric stored value makes parseLong throw.
			long newEndTime = Long.parseLong(ParkingStorage.getEndTime(getActivity())) + 60*60*1000;
			String newEndTimeString = Long.toString(newEndTime);
			ParkingStorage.setEndTime(getActivity(), newEndTimeString);
			
			ActiveParkingDxbFragment.setEndTimeView(newEndTimeString);
			notifySms();
		}
	}
}
