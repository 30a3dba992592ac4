/*
 * Binds FolderItem rows into folder_list_item views and keeps a set of selected positions beside
 * the list. toggleSelection adds or deletes a key and redraws that row, and clearSelection redraws
 * every row; getSelectedPositions reads the keys back. The keys are positions as they were when
 * selected, and removeItem leaves them as they are.
 */
package unnamed;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import xx.hdvideo.player.infinity.R;

/**
 * The folder grid of FolderListFragment: each folder's name, video count and size. Holds selection
 * as a sparse map of position to true, as the video adapters do.
 */
public class FolderAdapter extends RecyclerView.Adapter {
    private SparseBooleanArray selectedItems = new SparseBooleanArray();
    private List<FolderItem> folders;
    private Context context;

    public FolderAdapter(Context context, List<FolderItem> folders) {
        this.context = context;
        this.folders = folders;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new FolderViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.folder_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        FolderViewHolder vh = (FolderViewHolder) holder;
        FolderItem folder = folders.get(position);
        vh.nameView.setText(folder.getName());
        vh.countView.setText(folder.getCount() + " videos");
        vh.sizeView.setText(SizeFormatter.formatFileSize(folder.getSize(), false));
        // Every bind sets one background or the other, so a recycled view never keeps the
        // highlight of the row it showed before.
        vh.itemLayout.setBackgroundResource(selectedItems.get(position, false) ? R.drawable.selected_item_layout : R.color.unselected_item);
    }

    @Override
    public int getItemCount() {
        return folders.size();
    }

    /**
     * Removes from the list shared with the fragment and the dashboard.
     */
    public void removeItem(int position) {
        // The list is the one passed to the constructor, so the removal is seen wherever it is
        // shared; notifyItemRemoved then animates only that row.
        folders.remove(position);
        notifyItemRemoved(position);
    }

    public void toggleSelection(int position) {
        // A get with a false default covers positions never selected. Deleting the key, rather
        // than storing false, keeps size() equal to the number of selected rows.
        if (selectedItems.get(position, false)) {
            selectedItems.delete(position);
        } else {
            selectedItems.put(position, true);
        }
        // Rebinds only this row, to show or drop its highlight.
        notifyItemChanged(position);
    }

    public void clearSelection() {
        selectedItems.clear();
        // Any row may have been highlighted, so all of them are rebound.
        notifyDataSetChanged();
    }

    public int getSelectedCount() {
        return selectedItems.size();
    }

    /**
     * The selected positions in ascending order.
     */
    public List<Integer> getSelectedPositions() {
        // SparseBooleanArray keeps its keys sorted, so reading keyAt in index order gives
        // ascending positions: selecting 5 and then 2 yields [2, 5].
        List<Integer> items = new ArrayList<>(selectedItems.size());
        for (int i = 0; i < selectedItems.size(); i++) {
            items.add(selectedItems.keyAt(i));
        }
        return items;
    }

    class FolderViewHolder extends RecyclerView.ViewHolder {
        LinearLayout itemLayout;
        TextView nameView;
        TextView countView;
        TextView sizeView;

        public FolderViewHolder(View itemView) {
            super(itemView);
            // The inflated root must itself be a LinearLayout, because its background is what
            // shows the selection.
            itemLayout = (LinearLayout) itemView;
            nameView = itemView.findViewById(R.id.folder_name);
            countView = itemView.findViewById(R.id.folder_count);
            sizeView = itemView.findViewById(R.id.folder_size);
        }
    }
}
