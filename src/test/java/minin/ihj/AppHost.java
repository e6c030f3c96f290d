package minin.ihj;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import minin.ihj.activities.MainActivity;
import minin.ihj.activities.SplashActivity;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import standin.Host;
import standin.StandInServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Runs the app in its host against one stand-in server, with the waits the tests need. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppHost {

    protected static StandInServer server;

    @Before
    public void startHost() throws Exception {
        if (server == null) server = Host.start(0, Host.DATA);
        Host.prepare();
    }

    /** Runs the main looper, letting the networking threads answer, until the condition holds. */
    protected static void idleUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Lets the requests in flight answer, then runs the looper. */
    protected static void settle() {
        long end = System.currentTimeMillis() + 500;
        idleUntil(() -> System.currentTimeMillis() > end);
    }

    protected static void idleFor(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    protected static <T extends Activity> T start(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The activity the given one started, built and shown; fails when it started another. */
    protected static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertTrue("no " + type.getSimpleName() + " started",
                intent != null && type.getName().equals(intent.getComponent().getClassName()));
        return start(type, intent);
    }

    /** Signs in through SplashActivity as the given account, holding the given points. */
    protected static MainActivity signIn(String id, int points) {
        server.setPoints(id, points);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        ((TextView) splash.findViewById(R.id.login_key_text_input)).setText(id);
        splash.findViewById(R.id.login_btn).performClick();
        idleUntil(splash::isFinishing);
        return next(splash, MainActivity.class);
    }

    /** The visible view under the root showing exactly this text, or null. */
    protected static View find(View root, String text) {
        if (root.getVisibility() != View.VISIBLE) return null;
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) return root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = find(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    protected static boolean shows(View root, String text) {
        return find(root, text) != null;
    }
}
