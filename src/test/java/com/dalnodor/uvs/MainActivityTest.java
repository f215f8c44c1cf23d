/*
 * Drives MainActivity through Robolectric: a first start with an empty database, a start with a
 * stored traffic code, the screens the menu opens, and the add-traffic-code dialog up to the
 * return from the loading screen. Data is seeded with storeTc before the activity is built, so the
 * nickname reload in onResume and the fragments both see it.
 */
package com.dalnodor.uvs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.widget.EditText;
import android.widget.Spinner;

import com.dalnodor.uvs.addtc.AddTcLoadingActivity;
import com.dalnodor.uvs.addtc.AddTcStorage;
import com.dalnodor.uvs.salik.SalikLoginActivity;
import com.dalnodor.uvs.storage.UvsDbHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

public class MainActivityTest extends AppTest {

    @Test
    public void startsWithAnEmptyDatabaseAndShowsTheMenu() {
        // setup() runs create, start and resume, so onResume has filled mVehicles before it is
        // checked.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        assertEquals(0, activity.mVehicles.size());
        assertNotNull(activity.findViewById(R.id.fines_container));
        assertNotNull(activity.findViewById(R.id.parking_container));
        assertNotNull(activity.findViewById(R.id.salik_container));
        // The count view is absent here but present once data is stored, so the fines section
        // picks its view by what the database holds.
        assertNull(activity.findViewById(R.id.fines_textview_count));
        RoboMenu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        // Four items, one for each case that onOptionsItemSelected handles.
        assertEquals(4, menu.size());
        assertNotNull(activity.getActionBar());
    }

    @Test
    public void startsWithAStoredTrafficCodeAndVehicles() {
        storeTc("1234567", new String[] {"A12345", "PRIVATE", "DUBAI", "Light", "01/02/2027"},
                new String[] {"B555", "PRIVATE", "ABU DHABI", "Light", "03/04/2027"});

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        assertEquals("0", text(activity, R.id.fines_textview_count));
        Spinner finesVehicles = activity.findViewById(R.id.fines_spinner_vehicle);
        // Two vehicles plus an "All" entry, which starts selected.
        assertEquals(3, finesVehicles.getCount());
        assertEquals("All", finesVehicles.getSelectedItem());
        Spinner parkingVehicles = activity.findViewById(R.id.parking_spinner_vehicle);
        // The parking spinner has no "All" entry and starts on the first nickname.
        assertEquals("A12345", parkingVehicles.getSelectedItem());
        assertEquals("Dubai", ((Spinner) activity.findViewById(R.id.parking_container_textview_city)).getSelectedItem());
        assertNotNull(activity.findViewById(R.id.parking_edittext_zone_no));
        assertNotNull(activity.findViewById(R.id.salik_button_login));

        // After an update changes the database version, the next start rebuilds the tables.
        SQLiteDatabase db = new UvsDbHelper(app()).getWritableDatabase();
        // The stored version no longer equals UvsDbHelper.DATABASE_VERSION, so the next open takes
        // the helper's version-change path; the empty list shows the vehicles stored above are
        // gone.
        db.setVersion(UvsDbHelper.DATABASE_VERSION + 1);
        db.close();
        assertEquals(0, Robolectric.buildActivity(MainActivity.class).setup().get().mVehicles.size());
    }

    @Test
    public void menuOpensItsScreens() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // clickMenuItem calls onOptionsItemSelected, and getNextStartedActivity removes the intent
        // it returns, so each check sees only the latest click's screen.
        ShadowActivity shadow = shadowOf(activity);

        shadow.clickMenuItem(R.id.main_menu_add_vehicle);
        assertEquals(AddVehicleActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        shadow.clickMenuItem(R.id.main_menu_edit_vehicles);
        assertEquals(EditVehiclesActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        shadow.clickMenuItem(R.id.main_menu_salik_login);
        assertEquals(SalikLoginActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void addTrafficCodeStoresTheIdStartsTheLoadingScreenAndRefreshesOnReturn() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        // An ID is stored first so the dialog's prefill from AddTcStorage can be checked.
        AddTcStorage.setEmiratesID(activity, "784-1980-1234567-1");

        shadowOf(activity).clickMenuItem(R.id.main_menu_add_tc);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        EditText emiratesId = dialog.findViewById(R.id.add_tc_dialog_emirates_id);
        assertEquals("784-1980-1234567-1", emiratesId.getText().toString());
        ((EditText) dialog.findViewById(R.id.add_tc_dialog_tc_number)).setText("1234567");
        emiratesId.setText("784-1990-7654321-2");
        // The positive button saves the trimmed ID and starts the loading screen for a result.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        // Started with startActivityForResult and request code 15001, so it is recorded as an
        // IntentForResult, not a plain start.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(AddTcLoadingActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals("1234567", started.intent.getStringExtra("tc_number"));
        // The edited ID replaced the one stored before the dialog.
        assertEquals("784-1990-7654321-2", AddTcStorage.getEmiratesID(activity));

        // The loading screen stores what it scraped; back on this screen every section shows it.
        storeTc("1234567", new String[] {"A12345", "PRIVATE", "DUBAI", "Light", "01/02/2027"});
        // No activity result is delivered; pausing and resuming alone reruns onResume, which
        // reloads mVehicles from the database.
        controller.pause().resume();
        idle();
        // One vehicle, named by its plate because default nicknames equal plates.
        assertEquals("[A12345]", activity.mVehicles.toString());
        assertNotNull(activity.findViewById(R.id.fines_textview_count));
        assertNotNull(activity.findViewById(R.id.parking_edittext_zone_no));
        assertNotNull(activity.findViewById(R.id.salik_button_login));
    }
}
