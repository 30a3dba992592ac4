/*
 * Runs on an IntentService worker thread for each start request and posts one notification that
 * opens DashboardActivity when tapped. onHandleIntent builds a PendingIntent, makes sure the
 * notification channel exists on Android 8 and later, and fills a NotificationCompat builder from
 * string and mipmap resources. It then posts the notification and raises a counter on the
 * application object.
 */
package xx.hdvideo.player.infinity.CoomonUtils.Nitifyservice;

import android.annotation.SuppressLint;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import unnamed.ErrorLogger;
import android.support.v4.app.NotificationCompat;

import xx.hdvideo.player.infinity.R;
import xx.hdvideo.player.infinity.VideoPlayer.Activity.DashboardActivity;
import xx.hdvideo.player.infinity.VideoPlayer.Activity.MyApplication;

public class AlarmService extends IntentService {
    private PendingIntent pendingIntent;

    private NotificationManager notificationManager;


    /**
     * IntentService needs this name for its worker thread.
     */
    public AlarmService() {
        super("AlarmService");
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        return super.onStartCommand(intent, flags, startId);

    }

    @SuppressLint("WrongConstant")
    @Override
    protected void onHandleIntent(Intent intent) {
        Context context = this.getApplicationContext();
        notificationManager = (NotificationManager) context.getSystemService( Context.NOTIFICATION_SERVICE );


        Intent mIntent = new Intent(this, DashboardActivity.class);


        Bundle bundle = new Bundle();
        bundle.putString( "test", "test" );
        mIntent.putExtras( bundle );
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent across runs and
        // replaces its extras with the new bundle.
        pendingIntent = PendingIntent.getActivity(context,0,mIntent,PendingIntent.FLAG_UPDATE_CURRENT );

        Resources res = this.getResources();
        // From Android 8 on a notification is shown only on a channel, and takes its sound from it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel("daily_videos", "Daily videos", NotificationManager.IMPORTANCE_DEFAULT);
            channel.setSound(Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.notification), Notification.AUDIO_ATTRIBUTES_DEFAULT);
            // Recreating an existing channel changes at most its name and description, so this
            // runs on every alarm without resetting the user's channel settings, sound included.
            notificationManager.createNotificationChannel(channel);
        }
        // The id must match the channel created above; below Android 8 the compat builder ignores
        // it.
        NotificationCompat.Builder builder = new NotificationCompat.Builder( AlarmService.this, "daily_videos" );




        builder.setContentIntent( pendingIntent )
                .setSmallIcon( R.mipmap.ic_launcher )
                .setLargeIcon(BitmapFactory.decodeResource(res, R.mipmap.ic_launcher))
                .setContentTitle( res.getString( R.string.notification_title ) )
                .setAutoCancel( true )
                .setContentText(res.getString( R.string.notification_title ))
                .setSubText( res.getString( R.string.notification_subtext ) );

        //custom notification sound
        try{
            // Below Android 8 this builder sound is what plays; on 8 and later the channel's sound
            // is used instead.
            Uri notificationSound = Uri.parse( "android.resource://"+ getPackageName() +"/" + R.raw.notification );
            builder.setSound( notificationSound ); }
        catch (Exception e){
            ErrorLogger.log(e);
        }




        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);


        // The fixed id 1 makes each alarm replace the previous notification instead of adding
        // another.
        notificationManager.notify(1, builder.build());
        ((MyApplication) getApplicationContext()).incrementCounter();


    }
}
