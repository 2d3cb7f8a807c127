/*
 * Drives the operator screens in Robolectric against FeedbackServer. JobTest starts that server
 * before each test and points the JVM's http proxy at it. Each test launches a screen, fills
 * fields with type and presses buttons with click. It then checks the next started intent, a
 * dialog, a toast or the feedback FeedbackServer kept. next waits on the main looper, so intents
 * that follow a server answer are still caught. storeOperator writes the registered operator into
 * SessionManager before the screens that send the operator's phone. Two tests point http.proxyPort
 * elsewhere to make requests fail, and restore it in finally.
 */
package com.mobile.pilofeedback.pilofeebback;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.Map;

import feedbackserver.FeedbackServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class DashboardJobsTest extends JobTest {

    @Test
    public void dashboardButtonsOpenTheirScreens() throws Exception {
        storeOperator();
        OpeartorDashboardActivity dashboard = launch(OpeartorDashboardActivity.class);
        // buttons and screens are parallel arrays: the button at index i must open the class at
        // index i. Both must keep the order of the listeners in OpeartorDashboardActivity.
        int[] buttons = {R.id.consumerfeedback, R.id.emergencyservices, R.id.changeoperator, R.id.deleteaccount, R.id.setup};
        Class<?>[] screens = {FeedbackFormActivity.class, EmergencyServicesActivity.class, ChangeOperatorActivity.class,
                DeleteAnAccountActivity.class, SetupActivity.class};
        for (int i = 0; i < buttons.length; i++) {
            click(dashboard, buttons[i]);
            // next pops the started intent. Each loop pass therefore sees only the intent produced
            // by its own click, not one left over from an earlier button.
            Intent next = next(dashboard);
            assertEquals(screens[i].getName(), next.getComponent().getClassName());
            // The target is launched with the very intent the button built, which checks that the
            // screen can be created from it. asSubclass is needed because screens is typed
            // Class<?>.
            assertTrue(launch(screens[i].asSubclass(android.app.Activity.class), next).getWindow().getDecorView().isShown());
        }
    }

    @Test
    public void feedbackIsStoredByServerAndThanked() throws Exception {
        storeOperator();
        FeedbackFormActivity form = launch(FeedbackFormActivity.class);
        ((RatingBar) form.findViewById(R.id.overallrating)).setRating(4);
        // Only the overall bar was set to 4, yet all four question bars are expected to read 4
        // already, so the form must copy the overall rating to them. questiontwo is then lowered
        // to 2, showing that a single answer can still differ.
        for (int id : new int[]{R.id.firstquestionrating, R.id.questiontwo, R.id.questionthree, R.id.questionfour}) {
            assertEquals(4f, ((RatingBar) form.findViewById(id)).getRating(), 0f);
        }
        ((RatingBar) form.findViewById(R.id.questiontwo)).setRating(2);
        type(form, R.id.cusname, "Asha");
        type(form, R.id.cusphone, "9811122233");
        type(form, R.id.cusremark, "Clean water");
        // The list size is read before submitting, so get(stored) reads exactly the entry this
        // click adds. FeedbackServer starts once per JVM and only ever appends, so entries from
        // earlier tests stay in the list.
        int stored = FeedbackServer.feedback().size();
        click(form, R.id.feedbackbtn);

        // The entry is read only after next returns, because the thank-you intent appears only
        // once the server has answered the submit.
        Intent thanks = next(form);
        assertEquals(ThankYouActivity.class.getName(), thanks.getComponent().getClassName());
        // The keys are the posted form field names. Ratings arrive as float text, so a rating of 4
        // is stored as "4.0". operatorname and phone come from the session that storeOperator
        // wrote.
        Map<String, String> feedback = FeedbackServer.feedback().get(stored);
        assertEquals(OPERATOR_NAME, feedback.get("operatorname"));
        assertEquals(OPERATOR_PHONE, feedback.get("phone"));
        assertEquals("Asha", feedback.get("consumername"));
        assertEquals("9811122233", feedback.get("consumerphone"));
        assertEquals("4.0", feedback.get("qone"));
        assertEquals("2.0", feedback.get("qtwo"));
        assertEquals("4.0", feedback.get("qfour"));
        assertEquals("Clean water", feedback.get("remark"));

        ThankYouActivity thankYou = launch(ThankYouActivity.class, thanks);
        click(thankYou, R.id.submit);
        // Pressing submit on the thank-you screen is expected to finish it rather than open
        // another screen.
        assertTrue(thankYou.isFinishing());
    }

    @Test
    public void emergencyListShowsServerHelplines() throws Exception {
        EmergencyServicesActivity screen = launch(EmergencyServicesActivity.class);
        ListView list = (ListView) screen.findViewById(R.id.servicereportlist);
        // The list fills once helpline.php answers, and the test expects three rows. await fails
        // after 20 s if the count is never reached.
        await(() -> list.getAdapter().getCount() == 3);
        // getView with a null convertView inflates a fresh row for position 0. That lets the test
        // read the first row's texts without laying out the ListView.
        View first = list.getAdapter().getView(0, null, list);
        assertEquals("Police", ((TextView) first.findViewById(R.id.servicename)).getText().toString());
        assertEquals("24 hours", ((TextView) first.findViewById(R.id.avaiablein)).getText().toString());
        assertEquals("100", ((TextView) first.findViewById(R.id.contactno)).getText().toString());
    }

    @Test
    public void emergencyListReportsAnUnreachableServer() throws Exception {
        // The current proxy port is saved so finally can put it back. Port 1 is used as a port
        // with no server, so the request cannot connect and the screen takes its error path.
        String port = System.getProperty("http.proxyPort");
        System.setProperty("http.proxyPort", "1");
        try {
            EmergencyServicesActivity screen = launch(EmergencyServicesActivity.class);
            TextView error = (TextView) screen.findViewById(R.id.errormessage);
            await(() -> error.getVisibility() == View.VISIBLE);
            // The expected text, with its double space, must match the app's message exactly.
            assertEquals("Unable  to Connect To Server", error.getText().toString());
        } finally {
            System.setProperty("http.proxyPort", port);
        }
    }

    @Test
    public void timedOutRequestsEndInTheirErrorListeners() throws Exception {
        String port = System.getProperty("http.proxyPort");
        // Port 0 asks the system for any free port. The socket is bound but never accepts, so each
        // request connects into the backlog and waits for an answer that never comes, until
        // Volley's timeout. try-with-resources closes the socket at the end.
        try (ServerSocket silent = new ServerSocket(0, 50, InetAddress.getLoopbackAddress())) {
            System.setProperty("http.proxyPort", String.valueOf(silent.getLocalPort()));
            storeOperator();
            // Three requests hang at once on the same silent proxy: the profile load, the helpline
            // list and the feedback submit. A single wait therefore covers all three timeouts.
            CreateProfileActivity profile = profileScreen(OPERATOR_PHONE);
            EmergencyServicesActivity emergency = launch(EmergencyServicesActivity.class);
            FeedbackFormActivity form = launch(FeedbackFormActivity.class);
            type(form, R.id.cusname, "Asha");
            type(form, R.id.cusphone, "9811122233");
            type(form, R.id.cusremark, "Clean water");
            click(form, R.id.feedbackbtn);

            // The 80 s limit leaves room above the 50 s timeout. The wait ends only when both
            // progress dialogs are closed and the emergency error text is visible, meaning all
            // three error listeners have run.
            View error = emergency.findViewById(R.id.errormessage);
            // Volley times each one out after 50 s
            await(() -> !profile.progressDialog.isShowing() && error.getVisibility() == View.VISIBLE
                    && !form._ProgressDialog.isShowing(), 80);
            // showedToast only checks that some toast with this text appeared, not which screen
            // showed it.
            assertTrue(ShadowToast.showedToast("Server TimeOut"));
        } finally {
            System.setProperty("http.proxyPort", port);
        }
    }

    /**
     * Shared setup for the change-operator tests: it stores the operator, fills the current and
     * new phone fields and presses change. The returned screen is for the caller to inspect.
     */
    private static ChangeOperatorActivity changeOperator(String current, String next) {
        storeOperator();
        ChangeOperatorActivity screen = launch(ChangeOperatorActivity.class);
        type(screen, R.id.currentphone, current);
        type(screen, R.id.newphone, next);
        click(screen, R.id.btnchange);
        return screen;
    }

    @Test
    public void changeOperatorVerifiesTheNewNumber() throws Exception {
        // The name expected here differs from OPERATOR_NAME, so it does not come from the session.
        // action is "configure", the same value that registration passes in RegistrationJobsTest.
        Intent otp = next(changeOperator(OPERATOR_PHONE, "9123456780"));
        assertEquals(OTPActivity.class.getName(), otp.getComponent().getClassName());
        assertEquals("9123456780", otp.getStringExtra("mobileno"));
        assertEquals("Sunita Devi", otp.getStringExtra("name"));
        assertEquals("configure", otp.getStringExtra("action"));
    }

    @Test
    public void changeOperatorChecksItsFields() throws Exception {
        // Three bad inputs are checked, and none may start a screen. An empty current phone gives
        // one toast and a nine-digit new phone a length toast. A current phone of 9123456780,
        // which is not the stored 9876543210, gives a dialog.
        assertNull(shadowOf(changeOperator("", "9123456780")).getNextStartedActivity());
        assertEquals("Something happing wrong", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(changeOperator(OPERATOR_PHONE, "912345678")).getNextStartedActivity());
        assertEquals("Length Validation Error", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(changeOperator("9123456780", "9876543210")).getNextStartedActivity());
        assertEquals("Phone Number Error", title(latestDialog()));
    }

    /**
     * Shared setup for the delete tests: it stores the operator, types phone and presses delete.
     */
    private static DeleteAnAccountActivity deleteAccount(String phone) {
        storeOperator();
        DeleteAnAccountActivity screen = launch(DeleteAnAccountActivity.class);
        type(screen, R.id.deleteanaccount, phone);
        click(screen, R.id.btndelete);
        return screen;
    }

    @Test
    public void deleteAccountClearsSessionAfterOtp() throws Exception {
        // The test types the OTP taken from the intent's own extra, so it never needs to know the
        // server's random code.
        Intent intent = next(deleteAccount(OPERATOR_PHONE));
        assertEquals("deleteaccount", intent.getStringExtra("action"));
        OTPActivity otp = launch(OTPActivity.class, intent);
        type(otp, R.id.input_otp, intent.getStringExtra("otp"));
        click(otp, R.id.btn_verify);

        // After the OTP is verified with action deleteaccount, the session is expected to read as
        // signed out and to hold no phone. The next screen is the welcome screen.
        assertFalse(new SessionManager(otp).getStatus());
        assertNull(new SessionManager(otp).getStoredData().get(SessionManager.PHONE_NUMBER));
        assertEquals(WelcomeScreenActivity.class.getName(), next(otp).getComponent().getClassName());
    }

    @Test
    public void deleteAccountChecksTheNumber() throws Exception {
        // A five-digit number fails the length check. A ten-digit number that is not the stored
        // phone gives the second dialog instead. Neither starts a screen.
        assertNull(shadowOf(deleteAccount("98765")).getNextStartedActivity());
        assertEquals("Length Validation Error", title(latestDialog()));
        assertNull(shadowOf(deleteAccount("9123456780")).getNextStartedActivity());
        assertEquals("Phone No Not Valid", title(latestDialog()));
    }

    @Test
    public void setupShowsServerPicture() throws Exception {
        SetupActivity setup = launch(SetupActivity.class);
        NetworkImageView picture = (NetworkImageView) setup.findViewById(R.id.profilepictre);
        // The picture arrives asynchronously from /img/. The loop waits until the view holds a
        // BitmapDrawable, and the width then checks it is the expected 64-pixel picture.
        await(() -> picture.getDrawable() instanceof BitmapDrawable);
        assertEquals(64, ((BitmapDrawable) picture.getDrawable()).getBitmap().getWidth());
    }
}
