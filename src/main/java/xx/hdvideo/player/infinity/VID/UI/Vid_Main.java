/*
 * Main screen with three pages in a ViewPager kept in step with a BottomBar: the latest and
 * trending video lists, and the downloads list. Selecting a tab moves the pager. A page change
 * records the tab id, selects the tab, sets the toolbar title and refreshes that page's fragment,
 * so the two listeners hand control back and forth through currentTabId. The pager is built only
 * when a unique key is already stored. The options menu shares an invite text or opens the store
 * listing, and onCreate also updates launch bookkeeping kept in manager.
 */
package xx.hdvideo.player.infinity.VID.UI;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;

import com.roughike.bottombar.BottomBar;
import com.roughike.bottombar.OnTabSelectListener;

import unnamed.AdManager;
import unnamed.AppUtils;
import unnamed.BaseVideoActivity;
import unnamed.DownloadsFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.PagerAdapter;
import unnamed.VideoListFragment;
import unnamed.VideoTabActions;
import xx.hdvideo.player.infinity.R;

public class Vid_Main extends BaseVideoActivity {

    public static int launchCount = 1;
    RelativeLayout rootLayout;
    private FloatingActionButton fab;
    private View bannerView;
    private ViewPager viewPager;
    private BottomBar bottomBar;
    private Toolbar toolbar;
    /**
     * Id of the tab that matches the current page. It is 0 until the first page change, so the
     * first tab selection always moves the pager.
     */
    private int currentTabId = 0;
    Handler handler = new Handler();
    private boolean ready = false;
    /**
     * showPendingFab shows the button only while this is true, then clears it.
     */
    private boolean fabPending = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        rootLayout = findViewById(R.id.rootLayout);

        try {
            SharedPreferences pref = getSharedPreferences("VideoStaus", MODE_PRIVATE);
            // The stored value alternates on every creation: FIRST or an absent value stores
            // SECOND, and SECOND stores FIRST and calls resetTabs.
            if (pref.getString("VideoStaus", "FIRST").equals("FIRST")) {
                SharedPreferences.Editor editor = pref.edit();
                editor.putString("VideoStaus", "SECOND");
                editor.commit();
                editor.apply();
            } else {
                SharedPreferences.Editor editor = pref.edit();
                editor.putString("VideoStaus", "FIRST");
                editor.commit();
                editor.apply();
                resetTabs();
            }
        } catch (Exception e) {
            System.out.println("" + e.toString());
        }

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_icon);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        toolbar.setContentInsetStartWithNavigation(0);
        setTypefacedTitle("Latest");
        toolbar.setTitleTextColor(getResources().getColor(R.color.colorWhite));

        bottomBar = findViewById(R.id.bottomBar);
        viewPager = findViewById(R.id.viewPager);
        bannerView = findViewById(R.id.viewBanner);
        fab =  findViewById(R.id.fab);
        // The button starts hidden; on a page change, showPendingFab shows it only while
        // fabPending is set.
        fab.setVisibility(View.GONE);

        int cLaunch = manager.getLaunchCount();
        // Counts launches up to a ceiling: a stored 11 becomes 12, and from 12 on the value no
        // longer changes.
        if (cLaunch <= 11) {
            manager.setLaunchCount(++cLaunch);
        }

        // A stored 0 means no first launch time has been saved yet, so the time is set once and
        // then kept.
        if (manager.getFirstLaunchTime() == 0) {
            manager.setFirstLaunchTime(System.currentTimeMillis());

        }

        // Without a unique key, no adapter and no tab or page listeners are set up, so the pager
        // stays empty.
        if (!manager.getUniqueKey().equals("")) {
            Log.d("myUniqueKey", manager.getUniqueKey());


            setupViewPager();
        }
    }

    private void setupViewPager() {
        final PagerAdapter adapter = new TabsAdapter(getSupportFragmentManager());
        bottomBar.setDefaultTab(R.id.tab_latest);

        bottomBar.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelected(int tabId) {
                // onPageSelected sets currentTabId before it selects the tab, so a selection that
                // comes from a swipe matches it and does not set the page again. Tabs map to pages
                // as latest 0, trending 1 and downloads 2.
                if (currentTabId != tabId) {
                    switch (tabId) {
                        case R.id.tab_latest:
                            viewPager.setCurrentItem(0);
                            break;
                        case R.id.tab_downloads:
                            viewPager.setCurrentItem(2);
                            break;
                        case R.id.tab_trending:
                            viewPager.setCurrentItem(1);
                            break;
                    }
                }
            }
        });

        viewPager.setCurrentItem(0);
        viewPager.setAdapter(adapter);
        // A limit of 4 is more than the three pages, so every page fragment stays attached and
        // instantiateItem returns the live fragment.
        viewPager.setOffscreenPageLimit(4);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each page fragment must implement VideoTabActions; otherwise this cast throws
                // ClassCastException.
                final VideoTabActions currentFragment = (VideoTabActions) adapter
                        .instantiateItem(viewPager, viewPager.getCurrentItem());
                if (currentFragment != null) {
                    currentFragment.scrollToTop();
                }
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                          @Override
                          public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                          }

                          @Override
                          public void onPageSelected(int position) {
                              // On every page change, the banner moves to its zero-dp offset and a
                              // pending button is shown.
                              hideBanner();
                              showPendingFab();
                              if (position == 0) {
                                  currentTabId = R.id.tab_latest;
                                  bottomBar.selectTabAtPosition(0, true);
                                  setTypefacedTitle("Latest");
                              } else if (position == 1) {
                                  currentTabId = R.id.tab_trending;
                                  bottomBar.selectTabAtPosition(1, true);
                                  setTypefacedTitle("Popular");
                              } else if (position == 2) {
                                  currentTabId = R.id.tab_downloads;
                                  bottomBar.selectTabAtPosition(2, true);
                                  setTypefacedTitle("My Downloads");
                              }
                              // The newly shown page is refreshed on each selection, including a
                              // return to a page already seen.
                              final VideoTabActions currentFragment = (VideoTabActions) adapter
                                      .instantiateItem(viewPager, position);
                              if (currentFragment != null) {
                                  currentFragment.refresh();
                              }
                          }

                          @Override
                          public void onPageScrollStateChanged(int state) {
                          }
                      }

        );

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        for (int i = 0; i < menu.size(); i++) {
            final Drawable icon = menu.getItem(i).getIcon();
            if (icon != null) {
                // mutate() gives this icon its own drawable state, so the white tint does not
                // change other uses of the same icon resource.
                icon.mutate();
                icon.setColorFilter(getThemeColor(R.color.colorWhite), PorterDuff.Mode.SRC_ATOP);
            }
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // The invite text carries a store link built from this app's package name and is offered
        // through a chooser. Both menu items still fall through to the superclass call.
        if (item.getItemId() == R.id.action_invite) {
            Context context = Vid_Main.this;
            final String appPackageName = context.getPackageName();
            Intent sharingIntent = new Intent(Intent.ACTION_SEND);
            sharingIntent.setType("text/plain");
            String shareBody = "\n" + "Want to become famous for your WhatsApp status?" +
                    "\nJust download this app. \n\n 'WhatsApp Video Status'" + "\n\n"
                    + "https://play.google.com/store/apps/details?id=" + appPackageName
                    + " \n\n";
            sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "Download Videos for WhatsApp status");
            sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
            startActivity(Intent.createChooser(sharingIntent, "choose one"));


        } else if (item.getItemId() == R.id.action_feedback) {
            openPlayStoreListing();
        }
        return super.onOptionsItemSelected(item);
    }

    @SuppressLint("WrongConstant")
    private void openPlayStoreListing() {
        Context context = Vid_Main.this;
        String packageName = context.getPackageName();
        Intent intent = new Intent(Intent.ACTION_VIEW,
                Uri.parse("market://details?id=" + packageName));
        // From Lollipop on, the store opens as a new document; older versions get a new, cleared
        // task instead. The no-history flag keeps the store screen out of the back stack either
        // way.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                    Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);

        } else {
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                    Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK |
                    Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }

        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            context = Vid_Main.this;
            String appPackageName = context.getPackageName();
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/details?id=" + appPackageName)));
        }

    }

    @Override
    protected void onDestroy() {
        AdManager.destroy(this);
        // The two static counters in AppUtils are reset, so they start again from 0 the next time
        // this screen is created.
        AppUtils.firstCounter = 0;
        AppUtils.secondCounter = 0;
        super.onDestroy();
    }

    /**
     * Positions 0 and 1 give list fragments with arguments 0 and 1, and position 2 gives the
     * downloads fragment. The adapter creates each fragment once, and the pager keeps it attached.
     */
    class TabsAdapter extends FragmentPagerAdapter {
        public TabsAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return 3;
        }

        @Override
        public Fragment getItem(final int position) {

            Fragment fragment = null;
            switch (position) {
                case 0:
                    fragment = VideoListFragment.newInstance(0);
                    break;

                case 1:
                    fragment = VideoListFragment.newInstance(1);
                    break;

                case 2:
                    fragment = DownloadsFragment.newInstance(2);
                    break;

                case 3:
                    fragment = VideoListFragment.newInstance(3);
                    break;
            }

            return fragment;
        }


    }


    private void resetTabs() {
    }

    private View getBannerView() {
        return bannerView;
    }

    public void hideBanner() {
        final View banner = getBannerView();
        // Animates the banner's vertical translation to AppUtils.dpToPx(0, this), whatever offset
        // it had before.
        banner.animate().translationY(AppUtils.dpToPx(0, this));
    }

    public void showPendingFab() {
        if (fab != null && fabPending) {
            fab.show();
            fabPending = false;
        }
    }

    @Override
    protected void onResume() {

        super.onResume();

    }
}
