/*
 * Walks the sign-up path in Robolectric: splash screen, welcome screen, phone verification, OTP
 * entry, and the profile screen that stores the operator in SessionManager. mobileNetwork fakes
 * connectivity on the ConnectivityManager shadow. Looper time is advanced to get past the splash
 * delay. await and next from JobTest wait for server answers. verify and otpScreen build the
 * screens that later steps need, so each test starts at its own step. The server data used here
 * are OPERATOR_PHONE, which is registered, and 9000000001, which is not.
 */
package com.mobile.pilofeedback.pilofeebback;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class RegistrationJobsTest extends JobTest {

    /** The phone's only network, mobile data, in the given state. */
    private static void mobileNetwork(NetworkInfo.State state) {
        // The mobile network entry on the shadow ConnectivityManager is replaced. Its
        // DetailedState is looked up by the State's name, which works for CONNECTED and
        // DISCONNECTED because both enums define those names. The true argument marks the network
        // as available.
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.valueOf(state.name()), ConnectivityManager.TYPE_MOBILE, 0, true, state));
    }

    @Test
    public void splashOpensWelcomeScreenWhenConnected() throws Exception {
        FlashScreenActivity splash = launch(FlashScreenActivity.class);
        assertEquals("PILO Water ATM", splash.getSupportActionBar().getTitle());
        // Three seconds of looper time let the splash's delayed step run. With Robolectric's
        // default connected network, the splash then opens the welcome screen and finishes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(WelcomeScreenActivity.class.getName(), next(splash).getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void splashWithoutNetworkAsksToRetryThenOpensDashboard() throws Exception {
        // The network is turned off before launch, so the check after the delay fails and a dialog
        // appears instead of a new screen.
        mobileNetwork(NetworkInfo.State.DISCONNECTED);
        FlashScreenActivity splash = launch(FlashScreenActivity.class);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertNull(shadowOf(splash).getNextStartedActivity());
        AlertDialog dialog = (AlertDialog) latestDialog();
        assertEquals("Internet Connection Error", title(dialog));

        // Retrying while still offline toasts "Retrying....." and shows a fresh dialog rather than
        // reusing the first. assertNotEquals checks exactly that.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Retrying.....", ShadowToast.getTextOfLatestToast());
        AlertDialog again = (AlertDialog) latestDialog();
        assertNotEquals(dialog, again);

        // Once the network is connected, retry opens OpeartorDashboardActivity, unlike the
        // connected launch in the first test, which opens the welcome screen.
        mobileNetwork(NetworkInfo.State.CONNECTED);
        again.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(OpeartorDashboardActivity.class.getName(), next(splash).getComponent().getClassName());
    }

    @Test
    public void splashExitClosesTheApp() throws Exception {
        // The negative button on the offline dialog is expected to finish the splash and show a
        // "Good Bye" toast.
        mobileNetwork(NetworkInfo.State.DISCONNECTED);
        FlashScreenActivity splash = launch(FlashScreenActivity.class);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        ((AlertDialog) latestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(splash.isFinishing());
        assertEquals("Good Bye", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void welcomeSendsStoredOperatorToDashboardAndNewOneToVerification() throws Exception {
        // Without a stored operator, the welcome screen waits for the agree button. Once
        // storeOperator has filled the session, a new welcome screen goes straight to the
        // dashboard without any click.
        WelcomeScreenActivity welcome = launch(WelcomeScreenActivity.class);
        assertNull(shadowOf(welcome).getNextStartedActivity());
        click(welcome, R.id.agree);
        assertEquals(ConfigureMobileNumberActivity.class.getName(), next(welcome).getComponent().getClassName());

        storeOperator();
        welcome = launch(WelcomeScreenActivity.class);
        assertEquals(OpeartorDashboardActivity.class.getName(), next(welcome).getComponent().getClassName());
    }

    /**
     * The spinner's adapter exists only after getlocation.php answers, hence the wait. Item 0 is a
     * prompt and the locations follow in server order. The LinkedHashSet in FeedbackServer keeps
     * first-seen order and drops duplicates.
     */
    private ConfigureMobileNumberActivity verify(String phone) throws Exception {
        ConfigureMobileNumberActivity screen = launch(ConfigureMobileNumberActivity.class);
        Spinner locations = (Spinner) screen.findViewById(R.id.locationlist);
        await(() -> locations.getAdapter() != null);
        assertEquals("---Select Location Here---", locations.getAdapter().getItem(0));
        assertEquals("Noida", locations.getAdapter().getItem(1));
        assertEquals("Ghaziabad", locations.getAdapter().getItem(2));
        // Index 1 selects the first real location. idle lets any work the selection posted run
        // before the phone is typed.
        locations.setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        type(screen, R.id.txtPhoneNumber, phone);
        click(screen, R.id.next);
        return screen;
    }

    @Test
    public void registeredPhoneGetsAnOtp() throws Exception {
        Intent otp = next(verify(OPERATOR_PHONE));
        assertEquals(OTPActivity.class.getName(), otp.getComponent().getClassName());
        assertEquals(OPERATOR_NAME, otp.getStringExtra("name"));
        assertEquals(OPERATOR_PHONE, otp.getStringExtra("mobileno"));
        assertEquals("configure", otp.getStringExtra("action"));
        // The server draws the code as 100000 plus nextInt(900000), which gives 100000 to 999999.
        // Only its digits are checked.
        assertTrue(otp.getStringExtra("otp").matches("\\d+"));
    }

    @Test
    public void unknownPhoneShowsRegistrationErrorWithServerMessage() throws Exception {
        // 9000000001 matches no operator, so verifymobileno.php answers status false with a msg.
        // The dialog is expected to show that msg word for word.
        ConfigureMobileNumberActivity screen = verify("9000000001");
        await(() -> latestDialog() instanceof AlertDialog);
        assertEquals("Registration Error", title(latestDialog()));
        assertEquals("Mobile number 9000000001 is not registered with any water ATM", message(latestDialog()));
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    /**
     * Opens the OTP screen with the extras the verification screen passes, so tests choose the
     * expected code and action directly.
     */
    private static OTPActivity otpScreen(String otp, String action) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OTPActivity.class)
                .putExtra("name", OPERATOR_NAME).putExtra("otp", otp)
                .putExtra("mobileno", OPERATOR_PHONE).putExtra("action", action);
        return launch(OTPActivity.class, intent);
    }

    @Test
    public void rightOtpOpensProfileAndWrongOneShowsError() throws Exception {
        OTPActivity screen = otpScreen("4711", "configure");
        // The masked number keeps the first two and last two digits of 9876543210 and shows the
        // six digits between as asterisks.
        assertEquals("Check Your Mobile 98******10", ((TextView) screen.findViewById(R.id.mobiletextview)).getText().toString());

        // A wrong code gives a dialog and starts nothing. The same screen then accepts the right
        // code, so one failed try does not lock it.
        type(screen, R.id.input_otp, "4712");
        click(screen, R.id.btn_verify);
        assertEquals("OTP Verification Error", title(latestDialog()));
        assertNull(shadowOf(screen).getNextStartedActivity());

        type(screen, R.id.input_otp, "4711");
        click(screen, R.id.btn_verify);
        Intent profile = next(screen);
        assertEquals(CreateProfileActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals(OPERATOR_PHONE, profile.getStringExtra("phone"));
    }

    @Test
    public void emptyOtpToastsAnError() throws Exception {
        OTPActivity screen = otpScreen("4711", "configure");
        // Pressing verify with nothing typed gives a toast starting with "error" and no dialog,
        // unlike a wrong code. latestDialog stays null because this test never showed a dialog.
        click(screen, R.id.btn_verify);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("error"));
        assertNull(shadowOf(screen).getNextStartedActivity());
        assertNull(latestDialog());
    }

    @Test
    public void resentOtpReplacesTheOldOne() throws Exception {
        OTPActivity screen = otpScreen("4711", "configure");
        // Resend fetches a new six-digit code into the screen's otp field. The wait polls that
        // field until it no longer equals the four-digit 4711.
        click(screen, R.id.resendotp);
        await(() -> !screen.otp.equals("4711"));

        // The old code is now rejected, and the new one, read straight from the field, is
        // accepted.
        type(screen, R.id.input_otp, "4711");
        click(screen, R.id.btn_verify);
        assertEquals("OTP Verification Error", title(latestDialog()));
        type(screen, R.id.input_otp, screen.otp);
        click(screen, R.id.btn_verify);
        assertEquals(CreateProfileActivity.class.getName(), next(screen).getComponent().getClassName());
    }

    @Test
    public void profileShowsOperatorAndConfirmStoresIt() throws Exception {
        // The fields fill once newaddoperator.php answers for the phone extra. Waiting on the name
        // alone assumes the other fields are set together with it.
        CreateProfileActivity screen = profileScreen(OPERATOR_PHONE);
        TextView name = (TextView) screen.findViewById(R.id.operatorname);
        await(() -> name.getText().length() > 0);
        assertEquals(OPERATOR_NAME, name.getText().toString());
        assertEquals("Noida", ((TextView) screen.findViewById(R.id.location)).getText().toString());
        assertEquals("PILO-NOI-001", ((TextView) screen.findViewById(R.id.machineid)).getText().toString());
        assertEquals(OPERATOR_PHONE, ((TextView) screen.findViewById(R.id.phone)).getText().toString());

        // Confirm is expected to set the session status to true, store the name, phone and machine
        // id, and then open the dashboard.
        click(screen, R.id.btnconfirmed);
        SessionManager session = new SessionManager(screen);
        assertTrue(session.getStatus());
        assertEquals(OPERATOR_NAME, session.getStoredData().get(SessionManager.OPERATOR_NAME));
        assertEquals(OPERATOR_PHONE, session.getStoredData().get(SessionManager.PHONE_NUMBER));
        assertEquals("PILO-NOI-001", session.getStoredData().get(SessionManager.MACHINE_ID));
        assertEquals(OpeartorDashboardActivity.class.getName(), next(screen).getComponent().getClassName());
    }

    @Test
    public void profileThatFailedToLoadCannotBeConfirmed() throws Exception {
        // For an unregistered phone, the server answers status false with no contactlist. The
        // screen toasts (trailing space included) and leaves confirm disabled, so a profile that
        // did not load cannot be stored.
        CreateProfileActivity screen = profileScreen("9000000001");
        await(() -> !screen.progressDialog.isShowing());
        assertEquals("Server Response Error ", ShadowToast.getTextOfLatestToast());
        assertFalse(screen.findViewById(R.id.btnconfirmed).isEnabled());
    }
}
