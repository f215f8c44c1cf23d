/*
 * Runs AddTcLoadingActivity against the headless browser, whose WebView is Robolectric's shadow:
 * the page load, the script injected when the page finishes, the page script's callbacks through
 * HTMLOUT, and the end status each path reports. The status is read from the finishing activity's
 * result intent under "end_status". The last test checks AddTcDbHelper's return codes and table
 * clearing directly.
 */
package com.dalnodor.uvs.addtc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.webkit.WebView;

import com.dalnodor.AndroidHeadlessBrowser.HeadlessBrowser;
import com.dalnodor.AndroidHeadlessBrowser.JavaScriptInterface;
import com.dalnodor.uvs.AppTest;
import com.dalnodor.uvs.constants.AddTcConstants.GeneralTcReturnCode;
import com.dalnodor.uvs.storage.DbOperations;
import com.dalnodor.uvs.storage.UvsDbHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

public class AddTcLoadingActivityTest extends AppTest {

    /**
     * A header row, then a gridViewDataRow and a gridViewAlternative row; the test expects both
     * data rows stored and no header.
     */
    private static final String VEHICLE_TABLE = "<table id=\"ctl00_ContentPlaceHolder1_gvVehicleInfo\">"
            + "<tr><th>Plate</th><th>Category</th><th>Source</th><th>Kind</th><th>Expiry</th></tr>"
            + "<tr class=\"gridViewDataRow\"><td>A12345</td><td>PRIVATE</td><td>DUBAI</td><td>Light</td><td>01/02/2027</td></tr>"
            + "<tr class=\"gridViewAlternative\"><td>B555</td><td>PRIVATE</td><td>ABU DHABI</td><td>Light</td><td>03/04/2027</td></tr>"
            + "</table>";

    private static ActivityController<AddTcLoadingActivity> startLoading(String tc) {
        // The "tc_number" key is the one MainActivity puts on its intent.
        Intent intent = new Intent(app(), AddTcLoadingActivity.class).putExtra("tc_number", tc);
        return Robolectric.buildActivity(AddTcLoadingActivity.class, intent).setup();
    }

    private static GeneralTcReturnCode endStatus(Activity activity) {
        // Checking isFinishing first ensures the status came from a path that ended the screen.
        assertTrue(activity.isFinishing());
        return (GeneralTcReturnCode) shadowOf(activity).getResultIntent().getSerializableExtra("end_status");
    }

    @Test
    public void storesTheVehiclesOfTheTrafficCodeNamedByTheirPlates() throws InterruptedException {
        // An earlier code and vehicle; afterwards only the new code and its vehicles remain, so
        // the tables are cleared before the add.
        storeTc("7654321", new String[] {"Z1", "PRIVATE", "DUBAI", "Light", "01/01/2026"});
        // A plain activity, never set up, serves only as the context for storing the ID.
        AddTcStorage.setEmiratesID(Robolectric.buildActivity(Activity.class).get(), "784-1980-1234567-1");
        ActivityController<AddTcLoadingActivity> loading = startLoading("1234567");
        Activity activity = loading.get();

        WebView webView = ReflectionHelpers.getField(AddTcMoiScrapper.getHeadlessBrowser(), "mBrowser");
        ShadowWebView page = shadowOf(webView);
        assertEquals("https://es.adpolice.gov.ae/trafficservices/PublicServices/RegisteredVehicles.aspx?Culture=en",
                page.getLastLoadedUrl());
        // The shadow fires no page events, so onPageFinished is called by hand; the browser
        // answers by loading its script as a javascript: URL.
        page.getWebViewClient().onPageFinished(webView, page.getLastLoadedUrl());
        assertTrue(page.getLastLoadedUrl().startsWith("javascript:var tcInput"));

        JavaScriptInterface script = pageScriptTarget(AddTcMoiScrapper.getHeadlessBrowser());
        // The interface hands the page script the traffic code and the stored ID.
        assertEquals("1234567", ReflectionHelpers.callInstanceMethod(script, "getTc"));
        assertEquals("784-1980-1234567-1", ReflectionHelpers.callInstanceMethod(script, "getEmiratesID"));
        // The page calls back on the WebView's bridge thread.
        Thread bridge = new Thread(() -> script.processHtml(VEHICLE_TABLE));
        bridge.start();
        // join waits until processHtml has returned, so the idle below runs everything it posted
        // to the UI thread.
        bridge.join();
        idle();

        assertEquals("[1234567]", DbOperations.getTcList(app()).toString());
        assertEquals("[A12345, B555]", DbOperations.getNicknameList(app()).toString());
        // The last cell is the traffic code the vehicle belongs to.
        assertEquals("[A12345, PRIVATE, DUBAI, Light, 01/02/2027, 1234567]",
                DbOperations.getVehicleRecordByNickname(app(), "A12345").toString());

        // After storing, the activity shows this prompt instead of finishing.
        AlertDialog prompt = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // Leaving and coming back to the prompt loads no page again.
        HeadlessBrowser browser = AddTcMoiScrapper.getHeadlessBrowser();
        // A full stop and restart keeps both the browser instance and the open prompt.
        loading.pause().stop().restart().start().resume();
        assertSame(browser, AddTcMoiScrapper.getHeadlessBrowser());
        assertSame(prompt, ShadowAlertDialog.getLatestDialog());
        // Dismissing the prompt with its negative button ends the screen with SUCCESS.
        prompt.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals(GeneralTcReturnCode.SUCCESS, endStatus(activity));
    }

    @Test
    public void endsWithErrorTimeoutOrNoInternet() {
        Activity failed = startLoading("1234567").get();
        JavaScriptInterface script = pageScriptTarget(AddTcMoiScrapper.getHeadlessBrowser());
        // processError alone ends the screen with ERROR; no page event is needed.
        script.processError();
        assertEquals(GeneralTcReturnCode.ERROR, endStatus(failed));

        // The browser's timer runs out before the page finishes: the page then reports a timeout.
        Activity timedOut = startLoading("1234567").get();
        WebView webView = ReflectionHelpers.getField(AddTcMoiScrapper.getHeadlessBrowser(), "mBrowser");
        // With AppTest's zero timeout, running the queued work lets the browser's timer expire
        // before the page finishes.
        runBackgroundWork();
        // A page finishing after expiry loads the timeout callback instead of the scrape script.
        shadowOf(webView).getWebViewClient().onPageFinished(webView, "");
        assertEquals("javascript:HTMLOUT.processTimeout();", shadowOf(webView).getLastLoadedUrl());
        ((JavaScriptInterface) pageScriptTarget(AddTcMoiScrapper.getHeadlessBrowser())).processTimeout();
        assertEquals(GeneralTcReturnCode.TIMEOUT, endStatus(timedOut));
        // Run again, the browser runs the page's script once the page finishes.
        AddTcMoiScrapper.getHeadlessBrowser().runScrapper();
        shadowOf(webView).getWebViewClient().onPageFinished(webView, "");
        assertTrue(shadowOf(webView).getLastLoadedUrl().startsWith("javascript:var tcInput"));

        ConnectivityManager connectivity = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the activity ends at start with NO_INTERNET and a toast, before
        // any page loads.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        Activity offline = startLoading("1234567").get();
        assertEquals(GeneralTcReturnCode.NO_INTERNET, endStatus(offline));
        assertEquals("No internet connection detected", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void addTcRefusesAStoredTrafficCode() {
        AddTcDbHelper.setDbHelper(new UvsDbHelper(app()));
        // 0 for a new code, 1 for the same code again.
        assertEquals(0, AddTcDbHelper.addTc("1234567"));
        assertEquals(1, AddTcDbHelper.addTc("1234567"));
        // Empties the fine, vehicle and traffic code tables.
        AddTcDbHelper.clearTablesForNewTc();
        assertEquals(0, DbOperations.getTcCount(app()));
    }
}
