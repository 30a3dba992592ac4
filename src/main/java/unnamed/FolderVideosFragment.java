/*
 * Lists the videos of one folder, or the activity's media list when no arguments were given, in a
 * two-column grid with thumbnails, favourite hearts and a long-press multi-select mode. The list
 * is kept in the static videoList and handed to the adapter by reference, so removing a row
 * through the adapter also removes it from videoList. Tapping a thumbnail starts the player with
 * the row's index, tapping a row during selection toggles it, and a long press starts the mode
 * through the gesture detector fed by onInterceptTouchEvent. Confirmed deletions remove rows at
 * once and delete the files by id on a background task, after which the host activity reloads its
 * folders.
 */
package unnamed;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.GestureDetectorCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.SparseBooleanArray;
import android.view.ActionMode;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import com.squareup.picasso.Picasso;

import xx.hdvideo.player.infinity.R;
import xx.hdvideo.player.infinity.VideoPlayer.Activity.DashboardActivity;
import xx.hdvideo.player.infinity.VideoPlayer.Activity.VideoPlayerActivitiy;

public class FolderVideosFragment extends Fragment implements
        RecyclerView.OnItemTouchListener,
        ActionMode.Callback,
        View.OnClickListener {

    RelativeLayout rootLayout;
    /**
     * Static, so it is shared by every instance and replaced each time onCreateView runs; the
     * delete confirmation reads it by class name.
     */
    public static List<Object> videoList = new ArrayList<>();
    private RecyclerView recyclerView;
    private VideoAdapter adapter;
    private GestureDetectorCompat gestureHelper;
    private FavoritesDatabase favouriteDb;
    private ActionMode actionMode;
    private View rootView;
    /**
     * Null when the fragment was created without arguments, which selects the media list and the
     * generic title.
     */
    private Bundle args;
    private Context context;
    public FolderVideosFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context =getActivity();
        rootView = inflater.inflate(R.layout.video_grid_layout, container, false);
        args = getArguments();

        favouriteDb = new FavoritesDatabase(getActivity());
        rootLayout=rootView.findViewById(R.id.playerRootID) ;
        if (args != null) {
            // Loads the videos under the path that FolderListFragment passed as folder_path.
            videoList = new MediaFileHelper(getActivity()).getVideosInFolder(args.getString("folder_path"));
        } else {
            // Uses the activity's list object itself, so rows removed here are removed from that
            // list too.
            videoList = DashboardActivity.mediaList;
        }

        // The adapter keeps this same list, which is why removeItem and videoList stay in step.
        adapter = new VideoAdapter(context, videoList);
        recyclerView = rootView.findViewById(R.id.videoList);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(context);
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);
        // This grid manager replaces the linear one set above, so rows lay out in two columns.
        GridLayoutManager llm = new GridLayoutManager(context, 2);
        recyclerView.setLayoutManager(llm);
        // Every touch on the grid now passes through onInterceptTouchEvent first.
        recyclerView.addOnItemTouchListener(this);
        gestureHelper = new GestureDetectorCompat(context, new VideoTapListener());
        // Static counters on DashboardActivity, so this fires on every second creation; within
        // those the helper runs only when videoAdCount becomes even.
        DashboardActivity.videoListCount++;
        if (DashboardActivity.videoListCount % 2 == 0) {
            DashboardActivity.videoAdCount++;
            try {
                if (DashboardActivity.videoAdCount %2==0)
                {
                    showFirstAd();
                }
                else
                {
                    System.out.println("AAAAAAAAAAAAAAAAAAAAAA..............FolderSECond");
                }

            } catch (Exception ex) {
                System.out.println("" + ex.toString());
            }
        }

        return rootView;
    }

    private void showFirstAd() {
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {
    }

    @Override
    public void onPause() {
        // Ending the mode here runs onDestroyActionMode, which clears the selection before the
        // fragment goes to the background.
        if (null != actionMode) {
            actionMode.finish();
        }

        super.onPause();
    }

    @Override
    public void onResume() {
        // The casts below require the host activity to be a DashboardActivity.
        super.onResume();

        // The title is the folder name passed with the arguments; without arguments it falls back
        // to the videos string.
        if (args != null) {
            ((DashboardActivity) getActivity()).setToolbarTitle(args.get("folder_name").toString());
        } else {
            ((DashboardActivity) getActivity()).setToolbarTitle(getResources().getString(R.string.videos));
        }
    }

    @Override
    public void onClick(View v) {
        // Rows only respond while selecting; outside the mode a tap on the row does nothing here,
        // and playback starts from the thumbnail's own listener.
        if (v != null && v.getId() == R.id.video_item) {
            int position = recyclerView.getChildAdapterPosition(v);

            if (actionMode != null) {
                toggleSelection(position);
                // invalidate reruns onPrepareActionMode, so menu item visibility follows the new
                // count.
                actionMode.invalidate();

                if (adapter.getSelectedCount() == 0) {
                    actionMode.finish();
                }
            }
        }
    }

    private void playVideo(int index) {
        // Does nothing once the fragment is detached, or for a negative index such as
        // RecyclerView's no-position value of -1.
        if (!isAdded() || index < 0) {
            return;
        }

        Intent intent = new Intent(getActivity(), VideoPlayerActivitiy.class);
        Bundle bundle = new Bundle();
        bundle.putInt("video_index", index);
        bundle.putString("Fragment", "");
        // video_list carries the list's string form, not the items themselves.
        bundle.putString("video_list", ""+videoList);
        intent.putExtra("video_info", bundle);
        startActivity(intent);
    }

    private void toggleSelection(int position) {
        adapter.toggleSelection(position);
        // Updates the title from the count after the toggle, so the action mode must already be
        // running.
        actionMode.setTitle(getString(R.string.label_selected_count, adapter.getSelectedCount()));
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        // Returns false so the grid keeps scrolling; the detector only watches for taps and long
        // presses.
        gestureHelper.onTouchEvent(e);
        return false;
    }

    @Override
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {

        // Returning true lets the action mode start with this menu.
        mode.getMenuInflater().inflate(R.menu.multi_select_video, menu);
        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        // Item 0 shows only for a single selection, e.g. visible at one row and hidden at two;
        // with none selected its visibility is left as it was.
        if (adapter.getSelectedCount() == 1) {
            menu.getItem(0).setVisible(true);
        } else if (adapter.getSelectedCount() > 1) {
            menu.getItem(0).setVisible(false);
        }

        // True because the menu may have changed.
        return true;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        // Positions come from the adapter's SparseBooleanArray keys, so they are in ascending
        // order.
        final List selected = adapter.getSelectedPositions();

        switch (item.getItemId()) {
            case R.id.menu_rename:
                // Plays the first selected position, which is the only one while the count is one.
                playVideo((int) selected.get(0));
                return true;

            case R.id.menu_delete:
                final Button confirmType, cancelType;
                LayoutInflater typeInflater = LayoutInflater.from(getActivity());
                View typeView = typeInflater.inflate(R.layout.delete_alert, null);
                TextView contet_msg = typeView.findViewById(R.id.fname_txt);
                TextView delete_content = typeView.findViewById(R.id.alert_content);
                delete_content.setText(getResources().getString(R.string.confirm_file));
                contet_msg.setText(getResources().getString(R.string.deldete_file_items));
                confirmType = typeView.findViewById(R.id.confirm_btn);
                cancelType = typeView.findViewById(R.id.cancel_btn);
                final Dialog dialogType = new Dialog(getActivity());
                dialogType.setContentView(typeView);
                dialogType.show();
                confirmType.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        List<Long> deletedIds = new ArrayList<>();

                        // Walks positions from highest to lowest: with 1 and 4 selected, row 4
                        // goes first so row 1 keeps its index, whereas going upward would shift
                        // the old row 4 to 3 before it was read.
                        for (int i = selected.size() - 1; i >= 0; i--) {
                            int pos = (int) selected.get(i);
                            // The id is read before removeItem drops the row from the shared list.
                            deletedIds.add(((VideoItem) FolderVideosFragment.videoList.get(pos)).getId());
                            adapter.removeItem(pos);
                        }

                        // Deletes the files by id on a background thread; the rows are already
                        // gone from the grid.
                        new DeleteVideosTask().execute(deletedIds);
                        dialogType.dismiss();
                        // Finishing the mode runs onDestroyActionMode, which clears the selection.
                        mode.finish();
                    }
                });
                cancelType.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialogType.dismiss();
                    }
                });
                // True marks the delete click as handled.
                return true;

            default:
                // Any other menu item is left unhandled.
                return false;
        }
    }


    @Override
    public void onDestroyActionMode(ActionMode mode) {
        // Clearing the field lets the next long press start a new mode.
        actionMode = null;
        adapter.clearSelection();
        refresh();
    }

    public void refresh() {


        // Redraws every row so highlights and hearts match the current state.
        adapter.notifyDataSetChanged();
    }

    /**
     * Uses raw List types; execute receives one list of video ids.
     */
    public class DeleteVideosTask extends AsyncTask<List, Void, Void> {

        @Override
        protected void onPreExecute() {
        }

        @SafeVarargs
        @Override
        protected final Void doInBackground(List... params) {
            // Runs on a background thread; the Void result is always null.
            return deleteVideos(params);
        }

        @Override
        protected void onPostExecute(Void result) {
            // Runs on the main thread once the deletion has finished.
            onVideosDeleted(result);
        }

        @SafeVarargs
        protected final Void deleteVideos(List<Long>... params) {
            // Deletes the videos whose ids are in the first list given to execute; any further
            // lists are ignored.
            new MediaFileHelper(context).deleteVideos(params[0]);
            return null;
        }

        protected void onVideosDeleted(Void result) {
            // The fragment may have left its activity while the files were deleted.
            if (getActivity() != null) ((DashboardActivity) getActivity()).loadFolders(true);
        }
    }

    class VideoTapListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            // Fires only once the tap can no longer become a double tap; the row under the touch,
            // or null, goes to onClick.
            onClick(recyclerView.findChildViewUnder(e.getX(), e.getY()));
            return super.onSingleTapConfirmed(e);
        }

        @Override
        public void onLongPress(MotionEvent e) {
            View v = recyclerView.findChildViewUnder(e.getX(), e.getY());

            // Ignores a long press while a mode already runs or when it lands between rows.
            if (actionMode != null || v == null) {
                return;
            }

            // The fragment is the callback; the field is set before toggleSelection, which needs
            // it for the title.
            actionMode = getActivity().startActionMode(FolderVideosFragment.this);

            toggleSelection(recyclerView.getChildAdapterPosition(v));

            super.onLongPress(e);
        }
    }

    /**
     * Binds VideoItem rows from the shared list and keeps the selection as a set of adapter
     * positions; it also adds favourites through its own database handle.
     */
    public class VideoAdapter extends RecyclerView.Adapter {
        /**
         * Holds only true entries: a deselected position is deleted, so size() is the selected
         * count and keyAt returns positions in ascending order.
         */
        private SparseBooleanArray selectedItems = new SparseBooleanArray();
        private List<Object> videos;
        private List<FavouriteItem> recentList = new ArrayList<>();
        private List<FavouriteItem> favouriteList = new ArrayList<>();
        private FavoritesDatabase favouriteDb;
        private Context context;

        public VideoAdapter(Context context, List<Object> videos) {
            this.context = context;
            this.videos = videos;
            favouriteDb = new FavoritesDatabase(context);
        }

        @Override
        public VideoViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.video_grid_item, parent, false);
            return new VideoViewHolder(v);
        }

        @Override
        public int getItemCount() {
            return videos.size();
        }

        private int lastPosition = 0;

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

                try {

                    if (position > lastPosition) {
                    }


                    // Re-reads the favourites table on every bind, so a heart added through the
                    // dialog appears once the grid is notified.
                    favouriteList.clear();
                    favouriteList.addAll(favouriteDb.getAllFavourites());
                    lastPosition = position;
                    // pos and videoItem are final copies for the listeners below; they keep the
                    // position this row had when it was bound.
                    final int pos = position;
                    final VideoViewHolder vh = (VideoViewHolder) holder;
                    // Every entry is cast to VideoItem; any exception while binding is printed by
                    // the catch below and the row keeps whatever was already set.
                    final VideoItem videoItem = (VideoItem) videos.get(position);
                    vh.titleView.setText(videoItem.getTitle());
                    vh.titleView.setSelected(true);
                    vh.subtitleView.setText(videoItem.getDetails());
                    vh.durationView.setText(videoItem.getDuration());
                    vh.pathView.setText(videoItem.getLocation());

                    Uri uri = SizeFormatter.getVideoUri(context, new File(videoItem.getPath()));

                    // fit() scales the image to the view's measured size, and the placeholder
                    // shows until the load finishes.
                    Picasso.with(context).load(uri).placeholder(R.drawable.no_thumbnail).fit().into(vh.thumbnailView);
                    // Tapping the thumbnail plays this row's video even while the selection mode
                    // runs.
                    vh.thumbnailView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            playVideo(pos);
                        }
                    });
                    // Opens the add-to-favourite dialog for this row's path.
                    vh.favouriteButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showFavouriteDialog(videoItem.getPath(), videoItem, pos);
                        }
                    });
                    // Paths match ignoring case; a recycled view starts from the grey heart, so it
                    // keeps no heart from an earlier row.
                    vh.favouriteIcon.setImageResource(R.drawable.heart_grey);
                    if (favouriteList.size() != 0) {
                        for (int j = 0; j < favouriteList.size(); j++) {
                            String favouritePath = favouriteList.get(j).getPath();
                            if (videoItem.getPath().equalsIgnoreCase(favouritePath)) {
                                vh.favouriteIcon.setImageResource(R.drawable.green_heart);
                            }
                        }
                    }

                    // The background follows the selection set, so a recycled view never keeps
                    // another row's highlight.
                    if (selectedItems.get(position, false)) {
                        vh.showSelected();
                    } else {
                        vh.showUnselected();
                    }
                } catch (Exception ex) {
                    System.out.println("" + ex.toString());
                }

        }

        @Override
        public void onViewRecycled(RecyclerView.ViewHolder holder) {
            // Each recycled holder goes through releaseImage.
            releaseImage((VideoViewHolder) holder);

        }

        /**
         * Calls the base onViewRecycled, cancels any pending thumbnail load so a late image cannot
         * land in the reused view, then shows the placeholder.
         */
        public void releaseImage(VideoViewHolder holder) {
            super.onViewRecycled(holder);
            Picasso.with(context).cancelRequest(holder.thumbnailView);
            Picasso.with(context).load(R.drawable.no_thumbnail).into(holder.thumbnailView);
        }

        public void removeItem(int position) {
            // Removes from the list shared with videoList and animates only that row away.
            videos.remove(position);
            notifyItemRemoved(position);
        }

        public void toggleSelection(int position) {
            // Deselecting deletes the key rather than storing false, which keeps getSelectedCount
            // equal to the number of selected rows; notifyItemChanged redraws just that row.
            if (selectedItems.get(position, false)) {
                selectedItems.delete(position);
            } else {
                selectedItems.put(position, true);
            }

            notifyItemChanged(position);
        }

        public void clearSelection() {
            // Empties the selection and redraws every row.
            selectedItems.clear();
            notifyDataSetChanged();
        }

        public int getSelectedCount() {
            return selectedItems.size();
        }

        /**
         * Copies the keys into a new list in ascending order, e.g. toggling 5 then 2 yields 2 and
         * 5.
         */
        public List<Integer> getSelectedPositions() {
            List<Integer> items = new ArrayList<>(selectedItems.size());
            for (int i = 0; i < selectedItems.size(); i++) {
                items.add(selectedItems.keyAt(i));
            }

            return items;
        }


        /**
         * Adds the path to the database, reads the stored row back by the returned id and puts it
         * first in recentList; a null lookup adds nothing.
         */
        private void addFavourite(String path) {
            long favId = favouriteDb.addFavourite(path);
            FavouriteItem favouriteItem = favouriteDb.getFavourite(favId);
            if (favouriteItem != null) {
                recentList.add(0, favouriteItem);
            }

        }

        private void showFavouriteDialog(String path, final VideoItem videoItem, final int position) {

            final View dialogLayout = LayoutInflater.from(context).inflate(R.layout.favourite_dialog, null);
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setView(dialogLayout);
            TextView titleText = dialogLayout.findViewById(R.id.favourite_title);
            titleText.setText("Add to Favourite");
            // The builder's Add handler is empty because the real one is attached after show;
            // setCancelable(false) stops Back and outside touches from closing the dialog.
            builder.setCancelable(false).setPositiveButton("Add", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            }).setNegativeButton("cancel", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();

                }
            });
            final AlertDialog alertDialog = builder.create();
            alertDialog.show();

            // getButton returns the button only once the dialog is shown; this listener replaces
            // the default one, saves the favourite, then closes the dialog itself.
            alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    addFavourite(path);
                    alertDialog.cancel();
                    // Rebinds every row, which re-reads the favourites and turns this path's heart
                    // green.
                    adapter.notifyDataSetChanged();
                }
            });
        }

        private void playVideo(int index) {
            // Same extras as the fragment's playVideo, but started from the adapter's context with
            // no check that the fragment is still attached.
            if (index >= 0) {
                Intent intent = new Intent(context, VideoPlayerActivitiy.class);
                Bundle bundle = new Bundle();
                bundle.putInt("video_index", index);
                bundle.putString("Fragment", "");
                bundle.putString("video_list", ""+videos);
                intent.putExtra("video_info", bundle);
                context.startActivity(intent);
            }
        }


        /**
         * Caches the row's views once, so binding does not look them up again.
         */
        class VideoViewHolder extends RecyclerView.ViewHolder {
            TextView titleView;
            TextView durationView;
            TextView pathView;
            TextView subtitleView;
            ImageView thumbnailView;
            LinearLayout favouriteButton;
            ImageView favouriteIcon;
            LinearLayout itemLayout;

            public VideoViewHolder(View itemView) {
                super(itemView);
                itemLayout = itemView.findViewById(R.id.video_grid_row);
                titleView = itemView.findViewById(R.id.video_title);
                durationView = itemView.findViewById(R.id.video_duration);
                pathView = itemView.findViewById(R.id.video_path);
                subtitleView = itemView.findViewById(R.id.video_data);
                thumbnailView = itemView.findViewById(R.id.video_thumbnail);
                favouriteButton = itemView.findViewById(R.id.insideFav);
                favouriteIcon = itemView.findViewById(R.id.fav_press);
            }

            /**
             * Selection is shown only through the row layout's background.
             */
            public void showSelected() {
                itemLayout.setBackgroundResource(R.drawable.selected_item_layout);
            }

            public void showUnselected() {
                itemLayout.setBackgroundResource(R.color.unselected_item);
            }
        }

    }

}
