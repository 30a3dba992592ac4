/*
 * Shows a grid of six remote images from one category, chosen by the url_path extra, and pages
 * through them six at a time. onCreate sets pageCount and the URL prefix from that extra, binds
 * the views and loads indices 1 to 6. onClick either moves all six positions forward or back,
 * wrapping at both ends, and reloads them through loadThumbnails, or opens DPImagViewWall for the
 * tapped frame. The six position fields are the state these methods share, and baseUrl must be set
 * before any load, which is why onCreate finishes early without url_path.
 */
package xx.hdvideo.player.infinity.DPImgview;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import unnamed.DialogBaseActivity;
import unnamed.Utils;

import xx.hdvideo.player.infinity.R;
import xx.hdvideo.player.infinity.VID.UI.Vid_Main;

public class DPImagViewGrid extends DialogBaseActivity implements
        View.OnClickListener {
    RelativeLayout gridLayout;
    ProgressBar loadingProgress;
    // thumbnails
    FrameLayout thumbFrame1, thumbFrame2, thumbFrame3, thumbFrame4, thumbFrame5, thumbFrame6;
    /**
     * Slot N of the grid: thumbnailN shows the image at positionN, thumbFrameN takes its clicks
     * and progressBarN covers it while it loads.
     */
    ImageView thumbnail1, thumbnail2, thumbnail3, thumbnail4, thumbnail5, thumbnail6;
    // thumbnails progress
    ProgressBar progressBar1, progressBar2, progressBar3, progressBar4,
            progressBar5, progressBar6;
    // navigation buttons
    FrameLayout nextFrame, prevFrame;

    /**
     * Index positions of images
     */
    int position1, position2, position3, position4, position5, position6;

    private LinearLayout thumbContainer;
    /**
     * URL prefix ending right before the image index; loadThumbnails appends the index and
     * ").jpg", so index 7 yields the prefix followed by 7).jpg.
     */
    String baseUrl;
    private Toolbar toolbar;
    private TextView titleView;
    /**
     * Counts clicks on any handled view and goes back to 0 on the sixth.
     */
    int clickCount = 0;

    // starts with one
    int startIndex = 1;
    /**
     * Highest image index of the current category and the point where paging wraps; stays 90 when
     * url_path matches none of the known names. Every listed value is a multiple of 6, so the
     * pages 1..6, 7..12 and onward end exactly on it.
     */
    int pageCount = 90;
    /**
     * Each page move shifts all six positions by this amount, one full grid.
     */
    int pageStep = 6;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dp_imag_view_grid);


        gridLayout = findViewById(R.id.gridContainer);
        // Static counter kept on Vid_Main and raised each time this screen is created; its parity
        // picks which init methods run, primary and secondary when even, the alternate one when
        // odd.
        Vid_Main.launchCount++;
        if (Vid_Main.launchCount % 2 == 0) {
            initPrimaryLayout();
            initSecondaryLayout();
        } else {
            initAlternateLayout();
        }

        toolbar = findViewById( R.id.app_bar_imgDetailsDP );
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Up navigation goes through onBackPressed, so it also clears Glide's memory cache and
        // finishes.
        toolbar.setNavigationOnClickListener(
                new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {

                        DPImagViewGrid.this.onBackPressed();
                    }
                }
        );
        initToolbarExtras();

        thumbContainer = findViewById(R.id.thumbCont1);

        // Without url_path there is no source to load, so the activity finishes and the rest of
        // this call is skipped.
        if (getIntent() != null && getIntent().getExtras() != null && getIntent().getExtras().containsKey("url_path")) {
            // The category name does two jobs: it selects pageCount below and becomes a path
            // segment of the image URL.
            String value = getIntent().getExtras().getString("url_path");
            baseUrl = value;
            if (value.equals("English")) {
                pageCount = 144;
            } else if (value.equals("Hindi")) {
                pageCount = 60;
            } else if (value.equals("hug")) {
                pageCount = 144;
            } else if (value.equals("love")) {
                pageCount = 90;
            } else if (value.equals("whatsup")) {
                pageCount = 606;
            } else if (value.equals("gujrati_romance")) {
                pageCount = 180;
            } else if (value.equals("importent_things")) {
                pageCount = 300;
            }
            // Replaces the raw value stored a few lines up, so from here on baseUrl is always the
            // full prefix.
            baseUrl = "http://wallpapers.example/idea/" + value + "/1%20(";
        } else {
            // finish only schedules the close; the return is what keeps the view lookups and loads
            // below from running.
            finish();
            return;
        }

        // The first page shows indices 1 to 6.
        position1 = startIndex;
        position2 = startIndex + 1;
        position3 = startIndex + 2;
        position4 = startIndex + 3;
        position5 = startIndex + 4;
        position6 = startIndex + 5;

        titleView = findViewById(R.id.tvTitle);

        nextFrame = findViewById(R.id.next_frame);
        prevFrame = findViewById(R.id.prev_frame);

        thumbFrame1 = findViewById(R.id.f1);
        thumbFrame2 = findViewById(R.id.f2);
        thumbFrame3 = findViewById(R.id.f3);
        thumbFrame4 = findViewById(R.id.f4);
        thumbFrame5 = findViewById(R.id.f5);
        thumbFrame6 = findViewById(R.id.f6);

        // The layout's progressBar1 is the page-wide spinner, so each thumbnail bar field is bound
        // to the id one number higher, progressBar1 to progressBar2 through progressBar6 to
        // progressBar7.
        loadingProgress = findViewById(R.id.progressBar1);
        progressBar1 = findViewById(R.id.progressBar2);
        progressBar2 = findViewById(R.id.progressBar3);
        progressBar3 = findViewById(R.id.progressBar4);
        progressBar4 = findViewById(R.id.progressBar5);
        progressBar5 = findViewById(R.id.progressBar6);
        progressBar6 = findViewById(R.id.progressBar7);

        thumbnail1 = findViewById(R.id.thumbnail1);
        thumbnail2 = findViewById(R.id.thumbnail2);
        thumbnail3 = findViewById(R.id.thumbnail3);
        thumbnail4 = findViewById(R.id.thumbnail4);
        thumbnail5 = findViewById(R.id.thumbnail5);
        thumbnail6 = findViewById(R.id.thumbnail6);


        // setting click event listeners for all thumbnails

        nextFrame.setOnClickListener(this);
        prevFrame.setOnClickListener(this);

        thumbFrame1.setOnClickListener(this);
        thumbFrame2.setOnClickListener(this);
        thumbFrame3.setOnClickListener(this);
        thumbFrame4.setOnClickListener(this);
        thumbFrame5.setOnClickListener(this);
        thumbFrame6.setOnClickListener(this);

        // Offline, the settings dialog is shown and nothing loads; the slots stay empty until next
        // or previous is pressed, since onClick reloads without checking the network.
        if (Utils.isNetworkAvailable(asHost()) == true) {

            loadThumbnails(position1, position2, position3, position4,
                    position5, position6);

        } else {

            dialogManager.showSettingsDialog(this.asHost(),
                    getString(R.string.offline_title),getString(R.string.offline_message));
        }

            // Hidden at once in both branches rather than after the images arrive; the
            // per-thumbnail bars show loading instead.
            loadingProgress.setVisibility(View.GONE);


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Every handled click first feeds clickCount, then the view id picks the action.
     */
    @Override
    public void onClick(View v) {

        clickCount++;

        if( clickCount == 6){
            Utils.isNetworkAvailable(asHost());
            clickCount = 0;
        }

        Intent iWall = null;

        // Frames f1 to f6 open the tapped image; next_frame and prev_frame change the page and
        // reload all six slots.
        switch (v.getId()) {


            // Images (thumbnails)


            case R.id.f1:
                // Each frame case passes the index that slot shows right now, after any paging,
                // together with the URL prefix, so DPImagViewWall receives both parts of the image
                // URL.
                iWall = new Intent(getBaseContext(), DPImagViewWall.class);
                iWall.putExtra("imgposition", position1);
                iWall.putExtra("imgurl_name", baseUrl);
                startActivity(iWall);

                break;
            case R.id.f2:
                iWall = new Intent(getBaseContext(), DPImagViewWall.class);
                iWall.putExtra("imgposition", position2);
                iWall.putExtra("imgurl_name", baseUrl);
                startActivity(iWall);

                break;
            case R.id.f3:
                iWall = new Intent(getBaseContext(), DPImagViewWall.class);
                iWall.putExtra("imgposition", position3);
                iWall.putExtra("imgurl_name", baseUrl);
                startActivity(iWall);

                break;
            case R.id.f4:
                iWall = new Intent(getBaseContext(), DPImagViewWall.class);
                iWall.putExtra("imgposition", position4);
                iWall.putExtra("imgurl_name", baseUrl);
                startActivity(iWall);

                break;
            case R.id.f5:
                iWall = new Intent(getBaseContext(), DPImagViewWall.class);
                iWall.putExtra("imgposition", position5);
                iWall.putExtra("imgurl_name", baseUrl);
                startActivity(iWall);

                break;
            case R.id.f6:
                iWall = new Intent(getBaseContext(), DPImagViewWall.class);
                iWall.putExtra("imgposition", position6);
                iWall.putExtra("imgurl_name", baseUrl);
                startActivity(iWall);

                break;


            case R.id.next_frame:


                // Past the last page the positions wrap to the first page, 1..6, which is loaded
                // like any other page.
                if(position6 >= pageCount){

                    position1 = 1;
                    position2 = 2;
                    position3 = 3;
                    position4 = 4;
                    position5 = 5;
                    position6 = 6;

                }else {

                    // Example with pageCount 90: 1..6 becomes 7..12, and once 85..90 is shown the
                    // test above sends the next press back to 1..6.
                    position1 += pageStep;
                    position2 += pageStep;
                    position3 += pageStep;
                    position4 += pageStep;
                    position5 += pageStep;
                    position6 += pageStep;

                }
                loadThumbnails(position1, position2, position3, position4,
                        position5, position6);

                break;


            case R.id.prev_frame:

                // The second test is already covered by the first. Going back from page 1..6 wraps
                // to the last page: for pageCount 90 that page is indices 85..90, loaded like any
                // other page.
                if(position1 <= 1 || position1 == -5){
                    position1 = pageCount - 5;
                    position2 = pageCount - 4;
                    position3 = pageCount - 3;
                    position4 = pageCount - 2;
                    position5 = pageCount - 1;
                    position6 = pageCount;
                }else{

                    // Because pages start at 1, 7, 13 and so on, stepping back from 7..12 lands on
                    // 1..6, and the wrap branch takes the next press.
                    position1 -= pageStep;
                    position2 -= pageStep;
                    position3 -= pageStep;
                    position4 -= pageStep;
                    position5 -= pageStep;
                    position6 -= pageStep;

                }
                loadThumbnails(position1, position2, position3, position4,
                        position5, position6);




                break;


        }
    }

    /**
     * Loading thumbnails based on index positions of images in the wall
     *
     * @param pos1
     * @param pos2
     * @param pos3
     * @param pos4
     * @param pos5
     * @param pos6
     */
    private void loadThumbnails(int pos1, int pos2, int pos3, int pos4,
                                int pos5, int pos6) {


        // All six bars are shown before the requests start; each request's listener hides only its
        // own bar, whether the load succeeds or fails.
        progressBar1.setVisibility(View.VISIBLE);
        progressBar2.setVisibility(View.VISIBLE);
        progressBar3.setVisibility(View.VISIBLE);
        progressBar4.setVisibility(View.VISIBLE);
        progressBar5.setVisibility(View.VISIBLE);
        progressBar6.setVisibility(View.VISIBLE);

        // Using the application context ties the requests to the app rather than this activity, so
        // they are not cancelled when it stops. Returning false from both listener methods lets
        // Glide still put the image, or apply its failure handling, on the target view.
        Glide.with(getApplicationContext())
                .load(baseUrl + pos1 + ").jpg")
                .crossFade()
                .listener(new RequestListener<String, GlideDrawable>() {
                    @Override
                    public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {

                        // Failure also hides the bar, so an index with no image leaves the slot
                        // without a spinner instead of one that never stops.
                        progressBar1.setVisibility(View.GONE);
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                        progressBar1.setVisibility(View.GONE);
                        return false;
                    }

                })
                .into(thumbnail1);

        // Only this slot turns off the disk cache, so its image is fetched again whenever it is
        // not in memory.
        Glide.with(getApplicationContext())
                .load(baseUrl + pos2 + ").jpg")
                .crossFade()
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .listener(new RequestListener<String, GlideDrawable>() {
                    @Override
                    public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {

                        progressBar2.setVisibility(View.GONE);
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                        progressBar2.setVisibility(View.GONE);
                        return false;
                    }

                })
                .into(thumbnail2);


        Glide.with(getApplicationContext())
                .load(baseUrl + pos3 + ").jpg")
                .crossFade()
                .listener(new RequestListener<String, GlideDrawable>() {
                    @Override
                    public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {

                        progressBar3.setVisibility(View.GONE);
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                        progressBar3.setVisibility(View.GONE);
                        return false;
                    }

                })
                .into(thumbnail3);

        Glide.with(getApplicationContext())
                .load(baseUrl + pos4 + ").jpg")
                .crossFade()
                .listener(new RequestListener<String, GlideDrawable>() {
                    @Override
                    public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {

                        progressBar4.setVisibility(View.GONE);
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                        progressBar4.setVisibility(View.GONE);
                        return false;
                    }

                })
                .into(thumbnail4);

        Glide.with(getApplicationContext())
                .load(baseUrl + pos5 + ").jpg")
                .crossFade()
                .listener(new RequestListener<String, GlideDrawable>() {
                    @Override
                    public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {

                        progressBar5.setVisibility(View.GONE);
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                        progressBar5.setVisibility(View.GONE);
                        return false;
                    }

                })
                .into(thumbnail5);
        Glide.with(getApplicationContext())
                .load(baseUrl + pos6 + ").jpg")
                .crossFade()
                .listener(new RequestListener<String, GlideDrawable>() {
                    @Override
                    public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {

                        progressBar6.setVisibility(View.GONE);
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                        progressBar6.setVisibility(View.GONE);
                        return false;
                    }

                })
                .into(thumbnail6);
    }

    /**
     * Glide's memory cache is app-wide, so clearing it drops cached images of every screen, not
     * only this grid.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();

        // release memory
        Glide.get(getApplicationContext()).clearMemory();

        // close the activity
        finish();
    }

    private void initPrimaryLayout() {

    }


    private void initAlternateLayout() {

    }

    private void initSecondaryLayout() {

    }

    private void initToolbarExtras()
    {

    }
}
