/*
 * Shows one tab of server videos in a RecyclerView, fetching them a page at a time from an
 * endpoint picked by the tab position. Pull-to-refresh clears the list and fetches page 1;
 * scrolling near the end appends a null loading row, bumps page and fetches the next one.
 * VideoResponseHandler removes that row, appends the parsed videos flagged against the favourite
 * ids from FavoritesDatabase, and rolls page back on failure. The loading flag, cleared when each
 * request ends, keeps the scroll listener from starting a second page request while one is in
 * flight.
 */
package unnamed;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collection;

import org.json.JSONObject;

import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import cz.msebera.android.httpclient.Header;
import xx.hdvideo.player.infinity.R;

import xx.hdvideo.player.infinity.VID.utility.MyLinearLayoutManager;

public class VideoListFragment extends Fragment implements VideoTabActions {

    private SwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private RecyclerView.LayoutManager layoutManager;
    private SearchResultAdapter adapter;
    private FavoritesDatabase favorites;
    /**
     * A null entry is appended as the loading row during paging (the adapter draws null as the
     * loading row) and removed when the response arrives.
     */
    private final VideoModel placeholder = null;
    /**
     * loading is set before a scroll or swipe request and cleared only in onFinish. The direction
     * flags change only after a touch has been seen.
     */
    private boolean scrollingDown = false, scrollingUp = false, loading = false;
    private ArrayList<VideoModel> videos = new ArrayList<>();
    private String apiMethod = "";
    /**
     * Page number sent in the request path; it is incremented before a page request and
     * decremented again when that request fails, so the same page is retried next time.
     */
    private int page = 1;
    int position = 0;
    /**
     * Server-reported total; it starts at 0, so no page beyond the first is requested until a
     * response supplies total_videos.
     */
    private int totalVideos = 0;
    /**
     * Paging starts when the first visible row is within this many rows of the last.
     */
    private int visibleThreshold = 6;
    private int totalItemCount;
    private int firstVisibleItem;
    private CacheManager session;
    private TextView emptyView;


    /**
     * The tab position travels in the arguments under pos, and onCreateView reads it through
     * getArguments, so the fragment must be built here rather than with the bare constructor.
     */
    public static VideoListFragment newInstance(int page) {
        Bundle args = new Bundle();
        args.putInt("pos", page);
        VideoListFragment fragment = new VideoListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.fragment_video_list, container, false);
        setHasOptionsMenu(true);
        session = new CacheManager(getContext());
        position = getArguments().getInt("pos");

        favorites = new FavoritesDatabase(getContext());
        // Position 0 fetches getLatestVideos, 1 getPopularVideos and 3 UserAllVideos; 2 and any
        // other value fall back to getPopularVideos.
        if(position == 0)
        {
            apiMethod = "getLatestVideos";
        } else if(position == 1){
            apiMethod = "getPopularVideos";

        } else if(position == 3){
            apiMethod = "UserAllVideos";

        }
        else {
            apiMethod = "getPopularVideos";

        }
        refreshLayout = v.findViewById(R.id.swipe_refresh);
        recyclerView = v.findViewById(R.id.video_list);
        emptyView = v.findViewById(R.id.empty_view);

        adapter = new SearchResultAdapter(getContext(), videos);
        layoutManager = new MyLinearLayoutManager(getContext());

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // The spinner shows until onFinish of this first request clears it.
        refreshLayout.setRefreshing(true);
        loadVideos();
        refreshLayout.setOnRefreshListener(new RefreshListener());
        recyclerView.setOnTouchListener(new TouchListener());
        recyclerView.addOnScrollListener(new ScrollListener());
        // The RecyclerView shows an AdInterleavingAdapter wrapping the result adapter, while this
        // class sends its change notifications to the inner adapter.
        recyclerView.setAdapter(AdInterleavingAdapter.Builder.create(getString(R.string.mopub_native_placer), adapter).build());

        return v;
    }

    /**
     * Load the videos array from the Server API
     */
    private void loadVideos() {
        if (session.getType() != 5 && session.getType() == 11 && videos.contains(null)) {
            emptyView.setVisibility(View.GONE);
            // Both branches send the same request, apiMethod/page, for example getLatestVideos/2
            // for the second page of tab 0, with the stored unique key as the only parameter.
            String myPath = apiMethod + "/" + page;
            Log.d("myPath", myPath);
            RequestParams params = new RequestParams();
            params.put("UniqueKey", session.getUniqueKey());
            System.out.println("VideoData...................FV!..." + params.toString());
            AppUtils.sendRequest(myPath, params, new VideoResponseHandler());
        }else {
            emptyView.setVisibility(View.GONE);
            String myPath = apiMethod + "/" + page;
            Log.d("myPath", myPath);
            RequestParams params = new RequestParams();
            params.put("UniqueKey", session.getUniqueKey());
            System.out.println("VideoData...................FV2..." + params.toString());
            AppUtils.sendRequest(myPath, params, new VideoResponseHandler());
        }
    }

    private void resetList() {
        // Clearing the recycled pool drops cached row views, so every row is rebound after the
        // full data-set change.
        recyclerView.getRecycledViewPool().clear();
        adapter.notifyDataSetChanged();
    }

    @Override public void refresh() {
        // A full reload happens only while the list holds a null loading row; otherwise refresh
        // only reapplies the favourite flags and resets the scroll state.
        if (videos.contains(null)) {
            loading = true;
            videos.clear();
            resetList();
            page = 1;
            loadVideos();
        }
        syncFavorites();
        touching = false;
        scrollingDown = false;
        scrollingUp = false;
    }


    @Override public void scrollToTop() {
        if (null != recyclerView) {
            recyclerView.smoothScrollToPosition(0);
        }
    }

    private boolean touching = false;

    class TouchListener implements View.OnTouchListener {

        /**
         * Returning false leaves the event to the RecyclerView; the listener only records that the
         * user has touched the list.
         */
        @Override public boolean onTouch(View v, MotionEvent event) {
            touching = true;
            return false;
        }
    }

    class ScrollListener extends RecyclerView.OnScrollListener {

        class ScrollRunnable implements Runnable {

            @Override public void run() {
                // Announces the null row just appended as the last item; posting delays this until
                // onScrolled returns, since RecyclerView does not allow adapter updates during a
                // scroll callback.
                adapter.notifyItemInserted(adapter.getItemCount() - 1);
            }
        }

        @Override public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);

            if (dy > 0) {
                if (touching && !scrollingDown) {
                    scrollingDown = true;
                    scrollingUp = false;
                }
            } else {
                if (touching && !scrollingUp) {
                    scrollingUp = true;
                    scrollingDown = false;
                }
            }
            if (Utils.isNetworkAvailable(getContext())) {
                totalItemCount = layoutManager.getItemCount();

                firstVisibleItem = ((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition();
                int pageItem = ((LinearLayoutManager) layoutManager).findFirstCompletelyVisibleItemPosition();
                if (pageItem != -1) {
                }
                // Example: with 20 items and the first visible at position 14, 20 <= 14 + 6, so a
                // page loads unless one is already loading.
                if (!loading && totalItemCount <= (firstVisibleItem + visibleThreshold)) {
                    Log.d("myTotal", "isLoading  " + String.valueOf(loading) + "   List size : " + videos.size() + " TotalVid : " + totalVideos + " ManagerTotalcount : " + totalItemCount);
                    // Every server video is already in the list, so nothing is requested.
                    if (videos.size() >= totalVideos) {
                        loading = false;
                    } else {
                        loading = true;
                        videos.add(placeholder);
                        recyclerView.post(new ScrollRunnable());
                        page++;
                        loadVideos();
                    }
                }
            }
        }
    }

    class RefreshListener implements SwipeRefreshLayout.OnRefreshListener {

        @Override public void onRefresh() {
            loading = true;
            videos.clear();
            resetList();
            page = 1;
            loadVideos();
        }
    }

    class VideoResponseHandler extends TextHttpResponseHandler {
        @Override public void onFailure(int status, Header[] headers, String body, Throwable throwable) {
            ErrorLogger.log(throwable);
            // Undoes the increment made before the request; after a failed page-1 load this leaves
            // page at 0, and the next scroll request brings it back to 1.
            page--;
            if (videos.contains(placeholder)) {
                // remove(null) drops the first null element, which is the loading row.
                videos.remove(placeholder);
                adapter.notifyItemRemoved(adapter.getItemCount());
            }
        }

        @Override public void onSuccess(int statusCode, Header[] headers, String body) {
            if (videos.contains(placeholder)) {
                videos.remove(placeholder);
                adapter.notifyItemRemoved(adapter.getItemCount());
            }
            try {

                JSONObject json = new JSONObject(AppUtils.decodeResponse(body));
                // success must be the string true; any other value, a parse error or a missing
                // data array rolls page back without adding to the list.
                if (json.getString("success").equals("true")) {

                    if (json.has("total_videos")) {
                        // Without total_videos the previous total is kept.
                        totalVideos = json.getInt("total_videos");
                    }
                    Collection<VideoModel> result = AppUtils.parseVideos(json.getJSONArray("data"));
                    ArrayList<String> ids = favorites.getFavoriteIds();
                    if (!ids.isEmpty()) {
                        for (VideoModel item : result) {
                            // An item is marked when its id appears in fav_video; ids are compared
                            // as strings.
                            if (ids.contains(item.getVideoId())) {
                                Log.d("myFav", item.getVideoId());
                                item.setFav(true);
                            }
                        }
                    }
                    videos.addAll(result);
                    System.out.println("Robin............................." + videos.toString());
                    System.out.println("Robin............................." + videos.size());
                    resetList();
                } else {
                    page--;
                }
            } catch (Exception e) {
                ErrorLogger.log(e);
                page--;
            }

        }

        @Override public void onFinish() {
            super.onFinish();
            // TextHttpResponseHandler calls onFinish after both success and failure, so the
            // spinner and the loading flag are cleared on either path.
            refreshLayout.setRefreshing(false);
            loading = false;
            // An empty list here means the request added nothing; tab 3 gets its own message.
            if(videos.isEmpty()){

                    emptyView.setVisibility(View.VISIBLE);
                    if(position == 3) {
                        emptyView.setText("No Featured Videos");
                    } else {
                        emptyView.setText("Server under maintenance\nPlease try again after sometime");
                    }
            }
        }
    }

    @Override public void onResume() {
        super.onResume();
        // Re-reads the favourite ids on every resume so the flags match the database.
        syncFavorites();
    }

    private void syncFavorites() {
        final ArrayList<String> ids = favorites.getFavoriteIds();
        if (ids.isEmpty()) {
            // With no stored ids every loaded video is unflagged; null loading rows are skipped in
            // both branches.
            for (VideoModel model : videos) {
                if (null != model) {
                    model.setFav(false);
                }
            }
        } else {
            for (VideoModel model : videos) {
                if (null != model) {
                    if (ids.contains(model.getVideoId())) {
                        Log.d("myFav", model.getVideoId());
                        model.setFav(true);
                    } else {
                        model.setFav(false);
                    }
                }
            }
        }
    }
}
