/*
 * Lists a series' episodes in InfoActivity, greying the titles already read and labelling each row
 * with the price to open it. Row position sets the price, and tapping a row passes its type
 * ("reward", "inter" or "point"), its content url and the episode name to the
 * OnRecyclerItemListener. The constructor also starts MobileAds initialization with an empty
 * callback.
 */
package minin.ihj.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.MobileAds;

import java.util.ArrayList;

import minin.ihj.R;
import minin.ihj.api.Episodes;
import minin.ihj.database.ReadEpisodes;
import minin.ihj.listener.OnRecyclerItemListener;

/**
 * This recycler view gives all details about the episode of series in the InfoActivity when opened.
 */

public class InfoEpisodesAdapter extends RecyclerView.Adapter<InfoEpisodesAdapter.ViewHolder> {

    private final Context context;
    ArrayList<Episodes> data;
    private final OnRecyclerItemListener listener;
    private final String series_id;

    public InfoEpisodesAdapter(Context context, ArrayList<Episodes> collection,
                               OnRecyclerItemListener listener, String series_id) {
        this.context = context;
        this.data = collection;
        this.listener = listener;
        this.series_id = series_id;

        // initialize the ad
        MobileAds.initialize(context, initializationStatus -> {
        });

    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.info_episodes_recycler_item_view, null);

        return new ViewHolder(v);

    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int pos) {


        Episodes episodes = data.get(pos);

        holder.episode_title.setText(episodes.getEpisode());

        // this code will change the color of read or not read episodes
        ReadEpisodes read = new ReadEpisodes(context);
        // Read state is looked up again on every bind, through a new ReadEpisodes for this series
        // id and episode name, so a title marked read turns pale_white once its row is bound
        // again.
        boolean isRead = read.checkReadOrNot(series_id, episodes.getEpisode());

        if (isRead) {
            holder.episode_title.setTextColor(context.getResources().getColor(R.color.pale_white));
        } else {
            holder.episode_title.setTextColor(context.getResources().getColor(R.color.textColor));
        }

        // The first five positions always cost a reward; after them a row is free when fewer than
        // 35 rows remain. With 50 episodes, positions 0-4 show 5 points, positions 5-15 show 3
        // points, and positions 16-49 are free (position 16 leaves 34 remaining).
        int remaining = data.size() - pos;
        boolean isReward = pos < 5;
        boolean isFree = !isReward && remaining < 35;

        if (isReward) {
            holder.episode_point_tv.setText(" 5 points ");
        } else if (isFree) {
            holder.episode_point_tv.setText("  Free  ");
        } else {
            holder.episode_point_tv.setText(" 3 points ");
        }

        // The row and the title repeat the same choice, so both make identical calls to the
        // listener; the types match the labels: "reward" for 5 points, "inter" for Free and
        // "point" for 3 points.
        holder.layout.setOnClickListener(view -> {

            String type;

            if (isReward) {
                type = "reward";
            } else if (isFree) {
                type = "inter";
            } else {
                type = "point";
            }

            String url = episodes.getContent();
            listener.onClick(type, url, episodes.getEpisode());

        });

        holder.episode_title.setOnClickListener(view -> {

            String type;

            if (isReward) {
                type = "reward";
            } else if (isFree) {
                type = "inter";
            } else {
                type = "point";
            }

            String url = episodes.getContent();
            listener.onClick(type, url, episodes.getEpisode());

        });

    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        protected TextView episode_title, episode_point_tv;
        RelativeLayout layout;

        public ViewHolder(View itemView) {
            super(itemView);

            layout = itemView.findViewById(R.id.info_episodes_layout);
            episode_title = itemView.findViewById(R.id.info_episodes_title);
            episode_point_tv = itemView.findViewById(R.id.episode_point_tv);
        }
    }
}
