/*
 * Exchanges the user's points for shop items through Server. The balance shown comes from
 * MyViewModel's user LiveData and is copied into the static points field. clickExchange checks
 * that field against a fixed price per button before calling shopItem with the item code and the
 * UID read from the "YOTEPYA" preferences. shopItem turns the server reply into one text message,
 * and showDialog presents it with a copy button. An interstitial is requested on creation, with
 * its result ignored.
 */
package minin.ihj.activities;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProvider;

import com.google.android.material.button.MaterialButton;

import minin.ihj.R;
import minin.ihj.ads.AdsLoader;
import minin.ihj.api.YOTEPYA;
import minin.ihj.database.MyViewModel;
import minin.ihj.listener.ResponseStringListener;
import minin.ihj.server.Server;

import org.json.JSONException;

public class ShopActivity extends AppCompatActivity {
    private SharedPreferences pf;
    private String UID;
    MyViewModel viewModel;
    /**
     * Static, so the last observed balance outlives this activity instance; it is 0 until a user
     * has been observed.
     */
    private static int points;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop);
        pf = getSharedPreferences("YOTEPYA", MODE_PRIVATE);
        // The default is an empty UID when none is stored, and an empty UID makes clickExchange do
        // nothing.
        UID = pf.getString("UID", "");

        TextView balancePoints = findViewById(R.id.shop_point_text_view);

        viewModel = new ViewModelProvider(this).get(MyViewModel.class);
        viewModel.getUser().observe(this, user -> {
            balancePoints.setText(user.getPoints()+" points");
            // Integer.parseInt throws NumberFormatException if the points text is not a plain
            // integer.
            points = Integer.parseInt(user.getPoints());
        });
        final AdsLoader loader = new AdsLoader();
        loader.doInterstitialAdsProcess(this, YOTEPYA.getIntent_inter(), aBoolean -> {

        });
    }


    /**
     * Each button has a price and a code: shop1m costs 2000 for code "1", shop2m 3800 for "2",
     * shop3m 5600 for "3", shop4m 7400 for "4", shop5m 9200 for "5", and shop_acc 50 for "0". The
     * check uses the locally cached points, so with exactly 2000 points only shop1m and shop_acc
     * pass.
     */
    public void clickExchange(View view) {
        if (UID.isEmpty()) {
            return;
        }
        switch (view.getId()) {
            case R.id.shop1m:
                if (points >= 2000) {
                    shopItem(UID, "1", this::showDialog);
                } else {
                    Toast.makeText(this, "Not Enough Points..", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.shop2m:
                if (points >= 3800) {
                    shopItem(UID, "2", this::showDialog);
                } else {
                    Toast.makeText(this, "Not Enough Points..", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.shop3m:
                if (points >= 5600) {
                    shopItem(UID, "3", this::showDialog);
                } else {
                    Toast.makeText(this, "Not Enough Points..", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.shop4m:
                if (points >= 7400) {
                    shopItem(UID, "4", this::showDialog);
                } else {
                    Toast.makeText(this, "Not Enough Points..", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.shop5m:
                if (points >= 9200) {
                    shopItem(UID, "5", this::showDialog);
                } else {
                    Toast.makeText(this, "Not Enough Points..", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.shop_acc:
                if (points >= 50) {
                    shopItem(UID, "0", this::showDialog);
                } else {
                    Toast.makeText(this, "Not Enough Points..", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    /**
     * The dialog cannot be cancelled, so only its two buttons close it. The text turns red when it
     * contains the marker that begins each failure message built in shopItem.
     */
    public void showDialog(String message) {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.dialog);
        EditText result = dialog.findViewById(R.id.dialog_edit_text);
        MaterialButton ok = dialog.findViewById(R.id.dialog_ok_copy);
        MaterialButton copy = dialog.findViewById(R.id.dialog_copy);
        result.setText(message);
        if (message.contains("လုပ်ဆောင်မှု")) {
            result.setTextColor(getResources().getColor(R.color.red_color));
        }
        ok.setOnClickListener(v -> {
            dialog.dismiss();
        });
        copy.setOnClickListener(v -> {
            ClipboardManager mClipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData mClipData = ClipData.newPlainText("shop", message);
            mClipboardManager.setPrimaryClip(mClipData);
            Toast.makeText(ShopActivity.this,"ကော်ပီကူးလိုက်ပါပြီ",Toast.LENGTH_SHORT).show();
            dialog.dismiss();
        });
        dialog.show();
    }

    /**
     * After the reply arrives, a profile reload is requested and its Boolean is ignored. Code "0"
     * reads sub_code and sec_code, and other codes read top_up_id. If those keys are missing, the
     * server's "message" is used, and if that is missing too, the JSON error text is used; both
     * failure messages add the UID and code. Each path ends in one listener.success call, so the
     * caller always gets text to show.
     */
    public void shopItem(String uid, String code, ResponseStringListener listener) {
        Server server = new Server();
        server.shopItem(MyViewModel.getPath(), uid, code, object -> {
            server.loadProfile(MyViewModel.getPath(), uid, aBoolean -> {

            });
            try {
                if (code.equals("0")) {
                    listener.success("sub_code : "+object.getString("sub_code") + "\n" + "sec_code : " + object.getString("sec_code"));
                } else {
                    listener.success("top_up_id : " + object.getString("top_up_id"));
                }
            } catch (JSONException e) {
                try {
                    listener.success("လုပ်ဆောင်မှု မအောင်မြင်ပါ\nReason : " + object.getString("message") + "\n" + "User ID : " + uid + "\n" + "CODE : " + code);
                } catch (JSONException ex) {
                    ex.printStackTrace();
                    Log.d("Error", "Shop Item " + ex);
                    listener.success("လုပ်ဆောင်မှု မအောင်မြင်ပါ\nReason : " + ex.getMessage() + "\n" + "User ID : " + uid + "\n" + "CODE : " + code);
                }
            }
        });
    }

    public void onBackPress(View view) {
        finish();
    }

    private boolean isEnoughPoints(String code, int value) {
        return false;
    }
}
