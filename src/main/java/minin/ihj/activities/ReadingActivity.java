package minin.ihj.activities;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import minin.ihj.R;
import minin.ihj.adapter.ReadingAdapter;
import minin.ihj.api.Episodes;

/**
 * Shows the pages of one episode from the comma-separated "content" extra: URLs when "ad" is
 * "online", downloaded files when it is "offline".
 */
public class ReadingActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reading);

        RecyclerView recyclerView = findViewById(R.id.reading_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        Episodes pages = new Episodes("", getIntent().getStringExtra("content"));
        boolean offline = "offline".equals(getIntent().getStringExtra("ad"));
        recyclerView.setAdapter(new ReadingAdapter(this, pages.getData(), offline));
    }
}
