package unnamed;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

/**
 * An adapter that shows another adapter's rows: count, view types, holders and binding go to the
 * wrapped adapter, and its change notifications are passed on. Subclasses add rows of their own.
 */
public class BaseItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final RecyclerView.Adapter adapter;

    public BaseItemAdapter(RecyclerView.Adapter adapter) {
        this.adapter = adapter;
        // Registered once for this adapter's life, so every change of the wrapped adapter reaches
        // this one's observers.
        adapter.registerAdapterDataObserver(new ChangeForwarder());
    }

    @Override
    public int getItemCount() {
        return adapter.getItemCount();
    }

    @Override
    public int getItemViewType(int position) {
        return adapter.getItemViewType(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return adapter.onCreateViewHolder(parent, viewType);
    }

    /**
     * The wrapped adapter has a raw type, so the holder's type is not checked here; holders must
     * come from its own onCreateViewHolder.
     */
    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        adapter.onBindViewHolder(holder, position);
    }

    /**
     * Subclasses may place their own rows between the wrapped ones, so the wrapped adapter's
     * positions are not this adapter's: every change is passed on as a change of the whole list.
     */
    class ChangeForwarder extends RecyclerView.AdapterDataObserver {
        @Override
        public void onChanged() {
            notifyDataSetChanged();
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount) {
            // A full refresh loses the range and its animations but stays right whatever rows a
            // subclass adds.
            notifyDataSetChanged();
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            notifyDataSetChanged();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            notifyDataSetChanged();
        }

        @Override
        public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
            notifyDataSetChanged();
        }
    }
}
