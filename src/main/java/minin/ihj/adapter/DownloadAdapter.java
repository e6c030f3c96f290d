/*
 * Lists a series' episodes for download, labelling each row free or ad-gated by its position and
 * reporting taps to an OnDownloadCallBack with a key and the Episodes entry. Each bind also checks
 * external storage for a file at the external files directory, then series_id, then the episode
 * name, to show an offline marker.
 */
package minin.ihj.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.util.ArrayList;

import minin.ihj.R;
import minin.ihj.api.Episodes;
import minin.ihj.listener.OnDownloadCallBack;

public class DownloadAdapter extends RecyclerView.Adapter<DownloadAdapter.ViewHolder> {

    Context context;
    /**
     * Folder name under the external files directory where this series' downloaded episodes are
     * looked for.
     */
    String series_id;
    OnDownloadCallBack listener;
    ArrayList<Episodes> collection;

    public DownloadAdapter(Context context, ArrayList<Episodes> collection,
                           OnDownloadCallBack listener, String series_id) {
        this.context = context;
        this.collection = collection;
        this.listener = listener;
        this.series_id = series_id;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(context).inflate(R.layout.info_episodes_recycler_item_view, null);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        Episodes episodes = collection.get(position);

        holder.title.setText(episodes.getEpisode());

        // A row is free when fewer than 41 items remain from its position to the end, that is the
        // last 40 rows: with 50 episodes, position 10 gives remaining 40 and is free, while
        // position 9 gives 41 and shows Watch Ad.
        int remaining = collection.size() - position;
        boolean isFree = remaining < 41;

        if (isFree) {
            holder.episode_point_tv.setText(" Free ");
        } else {
            holder.episode_point_tv.setText(" Watch Ad ");
        }

        // The title and the whole row send the same key, "inter" for free rows and "reward"
        // otherwise, so tapping either part acts alike.
        holder.title.setOnClickListener(view -> {
            String key = isFree ? "inter" : "reward";
            listener.onClick(key, episodes);
        });

        holder.layout.setOnClickListener(view -> {
            String key = isFree ? "inter" : "reward";
            listener.onClick(key, episodes);
        });

        // show the offline marker if the episode is already downloaded

        File file = new File(context.getExternalFilesDir("") + "/" + series_id + "/" + episodes.getEpisode());
        // Both visibility branches are set because a recycled holder may still show the marker
        // from another episode.
        if (file.exists()) {
            holder.offline.setVisibility(View.VISIBLE);
        } else {
            holder.offline.setVisibility(View.GONE);
        }

    }

    @Override
    public int getItemCount() {
        return collection.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        RelativeLayout layout;
        ImageView offline;

        protected TextView title, episode_point_tv;

        public ViewHolder(View itemView) {
            super(itemView);

            layout = itemView.findViewById(R.id.info_episodes_layout);
            title = itemView.findViewById(R.id.info_episodes_title);
            episode_point_tv = itemView.findViewById(R.id.episode_point_tv);
            offline = itemView.findViewById(R.id.offline);

        }
    }
}
