/*
 * Shows the host activity's folder list in a two-column grid and opens a folder's videos on tap,
 * or after a long press runs a multi-select mode for deleting folders or viewing their details.
 * Touches reach the grid through onInterceptTouchEvent, which feeds a gesture detector; its tap
 * and long-press callbacks call onClick or start the action mode with this fragment as callback.
 * The selection lives in the adapter, and actionMode is set when the mode starts and cleared when
 * it ends, which is what onClick and the long-press handler test. Confirmed deletions drop rows
 * from the adapter at once and remove the folders on a background task, after which the host
 * activity reloads its folders.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.GestureDetectorCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ActionMode;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import xx.hdvideo.player.infinity.DPImgview.DPImagViewMain;
import xx.hdvideo.player.infinity.R;
import xx.hdvideo.player.infinity.VID.UI.SplashScreen;
import xx.hdvideo.player.infinity.VideoPlayer.Activity.DashboardActivity;

/**
 * Acts as its own item-touch listener, action-mode callback and click listener, so all tap and
 * selection handling runs through the methods below.
 */
public class FolderListFragment extends Fragment implements
        RecyclerView.OnItemTouchListener,
        ActionMode.Callback,
        View.OnClickListener {

    RelativeLayout rootLayout;
    String title;
    private RecyclerView recyclerView;
    private FolderAdapter adapter;
    private GestureDetectorCompat gestureHelper;
    private ActionMode actionMode;
    /**
     * Replaced in onCreateView by the list held in DashboardActivity.folderList, so this fragment
     * and the activity read the same list object.
     */
    private List<FolderItem> folders = new ArrayList<>();
    private View rootView;
    private Context context;
    private LinearLayout splashButton, imageViewButton;
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            System.out.println("ADS Show In..........................First");
        }
    };


    public FolderListFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context=getActivity();
        rootView = inflater.inflate(R.layout.fragment_folders, container, false);
        rootLayout=rootView.findViewById(R.id.playerRootID) ;

        splashButton=rootView.findViewById(R.id.splashId) ;
        splashButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both buttons check the network first and show a toast instead of opening their
                // screen when none is available.
                if (Utils.isNetworkAvailable(getActivity()))
                {
                    Intent splash=new Intent(getActivity(), SplashScreen.class);
                    startActivity(splash);
                }
                else
                    Toast.makeText(getActivity(), "Please Chked Internet Connection.!!", Toast.LENGTH_SHORT).show();

            }
        });
        imageViewButton=rootView.findViewById(R.id.image_viewId) ;
        imageViewButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Utils.isNetworkAvailable(getActivity()))
                    DPImagViewMain.launch(getActivity());
                else
                    Toast.makeText(getActivity(), "Please Chked Internet Connection.!!", Toast.LENGTH_SHORT).show();
            }
        });
        // A static counter on the activity class, so it keeps counting across every creation of
        // this view, not only within this instance.
        DashboardActivity.folderListCount++;


        // Inside that branch a second static counter alternates the two helpers: with
        // folderListCount 2, 4, 6, 8, folderAdCount goes 1, 2, 3, 4 and picks second, first,
        // second, first.
        if (DashboardActivity.folderListCount % 2 == 0) {
            DashboardActivity.folderAdCount++;
            try {
                if (DashboardActivity.folderAdCount % 2 == 0) {
                    System.out.println("AAAAAAAAAAAAAAAAAAAAAA..............FolderFirst");
                    showFolderFirstAd();
                } else {
                    showFolderSecondAd();
                    System.out.println("AAAAAAAAAAAAAAAAAAAAAA..............FolderSECond");
                }

            } catch (Exception ex) {
                System.out.println("" + ex.toString());
            }

        }

        // Takes the activity's list by reference, so the adapter and the position lookups in
        // folders see the same entries.
        folders = DashboardActivity.folderList;
        System.out.println("folders....................." + folders.size());
        adapter = new FolderAdapter(context, folders);
        recyclerView = rootView.findViewById(R.id.folderList);
        // Two columns, with rows filling top to bottom as the grid scrolls.
        GridLayoutManager mLayoutManager = new GridLayoutManager(context, 2);
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setHasFixedSize(true);
        title = getResources().getString(R.string.folders);
        recyclerView.setAdapter(adapter);
        // Every touch on the grid now passes through onInterceptTouchEvent before the grid handles
        // it.
        recyclerView.addOnItemTouchListener(this);
        // onInterceptTouchEvent feeds each touch to this detector, so it has to exist before the
        // view is returned.
        gestureHelper = new GestureDetectorCompat(context, new FolderTapListener());
        return rootView;
    }

    private void showFolderFirstAd() {
    }

    private void showFolderSecondAd() {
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
        ((DashboardActivity) getActivity()).setToolbarTitle("Folders");
        ((DashboardActivity) getActivity()).selectNavItem("folders");
    }


    /**
     * Returns a fragment with no arguments; onCreateView reads none.
     */
    public static FolderListFragment newInstance() {
        FolderListFragment fragment = new FolderListFragment();
        return fragment;
    }

    @Override
    public void onClick(View v) {
        // v is null when a tap lands between rows, and the id check ignores any other view.
        if (v != null && v.getId() == R.id.folder_item) {
            int position = recyclerView.getChildAdapterPosition(v);

            // In selection mode a tap toggles the row instead of opening it; deselecting the last
            // row ends the mode, which then clears the selection through onDestroyActionMode.
            if (actionMode != null) {
                toggleSelection(position);

                if (adapter.getSelectedCount() == 0) {
                    actionMode.finish();
                }

                return;
            }

            // folder_path and folder_name are the keys FolderVideosFragment reads to load its list
            // and set its title.
            Bundle args = new Bundle();
            args.putString("folder_path", folders.get(position).getPath());
            args.putString("folder_name", folders.get(position).getName());

            FolderVideosFragment videosFragment = new FolderVideosFragment();
            videosFragment.setArguments(args);

            FragmentTransaction ft = getFragmentManager().
                    beginTransaction().
                    replace(R.id.fragment_container, videosFragment, "open_folder");


            // Only the first folder opened goes on the back stack; when an entry already exists
            // the replacement is committed without one, so Back pops that existing entry rather
            // than stepping through each opened folder.
            if (getFragmentManager().getBackStackEntryCount() > 0) {
                ft.commit();
            } else {
                ft.addToBackStack(null).commit();
            }
        }
    }

    /**
     * Updates the title from the adapter's count after the toggle, so the action mode must already
     * be running when this is called.
     */
    private void toggleSelection(int position) {
        adapter.toggleSelection(position);
        actionMode.setTitle(getString(R.string.label_selected_count, adapter.getSelectedCount()));
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        // Returns false so the grid keeps scrolling and handling touches itself; the detector only
        // watches for taps and long presses.
        gestureHelper.onTouchEvent(e);
        return false;
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        // Returning true lets the action mode start with this menu.
        mode.getMenuInflater().inflate(R.menu.multi_select_folder, menu);
        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        // False tells the framework the menu was not changed.
        return false;
    }

    @SuppressLint("SetTextI18n")
    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        // Positions as the adapter reports them; the loops below walk them from last to first.
        final List selected = adapter.getSelectedPositions();

        switch (item.getItemId()) {
            case R.id.menu_delete:
                final Button confirmType, cancelType;
                LayoutInflater typeInflater = LayoutInflater.from(getActivity());
                View typeView = typeInflater.inflate(R.layout.delete_alert, null);
                TextView contet_msg = typeView.findViewById(R.id.fname_txt);
                TextView delete_content = typeView.findViewById(R.id.alert_content);
                delete_content.setText(getResources().getString(R.string.confirm_delete_folder));
                contet_msg.setText(getResources().getString(R.string.deldete_folder_items));
                confirmType = typeView.findViewById(R.id.confirm_btn);
                cancelType = typeView.findViewById(R.id.cancel_btn);
                // Nothing is deleted until the confirm button is pressed; cancel only closes the
                // dialog and leaves the mode running.
                final Dialog dialogType = new Dialog(getActivity());
                dialogType.setContentView(typeView);
                dialogType.show();
                confirmType.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        List<String> deletedPaths = new ArrayList<>();

                        // Each path is read before removeItem at the same position; walking from
                        // the end means that when positions ascend, each removal shifts only rows
                        // already handled.
                        for (int i = selected.size() - 1; i >= 0; i--) {
                            int pos = (int) selected.get(i);
                            deletedPaths.add(folders.get(pos).getPath());
                            adapter.removeItem(pos);
                        }

                        // Deletes on a background thread with the collected paths; the rows are
                        // already gone from the grid.
                        new DeleteFoldersTask().execute(deletedPaths);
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
            case R.id.menu_info:
                // With no selected folder there is only a toast; the branches below show one folder's
                // details or the total of several.
                if (selected.size() < 1) {
                    Toast.makeText(getActivity(), "Select any one folder for information", Toast.LENGTH_SHORT).show();
                } else {
                    // One selected folder gets a detail dialog; two or more get a dialog with
                    // their count and total size.
                    if (adapter.getSelectedCount() == 1) {
                        LayoutInflater infoInflater = LayoutInflater.from(getActivity());
                        View infopop = infoInflater.inflate(R.layout.delete_folders, null);
                        TextView folderName = infopop.findViewById(R.id.folder_name);
                        TextView folderPath = infopop.findViewById(R.id.folder_path);
                        TextView videoQty = infopop.findViewById(R.id.len_items);
                        TextView fileSize = infopop.findViewById(R.id.paxk_size);
                        final Button okButton = infopop.findViewById(R.id.confirm_btn);
                        // With one selection this loop runs once and fills every field from that
                        // folder.
                        for (int i = selected.size() - 1; i >= 0; i--) {
                            int pos = (int) selected.get(i);
                            folderName.setText(folders.get(pos).getName());
                            folderPath.setText(folders.get(pos).getPath());
                            // Locale.US keeps the count in ASCII digits whatever the device locale
                            // is.
                            videoQty.setText(String.format(Locale.US, "%d", folders.get(pos).getCount()));
                            fileSize.setText(SizeFormatter.formatFileSize(folders.get(pos).getSize(), false));
                        }
                        final Dialog infoDialog = new Dialog(getActivity());
                        infoDialog.setContentView(infopop);
                        infoDialog.show();
                        okButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                infoDialog.dismiss();
                            }
                        });

                    } else {
                        LayoutInflater infoInflater = LayoutInflater.from(getActivity());
                        View infopop = infoInflater.inflate(R.layout.one_more_folder_select, null);
                        TextView fileSize = infopop.findViewById(R.id.total_size);
                        final Button okButton = infopop.findViewById(R.id.confirm_btn);
                        TextView videoQty = infopop.findViewById(R.id.video_count);
                        // Shows how many folders are selected, not how many videos they hold.
                        videoQty.setText("" + adapter.getSelectedCount());
                        long totalSize = 0;
                        // Sums the byte sizes of all selected folders, e.g. 1048576 and 524288
                        // give 1572864, which is then formatted as one size.
                        for (int i = selected.size() - 1; i >= 0; i--) {
                            int pos = (int) selected.get(i);
                            totalSize += folders.get(pos).getSize();
                        }

                        fileSize.setText(SizeFormatter.formatFileSize(totalSize, false));
                        final Dialog infoDialog = new Dialog(getActivity());
                        infoDialog.setContentView(infopop);
                        infoDialog.show();
                        okButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                infoDialog.dismiss();
                            }
                        });
                    }

                }

                // Returns false even after showing a dialog, and the action mode stays open.
                return false;

        }



        // Any other menu item is left unhandled.
        return false;

    }

    @Override
    public void onDestroyActionMode(ActionMode actionMode) {
        // Clearing the field lets the next long press start a new mode.
        this.actionMode = null;
        adapter.clearSelection();
        clearSelection();
    }

    /**
     * Redraws every row so no selection highlight remains.
     */
    public void clearSelection() {


        adapter.notifyDataSetChanged();
    }

    /**
     * Uses raw List types; execute receives one list of path strings.
     */
    public class DeleteFoldersTask extends AsyncTask<List, Void, Void> {

        @Override
        protected void onPreExecute() {
        }

        @SafeVarargs
        @Override
        protected final Void doInBackground(List... params) {
            // Runs on a background thread; the Void result is always null.
            return deleteFolders(params);
        }

        @Override
        protected void onPostExecute(Void result) {
            // Runs on the main thread once the deletion has finished.
            onFoldersDeleted(result);
        }

        @SafeVarargs
        protected final Void deleteFolders(List<String>... params) {
            // Deletes the folders named in the first list given to execute; any further lists are
            // ignored.
            new MediaFileHelper(context).deleteFolders(params[0]);
            return null;
        }

        protected void onFoldersDeleted(Void result) {
            // The fragment may have left its activity while the folders were deleted.
            if (getActivity() != null) ((DashboardActivity) getActivity()).loadFolders(true);
        }
    }

    /**
     * Turns the touches that onInterceptTouchEvent forwards into clicks or the start of selection.
     */
    class FolderTapListener extends GestureDetector.SimpleOnGestureListener {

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

            // The fragment is the callback, so onCreateActionMode inflates the menu; the field is
            // set before toggleSelection, which needs it for the title.
            actionMode = getActivity().startActionMode(FolderListFragment.this);

            toggleSelection(recyclerView.getChildAdapterPosition(v));

            super.onLongPress(e);
        }
    }

}
