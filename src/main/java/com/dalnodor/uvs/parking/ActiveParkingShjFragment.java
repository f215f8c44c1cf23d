/*
 * Replaces the extend listener with one that sends a fixed SMS, adds one hour to the stored end
 * time, redisplays it and asks the user to check for the confirmation SMS.
 */
package com.dalnodor.uvs.parking;

import android.view.View;

import com.dalnodor.uvs.MiniLib;
import com.dalnodor.uvs.storage.ParkingStorage;

public class ActiveParkingShjFragment extends ActiveParkingFragment {
	
	@Override
	protected ExtendButtonListener getExtendButtonListener() {
		return new ExtendButtonListener();
	}
	
	private class ExtendButtonListener extends ActiveParkingFragment.ExtendButtonListener {
		@Override
		public void onClick(View v) {
			MiniLib.sendSms("5566", "Y");
			

			// 60*60*1000 = 3,600,000 ms, one hour, added to the stored millisecond value. The
			// value is stored back as a decimal string.
			long newEndTime = Long.parseLong(ParkingStorage.getEndTime(getActivity())) + 60*60*1000;
			String newEndTimeString = Long.toString(newEndTime);
			ParkingStorage.setEndTime(getActivity(), newEndTimeString);
			
			ActiveParkingShjFragment.setEndTimeView(newEndTimeString);
			notifySms();
		}
	}
}
