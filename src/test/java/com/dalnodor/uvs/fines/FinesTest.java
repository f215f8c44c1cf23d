/*
 * Runs MainActivity under Robolectric with vehicles stored by storeTc and checks how fines reach
 * the screen and the database. Scraped pages are fed straight into the headless browser's script
 * interface, Dubai fines are fetched from a local RtaFinesServer reached through the uvs.rta.url
 * system property, and the results are read back through the on-screen counts and DbOperations.
 * The rta field and that property are shared with stopRta, which clears both after each test. The
 * last test builds FineListActivity from the intent MainActivity starts and checks the nickname
 * and footer totals.
 */
package com.dalnodor.uvs.fines;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;

import com.dalnodor.AndroidHeadlessBrowser.JavaScriptInterface;
import com.dalnodor.uvs.AppTest;
import com.dalnodor.uvs.MainActivity;
import com.dalnodor.uvs.R;
import com.dalnodor.uvs.storage.DbOperations;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;

import stubs.rta.RtaFinesServer;

public class FinesTest extends AppTest {

    /**
     * The plates here reappear in the scraped ticket rows and as the plate argument of
     * DbOperations.getFineList, so the fines can be tied back to these vehicles.
     */
    private static final String[] DUBAI_CAR = {"A12345", "PRIVATE", "DUBAI", "Light", "01/02/2027"};
    private static final String[] ABU_DHABI_CAR = {"B555", "PRIVATE", "ABU DHABI", "Light", "03/04/2027"};

    /**
     * Only the Dubai test sets this; it nulls the field after stopping the server itself, so
     * stopRta does not stop it a second time.
     */
    private RtaFinesServer rta;

    @After
    public void stopRta() {
        // Clearing the property keeps a later test from pointing the app at a server that has
        // already been stopped.
        System.clearProperty("uvs.rta.url");
        if (rta != null) {
            rta.stop();
        }
    }

    /** A row of the police site's tickets table; without the checkbox the fine is locked. */
    private static String ticketRow(String rowClass, boolean payable, String fineNo, String cost, String points, String plate) {
        // The row has ten cells. The test shows what the app keeps from them: the row with no
        // checkbox (102) is stored with lock_status "y", and its blank points cell is stored as
        // "0".
        return "<tr class=\"" + rowClass + "\"><td>" + (payable ? "<input type=\"checkbox\">" : "") + "</td>"
                + "<td>" + fineNo + "</td><td>12/11/2026</td><td>Abu Dhabi Police</td><td>x</td><td>x</td>"
                + "<td>" + cost + "</td><td>" + points + "</td><td>" + plate + "</td><td>Details</td></tr>";
    }

    private static void selectVehicle(Activity activity, int position) {
        Spinner spinner = activity.findViewById(R.id.fines_spinner_vehicle);
        spinner.setSelection(position);
        // Lets the work that follows the selection finish before the test reads the counts.
        idle();
    }

    @Test
    public void policeFinesAreStoredAndCountedLockedOnesApart() {
        storeTc("1234567", DUBAI_CAR, ABU_DHABI_CAR);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The traffic file number passed to storeTc shows up as the TS parameter of the police
        // inquiry URL, which is loaded during activity setup.
        assertEquals("https://es.adpolice.gov.ae/TrafficServices/FinesPublic/InquiryResult.aspx?TS=1234567&IT=TS&Culture=en",
                webViewOf(FinesMoiScrapper.getHeadlessBrowser()).getLastLoadedUrl());
        assertEquals(View.GONE, activity.findViewById(R.id.fines_refresh).getVisibility());

        JavaScriptInterface page = pageScriptTarget(FinesMoiScrapper.getHeadlessBrowser());
        // A header row with th cells comes first, then data rows of both row classes, so that all
        // three tickets count whichever class they carry.
        page.processHtml("<table id=\"ctl00_ContentPlaceHolder1_gvTickets\"><tr><th>Pay</th></tr>"
                + ticketRow("gridViewDataRow", true, "101", "400", "4", "A12345")
                + ticketRow("gridViewAlternative", false, "102", "200", "", "A12345")
                + ticketRow("gridViewDataRow", true, "103", "600", "6", "B555") + "</table>");

        assertEquals(View.VISIBLE, activity.findViewById(R.id.fines_refresh).getVisibility());
        assertEquals("3", text(activity, R.id.fines_textview_count));
        assertEquals("1", text(activity, R.id.fines_textview_locked_count));
        // Index 1 is fine 102, so A12345's fines come back in page order.
        Map<String, String> locked = DbOperations.getFineList(app(), "A12345").get(1);
        assertEquals("[y, 102, 200, 0]", List.of(locked.get("lock_status"), locked.get("fine_number"),
                locked.get("fine_discounted_cost"), locked.get("black_points")).toString());

        // Position 0 of the spinner covers all vehicles (3 fines). Position 1 is A12345, with
        // fines 101 and 102, one of them locked. Position 2 is B555, with only 103.
        selectVehicle(activity, 1);
        assertEquals("2", text(activity, R.id.fines_textview_count));
        assertEquals("1", text(activity, R.id.fines_textview_locked_count));
        selectVehicle(activity, 2);
        assertEquals("1", text(activity, R.id.fines_textview_count));
        assertEquals("0", text(activity, R.id.fines_textview_locked_count));

        // No tickets: the paid fines are gone.
        activity.findViewById(R.id.fines_refresh).performClick();
        ((JavaScriptInterface) pageScriptTarget(FinesMoiScrapper.getHeadlessBrowser())).processHtml("");
        // Passing "All" as the plate returns every vehicle's fines, so an empty page leaves the
        // table empty.
        assertEquals(0, DbOperations.getFineList(app(), "All").size());
        selectVehicle(activity, 0);
        assertEquals("0", text(activity, R.id.fines_textview_count));
        assertEquals("0", text(activity, R.id.fines_textview_locked_count));
    }

    @Test
    public void dubaiFinesComeFromRtaAndStayWhenItIsDown() throws Exception {
        // Port 0 lets the system pick a free port; getUrl then reports the port that was chosen.
        rta = new RtaFinesServer(0);
        // The two "12345 A DUBAI" fines match stored plate A12345. The "777 B DUBAI" fine matches
        // no stored vehicle, which is why only 2 are counted and stored.
        rta.addFine("12345678", "05-11-2026 10:15", "Dubai Police", "12345 A DUBAI", "600", "4", "9001");
        rta.addFine("12345678", "06-11-2026 08:00", "RTA", "12345 A DUBAI", "150", "", "9002");
        rta.addFine("12345678", "07-11-2026 09:00", "RTA", "777 B DUBAI", "300", "0", "9003");
        // The property is set before the activity is built, so the first fetch already goes to
        // this server.
        System.setProperty("uvs.rta.url", rta.getUrl());
        storeTc("12345678", DUBAI_CAR);

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        runBackgroundWork();

        assertEquals("2", text(activity, R.id.fines_textview_count));
        ArrayList<Map<String, String>> stored = DbOperations.getFineList(app(), "All");
        assertEquals(2, stored.size());
        Map<String, String> first = stored.get(0);
        // The site's "05-11-2026 10:15" is stored as "05/11/2026", and its plate text is stored as
        // A12345.
        assertEquals("[n, 9001, 05/11/2026, Dubai Police, 600, 4, A12345]", List.of(first.get("lock_status"),
                first.get("fine_number"), first.get("date"), first.get("source"), first.get("fine_discounted_cost"),
                first.get("black_points"), first.get("plate_number")).toString());

        rta.stop();
        rta = null;
        // With the server stopped the refresh fails, yet the two stored fines and the count stay,
        // and the refresh button comes back.
        activity.findViewById(R.id.fines_refresh).performClick();
        runBackgroundWork();
        assertEquals("2", text(activity, R.id.fines_textview_count));
        assertEquals(2, DbOperations.getFineList(app(), "All").size());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.fines_refresh).getVisibility());

        // A fragment collected before the task runs gets nothing, and the stored fines stay.
        FinesActiveFragment gone = new FinesActiveFragment();
        gone.mMainActivity = activity;
        FinesActiveFragment.GetFinesTask task = new FinesActiveFragment.GetFinesTask(gone);
        // The task reaches its fragment only through this weak reference; clearing it stands in
        // for the fragment being collected before the task runs.
        task.mFinesActiveFragmentWeakRef.clear();
        task.execute("12345678");
        runBackgroundWork();
        assertEquals(2, DbOperations.getFineList(app(), "All").size());
    }

    @Test
    public void fineListNamesTheVehiclesAndAddsUpTheTotals() {
        storeTc("1234567", DUBAI_CAR, ABU_DHABI_CAR);
        Map<String, String> nickname = new HashMap<>();
        nickname.put("nickname", "Family car");
        nickname.put("plate_number", "A12345");
        // Only A12345 gets a nickname; the list's first row is expected to show it.
        DbOperations.setNicknames(app(), List.of(nickname));
        ArrayList<Map<String, String>> fines = new ArrayList<>();
        // The fines are 400 AED with 4 points and 200 AED with 2 points, so the "All" footer adds
        // up to 600 AED and 6 points.
        for (String[] fine : new String[][] {{"A12345", "400", "4"}, {"B555", "200", "2"}}) {
            Map<String, String> row = new HashMap<>();
            row.put("lock_status", "n");
            row.put("fine_number", "1");
            row.put("date", "12/11/2026");
            row.put("source", "Police");
            row.put("plate_number", fine[0]);
            row.put("fine_discounted_cost", fine[1]);
            row.put("black_points", fine[2]);
            fines.add(row);
        }
        DbOperations.addFineList(app(), fines);

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.fines_button_view_fines).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        // With the spinner left at position 0, the button passes "All" as the current vehicle.
        assertEquals("All", intent.getStringExtra("current_vehicle"));

        Activity list = Robolectric.buildActivity(FineListActivity.class, intent).setup().get();
        // The list view does not build its rows until populateItems runs, so fine_item_nickname
        // cannot be found before this call.
        shadowOf((ListView) list.findViewById(R.id.fines_list_listview)).populateItems();
        assertEquals("Family car", text(list, R.id.fine_item_nickname));
        assertEquals("6", text(list, R.id.fine_footer_black_points));
        assertEquals("600", text(list, R.id.fine_footer_price));

        Activity oneVehicle = Robolectric.buildActivity(FineListActivity.class,
                new Intent(app(), FineListActivity.class).putExtra("current_vehicle", "B555")).setup().get();
        // Filtering to B555 leaves only its 200 AED fine.
        assertEquals("200", text(oneVehicle, R.id.fine_footer_price));
        Activity soldVehicle = Robolectric.buildActivity(FineListActivity.class,
                new Intent(app(), FineListActivity.class).putExtra("current_vehicle", "Sold car")).setup().get();
        // A vehicle name with no stored fines gives a footer total of 0.
        assertEquals("0", text(soldVehicle, R.id.fine_footer_price));
    }
}
