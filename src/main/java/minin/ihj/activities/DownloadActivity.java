/*
 * Lists the entries directly under the app's external files directory, pairing each name with a
 * title looked up in a JSON map stored in the "Download" shared preferences. Tapping an entry
 * opens SubfolderActivity with the entry name as "id" and its stored title as "name". Every exit
 * goes through the overridden finish, which adds a fade transition.
 */
package minin.ihj.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import minin.ihj.R;
import minin.ihj.adapter.OfflineAdapter;
import minin.ihj.api.Download;
import minin.ihj.listener.OnClickFolder;

public class DownloadActivity extends AppCompatActivity {

    private RecyclerView recyclerView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_download);

        recyclerView = findViewById(R.id.download_list_recycler);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 1));
        loadList();

    }


    @Override
    public void onBackPressed() {
        finish();
    }

    private void loadList() {

        ArrayList<Download> downloadList = new ArrayList<>();

        // The "raw" key holds a JSON object mapping file names to titles; the "{}" default makes
        // an absent key parse as an empty map.
        SharedPreferences downloadPreferences = getSharedPreferences("Download", MODE_PRIVATE);

        String raw = downloadPreferences.getString("raw", "{}");
        Log.d("RAW", raw);

        Gson gson = new Gson();

        HashMap<String, String> titles = gson.fromJson(raw, new TypeToken<HashMap<String, String>>(){}.getType());

        File sdCard = new File(String.valueOf(getExternalFilesDir("")));

        if (sdCard.exists()) {
            // list() returns null when the path cannot be read as a directory, which the next
            // check handles.
            String[] allsubfiles = sdCard.list();

            if (allsubfiles != null) {

                for (String file : allsubfiles) {
                    // A file with no stored title gets a null name, which is passed on unchanged.
                    String name = titles.get(file);
                    Download downloadModel = new Download(file, name);
                    downloadList.add(downloadModel);
                }
            }

            //set adapter
            if (downloadList.size() > 0){
                OfflineAdapter adapter = new OfflineAdapter(downloadList, new OnClickFolder() {
                    @Override
                    public void click(String id, String name) {
                        Intent intent = new Intent(DownloadActivity.this, SubfolderActivity.class);
                        intent.putExtra("name", name);
                        intent.putExtra("id", id);
                        startActivity(intent);
                    }
                });
                recyclerView.setAdapter(adapter);
            }
        }

    }


    public void back(View view) {
        finish();
    }

    @Override
    public void finish() {
        super.finish();
        // Overriding finish applies the fade to the back key and the back button alike, since both
        // call it.
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }
}
