/*
 * Shows, in a two-column grid, the videos whose paths match entries stored in FavoritesDatabase,
 * and lets a long press remove one. onCreateView picks the source video list, matches it against
 * the stored favourites into the static favouriteVideos list, and hands that same list object to
 * FavouriteAdapter. Because of that, removing from favouriteVideos and notifying the adapter keeps
 * the grid in step. RecyclerTouchListener turns raw touches into item click and long-click
 * callbacks, and tapping a thumbnail starts VideoPlayerActivitiy through playVideo. The adapter
 * reads favouriteDb in its constructor, so the database must be opened before the adapter is
 * built.
 */
package unnamed;

import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import com.squareup.picasso.Picasso;

import xx.hdvideo.player.infinity.R;
import xx.hdvideo.player.infinity.VideoPlayer.Activity.DashboardActivity;
import xx.hdvideo.player.infinity.VideoPlayer.Activity.VideoPlayerActivitiy;

public class FavouriteFragment extends Fragment {
    /**
     * Reloaded from favouriteDb on each onCreateView and after each removal; it is cleared first
     * so entries are not doubled.
     */
    private List<FavouriteItem> favourites = new ArrayList<>();
    private LinearLayout emptyView;
    private FavoritesDatabase favouriteDb;
    private FavouriteAdapter adapter;
    private RecyclerView recyclerView;
    private Context context;
    private View rootView;
    /**
     * Static, so one list is shared by every instance of this fragment; it is reassigned on each
     * onCreateView.
     */
    public static List<Object> videos = new ArrayList<>();
    /**
     * Static list of matched VideoItem objects; the same object becomes the adapter's data, so it
     * is cleared and refilled in place rather than replaced.
     */
    public static List<Object> favouriteVideos = new ArrayList<>();
    private Bundle arguments = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = getActivity();
        rootView = inflater.inflate(R.layout.favourite_fragment, container, false);
        recyclerView = rootView.findViewById(R.id.recycler_view);
        emptyView = rootView.findViewById(R.id.layout_empty);

        if (arguments != null) {
            videos = new MediaFileHelper(getActivity()).getVideosInFolder(arguments.getString("folder_path"));
        }
        else {
            videos = DashboardActivity.mediaList;
        }
        favouriteDb = new FavoritesDatabase(getActivity());
        favourites.clear();
        favourites.addAll(favouriteDb.getAllFavourites());
        favouriteVideos.clear();
        // Nested scan of every favourite against every video: 3 favourites and 100 videos make 300
        // comparisons. Results follow favourite order, not video order. A favourite matching two
        // videos adds both, and with no favourites the list stays empty.
        if (favourites.size() != 0) {
            for (int i = 0; i < favourites.size(); i++) {
                for (int j = 0; j < videos.size(); j++) {
                    // The cast needs every element of videos to be a VideoItem. Paths compare
                    // ignoring case, so a favourite stored as /Movies/A.mp4 matches a video at
                    // /movies/a.mp4.
                    if (((VideoItem) videos.get(j)).getPath()
                            .equalsIgnoreCase(favourites.get(i).getPath())) {
                        favouriteVideos.add(videos.get(j));
                    }
                }
            }
        }
        // The adapter keeps a reference to favouriteVideos, and its constructor reads favouriteDb,
        // which must already be open.
        adapter = new FavouriteAdapter(getActivity(), favouriteVideos);
        GridLayoutManager mLayoutManager = new GridLayoutManager(getActivity(), 2);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);
        // Runs after setAdapter because it reads adapter.getItemCount().
        updateEmptyView();

        // A long press opens a one-option dialog that removes the pressed video from favourites.
        recyclerView.addOnItemTouchListener(new RecyclerTouchListener(getActivity(), recyclerView, new RecyclerTouchListener.ItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
            }

            @Override
            public void onItemLongClick(View view, final int position) {
                CharSequence choice[] = {"Remove From Favourite"};
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle("Choose option");
                builder.setItems(choice, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // which is the index into choice, and 0 is its only entry.
                        if (which == 0) {
                            // The stored favourite is the shown video's: favourites also holds
                            // those whose video is gone, so its positions may differ and it is
                            // read again from the database.
                            favouriteDb.removeFavourite(((VideoItem) favouriteVideos.get(position)).getPath());
                            favourites.clear();
                            favourites.addAll(favouriteDb.getAllFavourites());
                            // Done only after the path was read from this index, since removing
                            // first would shift another video into it. notifyItemRemoved then
                            // animates just that row away in the adapter, which shares this list.
                            favouriteVideos.remove(position);
                            adapter.notifyItemRemoved(position);
                            updateEmptyView();
                        }
                    }
                });
                builder.show();
            }
        }));
        return rootView;
    }

    private void updateEmptyView() {
        // Decides from the adapter's item count: a stored favourite whose video is gone shows no row.
        if (adapter.getItemCount() > 0) {
            emptyView.setVisibility(View.GONE);
        }
        else {
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Feeds each intercepted touch to a GestureDetector and never consumes the event, so the
     * RecyclerView still scrolls normally.
     */
    public static class RecyclerTouchListener implements RecyclerView.OnItemTouchListener {
        private GestureDetector gestureDetector;
        private ItemClickListener listener;

        public interface ItemClickListener {
            void onItemClick(View view, int position);

            void onItemLongClick(View view, int position);
        }

        public RecyclerTouchListener(Context context, final RecyclerView recyclerView, final ItemClickListener listener) {
            this.listener = listener;
            gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    // Returning true makes gestureDetector.onTouchEvent report the tap on the
                    // finger-up event, which triggers onItemClick in onInterceptTouchEvent.
                    return true;
                }

                @Override
                public void onLongPress(MotionEvent e) {
                    // Reported from the detector's own timer with the row under the finger; a
                    // press on empty space finds no child and is ignored.
                    View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
                    if (child != null && listener != null) {
                        listener.onItemLongClick(child, recyclerView.getChildAdapterPosition(child));
                    }
                }
            });
        }

        @Override
        public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
            // A detector result of true, here the up event of a single tap, reports a click on the
            // row under the touch.
            View child = rv.findChildViewUnder(e.getX(), e.getY());
            if (child != null && listener != null && gestureDetector.onTouchEvent(e)) {
                listener.onItemClick(child, rv.getChildAdapterPosition(child));
            }
            // false leaves the event to the RecyclerView, so this listener's onTouchEvent is not
            // called.
            return false;
        }

        @Override
        public void onTouchEvent(RecyclerView recyclerView, MotionEvent motionEvent) {

        }

        @Override
        public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

        }
    }

    /**
     * Inner class so it can read the fragment's favouriteDb and call playVideo. It takes a
     * snapshot of the favourites once, in its constructor, and uses it only to pick the heart
     * icon.
     */
    public class FavouriteAdapter extends RecyclerView.Adapter {
        private List<FavouriteItem> favourites = new ArrayList<>();
        private Context context;
        private List<Object> videos;

        public FavouriteAdapter(Context context, List<Object> videos) {
            this.context = context;
            this.videos = videos;
            favourites.addAll(favouriteDb.getAllFavourites());
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindHolder((FavouriteViewHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }

        public FavouriteViewHolder createHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.video_list_item, parent, false);
            return new FavouriteViewHolder(itemView);
        }

        public void bindHolder(FavouriteViewHolder holder, final int position) {
            // The thumbnail Uri comes from SizeFormatter.getVideoUri for the file at the item's
            // path.
            VideoItem item = (VideoItem) videos.get(position);
            holder.titleView.setText(item.getTitle());
            Uri uri = SizeFormatter.getVideoUri(context, new File(item.getPath()));
            Picasso.with(context).load(uri).placeholder(R.drawable.ic_launcher).fit().into(holder.thumbnailView);
            holder.thumbnailView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at click time, not bind time, so a row that moved after
                    // a removal plays its current item. RecyclerView.NO_POSITION (-1) is filtered
                    // out by playVideo.
                    playVideo(holder.getAdapterPosition());
                }
            });
            // Sets the red heart when any stored favourite's path matches this item's path,
            // ignoring case.
            if (favourites.size() != 0) {
                for (int i = 0; i < favourites.size(); i++) {
                    String videoPath = favourites.get(i).getPath();
                    if (item.getPath().equalsIgnoreCase(videoPath)) {
                        holder.favouriteIcon.setImageResource(R.drawable.heart_red);
                    }
                }
            }
        }

        @Override
        public int getItemCount() {
            // Rows come straight from the list given to the constructor, so removals from
            // favouriteVideos show here at once.
            return videos.size();
        }

        public class FavouriteViewHolder extends RecyclerView.ViewHolder {
            public TextView titleView;
            public TextView subtitleView;
            public TextView dateView;
            public ImageView thumbnailView;
            public ImageView favouriteIcon;

            public FavouriteViewHolder(View itemView) {
                super(itemView);
                titleView = itemView.findViewById(R.id.text_view_title);
                subtitleView = itemView.findViewById(R.id.text_view_subtitle);
                dateView = itemView.findViewById(R.id.text_view_date);
                thumbnailView = itemView.findViewById(R.id.image_view_thumbnail);
                favouriteIcon = itemView.findViewById(R.id.icn_favourite);
            }

        }
    }

    /**
     * The cast needs the host activity to be DashboardActivity; any other host throws
     * ClassCastException.
     */
    @Override
    public void onResume() {
        super.onResume();
        ((DashboardActivity) getActivity()).setToolbarTitle("Favourite");
    }

    private void playVideo(final int videoIndex) {
        // Skips negative indices such as NO_POSITION (-1), which is returned for a row with no
        // adapter position.
        if (videoIndex >= 0) {
            Intent intent = new Intent(context, VideoPlayerActivitiy.class);
            Bundle bundle = new Bundle();
            bundle.putInt("video_index", videoIndex);
            bundle.putString("Fragment", "fav_fragment");
            // video_list carries the string form of the static videos list, not the list itself.
            // It is sent with video_index and the fav_fragment tag in a Bundle under video_info.
            bundle.putString("video_list", "" + videos);
            intent.putExtra("video_info", bundle);
            context.startActivity(intent);
        }
    }
}
