/*
 * Keeps a user signed in through an ID stored in private preferences, and opens the main screen
 * only after a chain of server loads succeeds. On start, a stored ID skips the sign-in card and
 * goes straight into loadUserProfileNow. Otherwise the login button sends the typed ID into the
 * same chain. The chain runs as nested callbacks in a fixed order: load the server config, check
 * the app version and server flag read from YOTEPYA, decrypt the base path, load the profile, two
 * updated-time lookups, then today's date. A failed step puts the card back. createNewAcc
 * registers an ID derived from the device instead, retrying once with a random suffix.
 */
package minin.ihj.activities;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import com.androidnetworking.AndroidNetworking;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Objects;
import java.util.Random;
import java.util.UUID;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import minin.ihj.R;
import minin.ihj.api.YOTEPYA;
import minin.ihj.database.MyViewModel;
import minin.ihj.decrypt.Decrypt;
import minin.ihj.listener.SuccessListener;
import minin.ihj.server.Server;

public class SplashActivity extends AppCompatActivity {

    /**
     * Disabled and recoloured while a load chain runs; re-enabled whenever the chain fails.
     */
    MaterialButton login;
    /**
     * Holds the saved "UID" string and the "isLoggedIn" flag that onCreate reads on the next
     * start.
     */
    protected SharedPreferences mypf;
    CardView cardView;
    TextInputLayout layout;
    /**
     * Loading overlay; shown instead of the sign-in card while the chain runs.
     */
    RelativeLayout relative_layout;
    /**
     * Status line rewritten before each step of the load chain.
     */
    TextView hidden_loading_status_tv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        // Must be opened before isLoggedIn, which reads from it.
        mypf = getSharedPreferences("YOTEPYA", Context.MODE_PRIVATE);
        cardView = findViewById(R.id.main_center_card);
        layout = findViewById(R.id.login_key_text_input_layout);
        relative_layout = findViewById(R.id.relative_layout);
        hidden_loading_status_tv = findViewById(R.id.hidden_loading_status_tv);
        login = findViewById(R.id.login_btn);
        // Networking is initialised here, before any Server call in the load chain can run.
        AndroidNetworking.initialize(getApplicationContext());

        if (isLoggedIn()) {
            // Whitespace is stripped the same way saveLoggedIn stores it. An empty result leaves
            // the sign-in card visible.
            String getUID = mypf.getString("UID", "").replaceAll("\\s+", "");
            if (!getUID.isEmpty()) {
                relative_layout.setVisibility(View.VISIBLE);
                cardView.setVisibility(View.INVISIBLE);
                loadUserProfileNow(getUID);
                if (getUID.equals("NeverExpired")) MyViewModel.isChecking = true;
            }
        }
    }

    /**
     * Click handler for the sign-in button. The typed text is passed on untrimmed; only the copy
     * saved later by saveLoggedIn has its whitespace removed.
     */
    public void login(View view) {
        TextInputEditText editText = findViewById(R.id.login_key_text_input);
        Editable text = Objects.requireNonNull(editText.getText());
        String userId = text.toString();
        if (!userId.isEmpty()){
            hideKeyboard();
            // Turning off the button stops a second tap from starting a parallel load chain until
            // this one fails.
            login.setClickable(false);
            login.setFocusable(false);
            login.setBackgroundColor(getResources().getColor(R.color.teal_200));
            loadUserProfileNow(userId);
            if (userId.equals("NeverExpired")) MyViewModel.isChecking = true;
        }else {
            // An empty field starts no load and only shows this fixed message in a snackbar.
            String infoMsg = "\u1016\u101b\u102e\u1038\u1017\u102c\u1038\u101b\u103e\u1004\u103a\u1038\u101b\u1032\u1037 ID \u1000\u102d\u102f\u1011\u100a\u103a\u1037\u1015\u102b \u1019\u101b\u103e\u102d\u1015\u102b\u1000 \u1021\u1000\u1031\u102c\u1004\u103a\u1037\u1021\u101e\u1005\u103a\u1016\u103d\u1004\u103a\u1037\u1019\u100a\u103a\u1000\u102d\u102f \u1014\u103e\u102d\u1015\u103a\u1015\u102b";
            Snackbar.make(view, infoMsg, Snackbar.LENGTH_SHORT).show();
        }
    }

    /**
     * Each step starts only inside the success callback of the one before. Any false result ends
     * the chain through showLoginAgain, except a rejected profile, which marks the input field
     * with an error instead.
     */
    private void loadUserProfileNow(final String userId) {
        loadServerNow(new SuccessListener() {
            @Override
            public void success(boolean success) {
                if (success) {
                    hidden_loading_status_tv.setText("checking server status...");
                    checkVersionAndServer(new SuccessListener() {
                        @Override
                        public void success(boolean success) {
                            try {
                                hidden_loading_status_tv.setText("loading your account...");
                                // The byte array is decrypted with the key from Decrypt into the
                                // base path. MyViewModel shares it, and every later request path
                                // is derived from it.
                                byte[] dpMessage = new byte[]{-60, -74, -80, -102, -8, -114, 35, -44, 95, 91, 66, -24, 1, 33, 98, 97, 69, 17, 35, 93, -6, 40, 79, 8, -91, -24, 119, -55, -82, 113, -106, -79, 2, -109, 84, 44, 125, -35, 127, 42, 47, -77, 124, 118, -26, 100, -84, -104};
                                String getPath = Decrypt.DecryptMessage(dpMessage, Decrypt.generateKey());
                                MyViewModel.setPath(getPath);

                                Server server = new Server();
                                server.loadProfile(getPath, userId, success1 -> {
                                    if (success1) {
                                        // The ID is saved and published only once the server has
                                        // accepted the profile, so a rejected ID is never
                                        // remembered.
                                        saveLoggedIn(userId);
                                        MyViewModel.setUID(userId);
                                        hidden_loading_status_tv.setText("loading your config..");

                                        hidden_loading_status_tv.setText("loading updated time ...");
                                        // Example: a base path "base/wallet/" becomes
                                        // "base/getUpdatedDate/human".
                                        String updatedTimePath = getPath.replace("wallet/", "getUpdatedDate/human");
                                        server.loadUpdatedTime(updatedTimePath, success2 -> {
                                            if (success2) {
                                                hidden_loading_status_tv.setText("loading time zone ...");
                                                // Continuing the example, removing "human" gives
                                                // "base/getUpdatedDate/" for the second lookup.
                                                String timeZonePath = updatedTimePath.replace("human", "");
                                                server.loadUpdatedTime(timeZonePath, success3 -> {
                                                    if (success3) {
                                                        hidden_loading_status_tv.setText("importing all datas ...");
                                                        // From the same base path, "base/wallet/" becomes
                                                        // "base/getTodayDate".
                                                        String todayDatePath = getPath.replace("wallet/", "getTodayDate");
                                                        server.loadTodayDate(todayDatePath, success4 -> {
                                                            if (success4) goToMainActivity();
                                                            else showLoginAgain(LOAD_FAILED);
                                                        });
                                                    } else showLoginAgain(LOAD_FAILED);
                                                });
                                            } else showLoginAgain(LOAD_FAILED);
                                        });
                                    } else {
                                        // A rejected ID restores the card with an error on the
                                        // input layout and the button re-enabled, but no toast.
                                        relative_layout.setVisibility(View.GONE);
                                        layout.setError("ID \u1019\u103e\u102c\u1038\u1014\u1031\u1015\u102b\u101e\u100a\u103a \u1000\u103b\u1031\u1038\u1007\u1030\u1038\u1015\u103c\u102f\u104d \u1015\u103c\u1014\u103a\u101c\u100a\u103a \u1005\u1005\u103a\u1006\u1031\u1038\u1015\u102b");
                                        cardView.setVisibility(View.VISIBLE);
                                        login.setClickable(true);
                                        login.setFocusable(true);
                                        login.setBackgroundColor(getResources().getColor(R.color.btn_color));
                                    }
                                });

                            } catch (NoSuchAlgorithmException | NoSuchPaddingException | InvalidKeyException | IllegalBlockSizeException | BadPaddingException e) {
                                e.printStackTrace();
                            }
                        }

                    });
                } else showLoginAgain(LOAD_FAILED);
            }
        });
    }

    /**
     * Shared toast text for every failed step after the server load.
     */
    private static final String LOAD_FAILED = "loading failed, please try again...";

    /** Shows the sign-in card again, its button enabled, with the message as a toast. */
    private void showLoginAgain(String message) {
        relative_layout.setVisibility(View.GONE);
        cardView.setVisibility(View.VISIBLE);
        login.setClickable(true);
        login.setFocusable(true);
        login.setBackgroundColor(getResources().getColor(R.color.btn_color));
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Continues only when YOTEPYA reports exactly "2.2" and the server flag is on. A different or
     * null version shows the update dialog, and a server that is off shows a message on the
     * restored card. The listener is only ever called with true.
     */
    private void checkVersionAndServer(SuccessListener successListener) {
        // check version for updating
        if (TextUtils.equals("2.2", YOTEPYA.getVersion())) {
            // if everything is okay it goes to main page
            if (YOTEPYA.isIs_server_on()) successListener.success(true);
            else
                showLoginAgain("ဆာဗာပြုပြင်နေပါသည်...");
        } else showUpdateDialog();
    }

    private void showUpdateDialog() {
        Dialog dialog = new Dialog(this);
        // A forced update makes the dialog impossible to dismiss, leaving the button as the only
        // way out.
        dialog.setCancelable(!YOTEPYA.isIs_update_forced());
        dialog.setContentView(R.layout.update_dialog);
        TextView mesg = dialog.findViewById(R.id.update_dialog_message);
        mesg.setText(YOTEPYA.getUpdate_message());
        Button updateBtn = dialog.findViewById(R.id.update_dialog_btn);
        updateBtn.setOnClickListener(view -> {
            // With an empty link, the button closes this activity. Otherwise it opens the link in
            // a viewing app and leaves the dialog showing.
            if (YOTEPYA.getUpdate_link().equals("")) {
                finish();
                return;
            }
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(YOTEPYA.getUpdate_link()));
            startActivity(intent);
        });
        dialog.show();
    }

    /**
     * First step of the load chain: fetches the server description from a fixed raw file URL and
     * reports the outcome to the listener.
     */
    private void loadServerNow(SuccessListener successListener) {
        String server_link = "https://raw.githubusercontent.com/example-user/example-repo/main/server.json";
        Server server = new Server();
        server.loadServer(server_link, successListener);
    }


    private void saveLoggedIn(String userId) {
        SharedPreferences.Editor editor = mypf.edit();
        // All whitespace is removed, so "ab c" is stored as "abc". onCreate applies the same rule
        // when reading it back.
        editor.putString("UID", userId.replaceAll("\\s+", ""));
        editor.putBoolean("isLoggedIn", true);
        // apply writes in the background, so the values are in memory at once even before they
        // reach disk.
        editor.apply();
    }

    private void goToMainActivity() {
        startActivity(new Intent(this, MainActivity.class));
        // Finishing removes the splash screen from the back stack, so back from MainActivity does
        // not return here.
        finish();
    }

    private void hideKeyboard() {
        // With no focused view there is no window token, and the keyboard is left alone.
        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    private boolean isLoggedIn() {
        return mypf.getBoolean("isLoggedIn", false);
    }

    /**
     * Picks 5 symbols from the 15 listed, with repeats, giving 15^5 = 759,375 possible suffixes.
     */
    private String getARandomString() {
        StringBuilder randomString = new StringBuilder();
        String[] letters = {"A", "B", "C", "D", "E", "F", "9", "7", "6", "0", "a", "e", "i", "o", "u"};
        Random random = new Random();
        for (int i = 0; i < 5; i++) {
            randomString.append(letters[random.nextInt(letters.length)]);
        }
        return randomString.toString();
    }

    public String getDeviceUID() {
        // Concatenating with "" turns a null ANDROID_ID into the text "null" instead of throwing
        // on hashCode.
        String longId = "" + Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        // The string's int hash becomes the high 64 bits and 20 the low bits. A hash of 1 gives
        // "00000000-0000-0001-0000-000000000014".
        return new UUID(longId.hashCode(), 20L).toString();
    }

    /**
     * Being static, the flag outlives recreate within the process, so the suffixed retry happens
     * at most once per process.
     */
    static boolean isTryAgain = false;

    /**
     * Creates an account for the device-derived ID on the same decrypted base path. On failure it
     * retries once with the ID plus a random suffix. On success, recreate reruns onCreate, which
     * finds the saved ID and runs the load chain.
     */
    public void createNewAcc(View view) {
        byte[] createMessage = new byte[]{-60, -74, -80, -102, -8, -114, 35, -44, 95, 91, 66, -24, 1, 33, 98, 97, 69, 17, 35, 93, -6, 40, 79, 8, -91, -24, 119, -55, -82, 113, -106, -79, 2, -109, 84, 44, 125, -35, 127, 42, 47, -77, 124, 118, -26, 100, -84, -104};
        try {
            String getNewPath = Decrypt.DecryptMessage(createMessage, Decrypt.generateKey());
            MyViewModel.setPath(getNewPath);
            String deviceId = getDeviceUID();
            createAccNow(getNewPath, deviceId, success -> {
                if (success) {
                    // getDeviceUID is deterministic for a device, so this saves the same ID that
                    // was just registered.
                    saveLoggedIn(getDeviceUID());
                    recreate();
                } else {
                    if (!isTryAgain) {
                        isTryAgain = true;
                        String tryId = getDeviceUID() + getARandomString();
                        createAccNow(getNewPath, tryId, success1 -> {
                            if (success1) {
                                saveLoggedIn(tryId);
                                recreate();
                            } else {
                                Toast.makeText(SplashActivity.this, "မှားယွင်းမှုဖြစ်နေပါပြီ ဆက်သွယ်အကြောင်းကြားပါ..", Toast.LENGTH_SHORT).show();
                            }
                        });
                    } else {
                        Toast.makeText(SplashActivity.this, "မှားယွင်းမှုဖြစ်နေပါပြီ ဆက်သွယ်အကြောင်းကြားပါ..", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        } catch (NoSuchPaddingException | NoSuchAlgorithmException | InvalidKeyException | BadPaddingException | IllegalBlockSizeException e) {
            e.printStackTrace();
        }
    }

    /**
     * The toast is shown right after the request is handed to Server, not when it completes.
     */
    private void createAccNow(String path, String deviceId, SuccessListener successListener) {
        Server server = new Server();
        server.createUser(path, deviceId, successListener);
        Toast.makeText(this, "creating a new account please wait...", Toast.LENGTH_SHORT).show();
    }

}
