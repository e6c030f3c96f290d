/*
 * Exercises the splash screen's sign-in under Robolectric against a local server: the sign-in
 * card, signing in with an id, creating an account from the device id, signing in again from saved
 * preferences, and each way sign-in can fail. The failure cases run against a second server
 * started from a copy of the data tree with patched server.json text, or against a port where
 * nothing listens. Both helpers restore the host property afterwards so later tests reach the main
 * server again. login resets the toast and dialog shadows and registers the id before each
 * attempt. The last test calls the Server request methods directly and checks that each still
 * answers its listener on failure.
 */
package minin.ihj;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputLayout;

import minin.ihj.activities.MainActivity;
import minin.ihj.activities.SplashActivity;
import minin.ihj.api.YOTEPYA;
import minin.ihj.database.MyViewModel;
import minin.ihj.server.Server;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.stream.Stream;

import standin.Host;
import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SignInTest extends AppHost {

    /**
     * The YOTEPYA preferences file holds UID and isLoggedIn; it is read here to see what sign-in
     * saved.
     */
    private static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("YOTEPYA", Context.MODE_PRIVATE);
    }

    private static String deviceId() {
        // Concatenating with an empty string turns a null ANDROID_ID into the text null instead of
        // failing.
        String androidId = "" + Settings.Secure.getString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID);
        // The id is a UUID whose high 64 bits are that string's hash and whose low bits are the
        // constant 20; account creation is expected to use exactly this id.
        return new UUID(androidId.hashCode(), 20L).toString();
    }

    @Test
    public void launcherShowsTheSignInCard() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // A first launch with nothing saved shows the card and keeps relative_layout hidden.
        assertEquals(View.VISIBLE, splash.findViewById(R.id.main_center_card).getVisibility());
        assertEquals(View.GONE, splash.findViewById(R.id.relative_layout).getVisibility());
    }

    @Test
    public void signInWithAnIdReachesHome() {
        signIn("reader-1", 30);
        // 2.2 is also the version the update cases replace in server.json to force a mismatch.
        assertEquals("2.2", YOTEPYA.getVersion());
        assertEquals(server.walletPath(), MyViewModel.getPath());
        assertEquals("reader-1", MyViewModel.getUID());
        assertEquals("30", new MyViewModel().getUser().getValue().getPoints());
        assertEquals(LocalDate.now().toString(), YOTEPYA.getToday_date());
        // Nine updated dates are expected from the data files, and today's series maps to Today.
        assertEquals(9, YOTEPYA.getUpdated_date().size());
        assertEquals("Today", YOTEPYA.getUpdated_time().get(todaySeries()));
        assertEquals("reader-1", prefs().getString("UID", ""));
        assertTrue(prefs().getBoolean("isLoggedIn", false));
    }

    /** The ongoing series whose weekly day is today, as the data files give it. */
    private static String todaySeries() {
        // getDayOfWeek().getValue() runs from 1 for Monday to 7 for Sunday, so on a Wednesday this
        // gives s3.
        return "s" + LocalDate.now().getDayOfWeek().getValue();
    }

    @Test
    public void createAccountSavesItAndSignsInByItself() {
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).setup();
        SplashActivity first = controller.get();
        // createNewAcc is called directly with a null view rather than through a click.
        first.createNewAcc(null);
        // Creating the account recreates the splash, so the controller then hands back a different
        // instance; waiting for that marks the end of creation.
        idleUntil(() -> controller.get() != first);
        assertTrue(server.hasAccount(deviceId()));
        assertEquals(deviceId(), prefs().getString("UID", ""));
        SplashActivity again = controller.get();
        // The new splash signs in by itself: relative_layout is shown, then it finishes and starts
        // the home screen.
        assertEquals(View.VISIBLE, again.findViewById(R.id.relative_layout).getVisibility());
        idleUntil(again::isFinishing);
        next(again, MainActivity.class);
    }

    @Test
    public void createAccountRetriesOnceWithASuffixWhenTheIdExists() {
        // setPoints puts an account under the plain device id first, so creation finds that id
        // taken.
        server.setPoints(deviceId(), 0);
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).setup();
        SplashActivity first = controller.get();
        first.createNewAcc(null);
        idleUntil(() -> controller.get() != first);
        String saved = prefs().getString("UID", "");
        // The retry keeps the device id and adds five characters; the failure message shows the
        // saved id.
        assertTrue(saved, saved.startsWith(deviceId()) && saved.length() == deviceId().length() + 5);
        assertTrue(server.hasAccount(saved));
    }

    @Test
    public void signedInBeforeSignsInByItself() {
        server.setPoints("reader-2", 12);
        prefs().edit().putString("UID", "reader-2").putBoolean("isLoggedIn", true).apply();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // With a saved, logged-in UID the card stays invisible and sign-in starts at once.
        assertEquals(View.INVISIBLE, splash.findViewById(R.id.main_center_card).getVisibility());
        idleUntil(splash::isFinishing);
        next(splash, MainActivity.class);
        assertEquals("reader-2", MyViewModel.getUID());
    }

    @Test
    public void signInErrorPaths() throws Exception {
        // An empty ID: the Snackbar, and nothing is asked of the server.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        splash.findViewById(R.id.login_btn).performClick();
        settle();
        assertTrue(shows(splash.getWindow().getDecorView(),
                "\u1016\u101b\u102e\u1038\u1017\u102c\u1038\u101b\u103e\u1004\u103a\u1038\u101b\u1032\u1037 ID \u1000\u102d\u102f\u1011\u100a\u103a\u1037\u1015\u102b \u1019\u101b\u103e\u102d\u1015\u102b\u1000 \u1021\u1000\u1031\u102c\u1004\u103a\u1037\u1021\u101e\u1005\u103a\u1016\u103d\u1004\u103a\u1037\u1019\u100a\u103a\u1000\u102d\u102f \u1014\u103e\u102d\u1015\u103a\u1015\u102b"));

        // An unknown ID: the error on the input layout, the card back, the button enabled.
        ((TextView) splash.findViewById(R.id.login_key_text_input)).setText("nobody");
        // nobody has no account on the server, so the answer sets an error on the input layout.
        splash.findViewById(R.id.login_btn).performClick();
        TextInputLayout layout = splash.findViewById(R.id.login_key_text_input_layout);
        idleUntil(() -> layout.getError() != null);
        assertEquals(View.VISIBLE, splash.findViewById(R.id.main_center_card).getVisibility());
        assertTrue(splash.findViewById(R.id.login_btn).isClickable());
        assertNull(shadowOf(splash).getNextStartedActivity());

        // Another version: the update dialog, whose button opens the update link.
        withServerJson(() -> {
            // Replacing 2.2 by 2.3 in server.json makes its version differ from the app's 2.2, so
            // the update dialog shows.
            Dialog dialog = waitForDialog(login("reader-3"));
            assertEquals("A new version is available.",
                    ((TextView) dialog.findViewById(R.id.update_dialog_message)).getText().toString());
            dialog.findViewById(R.id.update_dialog_btn).performClick();
            // The link is started from the application context, so the intent is read from the
            // application's shadow, not the activity's.
            Intent view = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            assertEquals("https://update.example/comic-reader", view.getDataString());
        }, "\"version\": \"2.2\"", "\"version\": \"2.3\"");
        // ... and with an empty link the button closes the app.
        withServerJson(() -> {
            // Here the version becomes 1.0 and update_link is emptied in the same run; the find
            // and replace pairs are applied in order.
            SplashActivity old = login("reader-3");
            waitForDialog(old).findViewById(R.id.update_dialog_btn).performClick();
            assertTrue(old.isFinishing());
        }, "\"version\": \"2.2\"", "\"version\": \"1.0\"", "\"update_link\": \"https://update.example/comic-reader\"", "\"update_link\": \"\"");

        // The server switched off: the toast, and no further.
        withServerJson(() -> {
            SplashActivity off = login("reader-3");
            idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
            // The toast text must match the app's server-off message exactly.
            assertEquals("ဆာဗာပြုပြင်နေပါသည်...", ShadowToast.getTextOfLatestToast());
            settle();
            // While the server is off the splash neither finishes nor starts the home screen, even
            // after settling.
            assertFalse(off.isFinishing());
            assertNull(shadowOf(off).getNextStartedActivity());
        }, "\"is_server_on\": true", "\"is_server_on\": false");

        // A server.json short of a field, or no server at all: the toast, and the card back.
        withServerJson(() -> loadFailed(login("reader-3")), "\"banner\"", "\"no_banner\"");
        withoutServer(() -> loadFailed(login("reader-3")));
    }

    private static void loadFailed(SplashActivity splash) {
        // Waits for the failure toast, then checks that the splash is ready for another attempt
        // and that nothing was started after settling.
        idleUntil(() -> "loading failed, please try again...".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.VISIBLE, splash.findViewById(R.id.main_center_card).getVisibility());
        assertTrue(splash.findViewById(R.id.login_btn).isClickable());
        settle();
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    /** With no server, each call still answers its listener, as a failure. */
    @Test
    public void serverCallsAnswerWhenTheRequestFails() throws Exception {
        // Answers are collected in the order they arrive; each of the six calls must add exactly
        // one.
        List<Object> answers = new ArrayList<>();
        withoutServer(() -> {
            Server calls = new Server();
            // Request addresses come from the wallet path by swapping its wallet/ part, so every
            // call goes to the host where nothing listens.
            calls.loadTodayDate(server.walletPath().replace("wallet/", "getTodayDate"), answers::add);
            calls.loadUpdatedTime(server.walletPath().replace("wallet/", "getUpdatedDate/human"), answers::add);
            calls.loadProfile(server.walletPath(), "reader-4", answers::add);
            calls.createUser(server.walletPath(), "reader-4", answers::add);
            calls.shopItem(server.walletPath(), "reader-4", "1", answers::add);
            calls.spinGame(server.walletPath(), "reader-4", "a", answers::add);
            // Waiting for six answers shows that no call stayed silent on failure.
            idleUntil(() -> answers.size() == 6);
        });
        // Four calls answer false and the other two a JSONObject whose message contains ANError.
        assertEquals(4, answers.stream().filter(Boolean.FALSE::equals).count());
        for (Object answer : answers) {
            assertTrue(answer.toString(), answer.equals(false) || ((JSONObject) answer).optString("message").contains("ANError"));
        }
    }

    /** Runs the body against a second server whose server.json has the given replacements. */
    private static void withServerJson(Runnable body, String... replacements) throws Exception {
        // The whole data tree is copied so that the patched server.json never touches the main
        // server's files.
        Path data = Files.createTempDirectory("data");
        try (Stream<Path> files = Files.walk(Host.DATA)) {
            // Files.walk lists a directory before its contents, so each directory exists before
            // files are copied into it.
            for (Path file : (Iterable<Path>) files::iterator) {
                Path copy = data.resolve(Host.DATA.relativize(file).toString());
                if (Files.isDirectory(file)) Files.createDirectories(copy);
                else Files.copy(file, copy);
            }
        }
        Path json = data.resolve("raw.githubusercontent.com/example-user/example-repo/main/server.json");
        String text = Files.readString(json);
        // Replacements come in pairs: an even index is the text to find and the next one its
        // replacement.
        for (int i = 0; i < replacements.length; i += 2) {
            // Each text to find must be present, or the test fails naming it, so a changed data
            // file cannot make a patch do nothing unnoticed.
            assertTrue(replacements[i], text.contains(replacements[i]));
            text = text.replace(replacements[i], replacements[i + 1]);
        }
        Files.writeString(json, text);
        StandInServer other = Host.start(0, data);
        try {
            body.run();
        } finally {
            // Whatever the body does, the second server is stopped and both the host and wallet
            // properties point back at the main server for the tests that follow.
            other.stop();
            System.setProperty("androidnetworking.host", server.baseUrl());
            System.setProperty("minin.ihj.wallet", server.walletPath());
        }
    }

    /** Runs the body with every request sent to a port where nothing listens. */
    private static void withoutServer(Runnable body) throws IOException {
        int port;
        // Opening a server socket on port 0 gets a free port from the system; closing it at once
        // leaves that port with nothing listening, so requests there fail to connect.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        System.setProperty("androidnetworking.host", "http://127.0.0.1:" + port);
        try {
            body.run();
        } finally {
            // Only the host is restored, since only it was changed here.
            System.setProperty("androidnetworking.host", server.baseUrl());
        }
    }

    private static SplashActivity login(String id) {
        // Shadows are reset so that getLatestDialog and getTextOfLatestToast report only what this
        // attempt shows.
        ShadowDialog.reset();
        ShadowToast.reset();
        // setPoints registers the id with 0 points, so the attempt gets past the unknown-id error
        // to the checks that follow.
        server.setPoints(id, 0);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        ((TextView) splash.findViewById(R.id.login_key_text_input)).setText(id);
        splash.findViewById(R.id.login_btn).performClick();
        return splash;
    }

    private static Dialog waitForDialog(SplashActivity splash) {
        // The latest dialog must also hold the update button, so a different dialog shown first
        // does not end the wait.
        idleUntil(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.update_dialog_btn) != null);
        return ShadowDialog.getLatestDialog();
    }
}
