/*
 * Base for the app's Robolectric tests. Before each test it routes every AsyncTask into a list
 * instead of running it and sets the headless browser's timeout to zero. runBackgroundWork later
 * runs the list in order and idles the main looper, so results posted back to the UI thread arrive
 * before checks. The other helpers read views, seed the database through AddTcDbHelper, and reach
 * the WebView inside a HeadlessBrowser by reflection.
 */
package com.dalnodor.uvs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.TextView;

import com.dalnodor.AndroidHeadlessBrowser.HeadlessBrowser;
import com.dalnodor.uvs.addtc.AddTcDbHelper;
import com.dalnodor.uvs.storage.UvsDbHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

/** What the app's tests share: background work held until run, stored data, the played page. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    /** AsyncTasks wait here until runBackgroundWork; a browser's timer then ends at once. */
    private final List<Runnable> backgroundWork = new ArrayList<>();

    @Before
    public void holdBackgroundWork() {
        // The executor only appends each task, so nothing queued runs until runBackgroundWork.
        ShadowPausedAsyncTask.overrideExecutor(backgroundWork::add);
        HeadlessBrowser.setBrowserTimoutInSeconds(0);
    }

    protected void runBackgroundWork() {
        // Loops until empty rather than walking the list once, since a task run here may queue
        // more work; removing index 0 keeps submission order.
        while (!backgroundWork.isEmpty()) {
            backgroundWork.remove(0).run();
        }
        // Idling afterwards delivers what the tasks posted to the main looper, such as
        // onPostExecute.
        idle();
    }

    protected static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected static void idle() {
        // Runs every task on the main looper that is already due, then returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Stores a traffic code and its vehicles as the add-traffic-code job does. */
    protected static void storeTc(String tc, String[]... vehicles) {
        ArrayList<ArrayList<String>> vehicleList = new ArrayList<>();
        for (String[] vehicle : vehicles) {
            vehicleList.add(new ArrayList<>(Arrays.asList(vehicle)));
        }
        // A fresh helper is set on each call because AddTcDbHelper keeps it in a static field, and
        // setDbHelper must come before its other methods.
        AddTcDbHelper.setDbHelper(new UvsDbHelper(app()));
        // The return value is ignored: for an already stored code addTc returns 1, and addVehicles
        // still attaches the vehicles to the row found by number.
        AddTcDbHelper.addTc(tc);
        AddTcDbHelper.addVehicles(vehicleList, tc);
        // Nicknames are matched by plate across the whole vehicle table, so "A12345" is named
        // "A12345".
        AddTcDbHelper.setDefaultNicknames(vehicleList);
    }

    protected static ShadowWebView webViewOf(HeadlessBrowser browser) {
        // The field is read by its name, so renaming mBrowser in HeadlessBrowser breaks this only
        // at run time.
        WebView webView = ReflectionHelpers.getField(browser, "mBrowser");
        return shadowOf(webView);
    }

    /** The object that the page's script calls as HTMLOUT. */
    @SuppressWarnings("unchecked")
    protected static <T> T pageScriptTarget(HeadlessBrowser browser) {
        // The cast is unchecked; a wrong T fails with ClassCastException where the caller assigns
        // the result.
        return (T) webViewOf(browser).getJavascriptInterface("HTMLOUT");
    }
}
