/*
 * Shows downloaded folders as rows of names from a list of Download entries. Tapping a row hands
 * that entry's series id and name to the OnClickFolder callback, which decides what to do with the
 * folder.
 */
package minin.ihj.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import minin.ihj.R;
import minin.ihj.api.Download;
import minin.ihj.listener.OnClickFolder;

public class OfflineAdapter extends RecyclerView.Adapter<OfflineAdapter.ViewHolder> {

    private ArrayList<Download> collection;
    private OnClickFolder folder;

    public OfflineAdapter(ArrayList<Download> collection,OnClickFolder folder) {
        this.collection = collection;
        this.folder = folder;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.download_pdf,null,false);
        return new ViewHolder(view);

    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {

        Download tempFolder = collection.get(position);

        holder.title.setText(tempFolder.getName());
        // The lambda captures this row's Download, so a tap reports the entry last bound to the
        // holder rather than reading the list again by position.
        holder.layout.setOnClickListener(view -> folder.click(tempFolder.getSeries_id(),tempFolder.getName()));

    }

    @Override
    public int getItemCount() {
        return collection.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        /**
         * title shows the folder name; layout is the whole row that takes the tap.
         */
        TextView title;RelativeLayout layout;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            title = itemView.findViewById(R.id.download_list_tv);
            layout = itemView.findViewById(R.id.download_list_layout);
        }
    }

}
