/*
 * Lists the downloaded episode folders of one series under the app's external files directory,
 * using the "id" extra for the folder and "name" for the title. Each subfolder becomes a Download
 * row in OfflineAdapter. Tapping a row builds a comma-joined list of page file paths and opens
 * ReadingActivity with the "offline" marker. Both the back button and the back key go through the
 * overridden finish, so every exit fades.
 */
package minin.ihj.activities;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

import minin.ihj.R;
import minin.ihj.adapter.OfflineAdapter;
import minin.ihj.api.Download;
import minin.ihj.api.GetName;
import minin.ihj.listener.OnClickFolder;

public class SubfolderActivity extends AppCompatActivity {

    RecyclerView recyclerView;
    TextView title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subfolder);

        recyclerView = findViewById(R.id.subfolder_list_recycler);
        // A one-column grid, so episodes are shown as a single vertical list.
        recyclerView.setLayoutManager(new GridLayoutManager(this, 1));

        title = findViewById(R.id.subfolder_title_tv);

        String get_name = getIntent().getStringExtra("name");
        title.setText(get_name);
        loadDownloadedList();
    }

    @Override
    public void onBackPressed() {
        // Routed through the overridden finish so leaving by the back key also fades.
        finish();
    }

    private void loadDownloadedList() {
        ArrayList<Download> downloadArrayList = new ArrayList<>();
        String get_id = getIntent().getStringExtra("id");
        // The series folder is named by the "id" extra directly under the external files root.
        File seriesFolder = new File(getExternalFilesDir("") + "/" + get_id);
        if (seriesFolder.exists()) {
            File[] episodeFolders = seriesFolder.listFiles();
            if (episodeFolders != null && episodeFolders.length > 1) {
                // Sorting is by plain string order, so "10" comes before "2". Zero or one entry is
                // left unsorted.
                Arrays.sort(episodeFolders, new Comparator<File>() {
                    @Override
                    public int compare(File file, File t1) {
                        return file.getName().compareTo(t1.getName());
                    }
                });
            }

            if (episodeFolders != null) for (File episodeFolder : episodeFolders) {
                downloadArrayList.add(new Download(get_id, episodeFolder.getName()));
            }
            // With no episode folders, no adapter is set and the list stays empty.
            if (downloadArrayList.size() > 0) {
                OfflineAdapter offlineAdapter = new OfflineAdapter(downloadArrayList, new OnClickFolder() {
                    @Override
                    public void click(String id, String name) {
                        String content = "";
                        // The path uses the series id from the intent and the tapped folder name;
                        // the id passed to click is not used.
                        File file = new File(getExternalFilesDir("") + "/" + get_id + "/" + name);
                        if (file.exists()) {
                            String[] pages = file.list();
                            if (pages != null) {
                                for (int i = 0; i < pages.length; i++) {
                                    // Only the number of files is used. Three files produce the
                                    // names from getFakeName for "0", "1" and "2", whatever the
                                    // files are actually called. The content string ends with a
                                    // trailing comma.
                                    String pageName = GetName.getFakeName(String.valueOf(i));
                                    content += getExternalFilesDir("") + "/" + get_id + "/" + name + "/" + pageName+",";
                                }
                                Intent intent = new Intent(SubfolderActivity.this, ReadingActivity.class);
                                intent.putExtra("content", content);
                                intent.putExtra("ad", "offline");
                                startActivity(intent);
                                Log.d("Folder...", content);
                            }
                        }
                    }
                });
                recyclerView.setAdapter(offlineAdapter);
            }
        }
    }

    public void back(View view) {
        finish();
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

}
