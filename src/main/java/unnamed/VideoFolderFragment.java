/*
 * Lists the videos of the folder named by the "folder_path" argument in a two-column grid, with
 * multi-select through a contextual action mode. onCreateView loads the folder's videos into the
 * static videos list, also stored as FolderVideosFragment.videoList, and wires VideoListAdapter.
 * Each row shows a heart for favourites, plays its video on a thumbnail tap and offers an
 * add-to-favourite dialog. Touches reach a GestureDetectorCompat through this fragment: a long
 * press opens action mode and selects the row, later single taps toggle selection, and finishing
 * the mode clears it. Delete removes rows at once, deletes the files on a background task, and
 * then DashboardActivity reloads its folders.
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

/**
 * Serves as the RecyclerView's item touch listener, the action-mode callback and the row click
 * handler, so the whole selection flow runs through this one object.
 */
public class VideoFolderFragment extends Fragment implements RecyclerView.OnItemTouchListener, ActionMode.Callback, View.OnClickListener {

    private GestureDetectorCompat gestureDetector;
    private RecyclerView recyclerView;
    private VideoListAdapter adapter;
    private LinearLayout emptyView;
    private Context context;
    private View rootView;
    RelativeLayout dashboardLayout;
    /**
     * Non-null only while the contextual action mode is open. It is set in onLongPress and cleared
     * in onDestroyActionMode, and other methods use it to tell selection mode from normal
     * browsing.
     */
    private ActionMode actionMode;
    private FavoritesDatabase favouriteDb;
    /**
     * Static, so it is shared by all instances and reassigned on each onCreateView. It is passed
     * by reference to the adapter, so adapter.removeItem also removes from it.
     */
    public static List<Object> videos = new ArrayList<>();
    private Bundle arguments;

    public class VideoListAdapter extends RecyclerView.Adapter {
        private int lastPosition = 0;

        private Context context;
        private List<Object> videos;
        private FavoritesDatabase favouriteDb;
        /**
         * Maps adapter position to true for selected rows. A deselected row's key is deleted, not
         * set to false, so size() counts the selections.
         */
        private SparseBooleanArray selectedKeys = new SparseBooleanArray();
        private List<FavouriteItem> favourites = new ArrayList<>();
        /**
         * Reloaded from favouriteDb on every bind, so the heart follows the database even after
         * addFavourite; favourites above only collects items added through addFavourite.
         */
        private List<FavouriteItem> favouritesCopy = new ArrayList<>();

        @Override
        public void onViewRecycled(RecyclerView.ViewHolder holder) {
            recycleHolder((VideoViewHolder) holder);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindHolder((VideoViewHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }

        /**
         * Opens its own FavoritesDatabase, separate from the fragment's favouriteDb field.
         */
        public VideoListAdapter(Context context, List<Object> videos) {
            this.context = context;
            this.videos = videos;
            favouriteDb = new FavoritesDatabase(this.context);
        }

        public VideoViewHolder createHolder(ViewGroup parent, int viewType) {
            return new VideoViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.video_list_item, parent, false));
        }

        @Override
        public int getItemCount() {
            return videos.size();
        }

        public void bindHolder(final VideoViewHolder holder, final int position) {
            // Any exception while binding is printed and swallowed, so the list keeps running with
            // that row left as far as it got.
            try {
                // Reading all favourites on each bind keeps the heart matched to the stored state
                // at the cost of one full read per bound row.
                favouritesCopy.clear();
                favouritesCopy.addAll(favouriteDb.getAllFavourites());
                lastPosition = position;
                final VideoItem item = (VideoItem) videos.get(position);
                holder.titleView.setText(item.getTitle());
                holder.titleView.setSelected(true);
                holder.durationView.setText(item.getDuration());
                holder.subtitleView.setText(item.getDetails());
                holder.dateView.setText(item.getDate());

                Uri uri = SizeFormatter.getVideoUri(context, new File(item.getPath()));

                Picasso.with(context).load(uri).placeholder(R.drawable.ic_launcher).fit().into(holder.thumbnailView);
                holder.thumbnailView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        playVideo(position);
                    }
                });

                holder.menuButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The dialog gets the bind-time position so it can refresh just this row
                        // after adding.
                        showFavouriteDialog(item.getPath(), item, position);
                    }
                });

                // Paths are compared ignoring case, so a favourite matches a video whose path
                // differs only in letter case. A recycled row starts from the grey heart.
                holder.favouriteIcon.setImageResource(R.drawable.heart_grey);
                if (favouritesCopy.size() != 0) {
                    for (int i = 0; i < favouritesCopy.size(); i++) {
                        String videoPath = favouritesCopy.get(i).getPath();
                        if (item.getPath().equalsIgnoreCase(videoPath)) {
                            holder.favouriteIcon.setImageResource(R.drawable.heart_red);
                        }
                    }
                }

                // Each bind sets the highlight from selectedKeys, so a recycled view does not keep
                // the previous row's selected background.
                if (selectedKeys.get(position, false)) {
                    holder.showSelectedState();
                }
                else {
                    holder.clearSelectedState();
                }
            }
            catch (Exception e) {
                System.out.println("" + e.toString());
            }
        }

        /**
         * Cancels any pending Picasso load for this ImageView first, so a late thumbnail for the
         * old row cannot land in the reused view, and then shows the launcher icon.
         */
        public void recycleHolder(VideoViewHolder holder) {
            super.onViewRecycled(holder);
            Picasso.with(context).cancelRequest(holder.thumbnailView);
            Picasso.with(context).load(R.drawable.ic_launcher).into(holder.thumbnailView);
        }

        class VideoViewHolder extends RecyclerView.ViewHolder {
            TextView titleView;
            TextView durationView;
            TextView subtitleView;
            TextView dateView;
            ImageView thumbnailView;
            LinearLayout menuButton;
            LinearLayout layout;
            ImageView favouriteIcon;

            public VideoViewHolder(View itemView) {
                super(itemView);
                layout = itemView.findViewById(R.id.ll_main_layout);
                titleView = itemView.findViewById(R.id.text_view_title);
                subtitleView = itemView.findViewById(R.id.text_view_subtitle);
                dateView = itemView.findViewById(R.id.text_view_date);
                durationView = itemView.findViewById(R.id.text_view_duration);
                thumbnailView = itemView.findViewById(R.id.image_view_thumbnail);
                menuButton = itemView.findViewById(R.id.btn_overflow);
                favouriteIcon = itemView.findViewById(R.id.icn_favourite);
            }

            public void showSelectedState() {
                layout.setBackgroundResource(R.drawable.selected_item_layout);
            }

            public void clearSelectedState() {
                layout.setBackgroundResource(R.color.blue);
            }
        }

        public void removeItem(int position) {
            videos.remove(position);
            notifyItemRemoved(position);
        }

        /**
         * Toggles one key and rebinds only that row. For example, {2} becomes {2, 5} after
         * toggling 5, and toggling 2 again leaves {5}.
         */
        public void toggleSelection(int position) {
            if (selectedKeys.get(position, false)) {
                selectedKeys.delete(position);
            }
            else {
                selectedKeys.put(position, true);
            }
            notifyItemChanged(position);
        }

        /**
         * notifyDataSetChanged rebinds every row so each highlight is cleared.
         */
        public void clearSelections() {
            selectedKeys.clear();
            notifyDataSetChanged();
        }

        public int getSelectedCount() {
            return selectedKeys.size();
        }

        /**
         * SparseBooleanArray keeps its keys in ascending order, so selecting rows 7, 2 and 4 gives
         * [2, 4, 7]; the delete loop walks this order backwards.
         */
        public List<Integer> getSelectedPositions() {
            List<Integer> selections = new ArrayList<>(selectedKeys.size());
            for (int i = 0; i < selectedKeys.size(); i++) {
                selections.add(selectedKeys.keyAt(i));
            }
            return selections;
        }

        /**
         * Stores the path, reads the new row back by the returned id, and puts it at the front of
         * favourites when found; a null read-back adds nothing.
         */
        private void addFavourite(String path) {
            long id = favouriteDb.addFavourite(path);

            FavouriteItem item = favouriteDb.getFavourite(id);
            if (item != null) {
                favourites.add(0, item);
            }
        }

        /**
         * setCancelable(false) means only the buttons close the dialog.
         */
        private void showFavouriteDialog(final String path, final VideoItem item, final int position) {
            View dialogView = LayoutInflater.from(context).inflate(R.layout.favourite_dialog, null);
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setView(dialogView);

            final TextView titleText = dialogView.findViewById(R.id.favourite_title);
            titleText.setText("Add to Favourite");

            builder.setCancelable(false)
                    .setPositiveButton("Add", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    })
                    .setNegativeButton("cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });
            final AlertDialog dialog = builder.create();
            dialog.show();

            // The button exists only after show(). A listener set directly on it replaces the
            // builder's one, which would dismiss the dialog by itself, so this handler cancels the
            // dialog on its own after adding.
            Button positiveButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
            positiveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    addFavourite(path);
                    // Rebinds this row, which reloads favourites from the database and turns its
                    // heart red.
                    notifyItemChanged(position);
                    dialog.cancel();

                }
            });
        }

        /**
         * Sends the given position as video_index, an empty Fragment tag and the string form of
         * this adapter's list under video_info.
         */
        private void playVideo(int videoIndex) {
            if (videoIndex >= 0) {
                Intent intent = new Intent(context, VideoPlayerActivitiy.class);
                Bundle bundle = new Bundle();
                bundle.putInt("video_index", videoIndex);
                bundle.putString("Fragment", "");
                bundle.putString("video_list", "" + videos);
                intent.putExtra("video_info", bundle);
                context.startActivity(intent);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = getActivity();
        rootView = inflater.inflate(R.layout.fragment, container, false);
        emptyView = rootView.findViewById(R.id.layout_empty);
        // getArguments is null when the fragment was created without a Bundle.
        arguments = getArguments();



        // Without arguments or a folder path, only the empty view is shown. No adapter, recycler
        // view or gesture detector is set up, yet later callbacks use them and assume this branch ran.
        if (arguments != null && arguments.getString("folder_path") != null) {
            emptyView.setVisibility(View.GONE);
            favouriteDb = new FavoritesDatabase(getActivity());
            dashboardLayout = rootView.findViewById(R.id.dashboard_layout);
            if (arguments != null) {
                // The player plays FolderVideosFragment.videoList for this fragment's "" tag.
                videos = FolderVideosFragment.videoList = new MediaFileHelper(getActivity()).getVideosInFolder(arguments.getString("folder_path"));
            }
            else {
                videos = DashboardActivity.mediaList;
            }
            // The adapter shares the static videos list rather than a copy.
            adapter = new VideoListAdapter(context, videos);
            recyclerView = rootView.findViewById(R.id.list_view_fragment);
            // The LinearLayoutManager set here is replaced by a two-column GridLayoutManager
            // before any layout pass, so the grid is what shows.
            LinearLayoutManager layoutManager = new LinearLayoutManager(context);
            layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            recyclerView.setLayoutManager(layoutManager);
            // Tells RecyclerView that item changes do not change its own size, so those changes do
            // not relayout the RecyclerView itself.
            recyclerView.setHasFixedSize(true);
            recyclerView.setAdapter(adapter);
            recyclerView.setLayoutManager(new GridLayoutManager(context, 2));
            // This fragment forwards intercepted touches to gestureDetector, which is created
            // next, before any touch can arrive.
            recyclerView.addOnItemTouchListener(this);
            gestureDetector = new GestureDetectorCompat(context, new GestureTapListener());

            // Shared counters in DashboardActivity decide when resetFolder() runs
            DashboardActivity.videoListCount++;
            // videoListCount rises by one on each creation, and videoAdCount rises only when
            // videoListCount is even. resetFolder runs only when both are even: starting from zero
            // with nothing else changing them, that happens on every fourth creation
            // (videoListCount 4, videoAdCount 2).
            if (DashboardActivity.videoListCount % 2 == 0) {
                DashboardActivity.videoAdCount++;
                try {
                    if (DashboardActivity.videoAdCount % 2 == 0) {
                        resetFolder();
                    }
                    else {
                        System.out.println("AAAAAAAAAAAAAAAAAAAAAA..............FolderSECond");
                    }
                }
                catch (Exception e) {
                    // Any exception from resetFolder is printed and ignored, so view creation
                    // still returns rootView.
                    System.out.println("" + e.toString());
                }
            }
        }
        else {
            emptyView.setVisibility(View.VISIBLE);
        }
        return rootView;
    }

    @Override
    public void onPause() {
        // Ends the action mode when leaving the screen; onDestroyActionMode then clears the
        // selections and sets actionMode to null.
        if (actionMode != null) {
            actionMode.finish();
        }
        super.onPause();
    }

    /**
     * The cast needs the host activity to be DashboardActivity; any other host throws
     * ClassCastException.
     */
    @Override
    public void onResume() {
        super.onResume();
        ((DashboardActivity) getActivity()).setToolbarTitle("Downloads");
    }

    @Override
    public void onClick(View v) {
        // Reached from onSingleTapConfirmed with the row under the tap, or null over empty space,
        // and acts only while action mode is open. It toggles the row, invalidate re-runs
        // onPrepareActionMode for the menu, and deselecting the last row ends the mode.
        if (v != null && v.getId() == R.id.video_list_root) {
            int selectedIndex = recyclerView.getChildAdapterPosition(v);
            if (actionMode != null) {
                toggleSelection(selectedIndex);
                actionMode.invalidate();

                if (adapter.getSelectedCount() == 0) {
                    actionMode.finish();
                }
            }
        }
    }

    class GestureTapListener extends GestureDetector.SimpleOnGestureListener {
        private GestureTapListener() {
        }

        /**
         * Fires only once the detector is sure no double tap follows, so a tap reaches onClick a
         * little after the finger lifts.
         */
        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            onClick(recyclerView.findChildViewUnder(e.getX(), e.getY()));
            return super.onSingleTapConfirmed(e);
        }

        @Override
        public void onLongPress(MotionEvent e) {
            View view = recyclerView.findChildViewUnder(e.getX(), e.getY());
            // A long press while action mode is open does nothing. Otherwise actionMode is set
            // first, because toggleSelection writes the title on it, and the pressed row becomes
            // the single selection.
            if (actionMode == null) {
                if (view != null) {
                    actionMode = getActivity().startActionMode(VideoFolderFragment.this);
                    toggleSelection(recyclerView.getChildAdapterPosition(view));
                    super.onLongPress(e);
                }
            }
        }
    }

    private void playVideo(final int videoIndex) {
        // Play video if activity is running
        if (!isAdded()) {
            return;
        }
        // Skips negative indices such as NO_POSITION (-1).
        if (videoIndex >= 0) {
            Intent intent = new Intent(getActivity(), VideoPlayerActivitiy.class);
            Bundle bundle = new Bundle();
            bundle.putInt("video_index", videoIndex);
            bundle.putString("Fragment", "");
            bundle.putString("video_list", "" + videos);
            intent.putExtra("video_info", bundle);
            startActivity(intent);
        }
    }

    /**
     * Updates the adapter, then titles the action mode with the new count through
     * text_selected_items; callers need a non-null actionMode.
     */
    private void toggleSelection(int position) {
        adapter.toggleSelection(position);
        actionMode.setTitle(getString(R.string.text_selected_items, adapter.getSelectedCount()));
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView recyclerView, MotionEvent e) {
        // Every touch goes to the detector, and returning false leaves scrolling to the
        // RecyclerView.
        gestureDetector.onTouchEvent(e);
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView recyclerView, MotionEvent motionEvent) {

    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

    }

    @Override
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public boolean onCreateActionMode(final ActionMode mode, Menu menu) {
        mode.getMenuInflater().inflate(R.menu.custom_menu, menu);
        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        // The first menu item stays visible only for exactly one selection and is hidden for two
        // or more; with zero selections it keeps its previous state.
        if (adapter.getSelectedCount() == 1) {
            menu.getItem(0).setVisible(true);
        }
        else if (adapter.getSelectedCount() > 1) {
            menu.getItem(0).setVisible(false);
        }
        return true;
    }

    @Override
    public boolean onActionItemClicked(final ActionMode mode, MenuItem item) {
        // Positions are read once, in ascending order, before any removal changes them.
        final List<Integer> selectedPositions = adapter.getSelectedPositions();

        switch (item.getItemId()) {
            case R.id.action_play:
                // Plays the lowest selected position, which is the only one when a single row is
                // selected.
                playVideo(selectedPositions.get(0));
                return true;
            case R.id.action_delete:
                View dialogView = LayoutInflater.from(getActivity()).inflate(R.layout.delete_dialog_layout, null);
                TextView subTitle = dialogView.findViewById(R.id.msg);
                TextView titleText = dialogView.findViewById(R.id.title);
                subTitle.setText(getResources().getString(R.string.delete_text));
                titleText.setText(getResources().getString(R.string.delete_favourite_text));
                final Button deleteBtn = dialogView.findViewById(R.id.delete);
                final Button cancelBtn = dialogView.findViewById(R.id.cancel);
                final Dialog dialog = new Dialog(getActivity());
                dialog.setContentView(dialogView);
                dialog.show();

                deleteBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        List<Long> videoIds = new ArrayList<>();
                        // Walks positions from highest to lowest so each removal leaves the lower
                        // indices valid. Removing [2, 5] as 5 then 2 hits both intended rows,
                        // whereas 2 then 5 would remove the row that was at 6.
                        for (int i = selectedPositions.size() - 1; i >= 0; i--) {
                            int position = selectedPositions.get(i);
                            // The id is read before removeItem, since removal shifts later rows
                            // down.
                            videoIds.add(((VideoItem) videos.get(position)).getId());
                            adapter.removeItem(position);
                        }
                        DeleteFavouriteTask deleteTask = new DeleteFavouriteTask();
                        // File deletion runs off the UI thread after the rows are already gone
                        // from the list.
                        deleteTask.execute(videoIds);
                        dialog.dismiss();
                        // Finishing the mode runs onDestroyActionMode, which clears the selection
                        // keys that no longer match the shifted rows.
                        mode.finish();
                    }
                });

                cancelBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                return true;
            default:
                return false;
        }
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        // Clears selections and drops the mode so the next long press can open a new one, then
        // rebinds all rows.
        adapter.clearSelections();
        actionMode = null;
        refreshList();
    }

    public void refreshList() {
        adapter.notifyDataSetChanged();
    }

    /**
     * Deletes the files for the given video ids in doInBackground and, back on the UI thread, asks
     * DashboardActivity to reload its folders.
     */
    public class DeleteFavouriteTask extends AsyncTask<List<Long>, Void, Void> {

        @SafeVarargs
        @Override
        protected final Void doInBackground(List<Long>... videos) {
            MediaFileHelper fileHelper = new MediaFileHelper(context);
            fileHelper.deleteVideos(videos[0]);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            onDeleteFinished(aVoid);
        }

        @Override
        protected void onPreExecute() {

        }

        protected void onDeleteFinished(Void aVoid) {
            // The fragment may have left its activity while the files were deleted.
            if (getActivity() != null) ((DashboardActivity) getActivity()).loadFolders(true);
        }
    }

    private void resetFolder() {

    }
}
