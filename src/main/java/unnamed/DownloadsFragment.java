/*
 * Lists the .mp4 files found under the app folder on external storage and lets the user play or
 * remove them. onCreateView wires the views, adapter and listeners and then calls reloadVideos,
 * which empties the shared videoPaths list and starts LoadFilesTask. The task walks the folder off
 * the main thread, fills videoPaths back in and shows the empty view when nothing was found.
 * Swipe-to-refresh and the refresh() callback take the same reload path, and deleting through the
 * confirm dialog removes the path from the list and the file from disk. Touch and scroll listeners
 * only track scroll direction in three flags.
 */
package unnamed;

import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;

import xx.hdvideo.player.infinity.R;

public class DownloadsFragment extends Fragment implements VideoTabActions
{
    private DownloadAdapter adapter;
    private RecyclerView recyclerView;
    /**
     * scrolledUp and scrolledDown record the last direction logged after a user touch; userTouched
     * is set by TouchListener, and refresh() resets all three.
     */
    private boolean scrolledUp = false;
    private boolean scrolledDown = false;
    private CacheManager connectionMonitor;
    private boolean userTouched = false;
    private TextView emptyView;
    private FavoritesDatabase favouriteDb;
    /**
     * videoFiles is the accumulator filled by collectVideos on the background thread; videoPaths
     * holds the absolute paths the adapter shows and is changed on the main thread.
     */
    private ArrayList<File> videoFiles = new ArrayList<>();
    private ArrayList<String> videoPaths = new ArrayList<>();
    private LinearLayoutManager layoutManager;
    private SwipeRefreshLayout swipeRefresh;

    /**
     * Results collect in the videoFiles field across the recursive calls, so callers must clear it
     * first. The .mp4 files of subfolders are added too, the folders themselves are not. An
     * unreadable or missing folder (listFiles returning null) leaves the list unchanged.
     */
    public ArrayList<File> collectVideos(File dir)
    {
        final File[] files = dir.listFiles();
        if (files != null && files.length > 0) {
            for (int i = 0; i < files.length; i++) {
                if (files[i].isDirectory()) {
                    collectVideos(files[i]);
                } else {
                    String name = files[i].getName();
                    // The suffix test is case-sensitive, so a file named CLIP.MP4 is skipped.
                    if(name.endsWith(".mp4")) {
                        videoFiles.add(files[i]);
                    }
                }
            }
            // Returns the field itself, not a copy, which is why the task copies it before handing
            // it on.
            return videoFiles;
        }else
            return videoFiles;
    }

    /**
     * The position is stored in the arguments Bundle under "pos", so the framework restores it if
     * the fragment is recreated.
     */
    public static DownloadsFragment newInstance(int pos)
    {
        final Bundle bundle = new Bundle();
        bundle.putInt("pos", pos);
        DownloadsFragment inst = new DownloadsFragment();
        inst.setArguments(bundle);
        return inst;
    }

    @Override
    public void refresh() {

        // Reloads first, then clears the flags so direction logging waits for a new touch.
        reloadVideos();
        userTouched = false;
        scrolledUp = false;
        scrolledDown = false;
    }

    @Override
    public void scrollToTop() {

        // recyclerView is null until onCreateView has run.
        if(recyclerView != null)
            recyclerView.smoothScrollToPosition(0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View  view = inflater.inflate(R.layout.download_fragment,container,false);

        favouriteDb = new FavoritesDatabase(getActivity());
        // connectionMonitor must exist before reloadVideos, which queries its type.
        connectionMonitor = new CacheManager(getActivity());
        swipeRefresh = view.findViewById(R.id.swiperefresh);

        recyclerView = view.findViewById(R.id.recycler_view);

        emptyView = view.findViewById(R.id.empty_view);
        // The adapter shares the videoPaths list rather than a copy, so clearing or removing from
        // it changes what the adapter reports after notifyDataSetChanged().
        adapter = new DownloadAdapter(getActivity(), videoPaths);

        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        // Must follow the adapter's creation, since setupRecyclerView attaches it to the list.
        setupRecyclerView();

        recyclerView.setOnTouchListener(new TouchListener());
        recyclerView.addOnScrollListener(new ScrollListener());
        adapter.setItemClickListener(new DeleteClickListener());
        swipeRefresh.setOnRefreshListener(new RefreshListener());
        // Runs last because reloadVideos uses emptyView, recyclerView, adapter, connectionMonitor
        // and swipeRefresh, all assigned above.
        reloadVideos();

        return view;
    }

    private void reloadVideos() {

        // The empty view is hidden and the old rows dropped at once, so the list stays blank under
        // the spinner until LoadFilesTask finishes; only onPostExecute shows the empty view again.
        emptyView.setVisibility(View.GONE);
        videoPaths.clear();
        recyclerView.getRecycledViewPool().clear();
        adapter.notifyDataSetChanged();

               // Both outcomes of the type check show the spinner and start a new LoadFilesTask.
               if ((connectionMonitor.getType() == 5) || (connectionMonitor.getType() == 11)) {
                    swipeRefresh.setRefreshing(true);
                    new LoadFilesTask().execute();
                } else {
                    swipeRefresh.setRefreshing(true);
                    new LoadFilesTask().execute();
                }


    }

    private void setupRecyclerView()
    {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        // Width is converted to dp and logged with a spacing of 20 + 2 * 2 = 24, e.g. 360 dp logs
        // 360 - 24 - 2 = 334; only setAdapter affects the list.
        int mWidth = AppUtils.pxToDp(displayMetrics.widthPixels, getActivity());
        int space = 20;
        space += (2 * 2);

        Log.d("myHeiWid", mWidth - space - 2 + "");

        recyclerView.setAdapter(adapter);
    }


    class ScrollListener extends RecyclerView.OnScrollListener {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            final int firstCompletelyVisiblePos = layoutManager.findFirstCompletelyVisibleItemPosition();
            if (firstCompletelyVisiblePos != RecyclerView.NO_POSITION) {

            }

            // Positive dy means the content moved toward later items. Each direction is logged
            // once per change: a second upward scroll while scrolledUp is true does nothing, and
            // nothing is logged before a touch.
            if (dy > 0) //scroll up
            {
                if (userTouched && !scrolledUp) {
                    scrolledUp = true;
                    scrolledDown = false;
                    Log.e("scroll", "up");
                }
            } else {
                if (userTouched && !scrolledDown) {
                    scrolledDown = true;
                    scrolledUp = false;
                    Log.e("scroll", "down");
                }

            }
        }
    }

    class RefreshListener implements SwipeRefreshLayout.OnRefreshListener {

        @Override
        public void onRefresh() {

            reloadVideos();
        }
    }

    /**
     * The disk walk runs in doInBackground, which hands a copy of the files found to
     * onPostExecute. That copies their paths into videoPaths on the main thread, where the
     * adapter reads them.
     */
    class LoadFilesTask extends AsyncTask<Void,Void,ArrayList<File>>{

        @Override
        protected ArrayList<File> doInBackground(Void... params) {
            // The scan root is the external storage directory joined with AppUtils.APP_FOLDER.
            final String rootPath = String.valueOf(Environment.getExternalStorageDirectory());
            final File rootFile = new File(rootPath + File.separator + AppUtils.APP_FOLDER);
            // videoFiles is cleared before the walk, since collectVideos appends to it.
            videoFiles.clear();
            return new ArrayList<>(collectVideos(rootFile));
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(ArrayList<File> files) {
            super.onPostExecute(files);
            // Clearing here keeps the list to this task's result even if entries were added after
            // reloadVideos cleared it.
            videoPaths.clear();
            for (int i = 0; i < files.size(); i++) {
                System.out.print("IN " + files.get(i).getAbsolutePath());
                videoPaths.add(files.get(i).getAbsolutePath());
            }
            System.out.print("list::" + String.valueOf(videoPaths));
            swipeRefresh.setRefreshing(false);
            // Spare cached holders are discarded before the notify, as in reloadVideos.
            recyclerView.getRecycledViewPool().clear();
            adapter.notifyDataSetChanged();

            if(videoPaths.isEmpty())
            {
                emptyView.setVisibility(View.VISIBLE);
                emptyView.setText("You have no downloads");
            }
        }

    }

    class DeleteClickListener implements DownloadAdapter.OnItemClickListener
    {
        @Override
        public void onItemClick(final int position,final ImageView selectButton) {

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(),R.style.AppBaseTheme);
            builder.setTitle("Confirm Delete...");
            builder.setMessage("Are you really want to Delete?");
            builder.setIcon(R.drawable.ic_icon);
            builder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    // remove returns the removed path, so the list entry goes before the file does
                    // and the adapter sees the shorter list on notify; position is the value bound
                    // to the tapped row.
                    File item = new File(videoPaths.remove(position));
                    recyclerView.getRecycledViewPool().clear();
                    adapter.notifyDataSetChanged();
                    if(videoPaths.isEmpty())
                    {
                        emptyView.setVisibility(View.VISIBLE);
                        emptyView.setText("You have no downloads");
                    }
                    // item comes from new File and cannot be null; delete runs only if the file is
                    // still on disk.
                    if(item!=null && item.exists())
                        item.delete();
                    Toast.makeText(getActivity(),"Removed from downloads",Toast.LENGTH_SHORT).show();
                    // Each button handler closes the dialog with cancel.
                    dialogInterface.cancel();

                }
            });
            builder.setNegativeButton("NO", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {

                    dialogInterface.cancel();


                }
            });
            builder.show();
        }
    }

    class TouchListener implements View.OnTouchListener
    {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            userTouched = true;
            // Returning false leaves the event unconsumed, so the RecyclerView still scrolls.
            return false;
        }
    }

}
