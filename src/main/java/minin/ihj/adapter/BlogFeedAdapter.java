/*
 * Shows a list of BlogFeed entries as rows holding a title and content text, and opens
 * FeedActivity for a tapped row. RecyclerView calls onCreateViewHolder to inflate blog_item and
 * look up its views, then onBindViewHolder for each position to fill them from the list given to
 * the constructor. The Context saved during creation is later used by each row's click listener to
 * start the activity.
 */
package minin.ihj.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import minin.ihj.R;
import minin.ihj.activities.FeedActivity;
import minin.ihj.api.BlogFeed;

public class BlogFeedAdapter extends RecyclerView.Adapter<BlogFeedAdapter.ViewHolder> {

    private ArrayList<BlogFeed> list;
    private Context context;

    public BlogFeedAdapter(ArrayList<BlogFeed> list) {
        this.list = list;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The parent's context is kept in the field because the click listener set in
        // onBindViewHolder needs it to start FeedActivity.
        context = parent.getContext();
        View v = LayoutInflater.from(context).inflate(R.layout.blog_item,null,false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {

        BlogFeed temp = list.get(position);

        holder.title.setText(temp.getTitle());
        holder.content.setText(temp.getContent());


        // The listener captures this position's entry, so the extras "title" and "content" carry
        // the same strings the row shows.
        holder.layout.setOnClickListener(view -> {

            Intent intent = new Intent(context, FeedActivity.class);
            intent.putExtra("title",temp.getTitle());
            intent.putExtra("content",temp.getContent());
            context.startActivity(intent);

        });

    }

    @Override
    public int getItemCount() {
        return list.size();
    }


    public class ViewHolder extends RecyclerView.ViewHolder {

        TextView title,content;
        RelativeLayout layout;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            title = itemView.findViewById(R.id.blog_feed_item_title_tv);
            content = itemView.findViewById(R.id.blog_feed_item_content);
            layout = itemView.findViewById(R.id.feed_item_layout);
        }
    }

}
