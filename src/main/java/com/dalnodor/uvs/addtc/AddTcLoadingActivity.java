/*
 * Screen that adds a TC number. On its first resume it reads the number from the starting intent,
 * checks the network and starts a headless page scrape; the injected script calls back into the
 * inner bridge class. The bridge parses the returned vehicle table, rebuilds the add-TC tables
 * through AddTcDbHelper and, for a new TC, asks on the UI thread whether to set nicknames. Every
 * outcome finishes through endActivity as a GeneralTcReturnCode, and static fields carry the TC
 * number, activity and database helper to the bridge.
 */
package com.dalnodor.uvs.addtc;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.JavascriptInterface;

import com.google.analytics.tracking.android.EasyTracker;
import com.dalnodor.AndroidHeadlessBrowser.JavaScriptInterface;
import com.dalnodor.uvs.MiniLib;
import com.dalnodor.uvs.R;
import com.dalnodor.uvs.constants.AddTcConstants;
import com.dalnodor.uvs.constants.AddTcConstants.GeneralTcReturnCode;
import com.dalnodor.uvs.nicknames.NicknamesActivity;
import com.dalnodor.uvs.storage.UvsDbHelper;

import java.util.ArrayList;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

public class AddTcLoadingActivity extends Activity
{
    /**
     * Request code that lets onActivityResult recognise the return from NicknamesActivity.
     */
    private static final int CID_ADD_NICKNAMES_ACTIVITY = 15002;

    /**
     * Static so the inner bridge, called from the page's thread, reads the same TC number,
     * activity and helper that the lifecycle methods set.
     */
    private static String mTc;
    private static Activity mActivity;
    private static UvsDbHelper mDbHelper;
    private static boolean mResumedFromActivityResult;
    /**
     * Set when this screen starts its scrape, so leaving and returning starts no second one.
     */
    private boolean mScrapeStarted;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_tc_loading);
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        // Reset on every start. onActivityResult sets it again when coming back from the nicknames
        // screen, so that resume starts no new scrape.
        mResumedFromActivityResult = false;
        // A fresh helper each start; processHtml hands it to AddTcDbHelper before any table work.
        mDbHelper = new UvsDbHelper(getApplicationContext());
        EasyTracker.getInstance(this).activityStart(this);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Refreshed on each resume because the bridge and processGeneralTc show messages against
        // this activity.
        mActivity = this;
        if (!mResumedFromActivityResult && !mScrapeStarted)
        {
            mScrapeStarted = true;
            // Read on the first resume. It is null if the caller put no "tc_number" extra.
            mTc = getIntent().getStringExtra("tc_number");
            processGeneralTc();
        }
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        EasyTracker.getInstance(this).activityStop(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == CID_ADD_NICKNAMES_ACTIVITY)
        {
            // Set before finishing so the resume that follows the result does not begin another
            // scrape.
            mResumedFromActivityResult = true;
            endActivity(AddTcConstants.GeneralTcReturnCode.SUCCESS);
        }
    }

    private void processGeneralTc()
    {
        // The injected script reaches this object's methods, so it must be registered before the
        // scrape starts.
        JavaScriptInterface javaScriptInterface = new RegisteredVehiclesJsInterface();
        AddTcMoiScrapper.initMoiScrapper(getApplicationContext(), javaScriptInterface);
        // Without a connection the scrape is never started and the screen ends at once with
        // NO_INTERNET.
        boolean networkConnected = MiniLib.isNetworkConnected(mActivity);
        if (!networkConnected)
        {
            MiniLib.showMessage(mActivity, "No internet connection detected");
            endActivity(GeneralTcReturnCode.NO_INTERNET);
        }
        else
            AddTcMoiScrapper.getRegisteredVehicles();
    }

    private class RegisteredVehiclesJsInterface extends JavaScriptInterface
    {
        @Override
        @JavascriptInterface
        public void processHtml(String html)
        {
            ArrayList<ArrayList<String>> vehicleList = getVehicleList(html);
            AddTcDbHelper.setDbHelper(mDbHelper);
            // Tables are cleared before addTc, so only the vehicles of this TC remain afterwards.
            AddTcDbHelper.clearTablesForNewTc();
            // The branches below treat 0 as newly added, 1 as already stored and -1 as a database
            // failure.
            int returnCode = AddTcDbHelper.addTc(mTc);

            // Vehicles and default nicknames are written only when the TC itself was added.
            if (returnCode == 0)
            {
                AddTcDbHelper.addVehicles(vehicleList, mTc);
                AddTcDbHelper.setDefaultNicknames(vehicleList);
                // The page calls this on its bridge thread; the dialog is shown on the UI thread.
                runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        promptForNicknames();
                    }
                });
            }
            else if (returnCode == 1)
            {
                MiniLib.showMessage(mActivity, "TC number already exist");
                endActivity(GeneralTcReturnCode.TC_EXISTS);
            }
            else if (returnCode == -1)
            {
                MiniLib.showMessage(mActivity, "Adding TC failed, please try again.");
                endActivity(GeneralTcReturnCode.DB_FAILURE);
            }
        }

        @Override
        @JavascriptInterface
        public void processError()
        {
            MiniLib.showMessage(mActivity, "Invalid Emirate ID or there are no registered vehicles under this TC.");
            endActivity(GeneralTcReturnCode.ERROR);
        }

        @Override
        @JavascriptInterface
        public void processTimeout()
        {
            MiniLib.showMessage(mActivity, "Ministry of Interior Traffic e-Services is down. Please try again later.");
            endActivity(GeneralTcReturnCode.TIMEOUT);
        }

        /**
         * Read by the script to fill the TC field of the form.
         */
        @JavascriptInterface
        public String getTc()
        {
            return mTc;
        }

        /**
         * Read by the script to fill the ID field; it is the stored preference value, or "" if
         * none was saved.
         */
        @JavascriptInterface
        public String getEmiratesID()
        {
            return AddTcStorage.getEmiratesID(mActivity);
        }

        /**
         * The html is the outerHTML of the results table sent by the script; rows are collected
         * and split into five-cell lists.
         */
        private ArrayList<ArrayList<String>> getVehicleList(String html)
        {
            Document document = Jsoup.parse(html);
            Elements vehicleElements = AddTcMoiScrapper.getVehicleRows(document);
            ArrayList<ArrayList<String>> vehicleList = AddTcMoiScrapper.getVehicleList(vehicleElements);
            return vehicleList;
        }
    }

    /**
     * Both buttons end in SUCCESS: the positive one first goes through NicknamesActivity, whose
     * result triggers the finish in onActivityResult.
     */
    private void promptForNicknames()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.add_tc_nicknames_dialog_title);
        builder.setPositiveButton(R.string.add_tc_nicknames_dialog_positive, new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int id)
            {
                startNicknamesActivity();
            }
        });
        builder.setNegativeButton(R.string.add_tc_nicknames_dialog_negative, new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int id)
            {
                endActivity(AddTcConstants.GeneralTcReturnCode.SUCCESS);
            }
        });
        builder.show();
    }

    /**
     * The result code is always RESULT_OK, even on failure; callers must read the "end_status"
     * extra to learn the outcome.
     */
    private void endActivity(GeneralTcReturnCode generalTcReturnCode)
    {
        Intent intent = new Intent();
        intent.putExtra("end_status", generalTcReturnCode);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    private void startNicknamesActivity()
    {
        Intent intent = new Intent(this, NicknamesActivity.class);
        startActivityForResult(intent, CID_ADD_NICKNAMES_ACTIVITY);
    }
}
