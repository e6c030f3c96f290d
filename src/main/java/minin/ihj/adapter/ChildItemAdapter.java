/*
 * Binds a list of Series to child_item rows showing a cover, a title, a status and, for ongoing
 * shows, an update date, and opens InfoActivity with the series details when the cover is tapped.
 * The date texts come from YOTEPYA.getUpdated_time(), taken once at construction and keyed by
 * series id. The cover loads only while the "YOTEPYA" preferences hold "isOpened" as true.
 */
package minin.ihj.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import java.util.HashMap;
import java.util.List;

import minin.ihj.R;
import minin.ihj.activities.InfoActivity;
import minin.ihj.api.Series;
import minin.ihj.api.YOTEPYA;

public class ChildItemAdapter extends RecyclerView.Adapter<ChildItemAdapter.ChildViewHolder> {

    private Context context;
    SharedPreferences pf;

    private final List<Series> ChildItemList;
    /**
     * Looked up by series id in onBindViewHolder; the map is taken once, in the constructor.
     */
    HashMap<String, String> dateCollection;

    public ChildItemAdapter(List<Series> childItemList) {
        this.ChildItemList = childItemList;
        dateCollection = YOTEPYA.getUpdated_time();
    }

    @NonNull
    @Override
    public ChildViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        context = parent.getContext();
        View view = LayoutInflater.from(context).inflate(R.layout.child_item, parent, false);

        return new ChildViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ChildViewHolder holder, final int position) {

        // The holder may come from the pool shared by all rows, made by another row's adapter, so
        // this adapter's onCreateViewHolder may not have run: the context is taken from its view.
        context = holder.itemView.getContext();
        // private preferences
        pf = context.getSharedPreferences("YOTEPYA", Context.MODE_PRIVATE);

        // getting data of top shows child
        Series series = ChildItemList.get(position);

        // Covers are requested from Picasso only when "isOpened" is true and
        // YOTEPYA.isIs_test_server_on() returns false; the placeholder shows while loading and the
        // error drawable shows on a failed load.
        if (pf.getBoolean("isOpened", false)) {

            if (!YOTEPYA.isIs_test_server_on()) {
                // loading cover of the series
                Picasso.get().load(series.getImage_small()).placeholder(R.mipmap.ic_loading)
                        .error(R.drawable.ic_error_foreground).into(holder.seriesCover);
            }
        }

        // setting up date and status of shows
        if (series.getStatus().equalsIgnoreCase("ongoing")) {

            // This branch runs for the status "ongoing" in any letter case, such as "Ongoing" or
            // "ONGOING"; every other status, an empty one included, takes the COMPLETED branch.
            String date = dateCollection.get(series.getSeries_id());

            // Visibility is set in both branches because a recycled holder may still have the date
            // shown or hidden from an earlier series.
            holder.date_tv.setVisibility(View.VISIBLE);
            holder.date_tv.setText(date);
            holder.status_tv.setText("WEEKLY");

        } else {
            holder.date_tv.setVisibility(View.GONE);
            holder.status_tv.setText("COMPLETED");
        }

        holder.title_tv.setText(series.getTitle());

        // Tapping the cover sends the series fields to InfoActivity; the "history" extra carries
        // the series id again, the same value as "id".
        holder.seriesCover.setOnClickListener(view -> {

            Intent intent = new Intent(context, InfoActivity.class);
            intent.putExtra("id", series.getSeries_id());
            intent.putExtra("title", series.getTitle());
            intent.putExtra("categories", series.getCategory());
            intent.putExtra("rating", series.getRating());
            intent.putExtra("review", series.getReview());
            intent.putExtra("link", series.getLink());
            intent.putExtra("small_image", series.getImage_small());
            intent.putExtra("history", series.getSeries_id());
            context.startActivity(intent);

        });

    }

    @Override
    public int getItemCount() {
        return ChildItemList.size();
    }


    /**
     * Holds the four views looked up once per inflated child_item, so binding does not search the
     * layout again.
     */
    class ChildViewHolder extends RecyclerView.ViewHolder {

        ImageView seriesCover;
        TextView title_tv, date_tv, status_tv;

        ChildViewHolder(View itemView) {
            super(itemView);

            seriesCover = itemView.findViewById(R.id.child_item_iv);
            date_tv = itemView.findViewById(R.id.child_item_date_tv);
            title_tv = itemView.findViewById(R.id.child_item_name_tv);
            status_tv = itemView.findViewById(R.id.child_item_status_tv);

        }
    }

}
