/*
 * Plays one local video file and offers ways to share it. onCreate reads the file path under the
 * key "video_id", from the launching intent on a fresh start or from the saved state after
 * recreation. It then wires the back and share buttons, hides the share buttons for apps that
 * aren't installed, and hands the path to the player. Playback begins only in onPrepared, once the
 * player reports the file ready. Both share methods build the same ACTION_SEND intent with the
 * file as its stream, the text from getShareText and a video MIME type; the targeted one narrows
 * it to one package first.
 */
package xx.hdvideo.player.infinity.VID.UI;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.devbrackets.android.exomedia.listener.OnPreparedListener;
import com.devbrackets.android.exomedia.ui.widget.VideoView;

import java.io.File;

import unnamed.BaseHandlerActivity;
import unnamed.ErrorLogger;
import unnamed.PackageHelper;
import xx.hdvideo.player.infinity.R;

/**
 * Registers itself as the player's prepared listener, so onPrepared below is the player's ready
 * callback for the file set in preparePlayer.
 */
public class VideoShowPlay extends BaseHandlerActivity implements OnPreparedListener {
    /**
     * Holds a file path rather than an id: it goes to setVideoPath for playback and into a File
     * for sharing.
     */
    String videoId;
    private VideoView videoView;
    private RelativeLayout rootLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.videoshow);

        rootLayout = findViewById(R.id.root_layout);
        Vid_Main.launchCount++;
        if (Vid_Main.launchCount % 2 == 0) {
            initExtras();
        }
        // A null bundle means a fresh start, so the path comes from the launching intent; a
        // recreated screen reads the copy written in onSaveInstanceState. With no extras at all,
        // videoId stays null.
        if (savedInstanceState == null) {
            Bundle extras = getIntent().getExtras();
            if(extras == null) {
                videoId= null;
            } else {
                videoId= extras.getString("video_id");
            }
        } else {
            videoId= (String) savedInstanceState.getSerializable("video_id");
        }
        Log.e("video_id", "f" + videoId);

        ImageView imgback = findViewById(R.id.iv_back);

        // Back ends this activity and returns to whatever screen started it.
        imgback.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });

        initPlaceholder();
        videoView = findViewById(R.id.vv_main);
        ImageView share_fb = findViewById(R.id.share_fb);
        // Each targeted share button passes its app's package to shareVideoToApp; any exception is
        // caught and dropped, so a failed share leaves the screen as it was and logs nothing.
        share_fb.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try {
                    shareVideoToApp(VideoShowPlay.this, videoId,getString(R.string.app_name),"com.facebook.katana");
                } catch (Exception ignored) {
                }
            }
        });
        ImageView share_whatup = findViewById(R.id.share_whatup);
        share_whatup.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Log.e("", "share_whatup"+videoId);
                try {
                    shareVideoToApp(VideoShowPlay.this, videoId,getString(R.string.app_name),"com.whatsapp");
                } catch (Exception ignored) {
                }
            }
        });
        ImageView share_insta = findViewById(R.id.share_insta);
        share_insta.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try {
                    shareVideoToApp(VideoShowPlay.this, videoId,getString(R.string.app_name),"com.instagram.android");
                } catch (Exception ignored) {
                }
            }
        });
        ImageView share_plus = findViewById(R.id.share_plus);
        share_plus.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try {
                    shareVideoToApp(VideoShowPlay.this, videoId,getString(R.string.app_name),"com.google.android.apps.plus");
                } catch (Exception ignored) {
                }
            }
        });
        ImageView share_twitter = findViewById(R.id.share_twitter);
        share_twitter.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try {
                    shareVideoToApp(VideoShowPlay.this, videoId,getString(R.string.app_name),"com.twitter.android");
                } catch (Exception ignored) {
                }
            }
        });
        // This button skips package targeting, so the system chooser offers every app that accepts
        // a video send.
        ImageView share_other = findViewById(R.id.share_other);
        share_other.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                shareVideo(VideoShowPlay.this, videoId,getString(R.string.app_name));
            }
        });

        // A button for an app that isn't installed is set to GONE, so it takes no space and the
        // others close up; each check uses the same package its click handler targets.
        if (PackageHelper.isAppInstalled(this,"com.facebook.katana")) {
            share_fb.setVisibility(View.VISIBLE);
        }else { share_fb.setVisibility(View.GONE);}
        if (PackageHelper.isAppInstalled(this,"com.whatsapp")) {
            share_whatup.setVisibility(View.VISIBLE);
        }else {share_whatup.setVisibility(View.GONE);}

        if (PackageHelper.isAppInstalled(this,"com.instagram.android")) {
            share_insta.setVisibility(View.VISIBLE);
        }else { share_insta.setVisibility(View.GONE);}
        if (PackageHelper.isAppInstalled(this,"com.google.android.apps.plus")) {
            share_plus.setVisibility(View.VISIBLE);
        }else {share_plus.setVisibility(View.GONE);}

        if (PackageHelper.isAppInstalled(this,"com.twitter.android")) {
            share_twitter.setVisibility(View.VISIBLE);
        }else {share_twitter.setVisibility(View.GONE);}

        preparePlayer(videoId);
    }

    /**
     * Sets the source, takes focus and registers this activity, so playback starts from onPrepared
     * rather than here. An exception from the player is logged to Logcat and ErrorLogger and the
     * screen stays open without playback.
     */
    private void preparePlayer(String vid_url) {
        try {
            videoView.setVideoPath(vid_url);
            videoView.requestFocus();
            videoView.setOnPreparedListener(this);

        } catch (Exception e) {
            Log.e("Error", e.getMessage());
            ErrorLogger.log(e);
        }

    }

    private void initPlaceholder() {
    }

    /**
     * The stream is a file Uri built from the path in videoId, with the share text as message and
     * the app name as subject. FLAG_GRANT_READ_URI_PERMISSION lets the receiving app read that
     * Uri. createChooser shows the system picker titled "send"; an exception ends the share with
     * nothing shown.
     */
    public void shareVideo(Activity context, String videoId, String appName) {
        try {
            appName = "" + context.getString(R.string.app_name);
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(videoId)));
            shareIntent.putExtra(Intent.EXTRA_TEXT, "" + VideoShowPlay
                    .getShareText(context, appName));
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, "" + context.getString(R.string.app_name));
            shareIntent.setType("video/*");
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(Intent.createChooser(shareIntent, "send"));
        } catch (Exception e) {
        }
    }

    /**
     * Same intent as shareVideo, but PackageHelper.setTargetApp narrows it to packageName
     * before the chooser is shown.
     */
    public void shareVideoToApp(Activity context, String videoId, String appName, String packageName) {
        try {
            appName = "" + context.getString(R.string.app_name);
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(videoId)));
            shareIntent.putExtra(Intent.EXTRA_TEXT, "" + VideoShowPlay.getShareText(context, appName));
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, "" + context.getString(R.string.app_name));
            shareIntent.setType("video/*");
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // This must come before createChooser, which wraps the intent as it stands at that
            // moment.
            PackageHelper.setTargetApp(context, shareIntent, packageName);
           startActivity(Intent.createChooser(shareIntent, "send"));
        } catch (Exception e) {
        }
    }

    /**
     * Joins the localized share message, a colon and a line break, then the store page address for
     * this app's package; both share methods use the result as EXTRA_TEXT.
     */
    public static String getShareText(Context context, String appName) {
        return context.getString(R.string.msg_share_stg) + ":\nhttps://play.google.com/store/apps/details?id=xx" +
                ".hdvideo.player.infinity";
    }

    @Override
    public void onPrepared() {
        // Runs only after the player has prepared the file at videoId, so start is never called on
        // an unprepared source.
        videoView.start();
    }

    private void initExtras() {
    }

    // Keeps the path for the recreated screen, which reads it back in onCreate.
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("video_id", videoId);
    }
}
