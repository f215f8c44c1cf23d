/*
 * Holds the fines area and swaps in a FinesActiveFragment once at least one TC number is stored.
 * mMainActivity is taken in onActivityCreated, which runs before onResume, where
 * DbOperations.getTcCount decides whether to load the child.
 */
package com.dalnodor.uvs.fines;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dalnodor.uvs.MainActivity;
import com.dalnodor.uvs.R;
import com.dalnodor.uvs.storage.DbOperations;

public class FinesContainerFragment extends Fragment {

	MainActivity mMainActivity;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		mMainActivity = (MainActivity) getActivity();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View mainView = inflater.inflate(R.layout.fragment_fines_container, container, false);
		
		return mainView;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		int count = getTcCount();
		
		if (count > 0) {
			// Each resume puts a new FinesActiveFragment in the container, so that fragment starts
			// again from onCreateView with its selection back at "All". With no codes stored, the
			// container is left as it is.
			loadFinesActiveFragment();
		}		
	}
	
	// Load Active Fines Fragment
	private void loadFinesActiveFragment() {
		FinesActiveFragment finesActiveFragment = new FinesActiveFragment();
		getFragmentManager().beginTransaction().replace(R.id.fines_container, finesActiveFragment).commit();
	}
	
	// Get number of stored TC numbers
	private int getTcCount() {
		int count = DbOperations.getTcCount(mMainActivity.getApplicationContext());
		return count;
	}

}
