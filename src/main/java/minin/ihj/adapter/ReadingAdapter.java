/*
 * Displays one image per string in the list, each loaded by Picasso from a local file path or from
 * a url. Offline mode is fixed at construction. Online loading also depends on
 * YOTEPYA.isIs_test_server_on() and on the "isOpened" flag in the "YOTEPYA" preferences, which is
 * read on every bind.
 */
package minin.ihj.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;

import minin.ihj.R;
import minin.ihj.api.YOTEPYA;

public class ReadingAdapter extends RecyclerView.Adapter<ReadingAdapter.ViewHolder> {

    private final Context context;
    private final ArrayList<String> data;
    private final boolean offline;
    SharedPreferences preferences;

    public ReadingAdapter(Context context, ArrayList<String> urlArrayList, boolean offline) {
        this.context = context;
        this.data = urlArrayList;
        this.offline = offline;
        preferences = context.getSharedPreferences("YOTEPYA", Context.MODE_PRIVATE);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(context).inflate(R.layout.reading_recycler_view_item, null);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        // All whitespace is stripped first, so "a b\n.jpg" becomes "ab.jpg"; the same cleaned
        // string serves as the file path in offline mode.
        String url = data.get(position).replaceAll("\\s+", "");

        boolean isOpened = preferences.getBoolean("isOpened", false);
        // A recycled row keeps no page of another position when no request is made below.
        holder.imageView.setImageDrawable(null);

        // load the page image from a local file when offline, otherwise from the url
        if (offline) {

            // In offline mode each string is taken as a file path; a missing or unreadable file
            // shows ic_logo.
            Picasso.get().load(new File(url))
                    .placeholder(R.mipmap.ic_loading)
                    .error(R.drawable.ic_logo)
                    .into(holder.imageView);

        } else if (!YOTEPYA.isIs_test_server_on()) {

            // Online pages load only when YOTEPYA.isIs_test_server_on() is false and "isOpened" is
            // true; otherwise the row stays cleared.
            if (isOpened) {
                Picasso.get().load(url)
                        .placeholder(R.drawable.ic_place_holder_foreground)
                        .error(R.drawable.ic_logo)
                        .into(holder.imageView);
            }

        }
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        ImageView imageView;

        public ViewHolder(View itemView) {
            super(itemView);

            imageView = itemView.findViewById(R.id.reading_recycler_item_image_view);
        }

    }
}
