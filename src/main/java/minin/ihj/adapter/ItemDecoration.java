/*
 * Adds spacing to RecyclerView items in one of two modes chosen by the constructor: a top gap set
 * by offset for adapter positions 0 to 2 and by other for the rest, or an extra bottom gap under
 * the last item only.
 */
package minin.ihj.adapter;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public class ItemDecoration extends RecyclerView.ItemDecoration {

    int offset;
    int other;

    /**
     * Set to true only by the second constructor; in that mode getItemOffsets ignores other.
     */
    boolean episode_recycler = false;

    public ItemDecoration(int top_offset,int other) {
        this.offset = top_offset;
        this.other = other;
    }

    public ItemDecoration(int bottom_offset, boolean episode_recycler) {
        this.offset = bottom_offset;
        this.episode_recycler = episode_recycler;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);

        if (episode_recycler) {

            int pos = parent.getChildAdapterPosition(view);

            if (pos == state.getItemCount() - 1) {
                outRect.bottom += offset;
            }

        } else {

            int pos = parent.getChildAdapterPosition(view);

            // Positions 0, 1 and 2 get offset on top and every other position gets other; a view
            // with no adapter position (-1) also takes other.
            if (pos == 0 || pos == 1 || pos == 2) {
                outRect.top += offset;
            }
            else {

                outRect.top +=other;

            }

        }

    }

}
