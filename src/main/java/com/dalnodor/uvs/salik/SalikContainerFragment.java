package com.dalnodor.uvs.salik;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dalnodor.uvs.R;
import com.dalnodor.uvs.storage.DbOperations;
import com.dalnodor.uvs.storage.SalikStorage;

/*
 * This fragment holds either the logged in Salik fragment,
 * or the login/signup fragment if the user is not logged in
 */
public class SalikContainerFragment extends Fragment {

	private static Activity mActivity;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View mainView = inflater.inflate(R.layout.fragment_salik_container,
				container, false);

		return mainView;
	}

	@Override
	public void onResume() {
		super.onResume();

		mActivity = getActivity();

		// check if any vehicle is available or not
		int count = DbOperations.getTcCount(mActivity.getApplicationContext());
		if (count > 0) {
			// only when a vehicle is available show the Salik page
			String username = SalikStorage.getUsername(mActivity);
			FragmentManager fragmentManager = getFragmentManager();
			if (username.isEmpty()) {
				// the user is not logged in to Salik
				// show the login/signup fragment
				loadLoginSignupFragment(fragmentManager);
			} else {
				loadActiveFragment(fragmentManager);
			}
		}
	}

	private static void loadActiveFragment(FragmentManager fragmentManager) {
		// the user is logged in, show him/her the fragment
		// which gets credit value from the web and shows recharge button
		SalikLoggedInFragment salikActiveFragment = new SalikLoggedInFragment();

		fragmentManager.beginTransaction()
				.replace(R.id.salik_container, salikActiveFragment).commit();
	}

	private static void loadLoginSignupFragment(FragmentManager fragmentManager) {
		// the user is not logged in, show him/her the login/signup fragment
		SalikNotLoggedInFragment salikLoginSignupFragment = new SalikNotLoggedInFragment();

		fragmentManager.beginTransaction()
				.replace(R.id.salik_container, salikLoginSignupFragment)
				.commit();
	}

}
