/*
 * Drives the parking form inside MainActivity and checks the price label, the refusal toasts, the
 * SMS captured by Robolectric's SmsManager shadow, and the end time and city kept in
 * ParkingStorage. A zone and a number of hours must both be set before submit; once the SMS is
 * sent, an active-parking view replaces the form and locks the vehicle spinner. Extending,
 * cancelling or restarting after the end time then changes the stored state. The last test
 * switches between vehicles from different emirates and checks the city, price, hour limit and SMS
 * format for each.
 */
package com.dalnodor.uvs.parking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.telephony.SmsManager;
import android.widget.EditText;
import android.widget.Spinner;

import com.dalnodor.uvs.AppTest;
import com.dalnodor.uvs.MainActivity;
import com.dalnodor.uvs.R;
import com.dalnodor.uvs.storage.ParkingStorage;

import net.simonvt.numberpicker.NumberPicker;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowSmsManager.TextSmsParams;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

public class ParkingTest extends AppTest {

    /**
     * One hour in milliseconds (3,600,000), matching the unit of the stored end times.
     */
    private static final long HOUR = 60 * 60 * 1000;

    /** Turns the hour picker as a user's swipe does, which tells its listener. */
    private static void pickHours(Activity activity, int hours) {
        NumberPicker picker = activity.findViewById(R.id.parking_numberpicker);
        // The method is called by reflection with true as its second argument; the test's price
        // checks depend on the listener firing after each call.
        ReflectionHelpers.callInstanceMethod(picker, "setValueInternal",
                ClassParameter.from(int.class, hours), ClassParameter.from(boolean.class, true));
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    private static String lastSms() {
        TextSmsParams sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
        // Gives null while no SMS has been sent, otherwise "destination: text" in the form the
        // assertions compare against.
        return sms == null ? null : sms.getDestinationAddress() + ": " + sms.getText();
    }

    private static void selectVehicle(Activity activity, int position) {
        ((Spinner) activity.findViewById(R.id.parking_spinner_vehicle)).setSelection(position);
        idle();
    }

    @Test
    public void dubaiParkingIsRefusedWithoutHoursOrAZoneThenOrderedBySms() {
        storeTc("1234567", new String[] {"A12345", "PRIVATE", "DUBAI", "Light", "01/02/2027"});
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // No hours have been picked yet, so the price is 0 AED.
        assertEquals("0 AED", text(activity, R.id.parking_textview_price));

        EditText zone = activity.findViewById(R.id.parking_edittext_zone_no);
        zone.setText("123A");
        click(activity, R.id.parking_button_submit);
        // The zone "123A" is valid, so the refusal comes from the zero duration.
        assertEquals("Please choose a longer parking duration", ShadowToast.getTextOfLatestToast());
        pickHours(activity, 2);
        // Two hours cost 4 AED for this Dubai vehicle.
        assertEquals("4 AED", text(activity, R.id.parking_textview_price));
        // Together these show the accepted zone format is three digits followed by a letter. A
        // three-character zone is refused outright, a non-digit in the first three characters is
        // refused, and so is a final character that is not a letter.
        String[][] refusals = {
            {"12A", "Please enter a proper zone No"},
            {"12AB", "Zone No.:\nThe first 3 characters have to be digits"},
            {"1234", "Zone No.:\nThe last character has to be alphabetical"},
        };
        for (String[] refusal : refusals) {
            zone.setText(refusal[0]);
            click(activity, R.id.parking_button_submit);
            assertEquals(refusal[1], ShadowToast.getTextOfLatestToast());
        }
        // None of the refused submits may have sent an SMS.
        assertNull(lastSms());

        zone.setText("123A");
        click(activity, R.id.parking_button_submit);
        // The message carries the plate, the zone and the hours, separated by spaces.
        assertEquals("7275: A12345 123A 2", lastSms());
        assertEquals("Please check your confirmation SMS", ShadowToast.getTextOfLatestToast());
        long endTime = Long.parseLong(ParkingStorage.getEndTime(activity));
        // The stored end time must be within one minute of now plus two hours.
        assertTrue(Math.abs(endTime - ParkingLogic.getCurrentTimeInMillis() - 2 * HOUR) < 60000);
        assertEquals("DXB", ParkingStorage.getParkingCity(activity));
        assertEquals(ParkingLogic.getFormatedEndTime(Long.toString(endTime)), text(activity, R.id.parking_active_remaining));
        // The vehicle cannot be changed while a parking is active.
        assertFalse(activity.findViewById(R.id.parking_spinner_vehicle).isEnabled());
    }

    @Test
    public void activeParkingExtendsByAnHourAndEndsOnCancelOrExpiry() {
        storeTc("1234567", new String[] {"A12345", "PRIVATE", "DUBAI", "Light", "01/02/2027"});
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.parking_edittext_zone_no)).setText("123A");
        pickHours(activity, 1);
        click(activity, R.id.parking_button_submit);
        long endTime = Long.parseLong(ParkingStorage.getEndTime(activity));

        click(activity, R.id.parking_active_extend);
        assertEquals("7275: Y", lastSms());
        // Extending adds exactly one HOUR to the stored end time and updates the remaining-time
        // label to match.
        assertEquals(Long.toString(endTime + HOUR), ParkingStorage.getEndTime(activity));
        assertEquals(ParkingLogic.getFormatedEndTime(Long.toString(endTime + HOUR)), text(activity, R.id.parking_active_remaining));

        click(activity, R.id.parking_active_cancel);
        // Cancelling clears the end time and the city to empty strings, and the form comes back
        // with the spinner enabled.
        assertEquals("", ParkingStorage.getEndTime(activity));
        assertEquals("", ParkingStorage.getParkingCity(activity));
        assertNotNull(activity.findViewById(R.id.parking_edittext_zone_no));
        assertTrue(activity.findViewById(R.id.parking_spinner_vehicle).isEnabled());

        // An end time one second in the past makes a freshly built activity treat the parking as
        // expired: it clears the end time and shows the form.
        ParkingStorage.setEndTime(activity, Long.toString(ParkingLogic.getCurrentTimeInMillis() - 1000));
        ParkingStorage.setParkingCity(activity, "DXB");
        MainActivity restarted = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertNotNull(restarted.findViewById(R.id.parking_edittext_zone_no));
        assertEquals("", ParkingStorage.getEndTime(restarted));
    }

    @Test
    public void abuDhabiAndSharjahParkingFollowTheSelectedVehicle() {
        storeTc("1234567", new String[] {"A12345", "PRIVATE", "DUBAI", "Light", "01/02/2027"},
                new String[] {"B555", "PRIVATE FIFTH", "ABU DHABI", "Light", "03/04/2027"},
                new String[] {"C777", "PRIVATE", "SHARJAH", "Light", "05/06/2027"});
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        selectVehicle(activity, 1);
        // Choosing the vehicle sets the city spinner from the vehicle's emirate.
        assertEquals("Abu Dhabi", ((Spinner) activity.findViewById(R.id.parking_container_textview_city)).getSelectedItem());
        pickHours(activity, 10);
        // Ten standard hours in Abu Dhabi cost 15 AED.
        assertEquals("15 AED", text(activity, R.id.parking_textview_price));
        click(activity, R.id.parking_radiobutton_parking_type_premium);
        // Premium parking caps the picker at 4 hours; 3 premium hours cost 9 AED.
        assertEquals(4, ((NumberPicker) activity.findViewById(R.id.parking_numberpicker)).getMaxValue());
        pickHours(activity, 3);
        assertEquals("9 AED", text(activity, R.id.parking_textview_price));
        click(activity, R.id.parking_button_submit);
        assertEquals("3009: Red5 B555 P 3", lastSms());
        // Extending in Abu Dhabi sends "E" to the same number.
        assertEquals("AD", ParkingStorage.getParkingCity(activity));
        click(activity, R.id.parking_active_extend);
        assertEquals("3009: E", lastSms());
        // The cancel is needed before the next selectVehicle, because the spinner stays disabled
        // while a parking is active.
        click(activity, R.id.parking_active_cancel);

        selectVehicle(activity, 2);
        assertEquals("Sharjah", ((Spinner) activity.findViewById(R.id.parking_container_textview_city)).getSelectedItem());
        pickHours(activity, 1);
        // One hour in Sharjah costs 2 AED. The SMS carries only the plate with no hours, while
        // extending sends "Y".
        assertEquals("2 AED", text(activity, R.id.parking_textview_price));
        click(activity, R.id.parking_button_submit);
        assertEquals("5566: SHJ C777", lastSms());
        assertEquals("SHJ", ParkingStorage.getParkingCity(activity));
        click(activity, R.id.parking_active_extend);
        assertEquals("5566: Y", lastSms());
    }
}
