/*
 * Replaces the extend listener with one that sends a fixed SMS, moves the stored parking end time
 * one hour later, shows the new time and asks the user to check for the confirmation SMS.
 */
package com.dalnodor.uvs.parking;

import android.view.View;

import com.dalnodor.uvs.MiniLib;
import com.dalnodor.uvs.storage.ParkingStorage;

public class ActiveParkingAdFragment extends ActiveParkingFragment {
	
	@Override
	protected ExtendButtonListener getExtendButtonListener() {
		return new ExtendButtonListener();
	}
	
	private class ExtendButtonListener extends ActiveParkingFragment.ExtendButtonListener {
		@Override
		public void onClick(View v) {
			MiniLib.sendSms("3009", "E");
			
			// 60*60*1000 is 3,600,000 ms, which is one hour. The stored end time must be a
			// millisecond count string, or parseLong throws.
			long newEndTime = Long.parseLong(ParkingStorage.getEndTime(getActivity())) + 60*60*1000;
			String newEndTimeString = Long.toString(newEndTime);
			ParkingStorage.setEndTime(getActivity(), newEndTimeString);
			
			ActiveParkingAdFragment.setEndTimeView(newEndTimeString);
			notifySms();
		}
	}
}
