/*
 * Shows one video: a thumbnail that plays the video when tapped, action buttons that download,
 * share or run other actions through AppUtils and AdManager, and a horizontal list of related
 * videos fetched from the server. populateViews rebuilds the whole screen for the current `video`
 * field. It runs at creation and again when a related item is picked, after `video` is swapped.
 * Every action passes through handleAction, behind a shared click lock and the storage permission
 * check; the action number also serves as the permission request code, so the action is replayed
 * once access is granted. Orientation is handled jointly by an orientation listener, onBackPressed
 * and onConfigurationChanged, which toggles fullscreen.
 */
package xx.hdvideo.player.infinity.VID.UI;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.Settings;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.MenuItem;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.devbrackets.android.exomedia.core.video.scale.ScaleType;
import com.devbrackets.android.exomedia.listener.OnCompletionListener;
import com.devbrackets.android.exomedia.listener.OnErrorListener;
import com.devbrackets.android.exomedia.listener.OnPreparedListener;
import com.devbrackets.android.exomedia.ui.widget.VideoView;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.ErrorLogger;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import cz.msebera.android.httpclient.Header;
import unnamed.AdManager;
import unnamed.ActionCallback;
import unnamed.BaseVideoActivity;
import unnamed.VideoListAdapter;
import unnamed.VideoModel;
import unnamed.CacheManager;
import unnamed.AppUtils;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v4.app.ActivityCompat;
import com.bumptech.glide.Glide;

import com.daimajia.numberprogressbar.NumberProgressBar;
import xx.hdvideo.player.infinity.R;

/**
 * An activity that displays the video
 */
public class VideoDetailsActivity extends BaseVideoActivity {

    /**
     * Frame holding the player and thumbnail; its height is set to a widescreen ratio in portrait
     * and to fill the parent in landscape.
     */
    private View videoContainer;
    private View anchorView;
    /**
     * Row of fixed action buttons; ButtonFitTask may remove children from it so the row fits the
     * screen width.
     */
    private LinearLayout actionContainer;

    private RecyclerView relatedList;

    private View extraButton;
    private ImageView actionButton;
    private ImageView thumbView,downloadButton;
    private VideoView videoView;
    /**
     * Shown while a stream is loading; hidden when the thumbnail is tapped to start playback.
     */
    ProgressBar loadingBar;
    private ImageView playIcon;
    private ImageView cancelButton;
    private TextView titleView;
    private ImageView backgroundView;
    private ProgressBar relatedLoading;
    /**
     * Supplies the unique key sent with server requests and download tracking, and remembers
     * whether the storage permission was already requested.
     */
    private CacheManager cacheManager;
    private View progressContainer;
    private NumberProgressBar downloadProgress;
    private ImageView backButton;


    /**
     * One lock shared by every action button: set on click and cleared by unlockAfterDelay, so a
     * second tap on any action inside the window is ignored.
     */
    private boolean clickBusy = false;

    // 1 while the device was last seen upright, 0 otherwise
    private int orientationMode;
    // enabled in onCreate, disabled in onDestroy
    private OrientationEventListener orientationEventListener;

    // Adapter and Data Sources
    private VideoModel video;
    /**
     * Backs relatedAdapter; it is cleared when switching videos and appended to by
     * loadRelatedVideos, so notifyDataSetChanged must follow each change.
     */
    private ArrayList<VideoModel> relatedVideos = new ArrayList<>();
    private VideoListAdapter relatedAdapter;

    /**
     * Treats readings within 45 degrees of zero as upright: 350 and 20 count as portrait, 90 and
     * 270 do not. OrientationEventListener reports -1 when the device lies flat, which is below 45
     * and so also counts as upright.
     */
    private boolean isPortrait(int orientation) {
        return (orientation >315|| orientation < 45);
    }

    RelativeLayout rootLayout;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_details);

        // The root layout is looked up but nothing else in this class reads it.
        rootLayout=findViewById(R.id.rroman);

        // Shared counter on Vid_Main, raised each time this screen is created and again on each
        // related-item click.
        Vid_Main.launchCount++;
        if(Vid_Main.launchCount%2==0){
            noOp();
        }

        // Saved state takes priority over the intent, so a recreated screen shows whichever video
        // was current (possibly a related one) rather than the one it was launched with.
        if (savedInstanceState != null) {
            video = (VideoModel) savedInstanceState.getSerializable("video_id");
        } else {
            video = (VideoModel) getIntent().getSerializableExtra("video_id");
        }
        // From here on, video must be non-null: either the intent or the saved state has to carry
        // a VideoModel under "video_id".
        Log.d("myVid",video.toString());
        cacheManager = new CacheManager(this);

        // Setup the view references
        videoContainer = findViewById(R.id.video_details_video_frame);
        anchorView = findViewById(R.id.video_details_action_container_anchor);
        actionContainer = findViewById(R.id.video_details_action_container);


        relatedList = findViewById(R.id.video_details_suggested_list);
        thumbView = findViewById(R.id.video_details_placeholder_thumb);
        videoView = findViewById(R.id.video_details_video_view);
        loadingBar = findViewById(R.id.video_details_loading_indicator);
        playIcon = findViewById(R.id.video_details_placeholder_play);
        titleView = findViewById(R.id.video_details_title);
        backgroundView = findViewById(R.id.video_details_background_icon);
        relatedLoading = findViewById(R.id.video_details_suggested_progress);

        // Setup the action button
        downloadButton = findViewById(R.id.video_details_overlay_download_image);
        actionButton = findViewById(R.id.video_details_action_overlay_image);


        progressContainer = findViewById(R.id.download_frame);
        downloadProgress = findViewById(R.id.download_progress);
        cancelButton = findViewById(R.id.cancel_download);
        extraButton = findViewById(R.id.extra_button);

        //Setup the related videos
        relatedAdapter = new VideoListAdapter(this,relatedVideos);
        // The adapter holds the same list object that loadRelatedVideos and RelatedClickHandler
        // change in place, so the list is never reassigned.
        relatedList.setAdapter(relatedAdapter);
        relatedList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));

        backButton = findViewById(R.id.video_details_back);

        // Update the view contents
        populateViews();

        // log dp (debug feature)
        anchorView.post(new DpLogTask());


        // On playback failure the user is told, then onBackPressed either forces portrait or
        // closes the screen; the placeholder is restored so the video can be tapped again if the
        // screen stays open.
        videoView.setOnErrorListener(new OnErrorListener() {
            @Override
            public boolean onError(Exception e) {
                Toast.makeText(VideoDetailsActivity.this.getApplicationContext(), "Failed to play video", Toast.LENGTH_SHORT).show();
                onBackPressed();
                thumbView.setVisibility(View.VISIBLE);
                playIcon.setVisibility(View.VISIBLE);
                videoView.setVisibility(View.INVISIBLE);
                // Returning false reports that the error was not handled here.
                return false;
            }
        });

        // When playback ends, the thumbnail and play icon return so a further tap restarts from
        // the same source.
        videoView.setOnCompletionListener(new OnCompletionListener() {
            @Override
            public void onCompletion() {
                thumbView.setVisibility(View.VISIBLE);
                playIcon.setVisibility(View.VISIBLE);
                videoView.setVisibility(View.INVISIBLE);
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Each time the device crosses the upright boundary, in either direction, the requested
        // orientation is set back to the user's setting. This undoes the portrait lock that
        // onBackPressed applies in landscape. orientationMode starts at 0, so the first upright
        // reading also triggers it.
        orientationEventListener = new OrientationEventListener(getApplicationContext()) {
            @SuppressLint("WrongConstant")
            @Override
            public void onOrientationChanged(int orientation) {
                if(!isPortrait(orientation) && orientationMode==1)
                {
                    orientationMode=0;
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);

                }
                else if(isPortrait(orientation) && orientationMode==0)
                {
                    orientationMode=1;
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
                }
            }

        };
        // Some devices have no sensor that can report orientation; on those the listener stays off
        // and the portrait lock from onBackPressed is never lifted this way.
        if(orientationEventListener.canDetectOrientation()){
            orientationEventListener.enable();
        }



        // Tapping the thumbnail starts playback: any current stream is stopped and reset, the
        // placeholder is hidden, and a source is chosen. A non-empty downloaded file takes
        // priority; otherwise the remote path is used with its file name encoded.
        findViewById(R.id.video_details_placeholder_thumb).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(videoView.isPlaying())
                    videoView.pause();
                videoView.reset();
                thumbView.setVisibility(View.GONE);
                playIcon.setVisibility(View.GONE);
                loadingBar.setVisibility(View.GONE);
                videoView.setVisibility(View.VISIBLE);


                Uri videoPathUri = null;
                // The local file is looked up by the last path segment of the video path, e.g.
                // "clip.mp4" from ".../videos/clip.mp4"; setupActionButtons, handleAction and the
                // cancel button use the same key.
                File file = AppUtils.getDownloadedFile(video.getVideoPath()
                        .substring(video.getVideoPath().lastIndexOf('/') + 1));
                if (file != null && file.exists() && file.length() > 0) {
                    videoPathUri = Uri.fromFile(file);
                } else {
                    String encodedVideoPath = null;
                    try {
                        // Only the last segment is URL-encoded, so the directory slashes stay
                        // intact; a space is written %20, as a URL path reads it. For example
                        // ".../my clip.mp4" becomes ".../my%20clip.mp4".
                        encodedVideoPath=video.getVideoPath().substring(0,video.getVideoPath().lastIndexOf("/"))+"/"+ URLEncoder.encode(video.getVideoPath()
                                .substring(video.getVideoPath().lastIndexOf('/') + 1), "UTF-8").replace("+", "%20");
                    } catch (UnsupportedEncodingException e) {
                        ErrorLogger.log(e);
                        // If encoding fails, the raw path is used as is.
                        encodedVideoPath = video.getVideoPath();
                    }
                    videoPathUri = Uri.parse(encodedVideoPath);
                    Log.d("myVideoPathDecoded",encodedVideoPath);
                }
                System.out.println("myVideoPathDecoded.................................."+videoPathUri);
                videoView.setVideoURI(videoPathUri);
                videoView.setMeasureBasedOnAspectRatioEnabled(true);
                videoView.setScaleType(ScaleType.FIT_CENTER);
                // Playback begins only once the source is prepared, so starting it directly after
                // setVideoURI is not needed.
                videoView.setOnPreparedListener(new OnPreparedListener() {
                    @Override
                    public void onPrepared() {
                            videoView.start();
                    }
                });

            }
        });

    }

    /**
     * Populates the view contents with their corresponding data
     */
    private void populateViews() {

        // Resets every view to the idle state for the current video; it must also undo what a
        // previous video left behind, such as a visible progress bar or a running player.
        videoView.setVisibility(View.INVISIBLE);
        thumbView.setVisibility(View.VISIBLE);
        playIcon.setVisibility(View.VISIBLE);

        progressContainer.setVisibility(View.GONE);
        downloadProgress.setMax(100);
        downloadProgress.setProgress(0);

        // Clear the related videos
        relatedAdapter.notifyDataSetChanged();

        // Setup the basic UI
        titleView.setText(video.getTitle());
        setupThumbnail();
        setupBackgroundIcon();

        // Setup the buttons
        setupActionButtons();
        setupTabButtons();

        // Fit the buttons
        actionContainer.post(new ButtonFitTask());

        // video is still downloading
        if (AdManager.isDownloading(video.getVideoId()))
            progressContainer.setVisibility(View.VISIBLE);

        // Load the related videos
        loadRelatedVideos();

        // Add listeners
        relatedAdapter.setOnItemClickListener(new RelatedClickHandler());
    }

    /**
     * Creates the thumbnail for the video as it's shown on the overlay
     */
    private void setupThumbnail() {

        // Adjust the size of the container (to the proper aspect ratio)
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) videoContainer.getLayoutParams();
        // Height is width divided by 1.78, close to 16:9; a 1080 px wide screen gives (int) 606.7
        // = 606 px.
        params.height = (int) (displaymetrics.widthPixels / 1.78);


        Glide.with(getApplicationContext())
                .load(video.getThumbImage())
                .centerCrop()
                .crossFade()
                .into(thumbView);
    }

    /**
     * Updates the various action button's icons and listeners
     */
    private void setupActionButtons() {

        File file = AppUtils.getDownloadedFile(video.getVideoPath()
                .substring(video.getVideoPath().lastIndexOf('/') + 1));
        // The icon changes to share once the file exists, whatever its size; handleAction also
        // needs a non-zero length before it will share instead of download.
        if (file != null && file.exists()) {
            downloadButton.setImageResource(R.drawable.share_video);
        } else {
            downloadButton.setImageResource(R.drawable.download);
        }
        downloadButton.setBackgroundResource(AppUtils.getBackgroundResource(this));
        // This button runs action 0, with a shorter 500 ms lock than the other actions.
        downloadButton.setOnClickListener(new ActionClickListener());

        actionButton.setBackgroundResource(AppUtils.getBackgroundResource(this));
        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!clickBusy) {
                    clickBusy = true;
                    handleAction(1);
                    unlockAfterDelay(2000);
                }
            }
        });

        cancelButton.setBackgroundResource(AppUtils.getBackgroundResource(this));
        // Cancelling stops the AdManager download, hides the progress bar, deletes any partial
        // file and refreshes the icons so download is offered again. Nothing happens if this video
        // is not downloading.
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AdManager.isDownloading(video.getVideoId())) {
                    AdManager.cancelDownload(video.getVideoId());
                    progressContainer.setVisibility(View.GONE);
                    downloadProgress.setProgress(0);
                    // delete the data and file
                    File file = AppUtils.getDownloadedFile(video.getVideoPath()
                            .substring(video.getVideoPath().lastIndexOf('/') + 1));
                    System.out.println("VideoDetail..................CAF..." + file);
                    if (file != null && file.exists()) {
                        file.delete();
                    }
                    setupActionButtons();
                }
            }
        });

        // Whenever AdManager reports a new download, the progress callback is attached again so a
        // download that started after this screen opened is also tracked.
        AdManager.setOnDownloadListener(new AdManager.OnDownloadListener() {
            @Override
            public void onDownload(VideoModel video) {
                registerDownloadListener();
            }
        });
        registerDownloadListener();
    }

    /**
     * Handles the various action clicks (playback, download, etc)
     *
     * @param actionMode The action mode
     */
    private void handleAction(int actionMode) {



        // When permission is missing, ensureStoragePermission returns false and shows a request.
        // The action mode is the request code, so onRequestPermissionsResult can call handleAction
        // again with the same mode.
        if (ensureStoragePermission(this, actionMode)
                && AppUtils.canPerformAction(this, actionMode)) {

            if (AdManager.isDownloading(video.getVideoId()))
                showToast("Please wait until video download");
            else {
                String fileName = video.getVideoPath().substring(video.getVideoPath().lastIndexOf('/') + 1);
                File file = AppUtils.getDownloadedFile(fileName);
                // An empty file counts as not downloaded, as it does for playback.
                if (file != null && file.exists() && file.length() > 0) {
                    String path = new File(Environment.getExternalStorageDirectory() + File.separator
                            + AppUtils.APP_FOLDER).getAbsolutePath() + "/" + fileName;
                    Log.e("Share:",""+path);
                    AppUtils.performAction(this, actionMode, path);
                } else {
                    AppUtils.trackDownload(video.getVideoId(), cacheManager.getUniqueKey());
                    AppUtils.notifyDownloadStart(this);
                    // The action mode goes to AdManager with the download, so what was asked for
                    // can still be acted on after the file arrives.
                    AdManager.startDownload(video,actionMode);
                    progressContainer.setVisibility(View.VISIBLE);
                    downloadProgress.setProgress(0);
                }
            }
        }
    }

    /**
     * Ensures the storage permission through native device mechanisms
     *
     * @return True if the permission was already granted, false otherwise
     */
    private boolean ensureStoragePermission(final Activity activity, final int actionMode) {
        // Three cases when the permission is missing. If a rationale should be shown, a dialog
        // explains and then requests. If it was asked before and no rationale is offered, a dialog
        // sends the user to the app's system settings page. Otherwise it requests directly. Below
        // Android M, or once granted, it returns true at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

                AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity);
                alertDialog.setTitle("Need Storage Permission");
                alertDialog.setMessage("This app needs storage permission.");
                alertDialog.setPositiveButton("Grant", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                actionMode);
                    }
                });
                alertDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
                alertDialog.show();

            } else if (cacheManager.isPermissionAsked(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

                // Dialog asking to go to the app settings
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity);
                alertDialog.setTitle("Need Storage Permission");
                alertDialog.setMessage("This app needs storage permission.");
                alertDialog.setPositiveButton("Grant", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        Uri uri = Uri.fromParts("package", getPackageName(), null);
                        intent.setData(uri);
                        startActivity(intent);
                        showToast("Go to Permissions to Grant Storage");
                    }
                });
                alertDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
                alertDialog.show();
            } else {
                ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, actionMode);
            }

            // Recorded after every refusal path, so the next call without a rationale uses the
            // settings dialog instead of a direct request.
            cacheManager.setPermissionAsked(Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
            return false;
        }

        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // check if permission was granted
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) ==
                PackageManager.PERMISSION_GRANTED) {
            handleAction(requestCode);
        }
    }

    /**
     * Registers the internal download listener so the UI can be notified
     */
    private void registerDownloadListener() {
        System.out.println("VideoDetail....................ini."+video.getVideoId());
        System.out.println("VideoDetail....................ini."+AdManager.getDownloads());
        if (AdManager.getDownloads().containsKey(video.getVideoId())) {
            System.out.println("VideoDetail....................ini."+video.getVideoId());
            progressContainer.setVisibility(View.VISIBLE);
            AdManager.getDownload(video.getVideoId()).setCallback(new ActionCallback() {
                @Override
                public void onSelect(int progress) {
                    // Progress is applied only while the bar is shown, so updates that arrive
                    // after cancelling, when the bar is hidden, are dropped.
                    if (progressContainer.getVisibility() == View.VISIBLE) {
                        downloadProgress.setProgress(progress);
                        System.out.println("VideoDetail....progress..."+ progress);
                    }
                }

                @Override
                public void onDismiss() {
                    progressContainer.setVisibility(View.GONE);
                    setupActionButtons();
                }
            });
        }
    }

    /**
     * Sets up the supplemental tab buttons
     */
    private void setupTabButtons() {

        try {
            // Each tab button maps to a fixed action mode (6, 1, 2, 3, 5, 4) and shares the same
            // two-second click lock; AppUtils interprets the numbers.
            extraButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!clickBusy) {
                        clickBusy = true;
                        handleAction(6);
                        unlockAfterDelay(2000);
                    }
                }
            });

            // Any button missing from the layout makes findViewById return null, and the resulting
            // exception is logged, so later buttons in this block stay unbound.
            findViewById(R.id.video_details_action_help).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!clickBusy) {
                        clickBusy = true;
                        handleAction(1);
                        unlockAfterDelay(2000);
                    }
                }
            });

            findViewById(R.id.video_details_action_download).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!clickBusy) {
                        clickBusy = true;
                        handleAction(2);
                        unlockAfterDelay(2000);
                    }
                }
            });

            findViewById(R.id.video_details_action_feedback).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!clickBusy) {
                        clickBusy = true;
                        handleAction(3);
                        unlockAfterDelay(2000);
                    }
                }
            });

            findViewById(R.id.video_details_action_cast).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!clickBusy) {
                        clickBusy = true;
                        handleAction(5);
                        unlockAfterDelay(2000);
                    }
                }
            });

            findViewById(R.id.video_details_action_more).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!clickBusy) {
                        clickBusy = true;
                        handleAction(4);
                        unlockAfterDelay(2000);
                    }
                }
            });
        } catch (Exception e) {
            ErrorLogger.log(e);
        }

    }

    /**
     * Prevents quick clicks by windowing in the button click events
     *
     * @param milliseconds The number of milliseconds to lock for
     */
    private void unlockAfterDelay(int milliseconds) {
        // The lock is cleared on the thread that calls this, which is the main thread for click
        // handlers. Each click schedules its own unlock, and these are not cancelled.
        Handler h = new Handler();
        h.postDelayed(new Runnable() {
            @Override
            public void run() {
                clickBusy = false;
            }
        }, milliseconds);
    }

    /**
     * Sets the background of the background icon
     */
    private void setupBackgroundIcon() {
        backgroundView.setBackgroundResource(AppUtils.getBackgroundResource(this));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * In landscape, back locks the screen to portrait instead of leaving, so the first press exits
     * fullscreen and a second press in portrait closes the screen. The orientation listener later
     * restores the user's rotation setting.
     */
    @SuppressLint("WrongConstant")
    @Override
    public void onBackPressed() {
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        else
            finish();
    }

    /**
     * Performs a request to load up the related videos
     */
    private void loadRelatedVideos() {
        // The spinner stays visible until onFinish, which runs after both success and failure.
        relatedLoading.setVisibility(View.VISIBLE);

        RequestParams params = new RequestParams();
        params.put("UniqueKey", cacheManager.getUniqueKey());
        params.put("VideoID", video.getVideoId());
        AppUtils.postRequest("getVideoById/1", params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                ErrorLogger.log(throwable);
                showToast("Failed To load Related videos.");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {

                try {

                    // The response text is passed through AppUtils.decodeResponse before it is
                    // parsed as JSON.
                    JSONObject json = new JSONObject(AppUtils.decodeResponse(responseString));

                    // "success" is compared as the string "true"; results are appended to the
                    // existing list, so the caller must clear it first when switching videos.
                    if (json.getString("success").equals("true")) {

                        JSONArray videoList = json.getJSONArray("related");

                        relatedVideos.addAll(AppUtils.parseVideos(videoList));

                    } else {
                        showToast("Done");
                    }
                } catch (Exception e) {
                    ErrorLogger.log(e);
                    showToast("Failed To load Related videos.");
                }

            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Hiding the spinner and refreshing the adapter happen here so both outcomes share
                // one path.
                relatedLoading.setVisibility(View.GONE);
                relatedAdapter.notifyDataSetChanged();
            }
        });
    }


    /**
     * Fits the (fixed) buttons (view children) to the screen width so that no cropping occurs
     * for various devices
     *
     * @param numActions The number of actions that are currently shown
     */
    private void fitButtons(int numActions) {
        // Usable width is the screen width minus 16 dp of padding. If the row's estimated width is
        // greater, the child just before the last one is removed and the check repeats with one
        // button fewer. Example at density 3 on a 1080 px screen: usable 1080 - 48 = 1032 px.
        // Seven buttons at 56 dp each need 1176 px, so one is removed; six need 1008 px, which
        // fits.
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int screenWidth = size.x - AppUtils.dpToPx(16, getApplicationContext()); //padding
        int layoutWidth = measureButtonsWidth(numActions);

        Log.d("width", "Screen : " + screenWidth + "   Layout : " + layoutWidth);

        // If there isn't enough space available, then progressively remove the last button
        if (layoutWidth > screenWidth) {
            // Removing at childCount - 2 keeps the final child in place while dropping the ones
            // before it.
            actionContainer.removeViewAt(actionContainer.getChildCount() - 2);
            fitButtons(numActions - 1);
        } else {
            Log.d("width", "complete");
        }
    }

    /**
     * Calculates the total width for the given number of buttons (assumes that each has a margin
     * of 16dp)
     *
     * @param numButtons The number of buttons to calculate for
     * @return The total width of all buttons
     */
    private int measureButtonsWidth(int numButtons) {
        // Convert button size from 40dp and the margins of 16dp
        return (numButtons * AppUtils.dpToPx(40, getApplicationContext())) +
                (numButtons * AppUtils.dpToPx(16, getApplicationContext()));
    }

    /*
        Saved Instance State
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saves the current video under the same key onCreate reads first, so a related video
        // chosen here survives recreation.
        outState.putSerializable("video_id", video);
        super.onSaveInstanceState(outState);
    }

    /*
        Activity Overrides
     */
    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Playback is paused on leaving the foreground; it is not resumed in onResume.
        if (videoView.isPlaying())
            videoView.pause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The player is released only at destruction, and the orientation listener is disabled, so
        // it no longer changes the requested orientation.
        videoView.release();
        orientationEventListener.disable();
    }

    /*
     * Toggles fullscreen and resizes the video frame for the new orientation
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // In portrait, the action bar returns, fullscreen is cleared and the frame height is reset
        // to width / 1.78, as in setupThumbnail. In landscape, the action bar hides, the window
        // goes fullscreen and the frame fills the parent in both directions.
        super.onConfigurationChanged(newConfig);

        Log.d("myOri",newConfig.orientation+"");
        // Checks the orientation of the screen
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            getSupportActionBar().show();
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);

            DisplayMetrics displaymetrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) videoContainer.getLayoutParams();
            params.height = (int) (displaymetrics.widthPixels / 1.78);

        } else if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            getSupportActionBar().hide();
            getWindow().clearFlags(
                    WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);

            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) videoContainer.getLayoutParams();
            params.height = LinearLayout.LayoutParams.MATCH_PARENT;
            params.width = LinearLayout.LayoutParams.MATCH_PARENT;
        }
    }

    /*
        Listeners
     */
    class RelatedClickHandler implements VideoListAdapter.OnItemClickListener {

        @Override
        public void onItemClick(int position) {

            Vid_Main.launchCount++;
            if(Vid_Main.launchCount%3==0){
            }

            try {
                VideoModel newVideo = relatedVideos.get(position);
                if (newVideo != null && newVideo.getVideoId() != null && !newVideo.getVideoId().equals(video.getVideoId())) {

                    // Stop current playback
                    if (videoView.isPlaying())
                        videoView.pause();
                    // The reset drops the previous source before the screen is rebuilt, so tapping
                    // the new thumbnail starts from a clean player.
                    videoView.reset();

                    video = newVideo;
                    relatedVideos.clear();
                    populateViews();
                }
            } catch (Exception e) {
                ErrorLogger.log(e);
            }
        }
    }

    /*
        Others
     */
    class DpLogTask implements Runnable {

        @Override
        public void run() {
            // Logs, in dp, the distance from the anchor view's top edge to the bottom of the
            // screen. For example, 1920 px height minus a top at 1200 px gives 720 px, which is
            // 240 dp at density 3.
            DisplayMetrics displaymetrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);

            int[] location = new int[2];
            anchorView.getLocationOnScreen(location);
            Log.d("myDp", "" + AppUtils.pxToDp(displaymetrics.heightPixels - location[1], getApplicationContext()));

        }
    }

    class ButtonFitTask implements Runnable {

        @Override
        public void run() {
            // Starts fitting with all current children counted as buttons.
            fitButtons(actionContainer.getChildCount());
        }
    }


    private void noOp(){
    }

    /**
     * Handler for the download/share button: it runs action 0 with a 500 ms lock, which is shorter
     * than the two seconds used by the other actions.
     */
    class ActionClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            if (!clickBusy) {
                clickBusy = true;
                handleAction(0);
                unlockAfterDelay(500);
            }
        }
    }
}
