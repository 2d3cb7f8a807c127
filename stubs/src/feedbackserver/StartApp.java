/*
 * The start command's phone stand-in: starts the feedback server stand-in, launches the app's launcher
 * FlashScreenActivity in Robolectric, lets the splash pass and prints the screen it lands on.
 * Run with: mvn -q test -Dtest=StartApp (the plain test command does not pick it up).
 */
package feedbackserver;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;

import com.mobile.pilofeedback.pilofeebback.FlashScreenActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() throws Exception {
        System.out.println("Feedback server stand-in on 127.0.0.1:" + FeedbackServer.start());
        Activity screen = Robolectric.buildActivity(FlashScreenActivity.class).setup().get();
        show(screen);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Intent next = shadowOf(screen).getNextStartedActivity();
        if (next != null) {
            show(Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get());
        }
    }

    private static void show(Activity screen) {
        System.out.println("Screen: " + screen.getClass().getSimpleName() + " - "
                + ((AppCompatActivity) screen).getSupportActionBar().getTitle());
    }
}
