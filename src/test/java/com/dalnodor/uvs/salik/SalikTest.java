/*
 * Checks the Salik features reached from MainActivity, each test starting from one stored Dubai
 * vehicle. The login screen refuses empty fields and stores trimmed credentials. The balance page
 * in the logged-in fragment's headless browser reads those credentials and reports a credit or a
 * failed login through its script interface. The card recharge screen first needs an account from
 * SalikAccountInfoActivity, started for a result, and then sends the card, account and PIN by SMS.
 */
package com.dalnodor.uvs.salik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.telephony.SmsManager;
import android.widget.EditText;

import com.dalnodor.AndroidHeadlessBrowser.HeadlessBrowser;
import com.dalnodor.AndroidHeadlessBrowser.JavaScriptInterface;
import com.dalnodor.uvs.AppTest;
import com.dalnodor.uvs.MainActivity;
import com.dalnodor.uvs.R;
import com.dalnodor.uvs.storage.SalikStorage;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSmsManager.TextSmsParams;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

public class SalikTest extends AppTest {

    @Before
    public void storeAVehicle() {
        // Runs before every test, so MainActivity always has a vehicle to show.
        storeTc("1234567", new String[] {"A12345", "PRIVATE", "DUBAI", "Light", "01/02/2027"});
    }

    private static void fill(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static String toastAfterClick(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
        // idle lets the click's work finish before the latest toast is read.
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void loginRefusesEmptyFieldsThenStoresThemAndTheBalanceShows() {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        main.get().findViewById(R.id.salik_button_login).performClick();
        // The login button starts SalikLoginActivity; the captured intent is used to build that
        // activity.
        Intent intent = shadowOf(main.get()).getNextStartedActivity();
        Activity login = Robolectric.buildActivity(SalikLoginActivity.class, intent).setup().get();

        fill(login, R.id.salik_login_edittext_username, "driver");
        assertEquals("Please enter a username and password", toastAfterClick(login, R.id.salik_login_button_login));
        // With the password still empty, the activity stays open.
        assertFalse(login.isFinishing());
        fill(login, R.id.salik_login_edittext_password, " secret ");
        login.findViewById(R.id.salik_login_button_login).performClick();
        assertTrue(login.isFinishing());
        assertEquals("driver", SalikStorage.getUsername(login));
        // The password typed as " secret " is stored trimmed.
        assertEquals("secret", SalikStorage.getPassword(login));

        // Pausing and resuming makes the main screen pick up the new login; the credit reads
        // "Loading" until a balance arrives.
        main.pause().resume();
        idle();
        assertEquals("Loading", text(main.get(), R.id.salik_textview_credit));
    }

    @Test
    public void balanceFromTheSalikPageIsShownAndStoredAndAFailedLoginClearsTheLogin() {
        // A plain activity serves as a Context so the credentials are stored before MainActivity
        // is built, and the fragment finds them at start.
        Activity any = Robolectric.buildActivity(Activity.class).get();
        SalikStorage.setUsername(any, "driver");
        SalikStorage.setPassword(any, "secret");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        HeadlessBrowser browser = ReflectionHelpers.getStaticField(SalikLoggedInFragment.class, "mHeadlessBrowser");
        assertEquals("https://customers.salik.ae/ModuleCustomer/Default.aspx", webViewOf(browser).getLastLoadedUrl());

        JavaScriptInterface page = pageScriptTarget(browser);
        // The page script gets the stored credentials back through these getters.
        assertEquals("driver", ReflectionHelpers.callInstanceMethod(page, "getUsername"));
        assertEquals("secret", ReflectionHelpers.callInstanceMethod(page, "getPassword"));
        // The credit string is shown and stored exactly as given, "55.00".
        ReflectionHelpers.callInstanceMethod(page, "processCredit", ClassParameter.from(String.class, "55.00"));
        assertEquals("55.00", text(main, R.id.salik_textview_credit));
        assertEquals("55.00", SalikStorage.getCredit(main));

        page.processError();
        assertEquals("Salik\nUsername or password is incorrect\nPlease change it from the menu",
                ShadowToast.getTextOfLatestToast());
        // A failed login empties both stored credentials, so the next attempt needs a new login
        // from the menu.
        assertEquals("", SalikStorage.getUsername(main));
        assertEquals("", SalikStorage.getPassword(main));
    }

    @Test
    public void rechargeAsksForTheAccountOnceThenSendsTheCardBySms() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.salik_button_recharge_scratch_card).performClick();
        Intent rechargeIntent = shadowOf(main).getNextStartedActivity();

        Activity cancelled = Robolectric.buildActivity(SalikCardRechargeActivity.class, rechargeIntent).setup().get();
        // No account is stored yet, so the recharge screen at once asks SalikAccountInfoActivity
        // for a result.
        Intent accountIntent = shadowOf(cancelled).getNextStartedActivityForResult().intent;
        assertEquals(SalikAccountInfoActivity.class.getName(), accountIntent.getComponent().getClassName());
        shadowOf(cancelled).receiveResult(accountIntent, Activity.RESULT_CANCELED, null);
        // A cancelled account screen also closes the recharge screen.
        assertTrue(cancelled.isFinishing());

        Activity account = Robolectric.buildActivity(SalikAccountInfoActivity.class, accountIntent).setup().get();
        // The length checks come before the digit check: "1234567A" has 8 characters, so it passes
        // the length check and is refused only for its letter.
        String[][] refusals = {
            {"1234567", "1234", "Account No. has to be 8 digits"},
            {"12345678", "12", "PIN No. has to be 4 digits"},
            {"1234567A", "1234", "Account/PIN have to contain only digits"},
        };
        for (String[] refusal : refusals) {
            fill(account, R.id.salik_account_info_account_no, refusal[0]);
            fill(account, R.id.salik_account_info_pin_no, refusal[1]);
            assertEquals(refusal[2], toastAfterClick(account, R.id.salik_account_info_button_submit));
        }
        fill(account, R.id.salik_account_info_account_no, "12345678");
        fill(account, R.id.salik_account_info_pin_no, "1234");
        account.findViewById(R.id.salik_account_info_button_submit).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(account).getResultCode());
        assertEquals("12345678", SalikStorage.getAccountNo(account));

        // Clears the record of started activities, so the check below sees only what the second
        // recharge screen starts; with the account now stored, it starts none.
        shadowOf(main).clearNextStartedActivities();
        Activity recharge = Robolectric.buildActivity(SalikCardRechargeActivity.class, rechargeIntent).setup().get();
        assertNull(shadowOf(recharge).getNextStartedActivity());
        // An empty card number is refused with the same message as one containing a letter.
        for (String cardNo : new String[] {"", "9988A7"}) {
            fill(recharge, R.id.salik_card_recharge_card_no, cardNo);
            assertEquals("Recharge card number must contain only digits",
                    toastAfterClick(recharge, R.id.salik_card_recharge_button_submit));
        }
        fill(recharge, R.id.salik_card_recharge_card_no, "998877");
        recharge.findViewById(R.id.salik_card_recharge_button_submit).performClick();
        TextSmsParams sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
        assertEquals("5959", sms.getDestinationAddress());
        // The body joins "R", the card number, the stored account and the PIN with "*"; the screen
        // then finishes.
        assertEquals("R*998877*12345678*1234", sms.getText());
        assertTrue(recharge.isFinishing());
    }
}
