/*
 * Hosts the main screen: a toolbar with a navigation drawer whose items swap fragments in one
 * container, plus interstitial and banner ads. On start a background task loads videos, folders
 * and media items into static lists, sorts the folders by name, and then shows the folder list.
 * When a drawer item is picked, the choice is stored in selectedTab and a loaded interstitial is
 * shown first; the matching fragment opens only once that ad closes, or at once if no ad is ready.
 * Back presses step from the open drawer, to an opened folder, to the folder list, and only then
 * leave.
 */
package xx.hdvideo.player.infinity.VideoPlayer.Activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.startapp.android.publish.ads.banner.Banner;
import com.startapp.android.publish.adsCommon.StartAppAd;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import unnamed.BaseActivity;
import unnamed.ErrorLogger;
import unnamed.FavouriteFragment;
import unnamed.FolderItem;
import unnamed.FolderListFragment;
import unnamed.FolderVideosFragment;
import unnamed.MediaFileHelper;
import unnamed.UN_ID;
import unnamed.Utils;
import unnamed.VideoFolderFragment;
import unnamed.VideoItem;
import xx.hdvideo.player.infinity.R;

public class DashboardActivity extends BaseActivity implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * Set back to false every time the activity resumes.
     */
    public boolean adShowing;

    public static int folderAdCount = 1;

    public static int videoAdCount = 1;

    public static int folderListCount = 1;

    public static int videoListCount = 1;

    public static int columnCount = 1;

    /**
     * These static lists are shared by every instance of this class and outlive it; each load
     * replaces all three with new lists rather than filling the old ones.
     */
    public static List<FolderItem> folderList = new ArrayList<>();

    public static List<Object> mediaList = new ArrayList<>();

    public static List<VideoItem> videoList = new ArrayList<>();

    private Activity activity;

    private ImageView refreshButton;

    private InterstitialAd adManager;

    private NavigationView navView;

    private ProgressBar progressBar;

    /**
     * The drawer choice waiting on an ad: 0 folders, 1 favourites, 2 folder videos, 3 the Download
     * folder. It is set before an interstitial is shown and read by both ads' close handlers to
     * open the same screen.
     */
    private int selectedTab;

    /**
     * Set from the folder named Download when that screen opens; with no such folder both keep
     * their earlier values, null at first.
     */
    private String folderPath;

    private String folderName;

    long delayMillis = 1000;
    private com.facebook.ads.InterstitialAd interstitialAd;



    @Override
    public void onResume() {
        super.onResume();
        adShowing = false;
    }

    class DelayTask extends TimerTask {
        @Override
        public void run() {

        }
    }

    /**
     * Requests a new Google interstitial into adManager; it is called at setup and after each
     * close, so one may be ready for the next drawer pick.
     */
    private void loadAdRequest() {
        AdRequest adRequest = new AdRequest.Builder().addTestDevice("SEE_YOUR_LOGCAT_TO_GET_YOUR_DEVICE_ID").build();
        adManager.loadAd(adRequest);
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.dashboard);
        activity = this;
        setupDrawer();


        // Built even when ads are off; it is then never loaded, so isAdLoaded reports false and
        // drawer picks fall through to the Google ad or to direct navigation.
        interstitialAd = new com.facebook.ads.InterstitialAd(this, UN_ID.fbInterstitialId);
        if (UN_ID.showAds) {
            if (UN_ID.showAds) {
                // Set the listeners.

                interstitialAd.loadAd();

                try {
                    interstitialAd.setAdListener(new InterstitialAdListener() {
                        @Override
                        public void onInterstitialDisplayed(Ad ad) {
                        }

                        @Override
                        public void onInterstitialDismissed(Ad ad) {
                            // Opens the screen the user picked before the ad appeared, with the
                            // same fragments and tags as onNavigationItemSelected, and then loads
                            // the next ad.
                            Fragment fragment = null;
                            if (selectedTab == 0) {
                                try {
                                    fragment = FolderListFragment.class
                                            .newInstance();
                                } catch (Exception e) {
                                    ErrorLogger.log(e);
                                }
                                getFragmentManager().beginTransaction()
                                        .replace(R.id.fragment_container, fragment, "folders").commit();
                                ((DrawerLayout) findViewById(R.id.drawer_layout)).closeDrawer(GravityCompat.START);
                            } else if (selectedTab == 1) {
                                try {
                                    fragment = FavouriteFragment.class
                                            .newInstance();
                                } catch (Exception e) {
                                    ErrorLogger.log(e);
                                }
                                getFragmentManager().beginTransaction()
                                        .replace(R.id.fragment_container, fragment, "videos").commit();
                                ((DrawerLayout) findViewById(R.id.drawer_layout)).closeDrawer(GravityCompat.START);
                            } else if (selectedTab == 2) {

                                try {
                                    fragment = FolderVideosFragment.class
                                            .newInstance();
                                } catch (Exception e) {
                                    ErrorLogger.log(e);
                                }
                                getFragmentManager().beginTransaction()
                                        .replace(R.id.fragment_container, fragment, "videos").commit();
                                ((DrawerLayout) findViewById(R.id.drawer_layout)).closeDrawer(GravityCompat.START);
                            } else if (selectedTab == 3) {

                                // Checks every folder, so a later match overwrites an earlier one:
                                // the last folder named Download, in any letter case, wins.
                                for (int i = 0; i < folderList.size(); i++) {
                                    if(folderList.get(i).getName().equalsIgnoreCase("Download")){
                                        folderPath = folderList.get(i).getPath();
                                        folderName = folderList.get(i).getName();
                                    }
                                }
                                Bundle bundle = new Bundle();
                                bundle.putString("folder_path", folderPath);
                                bundle.putString("folder_name", folderName);

                                Fragment fragment2 = new VideoFolderFragment();
                                fragment2.setArguments(bundle);

                                // Added to the back stack under the tag open_folder, which
                                // onBackPressed looks for in order to pop it.
                                getFragmentManager().beginTransaction()
                                        .replace(R.id.fragment_container, fragment2, "open_folder")
                                        .addToBackStack(null).commit();
                                ((DrawerLayout) findViewById(R.id.drawer_layout)).closeDrawer(GravityCompat.START);

                            }

                            // Loads a fresh ad, since this one has been shown, so the next drawer
                            // pick can show one.
                            interstitialAd.loadAd();
                        }

                        @Override
                        public void onError(Ad ad, AdError error) {

                        }

                        @Override
                        public void onAdLoaded(Ad ad) {

                        }

                        @Override
                        public void onAdClicked(Ad ad) {

                        }

                        @Override
                        public void onLoggingImpression(Ad ad) {

                        }
                    });

                } catch (Exception ignored) {
                }


            }

        }
        // Fallback interstitial, used when no Facebook ad is loaded; with ads off it gets no unit
        // id and is never loaded, so isLoaded reports false.
        adManager = new InterstitialAd(this);
        if (UN_ID.showAds) {
            // Set the listeners.
            try {

                adManager.setAdUnitId(UN_ID.interstitialId);
                adManager.setAdListener(new AdListener() {
                    @Override
                    public void onAdClosed() {
                        // Same dispatch on selectedTab as the Facebook dismiss handler above,
                        // followed by a new Google ad request.
                        Fragment fragment = null;
                        if (selectedTab == 0) {
                            try {
                                fragment = FolderListFragment.class
                                        .newInstance();
                            } catch (Exception e) {
                                ErrorLogger.log(e);
                            }
                            getFragmentManager().beginTransaction()
                                    .replace(R.id.fragment_container, fragment, "folders").commit();
                            ((DrawerLayout) findViewById(R.id.drawer_layout)).closeDrawer(GravityCompat.START);
                        } else if (selectedTab == 1) {
                            try {
                                fragment = FavouriteFragment.class
                                        .newInstance();
                            } catch (Exception e) {
                                ErrorLogger.log(e);
                            }
                            getFragmentManager().beginTransaction()
                                    .replace(R.id.fragment_container, fragment, "videos").commit();
                            ((DrawerLayout) findViewById(R.id.drawer_layout)).closeDrawer(GravityCompat.START);
                        } else if (selectedTab == 2) {

                            try {
                                fragment = FolderVideosFragment.class
                                        .newInstance();
                            } catch (Exception e) {
                                ErrorLogger.log(e);
                            }
                            getFragmentManager().beginTransaction()
                                    .replace(R.id.fragment_container, fragment, "videos").commit();
                            ((DrawerLayout) findViewById(R.id.drawer_layout)).closeDrawer(GravityCompat.START);
                        } else if (selectedTab == 3) {

                            for (int i = 0; i < folderList.size(); i++) {
                                if(folderList.get(i).getName().equalsIgnoreCase("Download")){
                                    folderPath = folderList.get(i).getPath();
                                    folderName = folderList.get(i).getName();
                                }
                            }
                            Bundle bundle = new Bundle();
                            bundle.putString("folder_path", folderPath);
                            bundle.putString("folder_name", folderName);

                            Fragment fragment2 = new VideoFolderFragment();
                            fragment2.setArguments(bundle);

                            getFragmentManager().beginTransaction()
                                    .replace(R.id.fragment_container, fragment2, "open_folder")
                                    .addToBackStack(null).commit();
                            ((DrawerLayout) findViewById(R.id.drawer_layout)).closeDrawer(GravityCompat.START);

                        }
                        loadAdRequest();
                    }

                    @Override
                    public void onAdLoaded() {

                    }
                });

                loadAdRequest();
            } catch (Exception ignored) {
            }


        }
        if (UN_ID.showAds) {
            // The Facebook banner goes into adLayout first; if it fails, a Google banner is added
            // to the same layout as a fallback. When either one loads, the StartApp banner is
            // hidden.
            com.facebook.ads.AdView adView = new com.facebook.ads.AdView(this, UN_ID.fbBannerId,
                    com.facebook.ads.AdSize.BANNER_HEIGHT_50);
            // Add the ad view to your activity layout
            RelativeLayout layout = findViewById(R.id.adLayout);
            layout.addView(adView);
            // Request an ad
            adView.loadAd();
            final Banner banner = findViewById(R.id.banner);
            adView.setAdListener(new com.facebook.ads.AdListener() {
                @Override
                public void onError(Ad ad, AdError error) {
                    final RelativeLayout layout = findViewById(R.id.adLayout);
                    AdView adView1 = new AdView(DashboardActivity.this);
                    adView1.setAdSize(AdSize.BANNER);
                    adView1.setAdUnitId(UN_ID.bannerId);
                    AdRequest adRequest2 = new AdRequest.Builder().build();
                    adView1.loadAd(adRequest2);
                    layout.addView(adView1);
                    // A loaded Google banner hides the StartApp banner and shows the ad layout; a
                    // failed one may hide the layout and show the StartApp banner instead.
                    adView1.setAdListener(new AdListener() {
                        @Override
                        public void onAdLoaded() {
                            super.onAdLoaded();
                            banner.hideBanner();
                            layout.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onAdFailedToLoad(int errorCode) {
                            super.onAdFailedToLoad(errorCode);
                            if (UN_ID.startAppId != "") {

                                banner.showBanner();
                                layout.setVisibility(View.GONE);
                            }

                        }
                    });
                }

                @Override
                public void onAdLoaded(Ad ad) {
                    banner.hideBanner();
                }

                @Override
                public void onAdClicked(Ad ad) {

                }

                @Override
                public void onLoggingImpression(Ad ad) {
                }
            });

        }
        progressBar = findViewById(R.id.progress_bar);
        // Stays hidden until the load task starts; onPreExecute shows it and onLoadComplete hides
        // it again.
        progressBar.setVisibility(View.INVISIBLE);
        // The first load passes false, so the folder list fragment is put in the container once
        // the scan finishes.
        loadFolders(false);
        refreshButton = findViewById(R.id.img_refresh);

        refreshButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The refresh button warns when offline; online it reloads the videos and puts a
                // new folder list in place, as the first load does.
                if (!Utils.isNetworkAvailable(DashboardActivity.this)) {
                    Toast.makeText(activity, "Please Chked Internet Connection.!!", Toast.LENGTH_SHORT).show();
                } else {
                    loadFolders(false);
                }
            }
        });
        new Timer().schedule(new DelayTask(), delayMillis);
    }

    /**
     * Makes the toolbar the action bar and links its navigation icon to the drawer; syncState sets
     * the icon to match the drawer's current open or closed state, and this activity receives
     * drawer item picks.
     */
    private void setupDrawer() {

        Toolbar toolbar = findViewById(R.id.toolbar);

        setSupportActionBar(toolbar);

        DrawerLayout drawer = findViewById(R.id.drawer_layout);

        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle
                (this, drawer, toolbar, R.string.drawer_open, R.string.drawer_close);

        drawer.setDrawerListener(toggle);

        toggle.syncState();

        navView = findViewById(R.id.navigation_view);

        navView.setNavigationItemSelectedListener(this);


    }

    /**
     * Needs setupDrawer to have run first, since that installs the toolbar as the action bar.
     */
    public void setToolbarTitle(String title) {
        getSupportActionBar().setTitle(title);
    }

    public void selectNavItem(String tag) {
        char c = '\uffff';
        // A case counts only when the equals check inside it passes; a failed check in the first
        // case falls into default and one in the last falls out of the switch, and both leave c at
        // the marker.
        switch (tag.hashCode()) {
            case -816678056:
                if (tag.equals("videos")) {
                    c = 1;
                    break;
                }
            default:
                c = '\uffff';
                break;
            case -683249211:
                if (tag.equals("folders")) {
                    c = 0;
                    break;
                }
        }
        switch (c) {
            case 0:
                // Items are found by their position in the menu, so reordering the drawer menu
                // changes which item each tag checks.
                MenuItem item = navView.getMenu().getItem(0);
                navView.setCheckedItem(item.getItemId());
                return;
            case 1:
                MenuItem item1 = navView.getMenu().getItem(1);
                navView.setCheckedItem(item1.getItemId());
                return;
            case 2:
                MenuItem item2 = navView.getMenu().getItem(2);
                navView.setCheckedItem(item2.getItemId());
                return;
            default:
                return;
        }
    }

    @SuppressLint("ResourceType")
    @Override
    public void onBackPressed() {
        // The order matters: an open drawer closes first, then an opened folder is popped, then
        // any other screen returns to the folder list, and only from the folder list does back
        // leave.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else if (getFragmentManager().findFragmentByTag("open_folder") != null) {
            getFragmentManager().beginTransaction()
                    .remove(getFragmentManager().findFragmentById(R.id.fragment_container)).commit();
            getFragmentManager().popBackStack();
        } else if (getFragmentManager().findFragmentByTag("folders") == null) {
            // Any screen without the folders tag is replaced by a new folder list with a fade-in.
            getFragmentManager().beginTransaction()
                    .setCustomAnimations(android.R.animator.fade_in, 0)
                    .replace(R.id.fragment_container, FolderListFragment.newInstance(), "folders").commit();
        } else {
            // The folder list is already showing, so default handling runs and finishes the
            // activity.
            super.onBackPressed();
        }
    }

    @Override
    @SuppressLint("WrongConstant")
    public boolean onNavigationItemSelected(MenuItem item) {

        // Each item stores its tab before checking ads. A loaded Facebook interstitial takes
        // priority, then Google's; showing either returns at once, and the close handler does the
        // navigation. With no ad ready, the fragment opens now and a StartApp ad is shown after
        // it. Returning true marks the picked item as selected.
        switch (item.getItemId()) {

            case R.id.folder:
                selectedTab = 0;
                if (interstitialAd != null && interstitialAd.isAdLoaded()) {
                    interstitialAd.show();
                    return true;
                } else if (adManager.isLoaded()) {
                    adManager.show();
                    return true;
                }
                Fragment fragment = null;
                try {
                    fragment = FolderListFragment.class
                            .newInstance();
                } catch (Exception e) {
                    ErrorLogger.log(e);
                }
                getFragmentManager().beginTransaction()
                        .replace(R.id.fragment_container, fragment, "folders").commit();
                ((DrawerLayout) findViewById(R.id.drawer_layout)).closeDrawer(GravityCompat.START);
                StartAppAd.showAd(this);
                break;

            case R.id.empty_folder:
                selectedTab = 2;
                if (interstitialAd != null && interstitialAd.isAdLoaded()) {
                    interstitialAd.show();
                    return true;
                } else if (adManager.isLoaded()) {
                    adManager.show();
                    return true;
                }
                Fragment fragment1 = null;
                try {
                    // Folder videos and favourites share the tag "videos", so selectNavItem treats
                    // both the same way.
                    fragment1 = FolderVideosFragment.class
                            .newInstance();
                } catch (Exception e) {
                    ErrorLogger.log(e);
                }
                getFragmentManager().beginTransaction()
                        .replace(R.id.fragment_container, fragment1, "videos").commit();
                ((DrawerLayout) findViewById(R.id.drawer_layout)).closeDrawer(GravityCompat.START);
                StartAppAd.showAd(this);

                break;

            case R.id.fav_folder:
                selectedTab = 1;
                if (interstitialAd != null && interstitialAd.isAdLoaded()) {
                    interstitialAd.show();
                    return true;
                } else if (adManager.isLoaded()) {
                    adManager.show();
                    return true;
                }
                Fragment fragment2 = null;
                try {
                    fragment2 = FavouriteFragment.class
                            .newInstance();
                } catch (Exception e) {
                    ErrorLogger.log(e);
                }
                getFragmentManager().beginTransaction()
                        .replace(R.id.fragment_container, fragment2, "videos").commit();
                ((DrawerLayout) findViewById(R.id.drawer_layout)).closeDrawer(GravityCompat.START);
                StartAppAd.showAd(this);

                break;

            case R.id.download_folder:
                selectedTab = 3;
                if (interstitialAd != null && interstitialAd.isAdLoaded()) {
                    interstitialAd.show();
                    return true;
                } else if (adManager.isLoaded()) {
                    adManager.show();
                    return true;
                }
                for (int i = 0; i < folderList.size(); i++) {
                    if(folderList.get(i).getName().equalsIgnoreCase("Download")){
                        folderPath = folderList.get(i).getPath();
                        folderName = folderList.get(i).getName();
                    }
                }
                Bundle bundle = new Bundle();
                bundle.putString("folder_path", folderPath);
                bundle.putString("folder_name", folderName);

                Fragment fragment3 = new VideoFolderFragment();
                fragment3.setArguments(bundle);

                getFragmentManager().beginTransaction()
                        .replace(R.id.fragment_container, fragment3, "open_folder")
                        .addToBackStack(null).commit();
                ((DrawerLayout) findViewById(R.id.drawer_layout)).closeDrawer(GravityCompat.START);
                StartAppAd.showAd(this);

                break;


        }
        return true;


    }

    /**
     * A fromRefresh of true keeps the current fragment, while false swaps in a new folder list
     * when the load ends; each call starts a new task.
     */
    public void loadFolders(boolean fromRefresh) {
        new LoadFoldersTask().execute(fromRefresh);
    }

    /**
     * onPreExecute and onLoadComplete run on the UI thread before and after doInBackground, which
     * runs the media scan on a background thread and fills the static lists.
     */
    public class LoadFoldersTask extends AsyncTask<Boolean, Integer, Void> {
        /**
         * Stored on the task so that onLoadComplete, back on the UI thread, can see the value
         * passed to execute.
         */
        boolean fromRefresh;

        @Override
        protected void onPreExecute() {
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected Void doInBackground(Boolean... params) {
            return loadInBackground(params);
        }

        protected Void loadInBackground(Boolean... params) {
            // Only the first parameter is read; loadFolders passes exactly one value.
            fromRefresh = params[0];
            // Build the list
            MediaFileHelper helper = new MediaFileHelper(DashboardActivity.this);
            videoList = helper.getVideos();
            folderList = helper.getFolders();
            mediaList = helper.getMediaItems();
            // String.compareTo is case-sensitive and puts capitals before lowercase, so
            // "Download", "Movies" and "camera" come out in that order.
            Collections.sort(folderList, new Comparator<Object>() {
                public int compare(Object o1, Object o2) {
                    return compareFolders((FolderItem) o1, (FolderItem) o2);
                }

                public int compareFolders(FolderItem folder1, FolderItem folder2) {
                    return folder1.getName().compareTo(folder2.getName());
                }
            });
            // Void tasks return null; the results reach the UI through the static lists, not
            // through onPostExecute's argument.
            return null;
        }

        @Override
        protected void onPostExecute(Void data) {
            onLoadComplete(data);
        }

        protected void onLoadComplete(Void data) {
            progressBar.setVisibility(View.INVISIBLE);
            // A destroyed activity (a rotation during the load) takes no fragment; its new instance
            // loads again. The support fragment manager knows it on every Android version.
            if (!fromRefresh && !getSupportFragmentManager().isDestroyed()) {
                // commitAllowingStateLoss lets the swap go through even after state has been
                // saved, for example when the user left the screen during the load; such a change
                // can be lost if the activity is later restored.
                getFragmentManager().beginTransaction()
                        .replace(R.id.fragment_container, FolderListFragment.newInstance(), "folders")
                        .commitAllowingStateLoss();
            }
        }
    }
}
