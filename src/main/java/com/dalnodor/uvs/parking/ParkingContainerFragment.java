/*
 * Hosts the parking screens. It picks a child fragment from stored state: the active-session
 * screen for the stored city if an end time exists, otherwise the booking form for the city of the
 * selected vehicle. It listens for children sending the booking SMS and for sessions finishing,
 * and swaps the child fragment in response. A one-item disabled spinner is used to display the
 * city name, and the vehicle spinner is locked while a session runs.
 */
package com.dalnodor.uvs.parking;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.dalnodor.uvs.MainActivity;
import com.dalnodor.uvs.R;
import com.dalnodor.uvs.constants.ParkingConstants.ParkingCity;
import com.dalnodor.uvs.storage.DbOperations;
import com.dalnodor.uvs.storage.ParkingStorage;

import java.util.ArrayList;
import java.util.Locale;

public class ParkingContainerFragment extends Fragment implements
        ParkingFragment.OnMessageSentListener,
        ActiveParkingFragment.OnActiveParkingFinishListener
{
    /**
     * Static, and only assigned in onResume. getTcCount and the loaders depend on it being set.
     */
    private static MainActivity mMainActivity;
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
        Bundle savedInstanceState)
    {
        View fragmentView = inflater.inflate(
            R.layout.fragment_parking_container,
            container,
            false
        );
        
        Spinner vehicleSp = (Spinner) fragmentView.findViewById(R.id.parking_spinner_vehicle);
        vehicleSp.setOnItemSelectedListener(new OnVehicleSelected());
        
        return fragmentView;
    }
    
    @Override
    public void onResume() {
        super.onResume();
        mMainActivity = (MainActivity) getActivity();
        
        // The vehicle spinner is filled and a child loaded only when DbOperations.getTcCount
        // reports a count above zero.
        if(getTcCount() > 0) {
            // Update vehicle list
            ParkingLogic.updateVehicleSpinner(mMainActivity, getView());
            
            loadParking();
        }
    }
    
    @Override
    public void onMessageSent() {
        // Called by a form child after a successful submit, once it has already stored the end
        // time and city.
        loadActiveParking();
    }
    
    @Override
    public void onActiveParkingFinish() {
        // Clearing both values first means a later loadParking sees an empty end time and shows
        // the booking form.
        ParkingStorage.clearEndTime(mMainActivity);
        ParkingStorage.clearParkingCity(mMainActivity);
        loadStandardParking();
    }
    
    private class OnVehicleSelected implements AdapterView.OnItemSelectedListener {
        public void onItemSelected(AdapterView<?> parent, View view, int pos,
            long id)
        {
            // Reads the selection from the spinner itself and persists it before reloading, so the
            // forms pick up the new vehicle through ParkingStorage.
            Spinner vehicleSp = (Spinner) getView().findViewById(R.id.parking_spinner_vehicle);
            String vehicle = vehicleSp.getSelectedItem().toString();
            ParkingStorage.setCurrentVehicle(getActivity(), vehicle);
            loadParking();
        }
        
        public void onNothingSelected(AdapterView<?> parent) {
            // Do nothing.
        }
    }
    
    /**
     * Fills the city spinner with a single disabled entry, so it works as a read-only label.
     */
    private void updateCity(String city) {
        ArrayList<String> item = new ArrayList<String>();
        item.add(city);
        
        ArrayAdapter<String> adp = new ArrayAdapter<String>(
            mMainActivity, 
            android.R.layout.simple_spinner_dropdown_item,
            item
        );
        
        Spinner sp = (Spinner) getView().findViewById(R.id.parking_container_textview_city);
        sp.setAdapter(adp);
        sp.setEnabled(false);
    }
    
    // Principles:
    // 1. Active parking takes the higher priority. If an active parking 
    // still exists, always show active parking interface.
    // 2. If a vehicle is changed (via vehicle spinner), loadParking gets 
    // called for interface update.
    
    private void loadParking() {
        String endTime = ParkingStorage.getEndTime(mMainActivity);

        // An empty end time means no session. This relies on getEndTime returning "" rather than
        // null.
        if(endTime.isEmpty()) {
            loadStandardParking();
        }
        else {
            loadActiveParking();
        }
    }
    
    private void loadStandardParking() {
        enableVehicleSpinner(true);
        
        String vehicle = ParkingStorage.getCurrentVehicle(mMainActivity);
        ArrayList<String> vehicleRecord = DbOperations.getVehicleRecordByNickname(mMainActivity, vehicle);
        // Matches by substring on the lowercased third field of the vehicle record. "abu" is
        // checked before "dub", and anything else, including no match, gets the Sharjah form. For
        // example, "Dubai" becomes "dubai" and loads the Dubai form.
        String source = vehicleRecord.get(2).toLowerCase(Locale.getDefault());
        
        if(source.contains("abu")) {
            updateCity("Abu Dhabi");
            loadParkingAdFragment();
        }
        else if(source.contains("dub")) {
            updateCity("Dubai");
            loadParkingDxbFragment();
        }
        else { // Sharjah
            updateCity("Sharjah");
            loadParkingShjFragment();
        }
    }
    
    private void loadActiveParking() {
        enableVehicleSpinner(false);

        // If the stored city equals none of the three constants, neither the city label nor the
        // child fragment is changed.
        String parkingCity = ParkingStorage.getParkingCity(mMainActivity);
        
        if(parkingCity.equals(ParkingCity.ad)) {
            updateCity("Abu Dhabi");
            loadActiveParkingAdFragment();
        } else if (parkingCity.equals(ParkingCity.dxb)) {
            updateCity("Dubai");
            loadActiveParkingDxbFragment();
        }
        else if(parkingCity.equals(ParkingCity.shj)) {
            updateCity("Sharjah");
            loadActiveParkingShjFragment();
        }
    }
    
    /*
     * Parking UI handlers 
     */
    private void loadParkingAdFragment() {
        Fragment parkingAd = new ParkingAdFragment();
        // replace drops whichever child currently sits in the container, so only one parking
        // screen is shown at a time.
        getChildFragmentManager()
            .beginTransaction()
            .replace(R.id.parking_container, parkingAd)
            .commit();
    }
    
    private void loadParkingDxbFragment() {
        Fragment parkingDxb = new ParkingDxbFragment();
        getChildFragmentManager()
            .beginTransaction()
            .replace(R.id.parking_container, parkingDxb)
            .commit();
    }
    
    private void loadParkingShjFragment() {
        Fragment parkingShj = new ParkingShjFragment();
        getChildFragmentManager()
            .beginTransaction()
            .replace(R.id.parking_container, parkingShj)
            .commit();
    }
    
    /*
     * Active parking UI handlers
     */
    
    private void loadActiveParkingAdFragment() {
        Fragment activeParkingAd = new ActiveParkingAdFragment();
        getChildFragmentManager()
            .beginTransaction()
            .replace(R.id.parking_container, activeParkingAd)
            .commit();
    }
    
    private void loadActiveParkingDxbFragment() {
        Fragment activeParkingDxb = new ActiveParkingDxbFragment();
        getChildFragmentManager()
            .beginTransaction()
            .replace(R.id.parking_container, activeParkingDxb)
            .commit();
    }
    
    private void loadActiveParkingShjFragment() {
        Fragment activeParkingShj = new ActiveParkingShjFragment();
        getChildFragmentManager()
            .beginTransaction()
            .replace(R.id.parking_container, activeParkingShj)
            .commit();
    }
    
    private static int getTcCount() {
        // Needs mMainActivity, so it is only valid after onResume has assigned it.
        int tcCount = DbOperations.getTcCount(mMainActivity.getApplicationContext());
        
        return tcCount;
    }
    
    private void enableVehicleSpinner(boolean b) {
        Spinner sp = (Spinner) getView().findViewById(R.id.parking_spinner_vehicle);
        // Disabled while a session is active, so the vehicle cannot be switched mid-session.
        sp.setEnabled(b);
    }
}
