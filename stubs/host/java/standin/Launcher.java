package standin;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import minin.ihj.activities.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: runs the manifest's launcher activity in its host (Robolectric) against the stand-in
 * server, runs its looper for a few seconds and prints the texts on the screen. See README.
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {

    @Test
    public void start() throws Exception {
        StandInServer server = Host.start(Integer.getInteger("standin.port", 0), Host.DATA);
        Host.prepare();
        System.out.println("stand-in server: " + server.baseUrl() + ", wallet path: " + server.walletPath());
        SplashActivity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        System.out.println("screen of " + activity.getClass().getSimpleName() + ":");
        print(activity.getWindow().getDecorView());
        server.stop();
    }

    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            String hint = view instanceof android.widget.EditText ? " (input)" : "";
            System.out.println("  " + ((TextView) view).getText() + hint);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
        }
    }
}
