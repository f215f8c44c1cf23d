/*
 * Shows how many stored fines there are, and how many of them are locked, for all vehicles or for
 * the one picked in a spinner, and refreshes the fines from one of two online sources. On each
 * resume it reads the fines from DbOperations into mFineList, rebuilds the spinner from
 * MainActivity.mVehicles and redraws the counts, then starts a refresh if vehicles exist. A
 * refresh either scrapes one page through FinesMoiScrapper, which answers on FinesJsInterface, or
 * runs GetFinesTask over every code. Both paths replace the stored fines, update mFineList and
 * show the refresh image again. The View Fines button opens FineListActivity for the current
 * selection.
 */
package com.dalnodor.uvs.fines;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.dalnodor.AndroidHeadlessBrowser.JavaScriptInterface;
import com.dalnodor.uvs.MainActivity;
import com.dalnodor.uvs.MiniLib;
import com.dalnodor.uvs.R;
import com.dalnodor.uvs.storage.DbOperations;
import com.dalnodor.uvs.task.TaskHelper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

public class FinesActiveFragment extends Fragment {

    // FIELDS
    //////////////////////////////////////////////////////////////////////////
    private View mFinesView;

    /**
     * Set in onStart, so everything that uses it, including onResume and the GetFinesTask
     * constructor, must run after onStart.
     */
    public MainActivity mMainActivity; 
    /**
     * Holds "All" or a vehicle nickname as shown in the spinner; updateFinesIndicators and
     * viewFines filter by it.
     */
    private String mCurrentVehicle;
    /**
     * Null until the first onResume, then replaced as a whole by setFineList. Each row is a map
     * keyed like the output of fineArrayListToMapList.
     */
    private ArrayList<Map<String,String>> mFineList;
    
    /**
     * Request code passed to startActivityForResult when opening FineListActivity.
     */
    private static final int CID_START_FINES_LIST_ACTIVITY = 17001;
    
    
    // VIEWS
    //////////////////////////////////////////////////////////////////////////
    // On Create View
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View finesView = inflater.inflate(R.layout.fragment_fines_main, container, false);
        // Kept so the helpers can find views after onCreateView returns; initializeViews depends
        // on it being set first.
        mFinesView = finesView;
        initializeViews();
        
        return finesView;
	}

	// Fragment is starting
	@Override
	public void onStart() {
		super.onStart();
		
		mMainActivity = (MainActivity) getActivity();
		// Every start resets the selection to "All", and updateVehicleSpinner in onResume then
		// selects position 0 to match.
		setCurrentVehicle("All");
	}
	
	// Fragment is ready to be displayed
	@Override
	public void onResume() {
		super.onResume();
		
		// Load fines from database 
		ArrayList<Map<String,String>> fineList = DbOperations.getFineList(mMainActivity.getApplicationContext(), "All");
		// The database copy is shown first so the counts appear while a network refresh runs.
		setFineList(fineList);
		
		updateVehicleSpinner();
		updateFinesIndicators();

		
		// Get a fresh copy of fines
		if (mMainActivity.mVehicles.size() != 0) {
			getFreshFines();
		}
	}
	
    // Initialize all views
    private void initializeViews() {
    	// Initialize Spinner
		Spinner vehicleSpinner = (Spinner) mFinesView.findViewById(R.id.fines_spinner_vehicle);
		vehicleSpinner.setOnItemSelectedListener(new VehicleSpinnerOnItemSelectedListener());
		
    	// Initialize View Fines Button
        Button viewFinesButton = (Button) mFinesView.findViewById(R.id.fines_button_view_fines);
        viewFinesButton.setOnClickListener(new ViewFinesButtonClickListener());
        
    	// Initialize Refresh Image
        ImageView refreshImageView = (ImageView) mFinesView.findViewById(R.id.fines_refresh);
        refreshImageView.setOnClickListener(new RefreshImageClickListener());
    }
    
    
    // UTILITY METHODS
    //////////////////////////////////////////////////////////////////////////
    // GET FRESH FINES
	private void getFreshFines() {
		// The refresh image doubles as a busy indicator. It is hidden here and shown again on the
		// paths below, either directly or from the scraper callbacks or
		// GetFinesTask.onPostExecute, so it can't be tapped for a second refresh in between.
		enableRefreshImage(false);
		
		ArrayList<String> tcList = DbOperations.getTcList(mMainActivity.getApplicationContext());
		if (tcList.isEmpty()) {
			enableRefreshImage(true);
		} else {
			boolean networkConnected = MiniLib.isNetworkConnected(mMainActivity);
			if (!networkConnected) {
				MiniLib.showMessage(mMainActivity, "No internet connection detected");
				enableRefreshImage(true);
			} else {
				// 8-digit codes are Dubai traffic codes
				if (tcList.get(0).length() == 8) {
					getDubaiFreshFines(tcList);
				} else {
					getMoiFreshFines(tcList);
				}
			}
		}
	}
    
    /**
     * Only the first code is looked up, and the answer arrives later on FinesJsInterface, not as a
     * return value.
     */
    private void getMoiFreshFines(ArrayList<String> tcList) {
		JavaScriptInterface javaScriptInterface = new FinesJsInterface();
		FinesMoiScrapper.initMoiScrapper(mMainActivity.getApplicationContext(), javaScriptInterface);
		FinesMoiScrapper.getFines(tcList.get(0));
	}

	// GET DUBAI FINES
	private void getDubaiFreshFines(ArrayList<String> tcList) {
		// All codes go to one task, which fetches them one after another in doInBackground.
		String[] tcListArray = tcList.toArray(new String[tcList.size()]);
		GetFinesTask getFinesTask = new GetFinesTask(this);
		getFinesTask.execute(tcListArray);
	}
	
	// UPDATE FINES INDICATORS
	private void updateFinesIndicators() {
		// Null means onResume has not loaded anything yet, so the counters keep the text from the
		// layout.
		if (mFineList != null) {
			int finesCount = 0;
			int lockedFinesCount = 0;
			String currentVehicle = getCurrentVehicle();
			
			// "All" is the first spinner entry, added by updateVehicleSpinner; it is not a stored
			// vehicle.
			if (currentVehicle.equals("All")) {
				finesCount = mFineList.size();
				for (int i=0; i<mFineList.size(); i++) {
					if (mFineList.get(i).get("lock_status").equals("y")) {
						lockedFinesCount += 1;
					}
				}
			} else {
				// The first field of the record is compared with each fine's "plate_number", so
				// fines are matched by plate, not by nickname. For example, with three fines of
				// which two have that plate and one of those two has lock_status "y", the counters
				// show 2 and 1.
				ArrayList<String> vehicle = DbOperations.getVehicleRecordByNickname(mMainActivity.getApplicationContext(), currentVehicle);
				String plateNo;
				for (int i=0; i<mFineList.size(); i++) {
					plateNo = mFineList.get(i).get("plate_number");
					if (vehicle.get(0).equals(plateNo)) {
						finesCount += 1;
						if (mFineList.get(i).get("lock_status").equals("y")) {
							lockedFinesCount += 1;
						}
					}
				}
			}
			
			TextView finesCountTextView = (TextView) mFinesView.findViewById(R.id.fines_textview_count);
			finesCountTextView.setText(String.valueOf(finesCount));
			
			TextView lockedFinesCountTextView = (TextView) mFinesView.findViewById(R.id.fines_textview_locked_count);
			lockedFinesCountTextView.setText(String.valueOf(lockedFinesCount));
		}	
	}	
	
	// PREPARE VEHICLE SPINNER
	private void updateVehicleSpinner() {
		// Copied so that inserting "All" leaves MainActivity's list unchanged.
		ArrayList<String> vehicles = new ArrayList<String>(mMainActivity.mVehicles);
		int size = vehicles.size();	
		// With no vehicles, the spinner keeps whatever adapter it had.
		if (size > 0) {
			vehicles.add(0, "All");
			ArrayAdapter<String> vehicleAdapter = new ArrayAdapter<String>(mMainActivity, android.R.layout.simple_spinner_dropdown_item, vehicles);
			Spinner vehicleSpinner = (Spinner) mFinesView.findViewById(R.id.fines_spinner_vehicle);
			vehicleSpinner.setAdapter(vehicleAdapter);

			// Set spinner selection
			String currentVehicle = getCurrentVehicle();			
			// For example, vehicles [A, B] become [All, A, B]. A current vehicle of "B" selects
			// position 2, and a nickname that is not in the list selects position 0.
			int currentVehiclePosition = vehicles.indexOf(currentVehicle);
			if (currentVehiclePosition == -1) {
				vehicleSpinner.setSelection(0);
			} else {
				vehicleSpinner.setSelection(currentVehiclePosition);
			}
		}
	} 
	
	// VIEW FINES
	private void viewFines() {
		// An empty list still gets through here; the button listener is what stops a zero count.
		if (mFineList == null) {
			MiniLib.showMessage(mMainActivity, "No fines to view.");
		} else {
			String currentVehicle = getCurrentVehicle();
			Intent intent = new Intent(mMainActivity, FineListActivity.class);
			intent.putExtra("current_vehicle", currentVehicle);
			// Started from the fragment, so a result returns to this fragment with this request
			// code.
			this.startActivityForResult(intent, CID_START_FINES_LIST_ACTIVITY);
		}
	}

	// ENABLE REFRESH IMAGE
	private void enableRefreshImage(boolean enable) {
		// GONE rather than INVISIBLE, so the hidden image takes no space and gets no clicks.
		ImageView refreshImageView = (ImageView) mFinesView.findViewById(R.id.fines_refresh);		
		if (enable) {
			refreshImageView.setVisibility(View.VISIBLE);
		} else {
			refreshImageView.setVisibility(View.GONE);
		}
	}

	// Getter & Setters
	private String getCurrentVehicle() {
		return mCurrentVehicle;
	}
	
	private void setCurrentVehicle(String currentVehicle) {
		this.mCurrentVehicle = currentVehicle;
	}
	
	private void setFineList(ArrayList<Map<String, String>> fineList) {
		this.mFineList = fineList;
	}

	// INTERFACES METHODS  & INNER CLASSES
    //////////////////////////////////////////////////////////////////////////
	// ViewFinesButtonClickListener
	private class ViewFinesButtonClickListener implements View.OnClickListener {

		@Override
		public void onClick(View view) {
			// The count is read back from the on-screen counter, so it follows the spinner filter.
			// It relies on updateFinesIndicators having written a number there.
			TextView finesCountTextView = (TextView) mFinesView.findViewById(R.id.fines_textview_count);
			String finesCountString = finesCountTextView.getText().toString();
			int finesCountInt = Integer.parseInt(finesCountString);
			if (finesCountInt > 0) {
				viewFines();
			} else {
				MiniLib.showMessage(mMainActivity, "No fines to view");
			}
		}
		
	}
	
	// Refresh Image OnClick
	private class RefreshImageClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			getFreshFines();
			
		}
		
	}
	
	
	// VehicleSpinnerOnItemSelectedListener
	private class VehicleSpinnerOnItemSelectedListener implements AdapterView.OnItemSelectedListener {
		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			if (parent.getId() == R.id.fines_spinner_vehicle) {
				// The selected row's text is the list entry itself, "All" or a nickname. It
				// becomes the filter, and the counts are redrawn without any database or network
				// access.
				TextView selectedTextView = (TextView) view;
				String selectedString = selectedTextView.getText().toString();
				setCurrentVehicle(selectedString);
				updateFinesIndicators();
			}				
		}

		@Override
		public void onNothingSelected(AdapterView<?> arg0) {
		}
		
	}

	
	// FinesJsInterface
	private class FinesJsInterface extends JavaScriptInterface {
		
		/**
		 * The headless browser's script bridge calls this. Methods marked JavascriptInterface run
		 * on a WebView background thread, so the database and field work happens here and the view
		 * updates are posted with runOnUiThread.
		 */
		@Override
		@JavascriptInterface
		public void processHtml(String html) {
			// The scraper script sends empty html when the no-tickets label is present. Parsing
			// is then skipped and the stored fines are cleared.
			boolean empty = html.trim().isEmpty();
			if (!empty) {
				Elements fineElements = getGeneralFineRecords(html);
				ArrayList<ArrayList<String>> finesList = getGeneralFineDetailsList(fineElements);
				// Each row becomes a map keyed with the names that updateFinesIndicators and
				// FineListActivity read.
				ArrayList<Map<String, String>> fineMaps = fineArrayListToMapList(finesList);

				// set database to new fines
				DbOperations.clearFines(mMainActivity.getApplicationContext());
				DbOperations.addFineList(mMainActivity.getApplicationContext(), fineMaps);
				
				// set fine list
				setFineList(fineMaps);
			} else {
				DbOperations.clearFines(mMainActivity.getApplicationContext());
				setFineList(new ArrayList<Map<String, String>>());
			}

			
			// Views may only be touched on the UI thread; the counters are redrawn from the new
			// mFineList.
			mMainActivity.runOnUiThread(new Runnable() {
		        @Override
		        public void run() {
		    		enableRefreshImage(true);
		    		updateFinesIndicators();
		        }
		    });
		}
		
		@Override
		@JavascriptInterface
		public void processError(){
			// The stored fines and mFineList stay as they were, so the counters redraw the old
			// data.
			MiniLib.showMessage(mMainActivity, "Error getting fines.");
			
			mMainActivity.runOnUiThread(new Runnable() {
		        @Override
		        public void run() {
		    		enableRefreshImage(true);
		    		updateFinesIndicators();
		        }
		    });
		}
		
		@Override
		@JavascriptInterface
		public void processTimeout() {
			MiniLib.showMessage(mMainActivity, "Couldn't get fines. Ministry of Interior Traffic e-Services is down.");
			
			mMainActivity.runOnUiThread(new Runnable() {
		        @Override
		        public void run() {
		    		enableRefreshImage(true);
		    		updateFinesIndicators();
		        }
		    });
		}
		
		// PROCESS HTML
		///////////////////////////////////////////////////////////////
		// FINES PROCESSOR
		private Elements getGeneralFineRecords(String html) {
			Document doc = Jsoup.parse(html);
			// Rows are collected by class, all "gridViewDataRow" rows before all
			// "gridViewAlternative" rows. When the two classes alternate on the page, the result
			// is grouped by class rather than in page order.
			Elements fines = doc.getElementsByClass("gridViewDataRow");
			fines.addAll(doc.getElementsByClass("gridViewAlternative"));
			return fines;
		}
		
		// Skips the checkbox, 4th, 5th and last columns
		private ArrayList<ArrayList<String>> getGeneralFineDetailsList(Elements fines) {
			ArrayList<ArrayList<String>> finesList = new ArrayList<ArrayList<String>>();
			for (int i=0; i<fines.size(); i++) {
				// For example, a row with ten cells gives the lock status plus cells 1, 2, 3, 6, 7
				// and 8, which is seven values matching the indexes 0 to 6 that
				// fineArrayListToMapList reads; the final cell is never read. With fewer cells the
				// list comes out short and fineArrayListToMapList throws
				// IndexOutOfBoundsException, and extra cells add values it ignores.
				Elements fineDetails = fines.get(i).getElementsByTag("td");
				Elements checkbox = fineDetails.get(0).getElementsByTag("input");
				ArrayList<String> fineDetailsList = new ArrayList<String>();
				fineDetailsList.add(getGeneralFineLockStatus(checkbox));
				for (int j=1; j<fineDetails.size()-1; j++) {
					if (j != 4 && j != 5) {
						fineDetailsList.add(fineDetails.get(j).text());
					}
				}
				finesList.add(fineDetailsList);
			}
			
			return finesList;
		}
		
		// A fine without a checkbox is locked
		private String getGeneralFineLockStatus(Elements checkbox) {
			String lockStatus;
			
			// Returns "n" when the first cell holds an input element and "y" when it holds none.
			if (checkbox.size() > 0) {
				lockStatus = "n";
			} else {
				lockStatus = "y";
			}
			
			return lockStatus;
		}
		
		private ArrayList<Map<String,String>> fineArrayListToMapList(ArrayList<ArrayList<String>> finesList) {
			ArrayList<Map<String,String>> fines = new ArrayList<Map<String,String>>();
			for (int i=0; i<finesList.size(); i++) {
				ArrayList<String> fine = finesList.get(i);
				Map<String,String> fineMap = new HashMap<String, String>();
				// The position in the detail list fixes the key: 0 is the lock status and 1 to 6
				// are the kept cells in page order.
				fineMap.put("lock_status", fine.get(0));
				fineMap.put("fine_number", fine.get(1));
				fineMap.put("date", fine.get(2));
				fineMap.put("source", fine.get(3));
				fineMap.put("fine_discounted_cost", fine.get(4));
				fineMap.put("black_points", fine.get(5));
				fineMap.put("plate_number", fine.get(6));
				fines.add(fineMap);
			}
			
			return fines;
		}
		
	}
	
	// GetFinesTask
	public static class GetFinesTask extends AsyncTask<String, Void, ArrayList<ArrayList<String>>> {

		/**
		 * The weak reference lets the fragment be collected while the task runs; both task methods
		 * check it before use.
		 */
		WeakReference<FinesActiveFragment> mFinesActiveFragmentWeakRef;

		Context mAppContext;
		final TaskHelper mTaskHelper;
		
		  public GetFinesTask(FinesActiveFragment finesFragment) {
			  mFinesActiveFragmentWeakRef = new WeakReference<FinesActiveFragment>(finesFragment);
			  mTaskHelper = new TaskHelper();
			  // Reads mMainActivity, so the task must be built after onStart. The application
			  // context is kept because it outlives the activity.
			  mAppContext = finesFragment.mMainActivity.getApplicationContext();
		  }
	    
		@Override
		protected ArrayList<ArrayList<String>> doInBackground(String... tcNo) {
			// A fragment that is already gone gets nothing, as in onPostExecute.
			FinesActiveFragment finesActiveFragment = mFinesActiveFragmentWeakRef.get();
			// A collected fragment or a missing connection gives null, the same result as a failed
			// fetch.
			boolean networkConnected = finesActiveFragment != null && MiniLib.isNetworkConnected(finesActiveFragment.mMainActivity);
			
			if (networkConnected) {
				ArrayList<String> tcList = new ArrayList<String>();
				for (int i=0; i<tcNo.length; i++) {
					tcList.add(tcNo[i]);
				}

				ArrayList<ArrayList<String>> finesList = new ArrayList<ArrayList<String>>();
				String tcNoString;
				ArrayList<ArrayList<String>> finesListDubai;
				// Codes are fetched in order and their fines joined. If any fetch returns null the
				// whole result is null, so with three codes where the second fails, the fines from
				// the first are dropped too.
				for (int i=0; i<tcList.size(); i++) {
					tcNoString = tcList.get(i);
					finesListDubai = FinesRtaScrapper.getDubaiFines(tcNoString, mAppContext);
					if (finesListDubai == null) {
						return null;
					} else {
						finesList.addAll(finesListDubai);
					}
				}
				
				return finesList;
				
			} else {
				return null;
			}
		}
		
		@Override
		protected void onPostExecute(ArrayList<ArrayList<String>> finesList) {
			
			//get a strong reference to the fragment
			FinesActiveFragment finesActiveFragment = mFinesActiveFragmentWeakRef.get();
			
			// If the fragment is gone, nothing is saved and the fetched fines are discarded.
			if (finesActiveFragment == null) {
				// Nothing to do here
			} else {
		  		finesActiveFragment.enableRefreshImage(true);
		  		
		        ArrayList<Map<String, String>> fines;
		        if (finesList == null) {
		        	fines = null;
		        } else {
		        	fines = FinesRtaScrapper.fineArrayListToMapList(finesList);
		        }
		        // A failed fetch leaves the database untouched and reloads the stored fines, so
		        // the counters show the last saved state.
		        if (fines == null) {
		        	finesActiveFragment.setFineList(DbOperations.getFineList(mAppContext, "All"));
		        	finesActiveFragment.updateFinesIndicators();
		        } else {
			        // A successful fetch replaces every stored fine, even with an empty list when
			        // no code has fines.
			        DbOperations.clearFines(mAppContext);
			        DbOperations.addFineList(mAppContext, fines);
			        finesActiveFragment.setFineList(fines);
			        finesActiveFragment.updateFinesIndicators();
		        }
			}
			

		}
		
	    
	}	
}
