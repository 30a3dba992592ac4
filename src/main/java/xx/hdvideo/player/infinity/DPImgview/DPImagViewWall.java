/*
 * Shows one image of a category full screen and lets the user step through the images, save one,
 * share it or set it as something. The image URL is the "imgurl_name" prefix followed by the
 * position and ").jpg". The position wraps over an image count chosen from that prefix. Save,
 * share and set-as each start a DownloadTask that writes to the file named by saveImage, and the
 * click handler then records in pendingAction what to do with that file. onDownloaded runs that
 * action on the UI thread after the download, and savePath and fileName stay set so the cancel
 * button can delete the file.
 */
package xx.hdvideo.player.infinity.DPImgview;

import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.Date;

import unnamed.ShareHelper;
import unnamed.DialogBaseActivity;
import unnamed.Utils;
import unnamed.ImageTouchListener;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import xx.hdvideo.player.infinity.R;
import xx.hdvideo.player.infinity.VID.UI.Vid_Main;

public class DPImagViewWall extends DialogBaseActivity implements android.view.View.OnClickListener {
    ImageView zoomButton, shareButton, prevButton, nextButton, starButton, imageView, favButton;
    FrameLayout cancelLayout, setAsButton, saveLayout;
    /**
     * Counts taps on any button, and goes back to zero on the sixth tap when the network is up.
     */
    int clickCount = 0;
    String currentUrl, imageUrlName;

    private LinearLayout topLayout;
    RelativeLayout adContainer;
    ProgressBar progressBar;

    /**
     * Target of the running download. tempFile and savedPath name the same file and are set
     * together in saveImage.
     */
    File tempFile;
    // action to run once the download finishes: 1 = set as, 2 = share
    int pendingAction = 0;
    /**
     * Current image number, kept in the range 1 to imageCount by updatePosition and first set from
     * the "imgposition" extra.
     */
    int imagePosition = 0;
    /**
     * Number of images in the category, picked in onCreate from the URL prefix. It stays 90 when
     * no known key matches.
     */
    int imageCount = 90;
    String savedPath;
    private LinearLayout headerLayout;
    private Toolbar toolbar;
    /**
     * Directory and name of the last saved file, kept so the cancel button can delete it.
     */
    String savePath, fileName;


    private void initLayout() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dp_imag_view_wall);
        adContainer = findViewById(R.id.ll_ad_container);
        // The shared launch counter picks which setup runs: an even count after the increment runs
        // setupPrimary, and an odd one runs setupSecondary and then setupTertiary. For example, a
        // count of 3 becomes 4 and takes the primary branch.
        Vid_Main.launchCount++;
        if (Vid_Main.launchCount % 2 == 0) {
            setupPrimary();
        } else {
            setupSecondary();
            setupTertiary();
        }

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        initLayout();

        headerLayout = findViewById(R.id.banner_layout);

        topLayout = findViewById(R.id.ads_top_container);

        // The position defaults to 0 when the extra is absent, and updatePosition later wraps 0 to
        // the last image.
        Bundle extras = this.getIntent().getExtras();
        if (extras != null) {
            imagePosition = extras.getInt("imgposition", 0);
            imageUrlName = getIntent().getExtras().getString("imgurl_name");
        }
        // Keys are checked in this order and the first match wins. The count sets the bounds of
        // the wrap in updatePosition; for example, "whatsup" allows positions 1 to 606.
        if (imageUrlName.contains("English")) {
            imageCount = 144;
        } else if (imageUrlName.contains("Hindi")) {
            imageCount = 60;
        } else if (imageUrlName.contains("hug")) {
            imageCount = 144;
        } else if (imageUrlName.contains("love")) {
            imageCount = 90;
        } else if (imageUrlName.contains("whatsup")) {
            imageCount = 606;
        } else if (imageUrlName.contains("gujrati_romance")) {
            imageCount = 180;
        } else if (imageUrlName.contains("importent_things")) {
            imageCount = 300;
        }


        imageView = findViewById(R.id.image_view);

        imageView.setOnTouchListener(new ImageTouchListener(this));
        favButton = findViewById(R.id.favorites);
        starButton = findViewById(R.id.info);
        zoomButton = findViewById(R.id.fullscreen);
        prevButton = findViewById(R.id.back);
        nextButton = findViewById(R.id.forward);
        shareButton = findViewById(R.id.share);
        shareButton.setOnClickListener(this);
        setAsButton = findViewById(R.id.layout_setas);
        saveLayout = findViewById(R.id.layout_pending);
        cancelLayout = findViewById(R.id.layout_cancel);
        cancelLayout.setOnClickListener(this);
        cancelLayout.setVisibility(View.GONE);
        nextButton.setOnClickListener(this);

        prevButton.setOnClickListener(this);
        setAsButton.setOnClickListener(this);
        saveLayout.setOnClickListener(this);
        progressBar = findViewById(R.id.progress_bar);

        // This runs after imageCount is chosen, so the starting position wraps against the right
        // count.
        updatePosition(imagePosition);

        // A position of 5 appends "5).jpg" to the prefix. The same expression is rebuilt before
        // every load or download, so the URL follows imagePosition.
        currentUrl = (imageUrlName + imagePosition + ").jpg");

        if (Utils.isNetworkAvailable(asHost())) {
            currentUrl = (imageUrlName + imagePosition + ").jpg");
            loadImage(currentUrl);
        } else {
            // When offline at start, no image is requested and the settings dialog is shown
            // instead.
            dialogManager.showSettingsDialog(asHost(), getString(R.string.error_off), getString(R.string.turn_on));
        }
        savedPath = null;
    }


    /**
     * Keeps the position within the category's images: before the first it wraps to the last,
     * past the last to the first.
     */
    private void updatePosition(int position) {

        // Only the field changes, and only when the position is out of range, so callers store the
        // new position in imagePosition first. With imageCount 60, 0 becomes 60 and 61 becomes 1,
        // while 30 is left as it is.
        if (position <= 0) {
            imagePosition = imageCount;
        } else if (position > imageCount) {
            imagePosition = 1;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Clears Glide's in-memory cache of loaded images when the screen is left.
        Glide.get(this.getApplicationContext()).clearMemory();
        DPImagViewWall.this.finish();
    }

    private void loadImage(String url) {
        final ProgressBar imageProgress = findViewById(R.id.pb);
        imageProgress.setVisibility(View.VISIBLE);
        // The request goes through the application context, so it is not tied to this activity's
        // lifecycle. The small progress bar stays visible until either callback fires.
        Glide.with(this.getApplicationContext()).load(url).listener(new RequestListener<String, GlideDrawable>() {

            @Override
            public boolean onException(Exception e, String model, Target<GlideDrawable> target,
                                        boolean isFirstResource) {
                imageProgress.setVisibility(View.GONE);
                // Returning false in both callbacks leaves Glide's normal handling in place, so
                // Glide still sets the image, or its failure placeholder, on imageView.
                return false;
            }

            @Override
            public boolean onResourceReady(GlideDrawable image, String model, Target<GlideDrawable> target,
                                        boolean isFromMemoryCache, boolean isFirstResource) {
                imageProgress.setVisibility(View.GONE);
                return false;
            }
        }).into(imageView);

    }

    @Override
    public void onClick(View v) {

        clickCount++;
        if (clickCount == 6) {
            if (Utils.isNetworkAvailable(asHost())) {
                clickCount = 0;
            }
        }
        // Share, save and set-as rebuild the URL from the current position before downloading, so
        // each acts on the image being shown.
        switch (v.getId()) {
            case R.id.share:
                if (Utils.isNetworkAvailable(asHost())) {
                    currentUrl = (imageUrlName + imagePosition + ").jpg");
                    saveImage(currentUrl);
                    // Setting the action after starting the download still works, because
                    // onPostExecute is posted to the UI thread and cannot run until this click
                    // handler returns.
                    pendingAction = 2;
                } else {
                    dialogManager.showSettingsDialog(asHost(), getString(R.string.error_off), getString(R.string.turn_on));
                }

                break;
            case R.id.layout_pending:
                if (Utils.isNetworkAvailable(asHost())) {
                    currentUrl = (imageUrlName + imagePosition + ").jpg");
                    saveImage(currentUrl);
                    // A plain save clears any action left over from an earlier share or set-as, so
                    // this download only saves.
                    pendingAction = 0;
                } else {
                    dialogManager.showSettingsDialog(asHost(), getString(R.string.error_off), getString(R.string.turn_on));
                }

                break;
            case R.id.layout_setas:
                if (Utils.isNetworkAvailable(asHost())) {
                    currentUrl = (imageUrlName + imagePosition + ").jpg");
                    saveImage(currentUrl);
                    pendingAction = 1;
                } else {
                    dialogManager.showSettingsDialog(asHost(), getString(R.string.error_off), getString(R.string.turn_on));
                }

                break;
            case R.id.layout_cancel:
                // savePath is non-null once any download has started, so this deletes the last
                // file named by saveImage. The toast is shown whatever delete returns.
                if (savePath != null) {

                    File path = new File(savePath, fileName);
                    path.delete();

                    saveLayout.setVisibility(View.VISIBLE);
                    cancelLayout.setVisibility(View.GONE);
                    dialogManager.showToast(asHost(), getString(R.string.deleted));
                }
                break;
            case R.id.forward:
                saveLayout.setVisibility(View.VISIBLE);
                cancelLayout.setVisibility(View.GONE);
                // The URL is rebuilt from the new position, wrapped to the category's images, and
                // the save controls are reset so that cancel no longer points at the old image.
                imagePosition++;
                updatePosition(imagePosition);
                currentUrl = imageUrlName + imagePosition + ").jpg";
                loadImage(currentUrl);
                break;
            case R.id.back:
                saveLayout.setVisibility(View.VISIBLE);
                cancelLayout.setVisibility(View.GONE);
                // Going back from position 1 gives 0, which updatePosition wraps to imageCount.
                imagePosition--;
                updatePosition(imagePosition);
                currentUrl = imageUrlName + imagePosition + ").jpg";
                loadImage(currentUrl);
                break;
            default:
                break;
        }
    }

    private void saveImage(String url) {
        // The name is built from a timestamp to the second plus the position, so position 12 ends
        // in "_012.jpg". Two saves of the same position within one second get the same name, and
        // the second download overwrites the first.
        String timeStamp = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
        savePath = Utils.getFashionHubDirectory(asHost(), true);
        fileName = "fashionhub_" + timeStamp + "_0" + imagePosition + ".jpg";
        tempFile = new File(savePath + "/" + fileName);
        savedPath = savePath + "/" + fileName;
        // The download runs off the UI thread, and the caller sets pendingAction right after this
        // returns.
        new DownloadTask().execute(url);
    }


    /**
     * Sends an ATTACH_DATA ("Set as") chooser. The file is scanned first so that a content Uri
     * exists. The chooser is started on the UI thread because the scan callback may arrive on
     * another thread.
     */
    public void setImageAs(final String path) {
        try {
            File file = new File(path);
            // A path that is not a regular file is skipped without any message.
            if (file.isFile()) {
                MediaScannerConnection.scanFile(asHost(), new String[]{path}, null, new MediaScannerConnection.OnScanCompletedListener() {
                    @Override
                    public void onScanCompleted(String path, final Uri uri) {
                        try {
                            asHost().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Intent setAs = new Intent("android.intent.action.ATTACH_DATA");
                                    setAs.addCategory("android.intent.category.DEFAULT");
                                    setAs.setDataAndType(uri, "image/*");
                                    setAs.putExtra("mimeType", "image/*");

                                    startActivity(Intent.createChooser(setAs, "Set as:"));
                                }
                            });
                        } catch (Exception e) {
                            dialogManager.showToast(asHost(), getString(R.string.image_failed));
                        }
                    }

                });
            }
        } catch (Exception ex) {
            dialogManager.showToast(asHost(), getString(R.string.image_failed));
        }
    }

    private void setupPrimary() {
    }

    /**
     * Downloads the URL into tempFile and reports the outcome back on the UI thread: null on
     * success, or the exception text on failure.
     */
    class DownloadTask extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... urls) {
            int count;
            try {
                URL url = new URL(urls[0]);
                // This first connection is used only to read the content length; url.openStream()
                // below opens a second connection for the data.
                URLConnection connection = url.openConnection();
                connection.connect();
                int lengthOfFile = connection.getContentLength();
                InputStream input = new BufferedInputStream(url.openStream(), 8192);
                OutputStream output = new FileOutputStream(tempFile);
                byte data[] = new byte[1024];
                long total = 0;
                while ((count = input.read(data)) != -1) {
                    total += count;
                    // Percent written so far: 51200 of 204800 bytes gives 25. Because total is a
                    // long, the product with 100 is computed in long arithmetic before the
                    // division.
                    publishProgress("" + (int) ((total * 100) / lengthOfFile));
                    output.write(data, 0, count);
                }
                output.flush();
                output.close();
                input.close();
            } catch (Exception e) {
                Log.e("Error: ", "" + e.getMessage());
                // The failure goes to onDownloaded, which then says so and runs no pending action.
                return "" + e;
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(String... progress) {
        }

        @Override
        protected void onPostExecute(String error) {
            // Runs on the UI thread, so the views and pendingAction can be touched here without
            // locking.
            onDownloaded(error);
        }

        /**
         * Called once per download, from onPostExecute.
         */
        protected void onDownloaded(String error) {

            progressBar.setVisibility(View.GONE);
            // On failure the save button stays visible and pendingAction keeps its value.
            if (error != null) {
                dialogManager.showToast(asHost(), getString(R.string.image_failed));
                return;
            }

            dialogManager.showToast(asHost(), getString(R.string.saved_image));

            // After a successful download the save button gives way to cancel, which deletes this
            // file.
            saveLayout.setVisibility(View.GONE);
            cancelLayout.setVisibility(View.VISIBLE);
            if (savedPath != null) {
                // Each action is reset to 0 before it runs, so a later download does not repeat
                // it. A value of 1 opens the set-as chooser, and 2 shares the file under fileName.
                if (pendingAction == 1) {
                    pendingAction = 0;
                    setImageAs(savedPath);
                }
                if (pendingAction == 2) {
                    pendingAction = 0;
                    ShareHelper.shareImage(asHost(), savedPath, fileName);
                }
            }

        }
    }

    private void setupSecondary() {
    }

    private void setupTertiary() {
    }


}
