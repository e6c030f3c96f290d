/*
 * Settings screen that stores one "isOpened" switch in the "YOTEPYA" preferences. It also copies
 * the user ID from MyViewModel to the clipboard and opens contact pages in a Custom Tab, falling
 * back to a plain view intent. An interstitial is requested through AdsLoader on creation, and its
 * Boolean result is ignored.
 */
package minin.ihj.activities;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.browser.customtabs.CustomTabColorSchemeParams;
import androidx.browser.customtabs.CustomTabsIntent;

import minin.ihj.R;
import minin.ihj.ads.AdsLoader;
import minin.ihj.api.YOTEPYA;
import minin.ihj.database.MyViewModel;

public class SettingActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        openCustomPack();
        copyAndSaveID();
        AdsLoader loader = new AdsLoader();
        loader.doInterstitialAdsProcess(this, YOTEPYA.getIntent_inter(), aBoolean -> {

        });
    }

    /**
     * The saved value only sets the switch's initial state. The listener is attached after
     * setChecked, and the isPressed check limits writes to changes the user makes by touch.
     * apply() updates the preferences in memory at once and writes to disk in the background. Each
     * write also sets the static MainActivity.isToggleBtnChange flag.
     */
    private void openCustomPack() {
        SwitchCompat switchCompat = findViewById(R.id.setting_switch);
        SharedPreferences sharedPreferences = getSharedPreferences("YOTEPYA", MODE_PRIVATE);
        boolean isOpenCustomPack = sharedPreferences.getBoolean("isOpened", false);
        SharedPreferences.Editor editor = sharedPreferences.edit();

        if (isOpenCustomPack) {
            switchCompat.setChecked(true);
        }

        switchCompat.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (buttonView.isPressed()) {
                if (isChecked) {
                    editor.putBoolean("isOpened", true);
                    Toast.makeText(SettingActivity.this, "Custom Photo Pack is opened!", Toast.LENGTH_SHORT).show();
                } else {
                    editor.putBoolean("isOpened", false);
                    Toast.makeText(SettingActivity.this, "Custom Photo Pack is closed!", Toast.LENGTH_SHORT).show();
                }
                editor.apply();
                MainActivity.isToggleBtnChange = true;
            }

        });
    }

    private void copyAndSaveID() {
        ImageButton copy = findViewById(R.id.copy_btn);
        copy.setOnClickListener(v -> {
            ClipboardManager mClipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            // Copies whatever MyViewModel.getUID() holds at tap time, under the clip label "XC
            // POINT".
            ClipData mClipData = ClipData.newPlainText("XC POINT", MyViewModel.getUID());
            mClipboardManager.setPrimaryClip(mClipData);
            Toast.makeText(this, "Copied your ID", Toast.LENGTH_SHORT).show();
        });
    }

    public void clickExit(View view) {
        finish();
    }

    public void ClickTelegramContact(View view) {
        openWebView("https://telegram.example/contact");
    }

    public void clickFacebookContactUs(View view) {
        openWebView("https://facebook.example/contact");
    }

    /**
     * If building or launching the Custom Tab throws, the exception text is shown as a toast and
     * an ACTION_VIEW intent opens the same address. That second attempt has no catch of its own.
     */
    public void openWebView(String uri) {

        try {
            CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
            builder.setDefaultColorSchemeParams(
                    new CustomTabColorSchemeParams.Builder()
                            .setToolbarColor(getResources().getColor(R.color.bg_color))
                            .build()
            );
            CustomTabsIntent customTabsIntent = builder.build();
            customTabsIntent.launchUrl(this, Uri.parse(uri));
        } catch (Exception e) {
            Toast.makeText(this, e.toString(), Toast.LENGTH_SHORT).show();
            Intent browserIntent = new Intent(Intent.ACTION_VIEW);
            browserIntent.setData(Uri.parse(uri));
            startActivity(browserIntent);
        }

    }

}
