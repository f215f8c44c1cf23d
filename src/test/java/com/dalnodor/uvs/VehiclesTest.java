/*
 * Covers the vehicle screens: NicknamesActivity's check for equal names and its save,
 * AddVehicleActivity's validation messages and insert, and an edit started from
 * EditVehiclesActivity. submitVehicle fills the plate and expiry fields, presses submit and idles
 * the main looper, so the latest toast or dialog can be read right after.
 */
package com.dalnodor.uvs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.dalnodor.uvs.nicknames.NicknamesActivity;
import com.dalnodor.uvs.storage.DbOperations;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class VehiclesTest extends AppTest {

    /**
     * Cells in the order addVehicles stores them: plate, category, source, kind, expiry.
     */
    private static final String[] DUBAI_CAR = {"A12345", "PRIVATE", "DUBAI", "Light", "01/02/2027"};
    private static final String[] ABU_DHABI_CAR = {"B555", "PRIVATE", "ABU DHABI", "Light", "03/04/2027"};

    private static Activity submitVehicle(Intent intent, String plateNo, String expiry) {
        // The intent sets the mode: a plain one adds a vehicle, while the one EditVehiclesActivity
        // starts carries plate_number and edits that vehicle.
        Activity activity = Robolectric.buildActivity(AddVehicleActivity.class, intent).setup().get();
        ((EditText) activity.findViewById(R.id.add_vehicle_edittext_plate_no)).setText(plateNo);
        ((EditText) activity.findViewById(R.id.add_vehicle_edittext_expiry)).setText(expiry);
        activity.findViewById(R.id.add_vehicle_button_submit).performClick();
        idle();
        return activity;
    }

    private static Activity submitVehicle(String plateNo, String expiry) {
        return submitVehicle(new Intent(app(), AddVehicleActivity.class), plateNo, expiry);
    }

    @Test
    public void equalNicknamesAreMarkedAndDistinctOnesSaved() {
        storeTc("1234567", DUBAI_CAR, ABU_DHABI_CAR);
        Activity activity = Robolectric.buildActivity(NicknamesActivity.class).setup().get();
        // Views 2000 and 2001 are the nickname fields for the first and second vehicle; view 1000
        // is the button that saves them.
        EditText first = activity.findViewById(2000);
        EditText second = activity.findViewById(2001);
        // Empty because the stored nickname equals the plate, which this screen shows as no
        // nickname.
        assertEquals("", first.getText().toString());

        first.setText("Family car");
        // The leading space still counts as equal, so names are compared trimmed and both fields
        // get an error.
        second.setText(" Family car");
        activity.findViewById(1000).performClick();
        assertNotNull(first.getError());
        assertNotNull(second.getError());
        assertFalse(activity.isFinishing());
        // A refused save leaves every nickname at its plate.
        assertEquals("[A12345, B555]", DbOperations.getNicknameList(app()).toString());

        second.setText("Van");
        activity.findViewById(1000).performClick();
        assertTrue(activity.isFinishing());
        assertEquals("[Family car, Van]", DbOperations.getNicknameList(app()).toString());
    }

    @Test
    public void addVehicleStoresAValidPlate() {
        submitVehicle("A12345", "01/02/2027");

        // A hand-added vehicle keeps only plate, source and expiry; category, kind and the traffic
        // code come back empty.
        assertEquals("[A12345, , DUBAI, , 01/02/2027, ]",
                DbOperations.getVehicleRecordByNickname(app(), "A12345").toString());
        // Success shows an alert dialog, not a toast.
        assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void addVehicleRefusesBadPlatesAndDatesAndStoredPlates() {
        // Each row is a plate, an expiry and the toast expected; "AB1" fails because a second
        // letter follows the first, and "1/2/2027" fails with single-digit day and month.
        String[][] refusals = {
            {"12", "01/02/2027", "The plate number has to start with a letter"},
            {"A", "01/02/2027", "The plate number has to be a letter followed by numbers"},
            {"A123456", "01/02/2027", "The plate number is too long"},
            {"AB1", "01/02/2027", "The plate number has to be a letter followed by numbers"},
            {"A1", "01-02-2027", "Please enter date seperators properly"},
            {"A1", "01/0b/2027", "Only digits are allowed in expiry date"},
            {"A1", "1/2/2027", "Please enter a proper date"},
        };
        for (String[] refusal : refusals) {
            submitVehicle(refusal[0], refusal[1]);
            assertEquals(refusal[2], ShadowToast.getTextOfLatestToast());
        }
        // None of the refused inputs stored anything.
        assertEquals(0, DbOperations.getVehicleRecordList(app()).size());

        storeTc("1234567", DUBAI_CAR);
        submitVehicle("A12345", "05/05/2028");
        // A plate already stored through a traffic code is refused with the plate in the message,
        // and the count stays at one.
        assertEquals("Vehicle A12345 already exists.", ShadowToast.getTextOfLatestToast());
        assertEquals(1, DbOperations.getVehicleRecordList(app()).size());
    }

    @Test
    public void editVehicleChangesThePlateAndLaterAddsAreNewVehicles() {
        storeTc("1234567", DUBAI_CAR);
        Activity list = Robolectric.buildActivity(EditVehiclesActivity.class).setup().get();
        ListView listView = list.findViewById(R.id.edit_vehicles_listview);
        // populateItems makes the ListView build its rows so a click can reach one; position 1,
        // not 0, holds the single stored vehicle.
        shadowOf(listView).populateItems();
        shadowOf(listView).performItemClick(1);
        Intent edit = shadowOf(list).getNextStartedActivity();
        assertEquals("A12345", edit.getStringExtra("plate_number"));

        // The same edit intent is reused, so each attempt targets A12345.
        submitVehicle(edit, "", "09/09/2029");
        assertEquals("Please enter a plate number", ShadowToast.getTextOfLatestToast());
        submitVehicle(edit, "A54321", "9/9/2029");
        assertEquals("Please enter a proper date", ShadowToast.getTextOfLatestToast());
        // Refused edits leave the old plate in place.
        assertTrue(DbOperations.vehicleExists(app(), "A12345"));

        Activity editor = submitVehicle(edit, "A54321", "09/09/2029");
        assertEquals("Vehicle updated", ShadowToast.getTextOfLatestToast());
        assertTrue(editor.isFinishing());
        assertFalse(DbOperations.vehicleExists(app(), "A12345"));
        // In getVehicleRecordList rows, index 1 holds the plate and index 5 the expiry.
        assertEquals("A54321", DbOperations.getVehicleRecordList(app()).get(0).get(1));
        assertEquals("09/09/2029", DbOperations.getVehicleRecordList(app()).get(0).get(5));

        // A plain intent after an edit adds a new vehicle instead of editing again, and the edited
        // vehicle stays.
        submitVehicle("C777", "01/01/2030");
        assertTrue(DbOperations.vehicleExists(app(), "C777"));
        assertTrue(DbOperations.vehicleExists(app(), "A54321"));
    }
}
