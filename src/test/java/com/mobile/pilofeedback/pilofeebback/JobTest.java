package com.mobile.pilofeedback.pilofeebback;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import feedbackserver.FeedbackServer;

import static org.robolectric.Shadows.shadowOf;

/** Runs the app in Robolectric against the feedback server stand-in, reached through the http proxy. */
@RunWith(RobolectricTestRunner.class)
public abstract class JobTest {
    /** A phone that the stand-in's data registers, and its operator. */
    static final String OPERATOR_PHONE = "9876543210";
    static final String OPERATOR_NAME = "Ramesh Kumar";

    @Before
    public void startServer() throws Exception {
        // start() binds only once per JVM, but it sets the proxy properties again on every call.
        // Each test therefore starts with the proxy pointed back at the server.
        FeedbackServer.start();
    }

    /** Lets time pass on the main looper, where Volley answers, until done holds (at most 20 s). */
    static void await(BooleanSupplier done) throws InterruptedException {
        await(done, 20);
    }

    static void await(BooleanSupplier done, int seconds) throws InterruptedException {
        // The deadline is in wall-clock time. Volley answers on its own threads in real time, not
        // on the looper's paused clock.
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
            // The real sleep lets network threads progress. The looper is then advanced by the
            // same 20 ms so that delivered responses and delayed posts run.
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    static <T extends Activity> T launch(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    static <T extends Activity> T launch(Class<T> screen) {
        return launch(screen, new Intent(RuntimeEnvironment.getApplication(), screen));
    }

    /** The screen that activity started next, waiting for it when a server answer leads there. */
    static Intent next(Activity activity) throws InterruptedException {
        // peek leaves the intent queued and get removes it. Each call to next therefore returns
        // the following started screen.
        await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    /** The profile screen, as the OTP screen opens it for phone. */
    static CreateProfileActivity profileScreen(String phone) {
        return launch(CreateProfileActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), CreateProfileActivity.class).putExtra("phone", phone));
    }

    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // Runs whatever the click posted to the main looper before the test asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    static Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }

    static String title(Dialog dialog) {
        // The dialogs are support-library AlertDialogs, so the title view has the appcompat id,
        // not the platform one.
        return ((TextView) dialog.findViewById(android.support.v7.appcompat.R.id.alertTitle)).getText().toString();
    }

    static String message(Dialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    static void storeOperator() {
        // The machine id must match the one the profile test expects from the server for
        // OPERATOR_PHONE.
        new SessionManager(RuntimeEnvironment.getApplication())
                .storeAgreementStatus(true, OPERATOR_NAME, null, OPERATOR_PHONE, "PILO-NOI-001");
    }
}
