/*
 * Adds item click and long-click handling to a RecyclerView without touching its adapter. A
 * child-attach listener sets shared View listeners on each item view as it attaches, and those map
 * the view back to its adapter position before calling the registered callback. One instance is
 * kept per RecyclerView in a view tag, so from returns the same object each time. Item views
 * attached before a callback is set don't get a listener.
 */
package unnamed;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import xx.hdvideo.player.infinity.R;

public class RecyclerItemClicker {
    private final RecyclerView recyclerView;
    private OnItemClickListener itemClickListener;
    private OnItemLongClickListener itemLongClickListener;

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (itemClickListener != null) {
                RecyclerView.ViewHolder holder = recyclerView.getChildViewHolder(v);
                // The position can be RecyclerView.NO_POSITION during layout changes and is passed
                // on unchanged.
                itemClickListener.onItemClick(recyclerView, holder.getAdapterPosition(), v);
            }
        }
    };

    private View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            boolean result;
            if (itemLongClickListener != null) {
                RecyclerView.ViewHolder holder = recyclerView.getChildViewHolder(v);
                // Returning true consumes the long press, so no click follows.
                result = itemLongClickListener.onItemLongClick(recyclerView, holder.getAdapterPosition(), v);
            } else {
                result = false;
            }
            return result;
        }
    };

    private RecyclerView.OnChildAttachStateChangeListener attachListener = new RecyclerView.OnChildAttachStateChangeListener() {
        @Override
        public void onChildViewDetachedFromWindow(View view) {
        }

        @Override
        public void onChildViewAttachedToWindow(View view) {
            // Checked at attach time; clearing a callback later still leaves the View listener,
            // whose own null check then skips the call.
            if (itemClickListener != null) {
                view.setOnClickListener(clickListener);
            }

            if (itemLongClickListener != null) {
                view.setOnLongClickListener(longClickListener);
            }
        }
    };

    private RecyclerItemClicker(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        // The tag lets from find this instance again instead of stacking a second attach listener.
        this.recyclerView.setTag(R.id.recycler_item_clicker, this);
        this.recyclerView.addOnChildAttachStateChangeListener(attachListener);
    }

    public static RecyclerItemClicker from(RecyclerView recyclerView) {
        RecyclerItemClicker clicker = (RecyclerItemClicker) recyclerView.getTag(R.id.recycler_item_clicker);
        return clicker == null ? new RecyclerItemClicker(recyclerView) : clicker;
    }

    /**
     * Returns this so calls can be chained after from.
     */
    public RecyclerItemClicker setOnItemClickListener(OnItemClickListener listener) {
        itemClickListener = listener;
        return this;
    }

    public interface OnItemClickListener {
        void onItemClick(RecyclerView recyclerView, int position, View v);
    }

    public interface OnItemLongClickListener {
        boolean onItemLongClick(RecyclerView recyclerView, int position, View v);
    }
}
